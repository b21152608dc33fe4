/*
 * Holds the timed and final steps of a WebRTC leak check as a Runnable whose mode picks the job.
 * Mode 0 ends the check with status "timeout", mode 1 shows a no-response error if the run is
 * still going without a public IP, and mode 2 pushes the fragment's timeoutRunnable 22 seconds
 * into the future. Any other mode builds the result: it copies the candidate lines, pulls IP
 * strings from them with the fragment's pattern and sorts them into public and local sets. It then
 * compares the public ones against the fragment's publicIp to decide between leaked, tunnel IP
 * only and unknown, and paints the status views to match.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.content.res.ColorStateList
import android.view.View
import com.valtavo.lib.R
import java.util.regex.Matcher

class WebRtcCheckTask(val fragment: WebRtcCheckFragment, val mode: Int) : Runnable {

    // The label is ignored; this always creates the result task.
    constructor(fragment: WebRtcCheckFragment, label: String) : this(fragment, 3)

    override fun run() {
        when (mode) {
            0 -> {
                fragment.finishWithStatus("timeout")
            }

            1 -> {
                // A run that already finished, or one that has recorded a public IP, is left
                // alone.
                if (fragment.running && fragment.publicIp == null) {
                    fragment.showError(fragment.getString(R.string.webrtc_error_format, fragment.getString(R.string.no_response)))
                }
            }

            2 -> {
                // A detached fragment or a stopped run gets no new timeout.
                if (!fragment.isAdded || !fragment.running) return
                fragment.handler.apply {
                    // Removing before posting keeps a single pending timeoutRunnable, and each
                    // call moves its deadline to 22000 ms from now.
                    removeCallbacks(fragment.timeoutRunnable)
                    postDelayed(fragment.timeoutRunnable, 22000)
                }
            }

            else -> {
                // Views of a fragment that is no longer added are not touched.
                if (!fragment.isAdded) return

                val candidates = fragment.candidateLines
                fragment.progressView.visibility = View.GONE
                fragment.btnCheck.text = fragment.getString(R.string.diagnostics_webrtc_start_test)
                fragment.running = false
                fragment.resetUi()

                val publicIps = mutableSetOf<String>()
                val localIps = mutableSetOf<String>()

                // Iterates a copy taken while holding the list's monitor, so writers that lock the
                // same list cannot change it during the loop.
                val lines = synchronized(candidates) { ArrayList(candidates) }
                lines.forEach { line ->
                    fragment.ipPattern.matcher(line).findAllIps().forEach { ip ->
                        if (ip.isPrivateIp()) localIps += ip else publicIps += ip
                    }
                }

                // Trimmed and lowercased so the comparison ignores case and surrounding spaces.
                val webRtcIp = fragment.publicIp?.trim()?.lowercase()
                val exposed = linkedSetOf<String>()
                // null when there is nothing to compare against
                val leaked: Boolean? = if (webRtcIp != null && publicIps.isNotEmpty()) {
                    val others = publicIps.filter { it.lowercase() != webRtcIp }
                    exposed.addAll(others)
                    others.isNotEmpty()
                } else {
                    null
                }

                fragment.layoutError.visibility = View.GONE
                fragment.layoutResults.visibility = View.VISIBLE
                fragment.ivStatus.visibility = View.VISIBLE
                // Empty sets show placeholder strings instead of an empty field.
                fragment.tvPublicIps.text = if (publicIps.isEmpty()) fragment.getString(R.string.webrtc_not_found) else publicIps.joinToString("\n")
                fragment.tvLocalIps.text = if (localIps.isEmpty()) fragment.getString(R.string.webrtc_no_local_ips) else localIps.joinToString("\n")

                val ctx = fragment.requireContext()

                // true shows the risk warning listing the exposed IPs, false shows tunnel IP only,
                // and null, meaning no public IP on either side, shows the possible-plugin
                // message.
                when (leaked) {
                    true -> {
                        val formattedIps = exposed.joinToString(", ")
                        fragment.ivStatus.imageTintList = ColorStateList.valueOf(ctx.getColor(R.color.positive_1))
                        fragment.ivStatus.setImageResource(R.drawable.ic_warn)
                        fragment.tvStatus.text = fragment.getString(R.string.risk_detected)
                        fragment.tvStatus.setTextColor(ctx.getColor(R.color.positive_1))
                        fragment.tvStatusDesc.text = fragment.getString(R.string.webrtc_message, formattedIps)
                    }

                    false -> {
                        fragment.ivStatus.imageTintList = ColorStateList.valueOf(ctx.getColor(R.color.warning_yellow))
                        fragment.ivStatus.setImageResource(R.drawable.ic_tunnel_only)
                        fragment.tvStatus.text = fragment.getString(R.string.tunnel_ip_only)
                        fragment.tvStatus.setTextColor(ctx.getColor(R.color.warning_yellow))
                        fragment.tvStatusDesc.text = fragment.getString(R.string.webrtc_tunnel_ip_only)
                    }

                    null -> {
                        fragment.ivStatus.imageTintList = ColorStateList.valueOf(ctx.getColor(R.color.error_red))
                        fragment.ivStatus.setImageResource(R.drawable.ic_warn)
                        fragment.tvStatus.text = fragment.getString(R.string.possible_plugin)
                        fragment.tvStatus.setTextColor(ctx.getColor(R.color.accent_red))
                        fragment.tvStatusDesc.text = fragment.getString(R.string.webrtc_possible_plugin)
                    }
                }
            }
        }
    }
}

/** Collects the distinct matches in order of first appearance. */
private fun Matcher.findAllIps(): List<String> {
    val matches = ArrayList<String>()
    // Each find resumes after the previous match, so the loop walks the whole line once; callers
    // pass a fresh matcher per line.
    while (find()) {
        matches.add(group())
    }
    return matches.distinct()
}

/** Anything that is not a public IPv4 address (private ranges, loopback, link-local, IPv6) counts as local. */
private fun String.isPrivateIp(): Boolean {
    if (contains('.')) {
        // Non-numeric segments are dropped, so "10.a.1.2" yields three octets and falls through to
        // true, as does a five-part string.
        val octets = split('.').mapNotNull { it.toIntOrNull() }
        if (octets.size == 4) {
            val first = octets[0]
            val second = octets[1]
            return first == 10 || (first == 172 && second in 16..31) || (first == 192 && second == 168) ||
                first == 127 || (first == 169 && second == 254) || first == 0
        }
    }
    // Strings without a dot, such as IPv6 addresses, and dotted strings without exactly four
    // numeric parts are treated as local.
    return true
}
