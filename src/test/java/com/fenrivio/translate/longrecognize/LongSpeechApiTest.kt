/*
 * Runs LongSpeechApi.instance against a gRPC server started in the test's own JVM on a free
 * localhost port, which serve points the api at through two system properties. The echo service
 * queues every opened call and every request, and it answers each chunk with a reply built from
 * that chunk, so tests can compare what was sent with what the receiver got. The receiver turns
 * each callback into an entry in events, which tests read in order through next. Each test starts
 * its own server, and stop shuts it down afterwards.
 */
package com.fenrivio.translate.longrecognize

import com.fenrivio.translate.longrecognize.interfaces.IReceiveStream
import io.grpc.BindableService
import io.grpc.Server
import io.grpc.Status
import io.grpc.netty.NettyServerBuilder
import io.grpc.stub.StreamObserver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import request.Speech2Text
import request.SpeechServerV4Grpc
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Each test talks TLS to a server on localhost built on SpeechServerV4ImplBase, through
 * LongSpeechApi.instance as an app does.
 */
@RunWith(RobolectricTestRunner::class)
class LongSpeechApiTest {

    /**
     * Every test uses this one shared instance, so each test relies on start opening a new call
     * against the server that serve has just set.
     */
    private val api = LongSpeechApi.instance
    /**
     * Holds replies, errors and COMPLETED in arrival order; a null reply or error is stored as a
     * string because LinkedBlockingQueue rejects null.
     */
    private val events = LinkedBlockingQueue<Any>()
    private val receiver = object : IReceiveStream {
        override fun onReceive(info: AudioToTextInfo?) {
            events.add(info ?: "null")
        }

        override fun onError(t: Throwable?) {
            events.add(t ?: "null error")
        }

        override fun onCompleted() {
            events.add(COMPLETED)
        }
    }

    /** Records every call and request; replies to each chunk from what it carried. */
    private val calls = LinkedBlockingQueue<String>()
    private val requests = LinkedBlockingQueue<Speech2Text.MultiRequestV4>()
    private val echo = object : SpeechServerV4Grpc.SpeechServerV4ImplBase() {
        override fun speech2TextV4(out: StreamObserver<Speech2Text.ReplyV4>) =
            object : StreamObserver<Speech2Text.MultiRequestV4> {
                // Runs once per call the client opens, so the size of calls counts the streams
                // start has created.
                init {
                    calls.add("call")
                }

                override fun onNext(request: Speech2Text.MultiRequestV4) {
                    requests.add(request)
                    // The key "fail" makes the server end the call with INVALID_ARGUMENT instead
                    // of replying.
                    if (request.appkey == "fail") {
                        out.onError(Status.INVALID_ARGUMENT.withDescription("bad key").asException())
                    } else {
                        out.onNext(replyTo(request))
                    }
                }

                override fun onError(t: Throwable) {}

                // Completing the response when the client half-closes is what turns end into
                // onCompleted on the receiver.
                override fun onCompleted() = out.onCompleted()
            }
    }
    private var server: Server? = null

    private fun serve(service: BindableService) {
        // Port 0 lets the system pick a free port, which is read back from server.port below.
        server = NettyServerBuilder.forAddress(InetSocketAddress("localhost", 0))
            .useTransportSecurity(File("stubs/localhost.crt"), File("stubs/localhost.key"))
            .addService(service)
            .build()
            .start()
        // These properties point the api at this server, so serve must run before start.
        System.setProperty("speech.grpc.address", "localhost")
        System.setProperty("speech.grpc.port", server!!.port.toString())
    }

    @After
    fun stop() {
        // Does nothing when a test never served; shutdownNow also cancels calls left open, as by
        // the error tests, which never call end.
        server?.shutdownNow()?.awaitTermination(5, TimeUnit.SECONDS)
    }

    private fun chunk(audio: String, alternatives: List<String>? = listOf("en-GB", "fr-FR")) = AudioInfo(
        audio.toByteArray(), SpeechConfig.LINEAR16, SpeechConfig.SAMPLE_RATE_16000Hz, "en-US", "es",
        enableWordTimeOffsets = true, interimResults = false, alternativeLanguageCodes = alternatives
    )

    /**
     * Gives null after 10 seconds without an event, which then fails the comparison or cast in the
     * caller.
     */
    private fun next(): Any? = events.poll(10, TimeUnit.SECONDS)

    @Test
    fun startOpensCallToConfiguredServer() {
        serve(echo)
        api.start(receiver)
        assertEquals("call", calls.poll(10, TimeUnit.SECONDS))
        // A second start while the first call is open must open another call and complete the
        // first one, before end is ever called.
        api.start(receiver)
        assertEquals("call", calls.poll(10, TimeUnit.SECONDS))
        assertEquals(COMPLETED, next())
        api.end()
        assertEquals(COMPLETED, next())
    }

    @Test
    fun everyChunkCarriesTheWholeConfig() {
        serve(echo)
        api.start(receiver)
        api.send("key-1", chunk("one"))
        api.send("key-1", chunk("two", alternatives = null))
        val first = requests.poll(10, TimeUnit.SECONDS)!!
        assertEquals("key-1", first.appkey)
        assertEquals(SpeechConfig.LINEAR16, first.encoding)
        assertEquals(SpeechConfig.SAMPLE_RATE_16000Hz, first.sampleRateHertz)
        assertEquals("en-US", first.languageCode)
        assertEquals("es", first.translateCode)
        assertTrue(first.enableWordTimeOffsets)
        assertEquals(false, first.interimResults)
        assertEquals("one", first.audioContent.toStringUtf8())
        assertEquals(listOf("en-GB", "fr-FR"), first.alternativeLanguageCodesList)
        val second = requests.poll(10, TimeUnit.SECONDS)!!
        assertEquals("two", second.audioContent.toStringUtf8())
        // A null alternativeLanguageCodes arrives as an empty list, since a proto3 repeated field
        // is never null.
        assertEquals(emptyList<String>(), second.alternativeLanguageCodesList)
        api.end()
    }

