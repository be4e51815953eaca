/*
 * Streams one WAV file through a single session: a receiver prints each reply and releases a latch
 * on error or completion, the loop sends the samples in 100 ms chunks, and after end the test
 * waits on the latch.
 */
package example

import com.fenrivio.translate.longrecognize.AudioInfo
import com.fenrivio.translate.longrecognize.AudioToTextInfo
import com.fenrivio.translate.longrecognize.LongSpeechApi
import com.fenrivio.translate.longrecognize.SpeechConfig
import com.fenrivio.translate.longrecognize.interfaces.IReceiveStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.sound.sampled.AudioSystem

/**
 * Streams a 16 kHz mono 16-bit WAV file (-Dwav=FILE) through LongSpeechApi in 100 ms chunks and
 * prints what comes back. It runs under Robolectric, which stands in for the Android host; see
 * the README for the command.
 */
@RunWith(RobolectricTestRunner::class)
class StreamWavExample {

    @Test
    fun streamWav() {
        val wav = File(System.getProperty("wav") ?: error("give the WAV file with -Dwav=FILE"))
        val encoding = System.getProperty("encoding", SpeechConfig.LINEAR16)
        val done = CountDownLatch(1)
        LongSpeechApi.instance.start(object : IReceiveStream {
            override fun onReceive(info: AudioToTextInfo?) = println("received: $info")

            override fun onError(t: Throwable?) {
                println("error: $t")
                done.countDown()
            }

            override fun onCompleted() {
                println("completed")
                done.countDown()
            }
        })
        AudioSystem.getAudioInputStream(wav).use { audio ->
            val chunk = ByteArray(SpeechConfig.SAMPLE_RATE_16000Hz / 10 * 2)
            while (true) {
                // Each read asks for 3200 bytes (16000 / 10 samples × 2 bytes = 100 ms).
                // readNBytes gives fewer bytes only at the end of the file, and 0 once the file is
                // used up.
                val size = audio.readNBytes(chunk, 0, chunk.size)
                if (size <= 0) break
                // copyOf(size) drops the unfilled tail of a short last read and gives each chunk
                // its own array, since chunk is refilled on the next pass.
                val audioInfo = AudioInfo(
                    audioContent = chunk.copyOf(size),
                    encoding = encoding,
                    sampleRateHertz = SpeechConfig.SAMPLE_RATE_16000Hz,
                    languageCode = "en-US",
                    translateCode = "es",
                    enableWordTimeOffsets = true,
                    interimResults = true,
                    alternativeLanguageCodes = null
                )
                LongSpeechApi.instance.send("example-app-key", audioInfo)
            }
        }
        LongSpeechApi.instance.end()
        // Returns after at most five minutes whether or not the latch was released, because the
        // await result is not checked.
        done.await(5, TimeUnit.MINUTES)
    }
}
