package app.task

import ads_mobile_sdk.ao3
import ads_mobile_sdk.ew1
import ads_mobile_sdk.g43
import ads_mobile_sdk.i43
import ads_mobile_sdk.qm1
import ads_mobile_sdk.sf3
import ads_mobile_sdk.tn3
import ads_mobile_sdk.wt0
import ads_mobile_sdk.xk2
import ads_mobile_sdk.xu0
import ads_mobile_sdk.xv3
import ads_mobile_sdk.z6

import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.util.Log
import android.widget.FrameLayout

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.lifecycle.DispatchQueue
import androidx.room.InvalidationTracker
import androidx.room.MultiInstanceInvalidationClient
import androidx.room.`MultiInstanceInvalidationClient$1`
import androidx.room.`MultiInstanceInvalidationClient$callback$1`
import androidx.room.TransactionExecutor
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewStartUpResult
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.background.greedy.TimeLimiter
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.model.Preference
import androidx.work.impl.utils.CancelWorkRunnable
import androidx.work.multiprocess.RemoteWorkManagerClient

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.valtavo.lib.R
import com.valtavo.lib.feature.removead.RemoveAdFragment
import com.valtavo.lib.feature.vpndiagnostics.IpCheckerHelper
import com.valtavo.lib.feature.vpndiagnostics.SpeedTestFragment
import com.valtavo.lib.feature.vpndiagnostics.SpeedTestHelper
import com.valtavo.lib.feature.vpndiagnostics.SpeedTestServerFetcher
import com.valtavo.lib.feature.vpndiagnostics.SpeedTestTryNextServerCallback
import com.valtavo.lib.util.ReserveHelper

import de.blinkt.openvpn.VpnProfile

import java.io.IOException
import java.util.UUID
import java.util.concurrent.ExecutionException

import kotlin.jvm.internal.Ref

import retrofit2.Response

