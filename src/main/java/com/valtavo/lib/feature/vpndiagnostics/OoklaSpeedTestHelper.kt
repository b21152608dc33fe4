/*
 * Measures download speed, upload speed and HTTP round-trip latency against a server base URL, and
 * reports each figure to a callback by posting runnables onto the main looper. Download and upload
 * each run four parallel workers on the IO dispatcher. The workers add bytes to a shared
 * AtomicLong until a ten-second window closes, while a sampler posts live speeds. A shared
 * AtomicBoolean tells the download workers to stop. Each measure function suspends until all of
 * its workers finish, then posts one final result; ping makes two untimed warmup fetches before
 * five timed fetches of a latency file.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Speed test client that performs **download / upload / ping** measurements over HTTP against a
 * speed test server and posts live updates and results to the main thread.
 */
class OoklaSpeedTestHelper {

    companion object {
        /** Ookla-like parallel streams. */
        private const val PARALLEL_STREAMS = 4

        /**
         * Only download reads this constant; the upload deadline and sampler use their own literal
         * 10 seconds, so changing this value alone leaves upload at 10 s.
         */
        private const val DOWNLOAD_DURATION_SECONDS = 10.0
        private const val PING_TRIES = 5

        /**
         * These codes let the receiver tell live download progress (2) from the final download
         * figure (1); upload uses 0 for both its live samples and its final figure.
         */
        private const val MEASURE_TYPE_DOWNLOAD_PROGRESS = 2
        private const val MEASURE_TYPE_DOWNLOAD = 1
        private const val MEASURE_TYPE_UPLOAD = 0

        /** Fixed test image sizes. */
        private val testSizes = listOf(350, 500, 750, 1000, 1500, 2000, 2500, 3000, 3500, 4000)

        /**
         * Normalize a server URL string to a base URL ending with "/".
         */
        private fun normalizeBaseUrl(urlString: String): String {
            val s = urlString.trim().trimEnd('/')
            val baseString = s + "/"
            return baseString
        }
    }

    /**
     * Every callback update is posted here, so callbacks run on the main thread no matter which IO
     * thread computed the value.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The read and write timeouts are far longer than the ten-second window, so one stalled
     * request can keep a worker busy after the window closes and delay the final result.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()
    private val scope = CoroutineScope(Dispatchers.IO)
    private var job: Job? = null

    /**
     * Measure download speed (Ookla-style: duration-based, parallel streams).
     * Posts progress so UI can show live download speed, then posts the final speed when done.
     */
    suspend fun measureDownload(
        baseUrl: String, callback: SpeedTestHelper.SpeedTestCallback
    ) {
        val baseUrl = normalizeBaseUrl(baseUrl)
        // Four of the seven entries are the largest image, so each stream spends most of its time
        // on the biggest transfers; every worker walks this list repeatedly.
        val downloadUrls = listOf(
            baseUrl + "random4000x4000.jpg",
            baseUrl + "random4000x4000.jpg",
            baseUrl + "random4000x4000.jpg",
            baseUrl + "random4000x4000.jpg",
            baseUrl + "random3000x3000.jpg",
            baseUrl + "random2000x2000.jpg",
            baseUrl + "random1000x1000.jpg",
        )
        // Both values are shared by all workers and the sampler below: workers add bytes, the
        // sampler reads the total, and the flag ends every worker's loops.
        val totalBytes = AtomicLong(0)
        val stopRequested = AtomicBoolean(false)
        val startTime = System.currentTimeMillis()
        coroutineScope {
            val workers = List(PARALLEL_STREAMS) {
                launch(Dispatchers.IO) {
                    // The outer loop restarts the URL list. An exception from one URL is only
                    // logged, so one failing file does not end the stream.
                    while (isActive) {
                        if (stopRequested.get()) break
                        for (url in downloadUrls) {
                            if (!isActive || stopRequested.get()) break
                            try {
                                downloadChunks(url, totalBytes, stopRequested)
                            } catch (e: Exception) {
                                Log.w("OoklaSpeedTest", "download worker: ${e.message}")
                            }
                        }
                    }
                }
            }
            // Every 100 ms this loop posts the average speed since the start. For example,
            // 12,500,000 bytes after 5.0 s gives 100,000,000 bits / 5,000,000 = 20 Mbps.
            while (true) {
                coroutineContext.ensureActive()
                val elapsed = (System.currentTimeMillis() - startTime) / 1000.0
                val bytes = totalBytes.get()
                val speedMbps = if (elapsed > 0) (bytes * 8.0) / (1_000_000.0 * elapsed) else 0.0
                mainHandler.post(SpeedProgressUpdate(callback, speedMbps, MEASURE_TYPE_DOWNLOAD_PROGRESS))
                if (elapsed >= DOWNLOAD_DURATION_SECONDS) {
                    // Workers see the flag only between 10 KiB reads or between URLs, so a read
                    // already in progress finishes first.
                    stopRequested.set(true)
                    break
                }
                delay(100)
            }
            // The final figure below is computed only after every worker has stopped adding bytes.
            workers.forEach { it.join() }
        }
        val elapsed = (System.currentTimeMillis() - startTime) / 1000.0
        // Elapsed time includes the wind-down after the window closes, which lowers the average
        // slightly. The coerceAtLeast prevents division by zero.
        val mbps = (totalBytes.get() * 8.0) / (elapsed.coerceAtLeast(0.001) * 1_000_000.0)
        mainHandler.post(SpeedProgressUpdate(callback, mbps, MEASURE_TYPE_DOWNLOAD))
    }

