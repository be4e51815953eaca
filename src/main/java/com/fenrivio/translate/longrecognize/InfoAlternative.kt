/*
 * Holds one recognition alternative with its transcripts, confidence score and optional word
 * details.
 */
package com.fenrivio.translate.longrecognize

import androidx.annotation.Keep

@Keep
data class InfoAlternative(
    var transcript: String?,
    var translationScript: String?,
    var confidence: Float,
    var wordInfo: List<InfoWordInfo>?
)
