/*
 * Wraps a single main destination for one bottom navigation item.
 */
package com.cyvirix.data

data class BottomNavigationMenu(
    val route : MainDestinationEnum
)
