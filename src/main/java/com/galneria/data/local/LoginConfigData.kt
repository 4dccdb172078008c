/*
 * Same two-string shape as LoginConfig, with generated value-based equals, hashCode and copy.
 */
package com.galneria.data.local

data class LoginConfigData(
    val `private` : String,
    val privateCfg: String,
)
