package com.lannolor.aztecavideo.model

/** The ad being played: its id, title, description and type (0 = none). */
class AdMetadata {
    var id: String = ""
    var title: String = ""
    var description: String = ""
    var type: Int = 0
}
