/*
 * Groups an optional MarcadorSport list with an optional MarcadorBrand.
 */
package com.galneria.content.calienteBar

/**
 * A null marcadoresList is distinct from an empty one.
 */
data class MarcadorData(
    val marcadoresList: List<MarcadorSport>?,
    val brand: MarcadorBrand?

)
