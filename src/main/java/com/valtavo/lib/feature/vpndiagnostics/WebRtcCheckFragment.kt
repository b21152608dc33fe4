package com.valtavo.lib.feature.vpndiagnostics

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.valtavo.lib.R
import com.valtavo.lib.feature.base.BaseFragment
import java.util.Collections
import java.util.concurrent.Executor
import java.util.regex.Pattern

/**
 * WebRTC leak check: a page in the WebView gathers ICE candidates through a STUN server and hands them to the app
 * (`c:<candidate>`, `e:complete`, `err:<text>`); their public addresses are compared with the public IP seen over HTTP.
 */
class WebRtcCheckFragment : BaseFragment() {

    companion object {
        /** STUN server of the test page; a setting, so runs can point it at a local stand-in. */
        var stunServer = "stun:stun.l.google.com:19302"
    }

    val handler = Handler(Looper.getMainLooper())
    val testExecutor = Executor { it.run() } // loadTestPage starts its own thread
    val candidateLines: MutableList<String> = Collections.synchronizedList(ArrayList())
    val ipPattern: Pattern = Pattern.compile("(?:\\d{1,3}\\.){3}\\d{1,3}|[0-9a-fA-F]{1,4}(?::[0-9a-fA-F]{0,4}){2,7}")
    val timeoutRunnable = WebRtcCheckTask(this, 0)
    val checkTimeoutTask = WebRtcCheckTask(this, 1)
    val retryTask = WebRtcCheckTask(this, 2)
    @Volatile var running = false
    var finished = false
    var publicIp: String? = null

    lateinit var webView: WebView
    lateinit var btnCheck: Button
    lateinit var progressView: View
    lateinit var layoutResults: View
    lateinit var layoutError: View
    lateinit var ivStatus: ImageView
    lateinit var tvStatus: TextView
    lateinit var tvStatusDesc: TextView
    lateinit var tvPublicIps: TextView
    lateinit var tvLocalIps: TextView
    lateinit var tvError: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_webrtc_check, container, false)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view.findViewById(R.id.web_view)
        btnCheck = view.findViewById(R.id.btn_check)
        progressView = view.findViewById(R.id.progress_view)
        layoutResults = view.findViewById(R.id.layout_results)
        layoutError = view.findViewById(R.id.layout_error)
        ivStatus = view.findViewById(R.id.iv_status)
        tvStatus = view.findViewById(R.id.tv_status)
        tvStatusDesc = view.findViewById(R.id.tv_status_desc)
        tvPublicIps = view.findViewById(R.id.tv_public_ips)
        tvLocalIps = view.findViewById(R.id.tv_local_ips)
        tvError = view.findViewById(R.id.tv_error)
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(this, "AndroidBridge")
        btnCheck.setOnClickListener(DiagnosticsClickListener(this, 3))
    }

    override fun onDestroyView() {
        running = false
        resetUi()
        webView.destroy()
        super.onDestroyView()
    }

    /** Called by the test page for each message. */
    @JavascriptInterface
    fun onMessage(message: String) {
        handler.post(WebRtcLogTask(this, message, 1))
    }

    /** The public IP over HTTP, then the candidate-gathering page. */
    fun loadTestPage() = IpCheckerHelper().fetchPublicIp(object : IpCheckerHelper.IpCheckCallback {
        override fun onResult(ip: String?, error: String?) {
            if (!running || !isAdded || ip == null) return
            publicIp = ip
            webView.loadDataWithBaseURL(null, testPage(), "text/html", "UTF-8", null)
            handler.post(retryTask)
        }
    })

    private fun testPage() = """<html><body><script>
        function send(m) { AndroidBridge.onMessage(m); }
        try {
          var pc = new RTCPeerConnection({iceServers: [{urls: '$stunServer'}]});
          pc.createDataChannel('probe');
          pc.onicecandidate = function(e) { send(e.candidate ? 'c:' + e.candidate.candidate : 'e:complete'); };
          pc.createOffer().then(function(o) { return pc.setLocalDescription(o); }).catch(function(err) { send('err:' + err); });
        } catch (err) { send('err:' + err); }
        </script></body></html>"""

    fun finishWithStatus(label: String) {
        if (finished) return
        finished = true
        handler.post(WebRtcCheckTask(this, label))
    }

    fun showError(msg: String) {
        handler.post(WebRtcLogTask(this, msg, 0))
    }

    /** Stops the page and the timers and lets the check be started again. */
    fun resetUi() {
        handler.removeCallbacks(timeoutRunnable)
        handler.removeCallbacks(checkTimeoutTask)
        handler.removeCallbacks(retryTask)
        webView.stopLoading()
        btnCheck.isEnabled = true
    }
}
