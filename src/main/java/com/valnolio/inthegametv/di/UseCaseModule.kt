/*
 * Shares one ProcessVariables, created lazily on first access, across callers.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.variable.ProcessVariables

object UseCaseModule {
    val processVariables: ProcessVariables by lazy { ProcessVariables() }
}
