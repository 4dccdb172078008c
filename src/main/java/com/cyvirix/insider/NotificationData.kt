/*
 * Holds a clicked notification's integer type and string data for navigation.
 */
package com.cyvirix.insider

data class NotificationData(val type: Int, val data: Map<String, String>)
