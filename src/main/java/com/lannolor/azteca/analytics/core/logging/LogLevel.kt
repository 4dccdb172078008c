package com.lannolor.azteca.analytics.core.logging

/* ============================
 * CORE LOGGING
 * ============================ */
enum class LogLevel { DEBUG, INFO, WARN, ERROR, NONE }
