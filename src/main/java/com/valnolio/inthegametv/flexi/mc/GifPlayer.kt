package com.valnolio.inthegametv.flexi.mc

/** Plays the Flexi's GIF elements; the components receive it and pass it on. */
class GifPlayer
