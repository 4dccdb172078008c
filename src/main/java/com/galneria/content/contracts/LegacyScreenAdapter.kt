/*
 * Adapts a legacy Screens tree, using title as both id and name.
 */
package com.galneria.content.contracts

import com.galneria.data.local.Screens

class LegacyScreenAdapter(private val screen: Screens) : IContentScreen {
    override val id: String get() = screen.title
    override val name: String get() = screen.title
    override val source: String get() = screen.source
    /**
     * Recurses through subSection, wrapping nested screens at every depth.
     */
    override val subSeccion: List<IContentScreen> get() = screen.subSection.map(::LegacyScreenAdapter)
}
