package com.fenrivio.translate.longrecognize

import androidx.annotation.Keep

/**
 * One server reply: its error message, the time billed so far and its results.
 */
@Keep
data class AudioToTextInfo(
    var errMsg: String?,
    var totalBilledTime: InfoDuration?,
    var resultsList: List<InfoResult>?
)
