/*
 * Collects encoding names as string constants and sample rates in hertz as integer constants on
 * the companion object. Two nested annotations mark where such values are expected. Both
 * annotations have source retention, so they are discarded at compile time and have no effect at
 * run time.
 */
package com.fenrivio.translate.longrecognize

import java.lang.annotation.ElementType
import java.lang.annotation.RetentionPolicy

class SpeechConfig {

    companion object {
        /**
         * Encoding names are plain strings, and the marker is source-only, so nothing at run time
         * limits a value to this set.
         */
        @Encoding
        const val LINEAR16 = "LINEAR16"
        const val FLAC = "FLAC"
        const val MP3 = "MP3"
        const val MULAW = "MULAW"
        const val AMR = "AMR"
        const val AMR_WB = "AMR_WB"
        const val OGG_OPUS = "OGG_OPUS"
        const val SPEEX_WITH_HEADER_BYTE = "SPEEX_WITH_HEADER_BYTE"
        const val WEBM_OPUS = "WEBM_OPUS"

        /**
         * 设置音频采样率：8000Hz
         */
        @SampleRate
        const val SAMPLE_RATE_8000Hz = 8000

        /**
         * 设置音频采样率：16000Hz
         */
        @SampleRate
        const val SAMPLE_RATE_16000Hz = 16000

        /**
         * 设置音频采样率：22050Hz
         */
        @SampleRate
        const val SAMPLE_RATE_22050Hz = 22050

        /**
         * 设置音频采样率：32000Hz
         */
        @SampleRate
        const val SAMPLE_RATE_32000Hz = 32000

        /**
         * 设置音频采样率：44100Hz
         */
        @SampleRate
        const val SAMPLE_RATE_44100Hz = 44100
    }

    /**
     * Kotlin and Java retention and target meta-annotations are both given for the two languages;
     * only the Kotlin target list includes PROPERTY.
     */
    @MustBeDocumented
    @Retention(AnnotationRetention.SOURCE)
    @java.lang.annotation.Retention(RetentionPolicy.SOURCE)
    @Target(
        AnnotationTarget.FIELD,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.PROPERTY,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.LOCAL_VARIABLE
    )
    @java.lang.annotation.Target(
        ElementType.FIELD,
        ElementType.METHOD,
        ElementType.PARAMETER,
        ElementType.LOCAL_VARIABLE
    )
    annotation class Encoding

    /**
     * Marks integer sample rates in hertz, such as 16000 for 16 kHz; unlike Encoding, its targets
     * also include constructors.
     */
    @MustBeDocumented
    @Retention(AnnotationRetention.SOURCE)
    @java.lang.annotation.Retention(RetentionPolicy.SOURCE)
    @Target(
        AnnotationTarget.FIELD,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.CONSTRUCTOR,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.LOCAL_VARIABLE
    )
    @java.lang.annotation.Target(
        ElementType.FIELD,
        ElementType.METHOD,
        ElementType.PARAMETER,
        ElementType.CONSTRUCTOR,
        ElementType.LOCAL_VARIABLE
    )
    annotation class SampleRate
}
