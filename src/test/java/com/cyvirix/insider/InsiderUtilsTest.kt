/*
 * Checks that passing a signed-in user to Insider sets the uuid and email identifiers, opts the
 * user into push, sets the name and stores the same id as the im custom attribute.
 */
package com.cyvirix.insider

import com.useinsider.insider.Insider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class InsiderUtilsTest {

    @Test
    fun signedInUserIsIdentifiedAndOptedIntoPush() {
        InsiderUtils.setUserDataToInsider("im-42", "ana@correo.mx", "Ana")
        val user = Insider.Instance.currentUser
        assertEquals(mapOf("uuid" to "im-42", "email" to "ana@correo.mx"), user.identifiers!!.identifiers)
        assertTrue(user.pushOptedIn)
        assertEquals("Ana", user.userName)
        assertEquals("im-42", user.customAttributes["im"])
    }
}
