/*
 * Joins the first character of each non-blank string, so ["Ana", "", "Luis"] gives "AL".
 */
package com.galneria.utils.strings

fun List<String>.getInitials() = this.filter { it.isNotBlank() }
    .map { it.take(1) }
    .joinToString(separator = "")
