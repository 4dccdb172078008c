/*
 * Logs the user into Insider with im_user as the user ID plus an email. It then opts them in to
 * push and stores their name, along with an "im" custom attribute that holds the same im_user
 * value.
 */
package com.cyvirix.insider

import com.useinsider.insider.Insider
import com.useinsider.insider.InsiderIdentifiers

object InsiderUtils {


    fun setUserDataToInsider(
        im_user: String,
        email: String,
        name: String
    ) {
        val insiderIdentifiers = InsiderIdentifiers()
        insiderIdentifiers.addUserID(im_user)
        insiderIdentifiers.addEmail(email)
        Insider.Instance.currentUser.login(insiderIdentifiers)
        Insider.Instance.currentUser.setPushOptin(true)
        Insider.Instance.currentUser.setName(name)
        Insider.Instance.currentUser.setCustomAttributeWithString("im", im_user)
    }

}
