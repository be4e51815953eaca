/*
 * A span of time as whole seconds plus nanoseconds, as in InfoDuration(5, 500) for 5 s and 500 ns.
 */
package com.fenrivio.translate.longrecognize

import androidx.annotation.Keep

@Keep
data class InfoDuration(
    var seconds: Long,
    var nanos: Int
)
