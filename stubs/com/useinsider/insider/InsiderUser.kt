// Stand-in for the Insider SDK's current user (com.useinsider:insider is not served): the
// attributes and identifiers the app sets are kept on this object instead of being uploaded.
package com.useinsider.insider

class InsiderUser internal constructor() {

    var pushOptedIn: Boolean = false
        private set
    var userName: String? = null
        private set
    val customAttributes: MutableMap<String, String> = mutableMapOf()
    var identifiers: InsiderIdentifiers? = null
        private set

    fun setPushOptin(optin: Boolean): InsiderUser {
        pushOptedIn = optin
        return this
    }

    fun setName(name: String): InsiderUser {
        userName = name
        return this
    }

    fun setCustomAttributeWithString(key: String, value: String): InsiderUser {
        customAttributes[key] = value
        return this
    }

    fun login(identifiers: InsiderIdentifiers) {
        this.identifiers = identifiers
    }
}
