/*
 * Common screen contract; screens nest recursively through subSeccion, which may be null.
 */
package com.galneria.content.contracts

interface IContentScreen {
    val id: String
    val name: String
    val source: String
    val subSeccion: List<IContentScreen>?
}
