/*
 * Describes a screen entry whose subSection list nests further Screens as a tree.
 */
package com.galneria.data.local

import androidx.annotation.Keep

@Keep
data class Screens(
    val icon:String?=null,
    val source:String="",
    val title:String="",
    val color:String?=null,
    val subSection:List<Screens> = emptyList()
)
