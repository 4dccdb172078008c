/*
 * A no-op action: invoking it does nothing and returns Unit.
 */
package com.cyvirix.deportes

class ResumedUnitAction : () -> Unit {
    override fun invoke() = Unit
}
