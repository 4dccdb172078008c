package com.valnolio.inthegametv.domain.useCase.base

import kotlinx.coroutines.CoroutineDispatcher

/** A use case that always runs on its own dispatcher. */
abstract class UseCase<P, R>(dispatcher: CoroutineDispatcher) : SimpleUseCase<P, R>(dispatcher)
