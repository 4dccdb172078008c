/*
 * Adapts a new-format ScreenModel, taking source from its url field.
 */
package com.galneria.content.contracts

import com.galneria.data.homefeed.model.ScreenModel

class NewScreenAdapter(private val screen: ScreenModel) : IContentScreen {
    override val id: String get() = screen.id
    override val name: String get() = screen.name
    override val source: String get() = screen.url
    /**
     * Always null, so new-format screens never report sub-sections.
     */
    override val subSeccion: List<IContentScreen>? get() = null
}
