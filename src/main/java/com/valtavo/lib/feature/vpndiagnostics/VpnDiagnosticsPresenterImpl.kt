package com.valtavo.lib.feature.vpndiagnostics

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.valtavo.lib.App
import com.valtavo.lib.SettingPreferences
import com.valtavo.lib.data.pojo.Server
import com.valtavo.lib.data.repo.Repository
import com.valtavo.lib.feature.base.BasePresenter
import com.valtavo.lib.util.Protocol
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Test Lab presenter: runs the protocol checks (one protocol or all, each on a server of that protocol), the
 * services check and the website check, and shows their progress and results.
 */
class VpnDiagnosticsPresenterImpl @Inject constructor(
    val context: Context,
    private val settingPreferences: SettingPreferences,
    private val repository: Repository,
) : BasePresenter<VpnDiagnosticsView>(), VpnDiagnosticsPresenter {

    companion object {
        fun handleProtocolResult(
            presenter: VpnDiagnosticsPresenterImpl,
            slot: Int,
            protocol: Protocol,
            detailedStatus: VpnProtocolChecker.DetailedStatus?,
            status: VpnProtocolChecker.ProtocolCheckStatus,
            attempts: Ref.IntRef,
            statusText: String?,
        ) {
            presenter.cache.value.save(protocol, status, statusText)
            if (!presenter.isViewAttached() || slot != presenter.currentRunId) return
            val view = presenter.view
            view.setProtocolChecking(false, protocol)
            view.showProtocolResult(protocol, status, statusText, detailedStatus, null)
            attempts.element++
            if (attempts.element >= presenter.protocolCount) {
                presenter.finishRun()
                view.setChecking(false)
                view.setButtonEnabled(true)
                view.showCompletion()
            }
        }
    }

    val handler = Handler(Looper.getMainLooper())
    val serviceChecker: Lazy<ServiceChecker> = lazy { DependencyFactory(this, 1).invoke() as ServiceChecker }
    private val cache: Lazy<DiagnosticsCache> = lazy { DependencyFactory(this, 0).invoke() as DiagnosticsCache }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    var currentRunId = 0
    var protocolCount = 0
    var currentProtocol: Protocol? = null
    private var speedTestEnabled = true
    private var checker: VpnProtocolChecker? = null
    private var serversRequest: Disposable? = null
    private var prefixBeforeRun: String? = null

    override fun attachView(view: VpnDiagnosticsView) {
        super.attachView(view)
        cache.value.load().forEach { (protocol, result) -> view.showProtocolResult(protocol, result.first, result.second, null, null) }
    }

    override fun detachView() {
        finishRun()
        scope.coroutineContext.cancelChildren()
        super.detachView()
    }

    override fun startDiagnostics() = run(Protocol.values().toList())

    override fun onCurrentProtocolSelected() = run(listOf(Protocol.fromPrefix(settingPreferences.getProtocolPrefix())))

    override fun onToggleChanged(isChecked: Boolean) {
        speedTestEnabled = isChecked
    }

    override fun onCheckServicesClicked() {
        val fragment = view as? VpnDiagnosticsFragment ?: return
        val services = ServiceChecker.services
        fragment.serviceResults.clear()
        fragment.applyServiceFilter()
        scope.launch(block = ServicesCheckJob(this, services, fragment, AtomicReference(0), AtomicReference(0)))
    }

    override fun onCheckWebsiteClicked(website: String) {
        view?.resetWebsiteStatus()
        scope.launch(block = WebsiteCheckJob(website.trim(), this))
    }

    fun onCheckingProtocol() {
        view?.setProtocolChecking(true, currentProtocol ?: return)
    }

    private fun run(protocols: List<Protocol>) {
        finishRun()
        val view = view ?: return
        currentRunId++
        protocolCount = protocols.size
        prefixBeforeRun = if (protocols.size > 1) settingPreferences.getProtocolPrefix() else null
        view.resetView()
        view.setChecking(true)
        view.setButtonEnabled(false)
        val mode = if (speedTestEnabled) DiagnosticsProgressMode.FULL else DiagnosticsProgressMode.WITHOUT_SPEED_TEST
        val speedTestBase = normalizeUrl(settingPreferences.getAdSettings()?.testServer)
        checker = VpnProtocolChecker(context, mode, speedTestBase).also {
            it.checkProtocols(protocols, ::loadServer, ProtocolStatusFunction(this, currentRunId, Ref.IntRef()), ProgressUpdateFunction(this, currentRunId))
        }
    }

    /** Ends the running check (disconnecting it) and gives the app back the protocol it had before an all-protocols run. */
    private fun finishRun() {
        checker?.cancel()
        checker = null
        serversRequest?.dispose()
        prefixBeforeRun?.let { settingPreferences.setProtocolPrefix(it) }
        prefixBeforeRun = null
    }

    /** The server a protocol is checked on: the one picked in the app if it is of that protocol, else the first of its list. */
    private fun loadServer(protocol: Protocol, done: (Server?) -> Unit) {
        App.selectedServer?.takeIf { it.type == protocol.ordinal && !it.config.isNullOrEmpty() }?.let { return done(it) }
        settingPreferences.setProtocolPrefix(protocol.prefix)
        serversRequest = repository.getServers(settingPreferences.getLanguage())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                val server = (list as List<*>).filterIsInstance<Server>()
                    .firstOrNull { it.type == protocol.ordinal && (App.firestoreMode || !it.config.isNullOrEmpty()) }
                if (server == null || !server.config.isNullOrEmpty()) return@subscribe done(server)
                // A server list from Firestore holds no configurations: the function getDynamicConfig gives the server's.
                serversRequest = repository.fetchDynamicConfig(server.ip).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ config -> server.config = config as String; done(server) }, { done(null) })
            }, { done(null) })
    }
}
