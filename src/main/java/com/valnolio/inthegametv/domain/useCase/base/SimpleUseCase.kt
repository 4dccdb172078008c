package com.valnolio.inthegametv.domain.useCase.base

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * A use case run by invoking it; with a null dispatcher it runs in the caller's context.
 */
abstract class SimpleUseCase<P, R>(private val dispatcher: CoroutineDispatcher?) {

    suspend operator fun invoke(parameters: P): R =
        if (dispatcher == null) execute(parameters) else withContext(dispatcher) { execute(parameters) }

    protected abstract suspend fun execute(parameters: P): R
}
