/*
 * Streams audio to a speech service over one bidirectional gRPC call and turns each reply into the
 * app's own data classes. start opens the call and lazily builds a TLS channel and async stub;
 * send validates each chunk and pushes it down the open stream; end half-closes that stream.
 * Replies pass through an observer that maps the protobuf tree of results, alternatives, words and
 * times into data classes for the listener. When the server completes or fails, the channel and
 * stub are dropped, so a later start builds them again.
 */
package com.fenrivio.translate.longrecognize.impl

import android.util.Log

import com.google.protobuf.ByteString
import com.fenrivio.translate.longrecognize.AudioInfo
import com.fenrivio.translate.longrecognize.AudioToTextInfo
import com.fenrivio.translate.longrecognize.InfoAlternative
import com.fenrivio.translate.longrecognize.InfoDuration
import com.fenrivio.translate.longrecognize.InfoResult
import com.fenrivio.translate.longrecognize.InfoWordInfo
import com.fenrivio.translate.longrecognize.interfaces.IReceiveStream
import com.fenrivio.translate.longrecognize.interfaces.ISpeed2Text

import io.grpc.ManagedChannel
import io.grpc.ManagedChannelBuilder
import io.grpc.stub.StreamObserver

import request.Speech2Text
import request.SpeechServerV4Grpc

/**
 *语音转文字
 **/
class Speed2TextImpl : ISpeed2Text {
    companion object {
        private const val TAG = "Speed2TextImpl"
        private const val DEBUG = true
    }

    /**
     * Channel and stub live across calls on this instance; initParam rebuilds them only after
     * shutdown has cleared them.
     */
    private var channel: ManagedChannel? = null
    private var client: SpeechServerV4Grpc.SpeechServerV4Stub? = null
    /**
     * Request side of the current call; it is null before start, after end, or when no call could
     * be opened, and send refuses to run while it is null.
     */
    private var mInputStream: StreamObserver<Speech2Text.MultiRequestV4>? = null
    private var mIReceiveStream: IReceiveStream? = null

    /**
     * Builds the TLS channel only when none exists, to the address and port in the system
     * properties speech.grpc.address and speech.grpc.port (asr-grpc.example:443 when unset); the
     * stub binds to whichever channel exists at that moment.
     */
    private fun initParam() {
        if (channel == null) {
            val address = System.getProperty("speech.grpc.address", "asr-grpc.example")
            // toInt throws NumberFormatException when the port property is not a whole number, so
            // a bad value makes start itself fail.
            val port = System.getProperty("speech.grpc.port", "443").toInt()
            if (DEBUG) {
                Log.i(TAG, "gRPC 服务地址--->$address : $port")
            }
            channel = ManagedChannelBuilder
                .forAddress(address, port)
                .useTransportSecurity()
                .build()
        }
        // A stub built before shutdown would stay tied to its closed channel, which is why
        // shutdown clears both together.
        if (client == null){
            client = SpeechServerV4Grpc.newStub(channel)
        }
    }

    /**
     * start does not end an earlier call on this instance; it replaces the reference, so only the
     * newest call receives send and end.
     */
    override fun start(receiveStream: IReceiveStream) {
        if (DEBUG) {
            Log.i(TAG, "start:")
        }
        mIReceiveStream = receiveStream
        createStream(receiveStream)
    }

    /**
     * The observer captures receiveStream, so replies on this call keep reaching that listener
     * even after a later start.
     */
    private fun createStream(receiveStream: IReceiveStream?) {
        initParam()
        val responseObserver = object : StreamObserver<Speech2Text.ReplyV4> {
            override fun onNext(value: Speech2Text.ReplyV4?) {
                // A null reply still reaches the listener, as onReceive(null), because
                // toAudioTextInfo maps null to null.
                receiveStream?.onReceive(toAudioTextInfo(value))
            }

            override fun onError(t: Throwable?) {
                Log.e(TAG, "onError:${t?.message}")
                receiveStream?.onError(t)
                // Error and completion both end the call, so each one tears down the channel after
                // telling the listener.
                shutdown()
            }

            override fun onCompleted() {
                receiveStream?.onCompleted()
                shutdown()
            }
        }
        // With no stub, the ?. call yields null, and every send is rejected until another start
        // opens a call.
        mInputStream = client?.speech2TextV4(responseObserver)
        if (mInputStream == null) {
            Log.e(TAG, "createStream, Error:speech2TextV4 failed.")
        }
    }

    /**
     * Each converter returns null for null input and otherwise builds fresh objects, working down
     * from results to alternatives to words.
     */
    private fun toAudioTextInfo(value: Speech2Text.ReplyV4?): AudioToTextInfo? {
        value ?: return null
        return AudioToTextInfo(
            errMsg = value.errMsg,
            totalBilledTime = toDuration(value.totalBilledTime),
            resultsList = toResultList(value.resultsList)
        )
    }

    /**
     * Three overloads exist because Duration, StartTime and EndTime are separate protobuf types
     * with the same fields; for example, 2 s and 500000000 ns become InfoDuration(2, 500000000).
     */
    private fun toDuration(duration: Speech2Text.Duration?): InfoDuration? {
        duration ?: return null
        return InfoDuration(
            seconds = duration.seconds,
            nanos = duration.nanos
        )
    }

