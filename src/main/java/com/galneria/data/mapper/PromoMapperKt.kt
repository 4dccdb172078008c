/*
 * Converts a Promos into a PromoNavArg by copying shared fields and replacing nullable ones with
 * defaults: empty strings, false or 0L.
 */
package com.galneria.data.mapper

import com.galneria.data.local.PromoNavArg
import com.galneria.data.local.Promos

/**
 * startTime and endTime become 0L when null or not numeric, for example "abc". videoId is empty
 * when mainMedia is null, and videoTitle repeats title.
 */
fun Promos.toNavArg(): PromoNavArg{
    // isPrivate is true only for the exact string "1"; isLive matches "live" ignoring case.
    return PromoNavArg(
        id = id,
        contentType = contentType,
        title = title,
        image = image,
        linkPermanente = linkPermanente,
        section = section,
        site = site,
        author = author,
        publicationDate = publicationDate,
        durationTime = durationTime ?: "",
        isPrivate = private == "1",
        isLive = contentType.equals("live", ignoreCase = true),
        highlighted = highlighted,
        firebaseEvent = firebaseEvent,
        matchDate = matchDate ?: "",
        matchTime = matchTime ?: "",
        surveyEnable = surveyEnable ?: false,
        startTime = startTime?.toLongOrNull() ?: 0L,
        endTime = endTime?.toLongOrNull() ?: 0L,
        isRestricted = isRestricted ?: "",
        dynamicFormType = dynamicFormType ?: "",
        videoId = mainMedia?.videoAssetId ?: "",
        videoTitle = title
    )
}
