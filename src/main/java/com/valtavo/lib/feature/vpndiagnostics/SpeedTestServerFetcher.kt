package com.valtavo.lib.feature.vpndiagnostics

import android.os.Handler
import android.os.Looper
import app.task.TaskDispatcher
import com.valtavo.lib.speedtest.core.serverSelector.TestPoint
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.ResponseBody
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Finds the speed test servers: the Librespeed server at the given base URL, or else the nearest servers of the
 * public speedtest.net list. Results are delivered on the main thread.
 */
class SpeedTestServerFetcher {

    fun interface ServerFetchCallback {
        fun onServersFetched(servers: List<TestPoint>)

        /** Without a handler of its own, a failed fetch is reported as "no servers". */
        fun onError(error: String) = onServersFetched(emptyList())
    }

    /** A speed test server: a Librespeed base URL, or a speedtest.net server (files beside its upload URL). */
    class SpeedTestServer(
        name: String?,
        server: String,
        dlURL: String,
        ulURL: String,
        pingURL: String,
        val sponsor: String? = null,
        val distance: Int = 0,
    ) : TestPoint(name, server, dlURL, ulURL, pingURL)

    internal interface ServerListApi {
        @GET
        fun servers(@Url url: String): Call<ResponseBody>
    }

    companion object {
        /** Public server list (speedtest.net); tests point it at a local stand-in. */
        var serverListUrl = "https://www.speedtest.net/api/js/servers?engine=js&https_functional=true&limit=10"

        private fun parseServers(json: String): List<SpeedTestServer> {
            val array = JSONArray(json)
            return (0 until array.length()).map { i ->
                val server = array.getJSONObject(i)
                val url = server.getString("url")
                SpeedTestServer(
                    server.optString("name").ifEmpty { null }, url.substringBeforeLast('/') + "/",
                    "random4000x4000.jpg", url, "latency.txt",
                    server.optString("sponsor").ifEmpty { null }, server.optInt("distance"),
                )
            }
        }
    }

    private val handler = Handler(Looper.getMainLooper())

    fun fetchServers(apiBase: String?, callback: ServerFetchCallback) {
        if (!apiBase.isNullOrEmpty()) {
            handler.post(TaskDispatcher(24, callback, SpeedTestHelper.createTestPoint(apiBase)))
            return
        }
        Thread {
            try {
                val listUrl = serverListUrl.toHttpUrl()
                val api = Retrofit.Builder().baseUrl(listUrl.resolve("/")!!).build().create(ServerListApi::class.java)
                val response = api.servers(listUrl.toString()).execute()
                if (!response.isSuccessful) {
                    handler.post(TaskDispatcher(25, callback, response))
                } else {
                    handler.post(TaskDispatcher(26, callback, parseServers(response.body()?.string() ?: "[]")))
                }
            } catch (e: Exception) {
                handler.post(TaskDispatcher(27, callback, e))
            }
        }.start()
    }
}
