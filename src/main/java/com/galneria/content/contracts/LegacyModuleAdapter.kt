/*
 * Wraps a legacy Modules record as IContentModule, reading the wrapped record on every access and
 * turning nullable strings into empty ones.
 */
package com.galneria.content.contracts

import com.galneria.data.local.Modules
import com.galneria.data.local.resolvedSource

/** El mismo patrón de adaptador, aplicado al formato viejo. */
class LegacyModuleAdapter(private val module: Modules) : IContentModule {
    override val viewType: String get() = module.view
    override val headline: String get() = module.headline.orEmpty()
    override val adUnit: String get() = module.adUnit.orEmpty()
    override val dataSource: String get() = module.resolvedSource().orEmpty()
    /**
     * Each read maps the list again into new wrappers, so callers that iterate repeatedly should
     * keep the result.
     */
    override val promos: List<IContentPromo> get() = module.promos.map(::LegacyPromoAdapter)
    override val screens: List<IContentScreen> get() = module.screens.map(::LegacyScreenAdapter)
}