    /**
     * Counts each 10 KiB read as soon as it arrives, so the sampler sees progress in the middle of
     * a file, and stops early once the flag is set. A non-2xx status throws an IOException, which
     * the worker catches; a null body returns without counting anything.
     */
    private fun downloadChunks(
        url: String, totalBytes: AtomicLong, stopRequested: AtomicBoolean
    ) {
        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("HTTP ${response.code}")
            }

            val body = response.body ?: return
            val buf = ByteArray(10 * 1024)

            body.byteStream().use { input ->
                while (!stopRequested.get()) {
                    val read = input.read(buf)
                    if (read <= 0) break
                    totalBytes.addAndGet(read.toLong())
                }
            }
        }
    }

    /**
     * Used only by ping. It reads the whole body into memory, so a timed try covers the complete
     * response, not just the headers.
     */
    private fun drainUrl(urlString: String) {
        val request = Request.Builder()
            .url(urlString)
            .get()
            .build()

        client.newCall(request).execute().use { response ->

            if (!response.isSuccessful) {
                throw IOException("HTTP ${response.code} for $urlString")
            }

            // Consume the body fully
            response.body?.bytes()
        }
    }

    /**
     * Measure ping against the server's latency file (warmup + 5 tries). Posts one [PingResultUpdate] so UI shows ping only.
     * pingMs is the first sample; jitter is the avg of abs deltas. Latency ≥ 1 ms.
     */
    suspend fun measurePing(
        baseUrl: String, callback: SpeedTestHelper.SpeedTestCallback
    ) {
        val baseUrl = normalizeBaseUrl(baseUrl)
        val pingUrl: String = withContext(Dispatchers.IO) {
            baseUrl + "latency.txt"
        }

        // Warmup requests
        withContext(Dispatchers.IO) {
            // Warmup failures are ignored. These fetches let OkHttp's connection pool hold an open
            // connection, so the timed tries mostly measure the request round trip rather than
            // connection setup.
            repeat(2) {
                try {
                    drainUrl(pingUrl)
                } catch (_: Exception) {
                }
            }
        }

        val latenciesMs = ArrayList<Long>(PING_TRIES)
        // Unlike the warmup, the timed tries catch nothing. Any failure leaves measurePing with an
        // exception, and no ping result is posted.
        repeat(PING_TRIES) {
            coroutineContext.ensureActive()
            val t0 = System.nanoTime()
            withContext(Dispatchers.IO) {
                drainUrl(pingUrl)
            }
            val rttNanos = System.nanoTime() - t0
            // Integer division truncates toward zero. For example, 850,000 ns becomes 0 ms and is
            // then raised to 1 ms.
            val latencyMs = (rttNanos / 1_000_000).coerceAtLeast(1L)
            latenciesMs.add(latencyMs)
        }
        // The reported ping is the first sample, not the minimum or the mean. Samples 20, 24, 21,
        // 30, 22 give ping 20 and jitter (4+3+9+8)/4 = 6.
        val pingMs = latenciesMs.firstOrNull()?.toInt() ?: 0
        val jitterMs = when {
            latenciesMs.size < 2 -> 0
            else -> {
                // Average absolute difference between consecutive samples
                var sum = 0L
                for (i in 1 until latenciesMs.size) {
                    sum += abs(latenciesMs[i] - latenciesMs[i - 1])
                }
                (sum / (latenciesMs.size - 1)).toInt()
            }
        }
        mainHandler.post(
            PingResultUpdate(
                callback, pingMs, jitterMs, 0
            )
        )
    }

    /**
     * Upload: workers run until the time limit, posting progress.
     * At the end posts one [SpeedProgressUpdate] with measureType=0 carrying the final upload speed.
     */
    suspend fun measureUpload(
        baseUrl: String,
        uploadUrlString: String?,
        callback: SpeedTestHelper.SpeedTestCallback
    ) {
        val raw = baseUrl.trim()
        val root = raw.trimEnd('/')

        val uploadUrlString = uploadUrlString?.trim()?.takeIf{it.isNotEmpty()} ?: (root + "/upload.php")


        // One 150 KiB buffer is filled once and sent by every request. Random bytes do not
        // compress, so the bytes counted match the bytes sent.
        val size = 150 * 1024
        val payload = ByteArray(size)
        Random.nextBytes(payload)

        val mediaType = "application/octet-stream".toMediaType()
        val totalBytes = AtomicLong(0)
        val stopRequested = AtomicBoolean(false)
        val startTime = System.currentTimeMillis()

        // Returns only after every upload worker and the progress sampler launched into this scope
        // have finished.
        coroutineScope {
            uploadWorkers(this, startTime, totalBytes, stopRequested, payload, mediaType, uploadUrlString, callback)
        }

        // Final upload speed
        val elapsed = (System.currentTimeMillis() - startTime) / 1000.0
        val mbps = (totalBytes.get() * 8.0) / (elapsed.coerceAtLeast(0.001) * 1_000_000.0)

        mainHandler.post(
            SpeedProgressUpdate(callback, mbps, MEASURE_TYPE_UPLOAD)
        )
    }

    /**
     * @param scope execution scope for all workers (e.g. coroutineScope so we can wait for join then do final byte post)
     * Each worker runs a synchronous [uploadOneChunk] in a while loop until time expires or a stop is requested.
     */
    private fun uploadWorkers(scope: CoroutineScope, startTime: Long, totalBytes: AtomicLong, stopRequested: AtomicBoolean, payload: ByteArray, mediaType: MediaType
                , uploadUrlString: String, callback: SpeedTestHelper.SpeedTestCallback
    ) {
        // Each worker's deadline is startTime plus 10,000 ms. An IOException is dropped and the
        // request is retried at once; a CancellationException ends the worker.
        repeat(PARALLEL_STREAMS) {
            scope.launch (Dispatchers.IO) {
                val deadlineMs = startTime + (10.0 * 1000.0).toLong()
                while (!stopRequested.get() && System.currentTimeMillis() < deadlineMs) {
                    try {
                        uploadOneChunk(payload, mediaType, uploadUrlString, deadlineMs, totalBytes, stopRequested)
                    } catch (_: CancellationException) {
                        return@launch
                    } catch (_: IOException) {
                    }
                }
            }
        }

        // The sampler makes 26 passes (10,000 / 400 = 25, plus 1), 400 ms apart. It posts the
        // speed for each interval, not a cumulative average: 2,000,000 bytes in 0.4 s gives
        // 16,000,000 / 400,000 = 40 Mbps.
        val TICK_MS = 400L // UI update frequency
        scope.launch(Dispatchers.IO) {
            var lastTotal = 0L
            var lastTimeMs = System.currentTimeMillis()
            var nextSampleAt = System.currentTimeMillis()

            repeat((10 * 1000.0 / TICK_MS).toInt() + 1) {
                if (stopRequested.get()) return@launch
                val now = System.currentTimeMillis()
                // If a delay runs long, this loop catches up on missed ticks. Repeats within one
                // pass have a zero time delta and post nothing; they only advance nextSampleAt.
                while (now >= nextSampleAt) {
                    val currentTotal = totalBytes.get()

                    val deltaBytes = currentTotal - lastTotal
                    val deltaTimeSec = (now - lastTimeMs) / 1000.0

                    if (deltaTimeSec > 0) {
                        val mbps = (deltaBytes * 8.0) / (1_000_000.0 * deltaTimeSec)

                        mainHandler.post(
                            SpeedProgressUpdate(callback, mbps, MEASURE_TYPE_UPLOAD)
                        )
                    }

                    lastTotal = currentTotal
                    lastTimeMs = now
                    nextSampleAt += TICK_MS
                }

                delay(TICK_MS)
            }
        }
    }


    /**
     * One upload request. Synchronous: creates request, executes and consumes the body.
     * Skips counting if the time is exceeded or a stop is requested.
     */
    private fun uploadOneChunk(payload: ByteArray, mediaType: MediaType, url: String, endTimeMs: Long,
        totalBytes: AtomicLong, stopRequested: AtomicBoolean) {
        // Checking the deadline before building the request means no new upload starts after the
        // window closes.
        if (System.currentTimeMillis() >= endTimeMs || stopRequested.get()) return
        val body = payload.toRequestBody(mediaType)
        val request = Request.Builder()
            .url(url)
            .post(body)
            .build()
        client.newCall(request).execute().use { response ->
            if (System.currentTimeMillis() >= endTimeMs || stopRequested.get()) return
            if (!response.isSuccessful) {
                throw IOException("HTTP ${response.code}")
            }
            // Reading the body to the end lets OkHttp return the connection to its pool for the
            // next request.
            response.body?.string()
        }
        // The whole payload is counted only after the server has responded, so the upload total
        // grows in 150 KiB steps per worker.
        totalBytes.addAndGet(payload.size.toLong())
    }

}
