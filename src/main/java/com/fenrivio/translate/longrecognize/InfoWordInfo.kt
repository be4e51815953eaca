/*
 * Timing and confidence of one word; a server start time of 1 s and 100 ns arrives as
 * InfoDuration(1, 100).
 */
package com.fenrivio.translate.longrecognize

import androidx.annotation.Keep

@Keep
data class InfoWordInfo(
    var startTime: InfoDuration?,
    var endTime: InfoDuration?,
    var word: String?,
    var confidence: Float
)
