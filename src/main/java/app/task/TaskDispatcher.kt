/*
 * Runs small deferred tasks chosen by an integer id. Each branch casts the two untyped args to the
 * types it expects. Ids 18 to 20 form a chain: 18 tries IP-check endpoints in order, then posts 19
 * with the first address found, or 20 with the last error, to the helper's handler. The callback
 * therefore runs on that handler's thread. The other branches pass speed-test and server-fetch
 * results to callbacks, fill in speed-test server TextViews, or start an activity and end the
 * current one.
 */
package app.task

import android.content.Intent
import android.util.Log

import com.valtavo.lib.R
import com.valtavo.lib.feature.removead.RemoveAdFragment
import com.valtavo.lib.feature.vpndiagnostics.IpCheckerHelper
import com.valtavo.lib.feature.vpndiagnostics.SpeedTestFragment
import com.valtavo.lib.feature.vpndiagnostics.SpeedTestHelper
import com.valtavo.lib.feature.vpndiagnostics.SpeedTestServerFetcher
import com.valtavo.lib.feature.vpndiagnostics.SpeedTestTryNextServerCallback
import com.valtavo.lib.util.ReserveHelper

import java.io.IOException

import kotlin.jvm.internal.Ref

import retrofit2.Response

// Runs one of several small deferred tasks; taskId picks the task, the two args carry its inputs.
class TaskDispatcher(
    @JvmField val taskId:  Int,
    @JvmField val firstArg: Any?,
    @JvmField val secondArg: Any?,
) : Runnable {

    override fun run() {
        // An id with no branch does nothing. Args of the wrong type for an id throw
        // ClassCastException here in run.
        when (taskId) {

            17 -> {
                val frag   = firstArg  as RemoveAdFragment
                val intent = secondArg as Intent
                val act    = frag.getActivity()
                // getActivity is null once the fragment is detached, so nothing starts then.
                // finishAffinity runs only after startActivity succeeds, closing this activity and
                // those below it in its task.
                if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                    try {
                        frag.startActivity(intent)
                        act.finishAffinity()
                    } catch (e: Exception) {
                        Log.e("Fragment", "Error restarting app: " + e.message, e)
                    }
                }
            }

            18 -> {
                val helper   = firstArg  as IpCheckerHelper
                val handler  = helper.handler
                val cb       = secondArg as IpCheckerHelper.IpCheckCallback
                val pattern = IpCheckerHelper.ipExactPattern
                // The error sits in a Ref.ObjectRef so that the same holder object can be handed
                // to task 20, which reads its element. The default message is kept only if the
                // endpoint list is empty.
                val lastError = Ref.ObjectRef<String>()
                lastError.element = "All IP check endpoints failed"
                val listOfEndpoints = IpCheckerHelper.ipServiceUrls

                // Each failure overwrites lastError, so only the last failure is reported. For
                // example, if the first URL throws IOException "timeout" and the second returns
                // null, the result is "Invalid response from" plus the second URL.
                for (url in listOfEndpoints) {
                    try {
                        val ip = helper.fetchIpFrom(url)
                        if (ip != null) {
                            // The return leaves run entirely, so the failure post after the loop
                            // is never reached once an address is found.
                            handler.post(TaskDispatcher(19, cb, ip))
                            return
                        } else {
                            lastError.element = "Invalid response from $url"
                        }
                    } catch (e: IOException) {
                        // IOException is caught before the general Exception, so network failures
                        // with no message get the "Network error" fallback instead of "Unexpected
                        // error".
                        lastError.element = e.message ?: "Network error"
                    } catch (e: Exception) {
                        lastError.element = e.message ?: "Unexpected error"
                    }
                }
                Log.e("VpnDiagnostics", "IpCheckerHelper: All endpoints failed, lastError=${lastError.element}")
                // The callback is posted rather than called, so it runs on the handler's thread
                // and not on the thread that ran the network calls.
                handler.post(TaskDispatcher(20, cb, lastError))
            }

            19 -> {
                val callback  = firstArg  as IpCheckerHelper.IpCheckCallback
                val ip = secondArg as String
                val pattern = IpCheckerHelper.ipExactPattern
                // Success is reported as (ip, null). Task 20 mirrors this with (null, error).
                callback.onResult(ip, null)
            }
            // IpCheckerHelper: all endpoints failed, report the last error
            20 -> {
                val callback   = firstArg  as IpCheckerHelper.IpCheckCallback
                val error = secondArg as kotlin.jvm.internal.Ref.ObjectRef<*>
                val pattern = IpCheckerHelper.ipExactPattern
                callback.onResult(null, error.element as String)
            }

            21 -> {
                val tryCallback = firstArg  as SpeedTestTryNextServerCallback
                // The exception's message is used when present, otherwise the fixed "Ookla test
                // failed" text.
                val errorMsg= (secondArg as Exception).message ?: "Ookla test failed"
                tryCallback.onError(errorMsg)
            }


            // Task 22: SpeedTestFragment — update server info TextViews
            22 -> {
                val frag = firstArg as SpeedTestFragment
                val server = secondArg as SpeedTestServerFetcher.SpeedTestServer
                val toUpdate = frag.tvServerName
                val name = server.name
                val sponsor = server.sponsor
                // A null server name falls back to the auto-discovery string resource.
                val displayText = name ?: frag.getString(R.string.txt_auto_discovery)
                toUpdate.text = displayText

                val toUpdate2 = frag.tvServerDistance
                val distance = server.distance
                // A positive distance shows as, for example, "12 km" for 12. A distance of zero or
                // less falls back to the sponsor, then to the auto-discovery text.
                val distanceText = when {
                    distance > 0 -> "$distance km"
                    sponsor != null -> sponsor
                    else -> frag.getString(R.string.txt_auto_discovery)
                }
                toUpdate2.text = distanceText
                // A null or blank sponsor leaves the sponsor TextView's earlier text unchanged.
                if (sponsor != null && !sponsor.isBlank()) {
                    frag.tvServerSponsor.text = sponsor

                }
            }

            // SpeedTestHelper: report the test error to the caller
            23 -> {
                val realErrorCallback = firstArg  as SpeedTestHelper.SpeedTestCallback
                // The !! throws NullPointerException if the holder's element is null.
                val realErrorMsg = (secondArg as Ref.ObjectRef<*>).element!!
                realErrorCallback.onError(realErrorMsg as String)
            }


            24 ->{
                val cbListSuccess = firstArg  as SpeedTestServerFetcher.ServerFetchCallback
                val singleServer = secondArg as SpeedTestServerFetcher.SpeedTestServer
                // The single server is wrapped in a one-element list, so the same onServersFetched
                // path as task 26 handles it.
                cbListSuccess.onServersFetched(listOf(singleServer))
            }
            25 ->{
                val cbListError = firstArg  as SpeedTestServerFetcher.ServerFetchCallback
                val response = secondArg as Response<*>
                // message() is the HTTP status message carried by the Retrofit Response.
                cbListError.onError("Failed to get servers: ${response.message()}")
            }
            26 ->{

                val errorsClientSuccess = firstArg  as SpeedTestServerFetcher.ServerFetchCallback
                val servers = secondArg as List<SpeedTestServerFetcher.SpeedTestServer>
                errorsClientSuccess.onServersFetched(servers)
            }
            27 ->{
                val failClientError = firstArg  as SpeedTestServerFetcher.ServerFetchCallback
                val errorMsg= (secondArg as Exception).message ?: "Failed to fetch servers"
                failClientError.onError(errorMsg)
            }
            28 -> {
                val reserveHelper  = firstArg  as ReserveHelper
                val launchIntent = secondArg as Intent
                try {
                    // System.exit(0) ends the process after the new activity is started. If
                    // startActivity throws, finish and exit are both skipped and the failure is
                    // only logged.
                    reserveHelper.activity.startActivity(launchIntent)
                    reserveHelper.activity.finish()
                    System.exit(0)
                } catch (e: Exception) {
                    Log.e("ReserveHelper", "restartApp() failed to start SplashActivity", e)
                }
            }

        }
    }
}
