package com.valtavo.lib.feature.vpndiagnostics

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/** Reachability check of well-known services (and of any website) through the current connection. */
class ServiceChecker {

    /** [category]: 1 general, 2 social, 3 streaming, 4 messaging (the services screen filters by it). */
    class Service(val category: Int, val name: String, val host: String, val icon: String)

    data class ServiceResult(val service: Service, val ok: Boolean)

    companion object {
        /** How a host becomes the URL requested; tests point it at a local stand-in. */
        var urlTemplate = "https://%s/"

        /** Services of the services check. */
        var services = listOf(
            Service(1, "Google", "www.google.com", "\ud83c\udf10"),
            Service(1, "Wikipedia", "www.wikipedia.org", "\ud83d\udcda"),
            Service(2, "Facebook", "www.facebook.com", "\ud83d\udc65"),
            Service(2, "Instagram", "www.instagram.com", "\ud83d\udcf7"),
            Service(2, "X", "x.com", "\ud83d\udc26"),
            Service(3, "YouTube", "www.youtube.com", "\u25b6\ufe0f"),
            Service(3, "Netflix", "www.netflix.com", "\ud83c\udfac"),
            Service(3, "Spotify", "open.spotify.com", "\ud83c\udfb5"),
            Service(4, "WhatsApp", "web.whatsapp.com", "\ud83d\udcac"),
            Service(4, "Telegram", "web.telegram.org", "\u2708\ufe0f"),
        )
    }

    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .build()
}
