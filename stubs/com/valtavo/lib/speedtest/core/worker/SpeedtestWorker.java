// Stand-in for the speed test core's test worker (LibreSpeed Android client, relocated to com.valtavo.lib.speedtest.core):
// runs the tests of the config's order against one test point over plain HTTP (ping:
// small GETs of the ping path; download: parallel GETs of the download path; upload: parallel POSTs to the upload path)
// and reports each measurement with its progress (0..1, 1 = phase done) from this worker thread.
package com.valtavo.lib.speedtest.core.worker;

import com.valtavo.lib.speedtest.core.config.SpeedtestConfig;
import com.valtavo.lib.speedtest.core.serverSelector.TestPoint;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public abstract class SpeedtestWorker extends Thread {
    private static final int STREAMS = 3, PINGS = 10, TICK_MS = 200, UPLOAD_SIZE = 1 << 20;
    private static final byte[] PAYLOAD = new byte[64 * 1024];
    static { new java.util.Random().nextBytes(PAYLOAD); }

    private final TestPoint backend;
    private final SpeedtestConfig config;
    private volatile boolean stopped, phaseOver;

    public SpeedtestWorker(TestPoint backend, SpeedtestConfig config) {
        super("SpeedtestWorker");
        this.backend = backend;
        this.config = config;
    }

    public abstract void onPingJitterUpdate(double ping, double jitter, double progress);
    public abstract void onDownloadUpdate(double mbps, double progress);
    public abstract void onUploadUpdate(double mbps, double progress);
    public abstract void onCriticalFailure(String error);

    public void abort() {
        stopped = true;
        interrupt();
    }

    @Override
    public void run() {
        try {
            for (char test : config.getTestOrder().toCharArray()) {
                if (stopped) return;
                if (test == 'P') ping();
                else if (test == 'D') transfer(false, backend.server + backend.dlURL, config.getDownloadMaxTime());
                else if (test == 'U') transfer(true, backend.server + backend.ulURL, config.getUploadMaxTime());
            }
        } catch (Exception e) {
            if (!stopped) onCriticalFailure(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    private boolean halted() {
        return stopped || phaseOver;
    }

    /** Ping = lowest round trip, jitter = mean difference between consecutive round trips. */
    private void ping() throws IOException {
        String url = backend.server + backend.pingURL;
        double min = Double.MAX_VALUE, jitter = 0, prev = -1;
        phaseOver = false;
        for (int i = 0; i < PINGS && !stopped; i++) {
            long t0 = System.nanoTime();
            request(url, false, null);
            double ms = Math.max(1, (System.nanoTime() - t0) / 1e6);
            if (prev >= 0) jitter += (Math.abs(ms - prev) - jitter) / i;
            prev = ms;
            min = Math.min(min, ms);
            onPingJitterUpdate(min, jitter, (i + 1) / (double) PINGS);
        }
    }

    /** Parallel streams move data until the phase's time is up (or, with auto time, its speed has settled). */
    private void transfer(boolean upload, String url, int maxSeconds) throws Exception {
        AtomicLong moved = new AtomicLong();
        AtomicReference<IOException> failure = new AtomicReference<>();
        phaseOver = false;
        Thread[] streams = new Thread[STREAMS];
        for (int i = 0; i < STREAMS; i++) {
            streams[i] = new Thread(() -> {
                try {
                    while (!halted()) request(url, upload, moved);
                } catch (IOException e) {
                    if (!halted()) failure.compareAndSet(null, e);
                }
            });
            streams[i].start();
        }
        long start = System.currentTimeMillis(), limit = maxSeconds * 1000L, elapsed;
        double mbps, settled = -1;
        int ticks = 0;
        while ((elapsed = System.currentTimeMillis() - start) < limit && !stopped && alive(streams)) {
            Thread.sleep(TICK_MS);
            elapsed = System.currentTimeMillis() - start;
            mbps = moved.get() * 8 / 1000.0 / Math.max(1, elapsed);
            if (++ticks % 5 == 0) {
                if (config.getAutoTime() && elapsed * 2 >= limit && Math.abs(mbps - settled) <= mbps * 0.05) break;
                settled = mbps;
            }
            report(upload, mbps, Math.min(0.99, elapsed / (double) limit));
        }
        phaseOver = true;
        for (Thread stream : streams) stream.join(2000);
        if (stopped) return;
        if (moved.get() == 0 && failure.get() != null) throw failure.get();
        elapsed = System.currentTimeMillis() - start;
        report(upload, moved.get() * 8 / 1000.0 / Math.max(1, elapsed), 1.0);
    }

    private void report(boolean upload, double mbps, double progress) {
        if (upload) onUploadUpdate(mbps, progress);
        else onDownloadUpdate(mbps, progress);
    }

    private static boolean alive(Thread[] streams) {
        for (Thread stream : streams) if (stream.isAlive()) return true;
        return false;
    }

    /** One request; the bytes sent (upload) or received (download) are added to {@code moved} as they flow. */
    private void request(String url, boolean upload, AtomicLong moved) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        c.setUseCaches(false);
        try {
            if (upload) {
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", "application/octet-stream");
                c.setFixedLengthStreamingMode(UPLOAD_SIZE);
                try (OutputStream out = c.getOutputStream()) {
                    for (int sent = 0; sent < UPLOAD_SIZE; sent += PAYLOAD.length) {
                        if (halted()) return;
                        out.write(PAYLOAD);
                        moved.addAndGet(PAYLOAD.length);
                    }
                }
            }
            int code = c.getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code + " from " + url);
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[16 * 1024];
                for (int n; !halted() && (n = in.read(buf)) > 0; ) if (!upload && moved != null) moved.addAndGet(n);
            }
        } finally {
            c.disconnect();
        }
    }
}
