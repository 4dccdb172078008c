/*
 * A user's id, name and avatar, each possibly null.
 */
package com.valnolio.inthegametv.data

data class UserDetailsRemote(
    val id: String?,
    val name: String?,
    val avatar: String?
)