    private fun toDuration(duration: Speech2Text.StartTime?): InfoDuration? {
        duration ?: return null
        return InfoDuration(
            seconds = duration.seconds,
            nanos = duration.nanos
        )
    }

    private fun toDuration(duration: Speech2Text.EndTime?): InfoDuration? {
        duration ?: return null
        return InfoDuration(
            seconds = duration.seconds,
            nanos = duration.nanos
        )
    }

    private fun toResultList(list: List<Speech2Text.SresultV4>?): MutableList<InfoResult>? {
        list ?: return null
        val newList = mutableListOf<InfoResult>()
        list.forEach { item ->
            newList.add(
                toInfoResult(item)
            )
        }
        return newList
    }

    private fun toInfoResult(item: Speech2Text.SresultV4): InfoResult {
        return InfoResult(
            alternativesList = toAlternativesList(item.alternativesList),
            isFinal = item.isFinal,
            stability = item.stability,
            resultEndTime = toDuration(item.resultEndTime),
            channelTag = item.channelTag,
            languageCode = item.languageCode
        )
    }

    private fun toAlternativesList(alternativesList: MutableList<Speech2Text.AlternativeV4>?): MutableList<InfoAlternative>? {
        alternativesList ?: return null
        val newList = mutableListOf<InfoAlternative>()
        alternativesList.forEach { item ->
            newList.add(
                toInfoAlternative(item)
            )
        }
        return newList
    }

    private fun toInfoAlternative(item: Speech2Text.AlternativeV4): InfoAlternative {
        return InfoAlternative(
            transcript = item.transcript,
            translationScript = item.transTranscript,
            confidence = item.confidence,
            wordInfo = toWordInfoList(item.wordsList)
        )
    }

    private fun toWordInfoList(wordInfoList: MutableList<Speech2Text.WordInfo>?): MutableList<InfoWordInfo>? {
        wordInfoList ?: return null
        val newList = mutableListOf<InfoWordInfo>()
        wordInfoList.forEach { item ->
            newList.add(toInfoWordInfo(item))
        }
        return newList
    }

    private fun toInfoWordInfo(item: Speech2Text.WordInfo): InfoWordInfo {
        return InfoWordInfo(
            startTime = toDuration(item.startTime),
            endTime = toDuration(item.endTime),
            word = item.word,
            confidence = item.confidence,
        )
    }

    /**
     * Checks run in order, first the open stream and then the parameters; a failure only logs and
     * drops the chunk, with no exception or callback.
     */
    override fun send(appKey: String, audioInfo: AudioInfo) {
        if (mInputStream == null) {
            Log.e(TAG, "send, Error:send failed.")
            return
        }
        if (!checkParam(appKey, audioInfo)) {
            Log.e(TAG, "send, Error:checkParam failed.")
            return
        }
        if (DEBUG) {
            Log.d(
                TAG,
                "send:${audioInfo.audioContent.size}, encoding:${audioInfo.encoding}, sampleRateHertz:${audioInfo.sampleRateHertz}, languageCode:${audioInfo.languageCode}, languageCodes:${audioInfo.alternativeLanguageCodes}"
            )
        }
        mInputStream?.onNext(toRequest(appKey, audioInfo))
    }

    /**
     * Only appKey, encoding and languageCode must be non-empty; a zero sample rate or an empty
     * audio array still passes.
     */
    private fun checkParam(appKey: String, audioInfo: AudioInfo): Boolean {
        if (appKey.isEmpty()) {
            return false
        }
        if (audioInfo.encoding.isEmpty()) {
            return false
        }
        if (audioInfo.languageCode.isEmpty()) {
            return false
        }
        return true
    }

    /**
     * ByteString.copyFrom copies the bytes, so the caller may reuse its array once send returns.
     */
    private fun toRequest(appKey: String, audioInfo: AudioInfo): Speech2Text.MultiRequestV4 {
        val multiRequestV4 = Speech2Text.MultiRequestV4.newBuilder()
            .setAppkey(appKey)
            .setEncoding(audioInfo.encoding)
            .setSampleRateHertz(audioInfo.sampleRateHertz)
            .setLanguageCode(audioInfo.languageCode)
            .setTranslateCode(audioInfo.translateCode)
            .setEnableWordTimeOffsets(audioInfo.enableWordTimeOffsets)
            .setAudioContent(ByteString.copyFrom(audioInfo.audioContent))
            .setInterimResults(audioInfo.interimResults)
        audioInfo.alternativeLanguageCodes?.let {
            multiRequestV4.addAllAlternativeLanguageCodes(it)
        }
        return multiRequestV4.build()
    }

    /**
     * This only half-closes the request side, once; the channel is shut down later, when the
     * server's onCompleted or onError arrives.
     */
    override fun end() {
        if (DEBUG) {
            Log.i(TAG, "end:")
        }
        mInputStream?.onCompleted()
        // Clearing the reference makes a second end do nothing, and send logs an error until start
        // opens a new call.
        mInputStream = null
    }

    /**
     * ManagedChannel.shutdown starts an orderly close; nulling both fields lets the next
     * createStream build a fresh channel and stub.
     */
    private fun shutdown() {
        if (DEBUG) {
            Log.v(TAG, "shutdown:")
        }
        channel?.shutdown()
        channel = null
        client = null
    }
}
