package com.fenrivio.translate.longrecognize.interfaces

import com.fenrivio.translate.longrecognize.AudioInfo

/**
 * One streaming session: start opens it, send streams a chunk, end half-closes it.
 */
interface ISpeed2Text {
    fun start(receiveStream: IReceiveStream)

    fun send(appKey: String, audioInfo: AudioInfo)

    fun end()
}
