/*
 * Holds an optional configuration and a module list; both take defaults when the constructor
 * leaves them out.
 */
package com.galneria.data.local

data class AztecaDeportesData(
    val config: Configs? = null,
    val modules: List<Modules> = emptyList()
)