// Runs one of several small deferred tasks; taskId picks the task, the two args carry its inputs.
class TaskDispatcher(
    @JvmField val taskId:  Int,
    @JvmField val firstArg: Any?,
    @JvmField val secondArg: Any?,
) : Runnable {

    override fun run() {
        when (taskId) {

            0 -> {
                val policy  = firstArg  as FragmentStrictMode.Policy
                val violation = secondArg as Violation
                FragmentStrictMode.b(policy, violation)
            }



            1 -> {
                val tag     = firstArg  as String
                val violation = secondArg as Violation
                FragmentStrictMode.a(tag, violation)
            }




            2 -> {
                val view = firstArg as ew1
                val watermarkText = secondArg as String

                synchronized(view) {
                    if (view.d.get()) return


                    val parentView = view.c
                    val context = parentView?.getContext() ?: return


                    val watermarkLayout = FrameLayout(context)


                    val layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    watermarkLayout.setLayoutParams(layoutParams)


                    ao3.a(context, watermarkLayout, watermarkText)


                    parentView.addView(watermarkLayout)
                }
            }




            3 -> {
                val factory = firstArg as g43
                val request = secondArg as xk2
                val engine  = factory.a
                val logger = engine.c
                val startTime = System.currentTimeMillis()
                try {
                    val sketchRequest = engine.a(request)
                    engine.a(sketchRequest)
                    val latency = System.currentTimeMillis() - startTime
                    ((logger as z6).a as qm1).a(3000, latency, null, null)
                    val task = com.google.android.gms.tasks.TaskCompletionSource<Boolean>()
                    task.setResult(true)
                    task.task
                } catch (e: tn3) {
                    val latency = System.currentTimeMillis() - startTime
                    logger.a(e.a,latency, e)
                    throw i43(2)
                } catch (e: Exception) {
                    val latency = System.currentTimeMillis() - startTime
                    logger.a(4010,latency, e)
                    throw i43(2)
                }

                val value = "2.945319811." + request.a.r()
                factory.f.set(value)
            }



            4 -> {
                val priority = firstArg  as Int
                val task = secondArg as Runnable



                xu0.a(sf3(priority))


                android.os.Process.setThreadPriority(priority)
                task.run()
            }


            5 -> {

                val marketModelLoader = firstArg as wt0
                val signal = secondArg as SettableFuture<*>
                marketModelLoader.c.execute(xv3(marketModelLoader, signal, 1, 0L, 1))
            }


            6 -> {

                val callback = firstArg  as ResourcesCompat.FontCallback
                val font = secondArg as Typeface



                callback.c(font)
            }


            7 -> {

                val dispatchQueue = firstArg as DispatchQueue
                val block = secondArg as Runnable

                // This task always ends in a NullPointerException.
                throw NullPointerException()
            }


            8 -> {

                val client = firstArg as MultiInstanceInvalidationClient
                val tables = secondArg as Array<String>

                val callback = `MultiInstanceInvalidationClient$callback$1`.b

                val invalidationTracker = client.b

                val copyOf = tables.copyOf(tables.size)
                val newInstance = copyOf

                synchronized(invalidationTracker.j) {
                    for (entry in invalidationTracker.j as Iterable<MutableMap.MutableEntry<InvalidationTracker.Observer, InvalidationTracker.ObserverWrapper>>) {
                        val observer = entry.key
                        val wrapper = entry.value



                        if (observer !is `MultiInstanceInvalidationClient$1`) {
                            wrapper.b(newInstance)
                        }
                    }


                }

            }


            9 -> {

                val block = firstArg  as Runnable
                val executor   = secondArg  as TransactionExecutor
                try {
                    block.run()
                } finally {
                    executor.a()
                }
            }


            10 -> {
                val callback = firstArg  as WebViewCompat.WebViewStartUpCallback
                val result   = secondArg as WebViewStartUpResult
                val uri: Uri = WebViewCompat.a
                callback.onSuccess(result)
            }


            11 -> {
                val timeLimiter = firstArg  as TimeLimiter
                val token = secondArg as StartStopToken


                val callback = timeLimiter.b
                callback.a(token, 3)

            }

            12 -> {
                val listeners = firstArg  as List<ConstraintListener<Any?>>
                val tracker   = secondArg as ConstraintTracker<*>
                for (listener in listeners) {

                    listener.a(tracker.e)


                }
            }

            13 -> {
                val workDatabase = firstArg  as WorkDatabase
                val workManager  = secondArg as WorkManagerImpl

                val spec = workDatabase.w()
                val ids = spec.s()



                val iterator = ids.iterator()
                while (iterator.hasNext()) {
                    val workId = iterator.next()
                    CancelWorkRunnable.a(workManager, workId)
                }




                val config = workManager.b
                val clock = (config.d)
                val currentTimeMillis = System.currentTimeMillis()



                val preference = Preference("last_cancel_all_time_ms", currentTimeMillis)
                val dao = workDatabase.r()
                dao.b(preference)
            }

            14 -> {
                val manager = firstArg  as WorkManagerImpl
                val uuid    = secondArg as UUID
                CancelWorkRunnable.a(manager, uuid.toString())
            }
            15 -> {
                val works = firstArg  as RemoteWorkManagerClient
                val future  = secondArg as ListenableFuture<*>
                val isStopped  = RemoteWorkManagerClient.i

                try {

                    future.get()
                } catch (e: ExecutionException) {
                    works.b()
                } catch (e2: InterruptedException) {
                    works.b()
                }
            }
 16 -> {
                val service = firstArg  as JobInfoSchedulerService
                val parameters = secondArg as JobParameters
                val schedulerValue  = JobInfoSchedulerService.a
                service.jobFinished(parameters, false)
            }
            17 -> {
                val frag   = firstArg  as RemoveAdFragment
                val intent = secondArg as Intent
                val act    = frag.getActivity()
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
                val lastError = Ref.ObjectRef<String>()
                lastError.element = "All IP check endpoints failed"
                val listOfEndpoints = IpCheckerHelper.ipServiceUrls

                for (url in listOfEndpoints) {
                    try {
                        val ip = helper.fetchIpFrom(url)
                        if (ip != null) {
                            handler.post(TaskDispatcher(19, cb, ip))
                            return
                        } else {
                            lastError.element = "Invalid response from $url"
                        }
                    } catch (e: IOException) {
                        lastError.element = e.message ?: "Network error"
                    } catch (e: Exception) {
                        lastError.element = e.message ?: "Unexpected error"
                    }
                }
                Log.e("VpnDiagnostics", "IpCheckerHelper: All endpoints failed, lastError=${lastError.element}")
                handler.post(TaskDispatcher(20, cb, lastError))
            }

            19 -> {
                val callback  = firstArg  as IpCheckerHelper.IpCheckCallback
                val ip = secondArg as String
                val pattern = IpCheckerHelper.ipExactPattern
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
                val displayText = name ?: frag.getString(R.string.txt_auto_discovery)
                toUpdate.text = displayText

                val toUpdate2 = frag.tvServerDistance
                val distance = server.distance
                val String = when {
                    distance > 0 -> "$distance km"
                    sponsor != null -> sponsor
                    else -> frag.getString(R.string.txt_auto_discovery)
                }
                toUpdate2.text = String
                if (sponsor != null && !sponsor.isBlank()) {
                    frag.tvServerSponsor.text = sponsor

                }
            }

            // SpeedTestHelper: report the test error to the caller
            23 -> {
                val realErrorCallback = firstArg  as SpeedTestHelper.SpeedTestCallback
                val realErrorMsg = (secondArg as Ref.ObjectRef<*>).element!!
                realErrorCallback.onError(realErrorMsg as String)
            }


            24 ->{
                val cbListSuccess = firstArg  as SpeedTestServerFetcher.ServerFetchCallback
                val singleServer = secondArg as SpeedTestServerFetcher.SpeedTestServer
                cbListSuccess.onSuccess(listOf(singleServer))
            }
            25 ->{
                val cbListError = firstArg  as SpeedTestServerFetcher.ServerFetchCallback
                val httpCode= secondArg as Response<*>
                cbListError.onError("Failed to get servers: ${httpCode.message()}")
            }
            26 ->{

                val errorsClientSuccess = firstArg  as SpeedTestServerFetcher.ServerFetchCallback
                val servers = secondArg as List<SpeedTestServerFetcher.SpeedTestServer>
                errorsClientSuccess.onSuccess(servers)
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
                    reserveHelper.activity.startActivity(launchIntent)
                    reserveHelper.activity.finish()
                    System.exit(0)
                } catch (e: Exception) {
                    Log.e("ReserveHelper", "restartApp() failed to start SplashActivity", e)
                }
            }
            else -> {
                (firstArg as VpnProfile).h(5, secondArg as Context)
            }

        }
    }
}
