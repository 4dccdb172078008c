/*
 * The two possible results of an immediate update attempt: the flow was launched, or the caller
 * should fall back.
 */
package com.cyvirix.data.appupdate

enum class ImmediateUpdateOutcome {
    Started,
    NotPossibleFallback
}
