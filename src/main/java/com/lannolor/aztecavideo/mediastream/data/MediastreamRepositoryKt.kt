package com.lannolor.aztecavideo.mediastream.data
