/*
 * Wraps the login configuration, which is required and cannot be null.
 */
package com.galneria.data.local

data class Configs(val login: LoginConfig)
