package com.lannolor.azteca.analytics.core.middleware

/** Single TAG for all Azteca analytics logs */
internal const val TAG = "AZT8000-Analytics"
