package com.fenrivio.translate.longrecognize.interfaces

import com.fenrivio.translate.longrecognize.AudioToTextInfo

/**
 * Implemented by the app; gRPC may call it on its own threads.
 */
interface IReceiveStream {
    fun onReceive(info: AudioToTextInfo?)

    fun onError(t: Throwable?)

    fun onCompleted()
}
