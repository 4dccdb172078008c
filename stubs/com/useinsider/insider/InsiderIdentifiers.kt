// Stand-in for the Insider SDK's user identifiers (com.useinsider:insider is not served): the
// user id and e-mail that identify the signed-in user.
package com.useinsider.insider

class InsiderIdentifiers {

    val identifiers: MutableMap<String, String> = mutableMapOf()

    fun addUserID(userId: String): InsiderIdentifiers {
        identifiers["uuid"] = userId
        return this
    }

    fun addEmail(email: String): InsiderIdentifiers {
        identifiers["email"] = email
        return this
    }
}
