/*
 * Immutable bundle of string settings plus two lists: provider names and SlideContent slides.
 */
package com.galneria.data.local

/**
 * No field has a default, so every constructor call must supply all seven.
 */
data class LoginPrivateCfg ( val daystoask : String,
                             val disclosure : String,
                             val disclosureurl : String,
                             val loginproviders : List<String>,
                             val slides : List<SlideContent>,
                             val tituloskip : String,
                             val video : String)
