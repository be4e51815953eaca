package com.fenrivio.translate.longrecognize

import com.fenrivio.translate.longrecognize.impl.Speed2TextImpl
import com.fenrivio.translate.longrecognize.interfaces.IReceiveStream
import com.fenrivio.translate.longrecognize.interfaces.ISpeed2Text

/**
 *语音转文字
 **/
class LongSpeechApi : ISpeed2Text {

    /**
     * Null until start runs, so send and end do nothing before that.
     */
    private var mISpeech2Text: ISpeed2Text? = null

    companion object {
        val instance: LongSpeechApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LongSpeechApi()
        }
    }

    /**
     * Each start ends the previous session, then builds a fresh Speed2TextImpl with its own stream;
     * send and end reach only the latest one.
     */
    override fun start(receiveStream: IReceiveStream) {
        mISpeech2Text?.end()
        val iSpeed2Text = Speed2TextImpl()
        iSpeed2Text.start(receiveStream)
        mISpeech2Text = iSpeed2Text
    }

    override fun send(appKey: String, audioInfo: AudioInfo) {
        mISpeech2Text?.send(appKey, audioInfo)
    }

    override fun end() {
        mISpeech2Text?.end()
    }
}
