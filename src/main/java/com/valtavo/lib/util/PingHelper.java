package com.valtavo.lib.util;

import com.valtavo.lib.data.pojo.Server;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Measures each server's latency with a TCP connect to its ip/port and stores it in the server. */
public final class PingHelper {
    public interface PingListener {
        void onPingFinished();

        void onPingFailed(Throwable error);
    }

    public static int timeoutMs = 1500;

    /** Pings all servers (blocking, several at a time), then reports to the listener. */
    public static void pingServers(ArrayList<Server> servers, PingListener listener) {
        ExecutorService executor = Executors.newFixedThreadPool(8);
        try {
            ArrayList<Callable<Object>> tasks = new ArrayList<>();
            for (Server server : servers) {
                tasks.add(Executors.callable(() -> server.setPing(ping(server))));
            }
            executor.invokeAll(tasks);
            listener.onPingFinished();
        } catch (Exception e) {
            listener.onPingFailed(e);
        } finally {
            executor.shutdownNow();
        }
    }

    /** Latency in ms of a TCP connect to the server, Long.MAX_VALUE when it does not answer. */
    public static long ping(Server server) {
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(server.getIp(), server.getPort()), timeoutMs);
            return Math.max(1L, (System.nanoTime() - start) / 1000000L);
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
    }
}
