package com.valnolio.inthegametv.domain.useCase.variable

import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import java.util.concurrent.ConcurrentHashMap

/** Replaces each {{name}} in a text with the variable's current value; unknown names stay. */
class ProcessVariables : SimpleUseCase<ProcessVariables.Param, String>(null) {

    val variables: MutableMap<String, String> = ConcurrentHashMap()

    override suspend fun execute(parameters: Param): String =
        VARIABLE.replace(parameters.text) { variables[it.groupValues[1]] ?: it.value }

    data class Param(val text: String)

    private companion object {
        val VARIABLE = Regex("\\{\\{([^}]+)\\}\\}")
    }
}