    @Test
    fun chunksWithoutKeyEncodingOrLanguageAreDropped() {
        // A never-started instance accepts send and end without throwing and sends nothing; no
        // server is running yet at this point.
        val unstarted = LongSpeechApi()
        unstarted.send("key", chunk("before start"))
        unstarted.end()
        serve(echo)
        api.start(receiver)
        // An empty key, encoding or language each gets its chunk dropped, so only "kept" reaches
        // the server, on the single call that start opened.
        api.send("", chunk("no key"))
        api.send("key", chunk("no encoding").apply { encoding = "" })
        api.send("key", chunk("no language").apply { languageCode = "" })
        api.send("key", chunk("kept"))
        assertEquals("kept", requests.poll(10, TimeUnit.SECONDS)!!.audioContent.toStringUtf8())
        assertEquals(listOf("call"), calls.toList())
        api.end()
    }

    @Test
    fun everyReplyFieldReachesTheReceiver() {
        serve(echo)
        api.start(receiver)
        api.send("key", chunk("hello"))
        // Traced through replyTo: "hello" is 5 bytes, so errMsg reads 5 bytes and the billed time
        // is 5 s and 500 ns.
        val info = next() as AudioToTextInfo
        assertEquals("heard 5 bytes", info.errMsg)
        assertEquals(InfoDuration(5, 500), info.totalBilledTime)
        assertEquals(2, info.resultsList!!.size)
        val (first, second) = info.resultsList!!
        assertEquals(
            InfoAlternative(
                "hello", "es:hello", 0.75f,
                listOf(InfoWordInfo(InfoDuration(1, 100), InfoDuration(2, 200), "hello", 0.5f))
            ),
            first.alternativesList!!.single()
        )
        // Reuses first.alternativesList, which was already checked above, so this compares the
        // remaining fields: final, stability, end time, channel 7 and the request's language.
        assertEquals(InfoResult(first.alternativesList, true, 0.25f, InfoDuration(3, 300), 7, "en-US"), first)
        // The second result sets only a transcript, so isFinal arrives as the proto default,
        // false.
        assertEquals(false, second.isFinal)
        assertEquals("second", second.alternativesList!!.single().transcript)
        api.end()
    }

    @Test
    fun endCompletesAndNextStartStreamsAgain() {
        serve(echo)
        api.start(receiver)
        api.send("key", chunk("a"))
        assertTrue(next() is AudioToTextInfo)
        // After end and its COMPLETED, the same instance streams again: "b" is 1 byte, hence
        // "heard 1 bytes".
        api.end()
        assertEquals(COMPLETED, next())
        api.start(receiver)
        api.send("key", chunk("b"))
        assertEquals("heard 1 bytes", (next() as AudioToTextInfo).errMsg)
        api.end()
        assertEquals(COMPLETED, next())
    }

    @Test
    fun serverErrorReachesOnError() {
        serve(echo)
        api.start(receiver)
        api.send("fail", chunk("x"))
        val error = next() as Throwable
        // Status.fromThrowable reads the gRPC status carried by the exception, which shows the
        // server's code reaches the client unchanged.
        assertEquals(Status.Code.INVALID_ARGUMENT, Status.fromThrowable(error).code)
    }

    @Test
    fun serverWithoutSpeech2TextV4AnswersUnimplemented() {
        // A service that overrides nothing answers the call with UNIMPLEMENTED, which reaches the
        // receiver as onError.
        serve(object : SpeechServerV4Grpc.SpeechServerV4ImplBase() {})
        api.start(receiver)
        api.send("key", chunk("x"))
        assertEquals(Status.Code.UNIMPLEMENTED, Status.fromThrowable(next() as Throwable).code)
    }

    private companion object {
        const val COMPLETED = "completed"

        /**
         * Derives the reply from the request: the chunk's text fills the transcript and the word,
         * and translateCode is prefixed to it. Its length sets errMsg and the billed seconds, and
         * languageCode goes to the first result; every other value is fixed.
         */
        fun replyTo(request: Speech2Text.MultiRequestV4): Speech2Text.ReplyV4 {
            val audio = request.audioContent.toStringUtf8()
            val word = Speech2Text.WordInfo.newBuilder()
                .setStartTime(Speech2Text.StartTime.newBuilder().setSeconds(1).setNanos(100))
                .setEndTime(Speech2Text.EndTime.newBuilder().setSeconds(2).setNanos(200))
                .setWord(audio)
                .setConfidence(0.5f)
            val alternative = Speech2Text.AlternativeV4.newBuilder()
                .setTranscript(audio)
                .setTransTranscript(request.translateCode + ":" + audio)
                .setConfidence(0.75f)
                .addWords(word)
            return Speech2Text.ReplyV4.newBuilder()
                .setErrMsg("heard ${audio.length} bytes")
                .setTotalBilledTime(Speech2Text.Duration.newBuilder().setSeconds(audio.length.toLong()).setNanos(500))
                .addResults(
                    Speech2Text.SresultV4.newBuilder()
                        .addAlternatives(alternative)
                        .setIsFinal(true)
                        .setStability(0.25f)
                        .setResultEndTime(Speech2Text.Duration.newBuilder().setSeconds(3).setNanos(300))
                        .setChannelTag(7)
                        .setLanguageCode(request.languageCode)
                )
                .addResults(
                    Speech2Text.SresultV4.newBuilder()
                        .addAlternatives(Speech2Text.AlternativeV4.newBuilder().setTranscript("second"))
                )
                .build()
        }
    }
}
