package com.fenrivio.translate.longrecognize

import androidx.annotation.Keep

/**
 * One chunk of audio and the config that is sent with it; encoding and sampleRateHertz take the
 * SpeechConfig constants.
 */
@Keep
data class AudioInfo(
    var audioContent: ByteArray,
    @SpeechConfig.Encoding var encoding: String,
    @SpeechConfig.SampleRate var sampleRateHertz: Int,
    var languageCode: String,
    var translateCode: String,
    var enableWordTimeOffsets: Boolean,
    var interimResults: Boolean,
    var alternativeLanguageCodes: List<String>?
)
