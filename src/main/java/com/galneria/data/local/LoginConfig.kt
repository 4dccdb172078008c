/*
 * Immutable pair of strings; backticks allow the keyword `private` as a property name.
 */
package com.galneria.data.local

data class LoginConfig ( val `private` : String, val privateCfg : String)
