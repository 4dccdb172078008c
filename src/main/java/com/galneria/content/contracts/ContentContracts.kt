package com.galneria.content.contracts

import com.galneria.data.homefeed.model.ModuleModel
import com.galneria.data.local.Modules

/** Convierte la lista de módulos del formato nuevo a la interfaz común. */
fun List<ModuleModel>.toContentModulesNew(): List<IContentModule> = map(::NewModuleAdapter)

/** Convierte la lista de módulos del formato legacy a la interfaz común. */
fun List<Modules>.toContentModulesLegacy(): List<IContentModule> = map(::LegacyModuleAdapter)

/** Vista puntual: extensiones para cuando ya se tiene un solo modelo. */
fun ModuleModel.toContentModule(): IContentModule = NewModuleAdapter(this)

/**
 * Like the list versions, this wraps without copying: each property reads the wrapped model on
 * every access.
 */
fun Modules.toContentModule(): IContentModule = LegacyModuleAdapter(this)
