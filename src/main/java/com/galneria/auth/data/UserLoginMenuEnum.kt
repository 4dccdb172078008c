/*
 * Lists menu options, each bound to the string resource id held in resId.
 */
package com.galneria.auth.data

import com.galneria.auth.R

enum class UserLoginMenuEnum(val resId: Int){
    POLICY(R.string.user_login_policy),
    UPDATE(R.string.user_login_update_app),
    RELATED_APPS(R.string.user_login_apps_related),
    DELETE_ACCOUNT(R.string.user_login_delete_account),
}
