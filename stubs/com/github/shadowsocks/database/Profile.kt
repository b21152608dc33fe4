// Stand-in for shadowsocks-android's com.github.shadowsocks.database.Profile: one server profile (the parts the app
// reads), and reading profiles from ss:// links (SIP002: ss://userinfo@host:port[/?plugin=...][#name], userinfo =
// method:password, plain or Base64url; legacy: ss://base64(method:password@host:port)[#name]).
package com.github.shadowsocks.database

import android.net.Uri
import android.util.Base64

class Profile(var id: Long = 0, var name: String? = "", var plugin: String? = null) {
    companion object {
        private val link = Regex("ss://[^\\s\"'<>]+")

        /** Every ss:// link in [data] that reads as a server ([feature]: settings template; the stand-in keeps none). */
        fun findAllUrls(data: CharSequence?, feature: Profile?): Sequence<Profile> =
            link.findAll(data ?: "").mapNotNull { parse(it.value) }

        private fun b64(text: String) = String(Base64.decode(text.replace('-', '+').replace('_', '/'), Base64.DEFAULT))

        private fun parse(url: String): Profile? = try {
            val uri = Uri.parse(url)
            val sip002 = uri.port > 0 && !uri.host.isNullOrEmpty()
            // legacy form: the whole "method:password@host:port" in Base64
            val plain = if (sip002) uri.userInfo!!.let { if (it.contains(':')) it else b64(it) } + "@" + uri.host + ":" + uri.port
                else b64(url.substring(5).substringBefore('#'))
            val user = plain.substringBeforeLast('@')
            val host = plain.substringAfterLast('@').substringBeforeLast(':').removeSurrounding("[", "]")
            val port = plain.substringAfterLast(':').toInt()
            if (!user.contains(':') || host.isEmpty() || port !in 1..65535) null
            else Profile(name = uri.fragment ?: "", plugin = if (sip002) uri.getQueryParameter("plugin") else null)
        } catch (e: Exception) {
            null
        }
    }
}
