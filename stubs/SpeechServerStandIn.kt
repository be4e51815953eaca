/*
 * Stand-in for the real speech-recognition server, which can't be had here. It serves
 * request.SpeechServerV4/Speech2TextV4 over TLS on localhost with the self-signed certificate
 * beside it, recognises LINEAR16 16 kHz en-US audio with Debian's pocketsphinx_continuous and
 * translates the transcript with Debian's apertium.
 */
package stubs

import io.grpc.Status
import io.grpc.netty.NettyServerBuilder
import io.grpc.stub.StreamObserver
import request.Speech2Text
import request.SpeechServerV4Grpc
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.Locale
import kotlin.concurrent.thread

private const val SERVED_ENCODING = "LINEAR16"
private const val SERVED_RATE = 16000
private const val SERVED_LANGUAGE = "en-US"
private val NOT_WORDS = setOf("<s>", "</s>", "<sil>")

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 50051
    val dir = File(System.getProperty("stubs.dir", "stubs"))
    val server = NettyServerBuilder.forAddress(InetSocketAddress("localhost", port))
        .useTransportSecurity(File(dir, "localhost.crt"), File(dir, "localhost.key"))
        .addService(SpeechServerStandIn())
        .build()
        .start()
    println("Speech stand-in listening on localhost:${server.port}")
    server.awaitTermination()
}

class SpeechServerStandIn : SpeechServerV4Grpc.SpeechServerV4ImplBase() {

    override fun speech2TextV4(
        responseObserver: StreamObserver<Speech2Text.ReplyV4>
    ): StreamObserver<Speech2Text.MultiRequestV4> = object : StreamObserver<Speech2Text.MultiRequestV4> {
        private val audio = ByteArrayOutputStream()
        private var config: Speech2Text.MultiRequestV4? = null

        override fun onNext(request: Speech2Text.MultiRequestV4) {
            val unserved = when {
                request.encoding != SERVED_ENCODING -> "encoding ${request.encoding}"
                request.sampleRateHertz != SERVED_RATE -> "sample rate ${request.sampleRateHertz}"
                request.languageCode != SERVED_LANGUAGE -> "language ${request.languageCode}"
                else -> null
            }
            if (unserved != null) {
                responseObserver.onNext(Speech2Text.ReplyV4.newBuilder().setErrMsg("$unserved is not served").build())
                return
            }
            config = request
            request.audioContent.writeTo(audio)
            if (request.interimResults) {
                reply(request, isFinal = false)
            }
        }

        override fun onError(t: Throwable) {}

        override fun onCompleted() {
            config?.let { reply(it, isFinal = true) }
            responseObserver.onCompleted()
        }

        private fun reply(request: Speech2Text.MultiRequestV4, isFinal: Boolean) {
            try {
                responseObserver.onNext(recognise(request, audio.toByteArray(), isFinal))
            } catch (e: Exception) {
                responseObserver.onError(Status.INTERNAL.withDescription(e.toString()).asException())
            }
        }
    }

    private fun recognise(request: Speech2Text.MultiRequestV4, pcm: ByteArray, isFinal: Boolean): Speech2Text.ReplyV4 {
        val lines = run(pcm, "pocketsphinx_continuous", "-infile", "/dev/stdin", "-time", "yes")
            ?: throw IllegalStateException("pocketsphinx_continuous failed")
        val transcript = lines.firstOrNull().orEmpty().trim()
        // Word lines: word, start s, end s, posterior; "word(2)" names a second pronunciation.
        val words = lines.drop(1).map { it.trim().split(Regex("\\s+")) }
            .filter { it.size == 4 && it[0] !in NOT_WORDS }
        val alternative = Speech2Text.AlternativeV4.newBuilder()
            .setTranscript(transcript)
            .setTransTranscript(translate(transcript, request.languageCode, request.translateCode))
            .setConfidence(if (words.isEmpty()) 0f else words.map { it[3].toFloat() }.average().toFloat())
        if (request.enableWordTimeOffsets) {
            words.forEach { word ->
                val start = seconds(word[1].toDouble())
                val end = seconds(word[2].toDouble())
                alternative.addWords(
                    Speech2Text.WordInfo.newBuilder()
                        .setWord(word[0].substringBefore('('))
                        .setStartTime(Speech2Text.StartTime.newBuilder().setSeconds(start.seconds).setNanos(start.nanos))
                        .setEndTime(Speech2Text.EndTime.newBuilder().setSeconds(end.seconds).setNanos(end.nanos))
                        .setConfidence(word[3].toFloat())
                )
            }
        }
        val length = seconds(pcm.size / 2.0 / request.sampleRateHertz)
        return Speech2Text.ReplyV4.newBuilder()
            .setTotalBilledTime(length)
            .addResults(
                Speech2Text.SresultV4.newBuilder()
                    .addAlternatives(alternative)
                    .setIsFinal(isFinal)
                    .setResultEndTime(length)
                    .setChannelTag(1)
                    .setLanguageCode(request.languageCode)
            )
            .build()
    }

    /** apertium names its pairs by three-letter codes, such as eng-spa; a pair it lacks gives "". */
    private fun translate(text: String, from: String, to: String): String {
        if (text.isEmpty() || to.isEmpty()) return ""
        val pair = runCatching {
            Locale.forLanguageTag(from).isO3Language + "-" + Locale.forLanguageTag(to).isO3Language
        }.getOrNull() ?: return ""
        return run(text.toByteArray(), "apertium", pair)?.joinToString(" ")?.replace(Regex("\\s+"), " ")?.trim().orEmpty()
    }

    private fun seconds(value: Double): Speech2Text.Duration {
        val whole = value.toLong()
        return Speech2Text.Duration.newBuilder()
            .setSeconds(whole)
            .setNanos(Math.round((value - whole) * 1e9).toInt())
            .build()
    }

    /** Pipes input to the command and gives its output lines, or null when it fails. */
    private fun run(input: ByteArray, vararg command: String): List<String>? {
        val process = ProcessBuilder(*command).redirectError(ProcessBuilder.Redirect.DISCARD).start()
        thread { runCatching { process.outputStream.use { it.write(input) } } }
        val lines = process.inputStream.bufferedReader().readLines()
        return if (process.waitFor() == 0) lines else null
    }
}
