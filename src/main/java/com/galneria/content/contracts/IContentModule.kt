package com.galneria.content.contracts

/**
 * Interfaz común de un módulo del feed sin importar su fuente de datos.
 *
 * "Módulo" = un segmento de la pantalla de inicio: un slider, una barra caliente,
 * un carrusel, un banner de publicidad, etc.
 */
interface IContentModule {
    /** Identifica qué tipo de UI renderizar para este módulo (p.ej. "slider", "adBanner"). */
    val viewType: String
    /** Título del módulo en la pantalla. */
    val headline: String
    /** ID del bloque de publicidad asociado al módulo. */
    val adUnit: String
    /** Lista de elementos de contenido que muestra el módulo. */
    val promos: List<IContentPromo>
    /** Tabs o menús de navegación secundarios. */
    val screens: List<IContentScreen>
    /** Nombre de la fuente o categoría de datos. */
    val dataSource: String
}
