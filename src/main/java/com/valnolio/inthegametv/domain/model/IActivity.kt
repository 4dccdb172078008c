/*
 * An activity identified by its id together with its type.
 */
package com.valnolio.inthegametv.domain.model

interface IActivity {
    val id: String
    val type: ActivityType
}
