/*
 * Declares four constants, in a fixed order with ordinals 0 to 3.
 */
package com.galneria.utils.sharedPrefs

enum class SharedPrefTypeEnum {
    DEV_KEY,
    FIREBASE_TOKEN,
    FIRST_INSTALL,
    FAVORITE_DATA,
}
