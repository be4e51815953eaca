/*
 * One result of a reply; in the test, a field the server leaves unset arrives as its default, such
 * as isFinal false.
 */
package com.fenrivio.translate.longrecognize

import androidx.annotation.Keep

@Keep
data class InfoResult(
    var alternativesList: List<InfoAlternative>?,
    var isFinal: Boolean,
    var stability: Float,
    var resultEndTime: InfoDuration?,
    var channelTag: Int,
    var languageCode: String?
)
