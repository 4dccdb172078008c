package com.valnolio.inthegametv.di

object LibraryModule {
    /** The overlay's server settings; set by the host before the overlay starts. */
    var environment: Environment = Environment(mcURL = null)

    data class Environment(val mcURL: String?)
}
