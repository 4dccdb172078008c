/*
 * Names user-data keys, each optionally carrying webkey and firebaseKey strings.
 */
package com.galneria.auth.data

enum class UserDataEnum(
    val webkey:String="",
    val firebaseKey:String=""
){
    KEY_COGNITO_ID("COGNITOID","cogid"),
    KEY_ADVERTISING_ID("ADID","adid"),
    /**
     * This and the later constants take the default for both keys.
     */
    PROFILE_NAME,
    PROFILE_URL,
    KEY_IM,
    USER_EMAIL,
    TOKEN_LOGIN,
    USER_GIVENNAME,
    USER_FAMILYNAME
}
