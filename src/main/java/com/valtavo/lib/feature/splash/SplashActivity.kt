package com.valtavo.lib.feature.splash

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.URLUtil
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import com.github.shadowsocks.Core
import com.github.shadowsocks.utils.StartService
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.gson.Gson
import com.services.BillingClientHelper
import com.services.RemoteConfigHelper
import com.valtavo.lib.App
import com.valtavo.lib.BuildConfig
import com.valtavo.lib.Preferences
import com.valtavo.lib.R
import com.valtavo.lib.SettingPreferences
import com.valtavo.lib.analytics.FirebaseAnalyticsHelper
import com.valtavo.lib.consent.ConsentFailureListener
import com.valtavo.lib.consent.ConsentSuccessListener
import com.valtavo.lib.consent.ConsentTimeoutRunnable
import com.valtavo.lib.consent.GoogleMobileAdsConsentManager
import com.valtavo.lib.data.api.ApiService
import com.valtavo.lib.data.pojo.AdSettings
import com.valtavo.lib.data.repo.Repository
import com.valtavo.lib.dialog.EmergencyApiErrorDialog
import com.valtavo.lib.dialog.ManualActivationDialog
import com.valtavo.lib.dialog.ManualActivationDialogTV
import com.valtavo.lib.dialog.UnableToConnectServiceDialog
import com.valtavo.lib.feature.naviagation.NavigationActivity
import com.valtavo.lib.feature.naviagation.UpdateAppDialog
import com.valtavo.lib.injection.NetworkModule
import com.valtavo.lib.troubleshooting.ConnectionDiagnosticManager
import com.valtavo.lib.troubleshooting.DiagnosticState
import com.valtavo.lib.troubleshooting.EmergencyMode
import com.valtavo.lib.troubleshooting.EmergencyModeConnectionManager
import com.valtavo.lib.troubleshooting.EmergencyModeProvider
import com.valtavo.lib.troubleshooting.EmergencyReattachListener
import com.valtavo.lib.troubleshooting.EmergencyStartRunnable
import com.valtavo.lib.util.LocaleHelper
import dagger.android.AndroidInjection
import app.diagnostics.ConnectionDiagnosticTask
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.Request
import retrofit2.Call
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlin.jvm.internal.Ref

/**
 * The splash screen and the only owner of the launch-time retry and fallback state. It is
 * recreated through restartActivity rather than reset in place, so each new instance starts with
 * all the fields below at their defaults.
 */
class SplashActivity : AppCompatActivity() {

    /**
     * Injected in onCreate by AndroidInjection.inject, so it is not available in
     * attachBaseContext, which runs earlier.
     */
    @Inject lateinit var repository: Repository
    @Inject lateinit var settingPreferences: SettingPreferences

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Runs before onCreate and before injection, so it builds its own SettingPreferences to read
     * the "key_eng" flag. Any failure falls back to the unmodified context, which keeps the system
     * locale.
     */
    override fun attachBaseContext(context: Context) {
        val useEnglish = try {
            SettingPreferences(context, Gson()).prefs.getBoolean("key_eng", false)
        } catch (e: Exception) {
            false
        }
        if (useEnglish) {
            super.attachBaseContext(LocaleHelper.applyEnglishLocale(context))
        } else {
            super.attachBaseContext(context)
        }
    }

    /**
     * Used here only for checks and resets: the manual-entry button appears at 3, rotation begins
     * after 1, and a value of 0 starts a fresh diagnostic run in retryConnection.
     */
    @JvmField var retryCount = 0
    /**
     * Created in onCreate and disposed in onDestroy. Every Rx subscription below is added to it,
     * so results that arrive after destroy are dropped.
     */
    var disposables: CompositeDisposable? = null
    /**
     * Set from the needsConsent result in applySettings. It keeps a second settings result from
     * asking for consent again while the first request is still pending.
     */
    var consentPending = false
    /**
     * Holds the single in-flight settings request so that fetchSettings, applySettings and
     * onDestroy can cancel it.
     */
    var apiCall: Call<*>? = null

    /**
     * Cancels only a call that is not already canceled and swallows any error. It always clears
     * the reference, so calling it twice does nothing.
     */
    fun cancelApiCall() {
        try {
            if (apiCall != null && !apiCall!!.isCanceled) {
                apiCall!!.cancel()
            }
        } catch (e: Exception) {
            // Ignored
        }
        apiCall = null
    }

    /**
     * Removes the 25-second timeout and every pending mainHandler post before super.onDestroy, so
     * queued retries cannot run against a destroyed activity.
     */
    override fun onDestroy() {
        timeoutHandler.removeCallbacks(timeoutRunnable)
        mainHandler.removeCallbacksAndMessages(null)
        cancelApiCall()
        // Marks diagnostics as cancelled instead of stopping the executor, so a diagnostic pass
        // that is already running can see the flag.
        diagnosticManager?.cancelled = true
        disposables?.dispose()
        // Clears the launch start time so that a later activity does not measure a launch that
        // this instance never finished.
        FirebaseAnalyticsHelper.launchStartTime.set(null)
        super.onDestroy()
    }

    lateinit var remoteConfigHelper: RemoteConfigHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must come before super.onCreate and before any use of repository or
        // settingPreferences below.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_screen_layout)
        // Records the start time that openNavigationScreen later turns into the
        // "session_launch_time" event.
        FirebaseAnalyticsHelper.launchStartTime.set(SystemClock.elapsedRealtime())
        // Shortcuts require API 25 (N_MR1) and are skipped on TV. Each shortcut reopens this
        // activity with its own action string, and openNavigationScreen forwards that action to
        // NavigationActivity.
        if (!App.isTelevision() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val shortcutManager = getSystemService(ShortcutManager::class.java)
            val intent1 = Intent("fast", Uri.EMPTY, this, SplashActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            val shortcut1 = ShortcutInfo.Builder(this, "id1")
                .setShortLabel(getString(R.string.disconnect))
                .setLongLabel(getString(R.string.disconnect))
                .setIcon(Icon.createWithResource(this, R.drawable.ic_disconnect))
                .setIntent(intent1)
                .build()

            val intent2 = Intent("country", Uri.EMPTY, this, SplashActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            val shortcut2 = ShortcutInfo.Builder(this, "id2")
                .setShortLabel(getString(R.string.select_country))
                .setLongLabel(getString(R.string.select_country))
                .setIcon(Icon.createWithResource(this, R.drawable.ic_select_country))
                .setIntent(intent2)
                .build()

            // The "default" shortcut is offered only when a default server is stored and both
            // automatic choices are off. Because "key_find_min_clients_server" defaults to true,
            // it stays hidden until that option has been turned off explicitly.
            var shortcut3: ShortcutInfo? = null
            if (settingPreferences.getDefaultServer() != null
                && !settingPreferences.prefs.getBoolean("key_ping_server", false)
                && !settingPreferences.prefs.getBoolean("key_find_min_clients_server", true)) {
                val intent3 = Intent("default", Uri.EMPTY, this, SplashActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                shortcut3 = ShortcutInfo.Builder(this, "id3")
                    .setShortLabel(getString(R.string.fast_connection))
                    .setLongLabel(getString(R.string.fast_connection))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_fast_connection))
                    .setIntent(intent3)
                    .build()
            }
            // setDynamicShortcuts replaces the whole dynamic set, so a shortcut that was offered
            // before disappears once its conditions stop holding.
            if (shortcut3 != null) {
                shortcutManager.setDynamicShortcuts(Arrays.asList(shortcut1, shortcut2, shortcut3))
            } else {
                shortcutManager.setDynamicShortcuts(Arrays.asList(shortcut1, shortcut2))
            }
        }

        App.statusMessage = ""

        // 0 follows the system, 1 forces light and 2 forces dark. Any other stored value leaves
        // the current night mode unchanged.
        when (settingPreferences.prefs.getInt("key_theme", 0)) {
            0 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            1 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            2 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }

        disposables = CompositeDisposable()
        var code = ""

        // When the stored expiry time is in the past (or was never set, since it defaults to 0),
        // the activation code is cleared.
        if (settingPreferences.prefs.getLong("key_ex_time", 0) < System.currentTimeMillis()) {
            settingPreferences.setActivationCode("")
        } else {
            code = settingPreferences.prefs.getString("key_code", "")!!
        }

        // Seeds the reserve URL list from BuildConfig the first time it is empty. Errors are
        // ignored so that startup continues.
        try {
            if (repository.getReserveUrls().urls.isEmpty()) {
                repository.saveReserveUrls(BuildConfig.RESERVE_URLS)
            }
        } catch (e: Exception) {
        }

        val preferences = Preferences(this)

        // A saved manual URL is re-applied to the repository on every launch. A link parameter
        // "manual" is Base64-decoded and, if it is a valid URL that differs from the saved one,
        // shown to the user for confirmation. A link without that parameter makes the String cast
        // throw, and the catch turns that into a no-op.
        try {
            if (preferences.getManualUrl().isNotEmpty()) {
                repository.setManualUrl(preferences.getManualUrl())
            }

            val decodedManualValue = String(Base64.decode(
                (parseQueryParams(intent.data)["manual"] as String).toByteArray(StandardCharsets.UTF_8),
                Base64.DEFAULT
            ))
            if (preferences.getManualUrl() != decodedManualValue && URLUtil.isValidUrl(decodedManualValue)) {
                confirmManualUrl(decodedManualValue)
            }
        } catch (e: Exception) {
        }

        // openNavigationScreen sets App.launchTracked, so a later launch in the same process skips
        // every preparation step.
        if (App.launchTracked) {
            openNavigationScreen()
        } else {
            val onSuccess = SplashActivityCallbacks(this, 12)
            val onError = SplashActivityCallbacks(this, 3)

            // If any product ID string is missing, the exception stops the list early. The IDs
            // added before it are still passed to BillingClientHelper.
            val existingProductId = ArrayList<String>()

            try {
               existingProductId.add(resources.getString(R.string.product_id_3d))
               existingProductId.add(resources.getString(R.string.product_id_7d))
               existingProductId.add(resources.getString(R.string.product_id_12m))
               existingProductId.add(resources.getString(R.string.product_id_6m))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            billingHelper = BillingClientHelper(this, onSuccess, onError, existingProductId)

            // The helper is reset before its callbacks are set and before the fetch starts, so no
            // result from an earlier fetch reaches the new callbacks.
            remoteConfigHelper = RemoteConfigHelper()
            remoteConfigHelper.reset()
            remoteConfigHelper.onSuccess = SplashActivityCallbacks(this, 1)
            remoteConfigHelper.onFailure = SplashActivityCallbacks(this, 2)
            remoteConfigHelper.fetchRemoteConfig(this)

            val sharedPreferences = Preferences(this)
            // A sticky window whose end time lies in the future starts the launch directly in
            // Firestore mode. stickyMode then lets onFirestoreFailed try REST once more.
            if (sharedPreferences.prefs.getLong("key_firestore_sticky_until", 0) > System.currentTimeMillis()) {
                App.firestoreMode = true
                stickyMode = true
                sharedPreferences.prefs.getLong("key_firestore_sticky_until", 0)
                setStatusText(getString(R.string.searching_servers))
            } else {
                // Sticky Firestore window has expired
                val ttlExpiry = sharedPreferences.prefs.getLong("key_firestore_sticky_until", 0)
                // A value of 0 means no window was ever set. A positive past value means the
                // window ran out, so the key is removed.
                if (ttlExpiry > 0 && ttlExpiry <= System.currentTimeMillis()) {
                    val editor = sharedPreferences.prefs.edit().remove("key_firestore_sticky_until")

                    // When handleStickyExpiry(editor) returns false, the stored TTL grows by one
                    // day. For example, a missing value counts as 2 here and is stored as 3.
                    if (sharedPreferences.handleStickyExpiry(editor)) {
                        editor.apply()
                    } else {
                        val currentTtl = sharedPreferences.prefs.getInt("key_firestore_sticky_ttl_days", 2)
                        editor.putInt("key_firestore_sticky_ttl_days", currentTtl + 1).apply()
                    }
                    App.firestoreMode = false
                    sharedPreferences.getStickyTtlDays()
                } else {
                    App.firestoreMode = false
                }
            }
            // The Firestore prefetch is best effort: a synchronous failure is ignored and
            // fetchSettings runs anyway.
            if (App.firestoreMode) {
                try {
                    repository.prefetchFirestore()
                } catch (e: Exception) {
                }
            }

            fetchSettings()
        }

        // The maximum is set to 100 because recordStepResult reports 20 per step across five
        // steps.
        try {
            progressBar = findViewById(R.id.progressBar)
            progressBar!!.max = 100
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // From API 35 the window draws behind the system bars. Insets for the content root are
        // handed to a callback that holds the layout container.
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val rootView = findViewById<View>(android.R.id.content)
            val container = findViewById<View>(R.id.layout)
            ViewCompat.setOnApplyWindowInsetsListener(rootView, SplashActivityCallbacks(container, 15))
        }

        // The diagnostic manager starts with the BuildConfig reserve URLs and gets the fragment
        // manager it needs to show its own dialog.
        diagnosticManager = ConnectionDiagnosticManager(this, BuildConfig.RESERVE_URLS, repository)
        diagnosticManager!!.fragmentManager = supportFragmentManager
        diagnosticManager!!.serverMessageProvider = SplashNoopAction(4)
        diagnosticManager!!.showUnableToConnectDialogAction = SplashLookupFunction(this, 0)

        // Initialize Emergency Mode components
        connectionManager = EmergencyModeConnectionManager(this)
        emergencyMode = EmergencyMode(
            SplashActivityCallbacks(this, 13),
            connectionManager!!,
            SplashLookupFunction(this, 1)
        )
        // Published globally, so that code outside this activity reaches the same EmergencyMode
        // instance.
        EmergencyModeProvider.emergencyMode = emergencyMode

        // registerForActivityResult must be called before the activity reaches STARTED, so the
        // launcher is created here and only used later by startEmergencyMode.
        vpnLauncher = registerForActivityResult(StartService(), SplashActivityCallbacks(this, 14))

        // Reattach to an emergency connection that is still active
        val em = emergencyMode!!
        val profileName = Core.currentProfile?.first?.name
        // When the VPN is already running with the emergency profile, the activity reattaches to
        // it. The new listener wraps the previous one and is installed before bind, so updates
        // after binding reach it.
        if (profileName == EmergencyModeConnectionManager.PROFILE_NAME) {
            val emergencyConnection = em.connectionManager
            val previousListener = emergencyConnection.stateListener
            emergencyConnection.stateListener = EmergencyReattachListener(3, em, previousListener)
            emergencyConnection.bind(this)
            // Pushes the current state to the listener at once, then asks for a refresh, so the
            // screen does not wait for the next state change.
            val state = em.connectionManager.state
            em.connectionManager.stateListener?.invoke(state)
            em.connectionManager.refreshState()
        }

        // Posted to run after onCreate returns and the first layout pass is queued.
        Handler(Looper.getMainLooper()).post(SplashStepRunnable(this, 1))

        // A recreation from saved state, such as after a configuration change, does not count as a
        // new session.
        if (savedInstanceState == null) {
            FirebaseAnalyticsHelper.logEvent(null, "session_start")
        }
        App.splashCreated = true
    }

    /**
     * Handles a link that arrives while this instance already exists, using the same
     * decode-and-confirm steps as onCreate but applied to the new intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        try {
            val savedPreferences = Preferences(this)
            if (savedPreferences.getManualUrl().isNotEmpty()) {
                repository.setManualUrl(savedPreferences.getManualUrl())
            }

            val intentDecodedManualValue = String(Base64.decode(
                (parseQueryParams(intent.data)["manual"] as String).toByteArray(StandardCharsets.UTF_8),
                Base64.DEFAULT
            ))

            if (savedPreferences.getManualUrl() != intentDecodedManualValue && URLUtil.isValidUrl(intentDecodedManualValue)) {
                confirmManualUrl(intentDecodedManualValue)
            }
        } catch (e: Exception) {
        }
    }

    /** An API address from a link is the app's server only once the user accepts it. */
    fun confirmManualUrl(url: String) {
        // Accepting resets retryCount, stores the URL and restarts the activity, so the next
        // attempt uses it from the beginning. Cancel leaves all state unchanged.
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.manual_url_confirm, url))
            .setPositiveButton(android.R.string.ok) { _, _ ->
                retryCount = 0
                repository.setManualUrl(url)
                restartActivity()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }


    override fun onBackPressed() = handleBackPress()

    /**
     * A second press within 2000 ms restarts the splash screen. Otherwise the press time is stored
     * and a toast asks for another press. For example, presses at t=0 and t=1500 restart; presses
     * at t=0 and t=2500 only show the toast again.
     */
    fun handleBackPress() {
        val now = System.currentTimeMillis()
        if (now - lastBackPressMs < 2000) {
            restartActivity()
        } else {
            lastBackPressMs = now
            Toast.makeText(this, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds a fresh-task intent for this activity and hands it to SplashTaskRunnable after a
     * 1-second delay on the main looper.
     */
    fun restartActivity() {
        FirebaseAnalyticsHelper.logEvent(null, "session_restart")
        val intent = Intent(this, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        Handler(Looper.getMainLooper()).postDelayed(SplashTaskRunnable(this, intent, 0), 1000)
    }

    /**
     * Makes openNavigationScreen run only once per instance.
     */
    var navigationStarted = false
    /**
     * Set when the REST/Firestore switch has happened. retryOrEmergency allows only one switch.
     */
    var fallbackStarted = false
    /**
     * True only when this launch began inside an active sticky Firestore window.
     */
    var stickyMode = false
    /**
     * Set when onFirestoreFailed has already retried over REST. After that, retryOrEmergency goes
     * straight to showFallbackError.
     */
    var fallbackDone = false

    var billingHelper: BillingClientHelper? = null

    @JvmField var diagnosticManager: ConnectionDiagnosticManager? = null


    /**
     * When set, showUnableToConnectDialog refuses every type except 123.
     */
    @JvmField var errorShown = false
    /**
     * Prevents duplicate unable-to-connect dialogs. It is cleared again if showing the dialog
     * throws, or when applySettings dismisses it.
     */
    var unableToConnectShown = false
    /**
     * Set by applySettings. Once true, retryConnection does nothing and showUnableToConnectDialog
     * refuses every type except 123.
     */
    @JvmField var settingsHandled = false
    /**
     * Handler.removeCallbacksAndMessages only clears messages posted through the same handler.
     * Because the timeout lives on its own handler, clearing mainHandler does not cancel it.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val timeoutHandler = Handler(Looper.getMainLooper())
    val timeoutRunnable = SplashStepRunnable(this, 7)

    /**
     * In Firestore mode, settings come from an Rx stream guarded by a 25-second timeout. Otherwise
     * a Retrofit service is built for the current base URL. If building it throws, the base URL is
     * reset and the activity restarts instead of continuing.
     */
    fun fetchSettings() {
        if (App.firestoreMode) {
            setStatusText(getString(R.string.searching_servers))
            timeoutHandler.apply { removeCallbacks(timeoutRunnable); postDelayed(timeoutRunnable, 25000) }
            disposables!!.add(repository.fetchAdSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SplashActivityCallbacks(this, 5), SplashActivityCallbacks(this, 6)))
            return
        }
        val apiService: ApiService? = try {
            NetworkModule.provideRetrofit(
                NetworkModule.provideOkHttpClient(),
                repository.getBaseUrl(),
                Gson()
            ).create(ApiService::class.java)
        } catch (e: Exception) {
            repository.resetBaseUrl()
            e.printStackTrace()
            restartActivity()
            null
        }
        if (apiService == null) return
        repository.getBaseUrl()
        // Any earlier request is cancelled first, so at most one settings call is in flight and
        // SettingsCallback only sees the newest one.
        cancelApiCall()
        val call = apiService.getSettings(App.appName + "-settings")
        apiCall = call
        call.enqueue(SettingsCallback(this))
    }

    /**
     * Called with the settings result, or with null when there are none. It first stops every
     * timer, retry post and pending call and dismisses the error dialog, so nothing from the retry
     * path can run after this point.
     */
    fun applySettings(settings: AdSettings?, apiSuccess: Boolean) {
        settingsHandled = true
        timeoutHandler.apply { removeCallbacks(timeoutRunnable) }
        mainHandler.removeCallbacksAndMessages(null)
        cancelApiCall()
        try {
            val f = supportFragmentManager.findFragmentByTag("UnableToConnectService")
            if (f is UnableToConnectServiceDialog) f.dismissAllowingStateLoss()
        } catch (e: Exception) {}
        unableToConnectShown = false
        // Diagnostics are told to finish on the UI thread, since their manager holds an activity
        // reference.
        try {
            diagnosticManager?.let { it.activity.runOnUiThread(ConnectionDiagnosticTask(it, 2)) }
        } catch (e: Exception) {}

        // A successful API result opens a new sticky window only when none is active. For example,
        // a TTL of 2 days sets the end to now plus 172,800,000 ms.
        if (apiSuccess) {
            val p = Preferences(this)
            p.getStickyTtlDays()
            // Only start a new sticky window if none is active
            if (p.prefs.getLong("key_firestore_sticky_until", 0) <= System.currentTimeMillis()) {
                p.prefs.edit().putLong("key_firestore_sticky_until", p.getStickyTtlDays() * 86400000L + System.currentTimeMillis()).apply()
            }
            p.prefs.getLong("key_firestore_sticky_until", 0)
        }

        if (settings != null) {
            settingPreferences.saveAdSettings(settings)
            // Consent is needed when Google mode is 1, no consent request is already pending, and
            // "key_fc" is not set.
            val needsConsent = settings.getGoogle() == 1 && !consentPending && !settingPreferences.prefs.getBoolean("key_fc", false)
            consentPending = needsConsent
            // An empty force key chooses between Google and non-Google setup. A stored force key
            // switches the repository to key mode 1 and keeps the key's UTF-8 bytes in
            // App.forceKey.
            if (settingPreferences.prefs.getString("key_force_key", "")!!.isEmpty()) {
                if (settingPreferences.getAdSettings().getGoogle() == 1) {
                    App.useGoogle = true
                    val consentDone = settingPreferences.prefs.getBoolean("key_fc", false)
                    if (!consentDone) {
                        // Without the "key_fc" flag, the App Check token is refreshed first and
                        // consent continues in SplashConsentSuccess. With the flag set, the
                        // network module is configured at once.
                        disposables!!.add(repository.refreshAppCheckToken(false)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(SplashConsentSuccess(this, needsConsent), SplashActivityCallbacks(this, 0)))
                    } else {
                        NetworkModule.configure(this)
                        if (needsConsent) recordStepResult(PreparingSteps.SETTING, null)
                        recordStepResult(PreparingSteps.IMAGE, null)
                    }
                } else {
                    App.useGoogle = false
                    NetworkModule.configure(this)
                    recordStepResult(PreparingSteps.IMAGE, null)
                }
            } else {
                repository.setKeyMode(1)
                App.useGoogle = false
                App.forceKey = settingPreferences.prefs.getString("key_force_key", "")!!.toByteArray(StandardCharsets.UTF_8)
                recordStepResult(PreparingSteps.IMAGE, null)
            }

            // The update check applies only to installs whose installer name contains "huawei" or
            // "hms". It compares only the second version component: "1.4.2" against a minimum of
            // "1.6" gives 4 < 6, so the update dialog is shown. Any parse failure skips the
            // dialog.
            run {
                if (!needsConsent) {
                    val installerPackageName = packageManager.getInstallerPackageName(packageName)
                    if (installerPackageName != null && (installerPackageName.contains("huawei") || installerPackageName.contains("hms"))) {
                        val versions = try {
                            val currentVersionMinor = App.versionName.split("\\.".toRegex())[1].toInt()
                            val minVersionMinor = settings.getMinVersion().split("\\.".toRegex())[1].toInt()
                            Pair(currentVersionMinor, minVersionMinor)
                        } catch (e: Exception) {
                            null
                        }
                        if (versions != null && versions.first < versions.second && !App.isTelevision()) {
                            val dialog = UpdateAppDialog(this).apply {
                                // The dialog can be dismissed only when strict_u is 0. Dismissing
                                // it resumes startup through SplashDismissListener. Showing the
                                // dialog returns from run without recording SETTING, so startup
                                // waits.
                                dismissible = settingPreferences.getAdSettings().getStrict_u() == 0
                                if (dismissible) setOnDismissListener(SplashDismissListener(this@SplashActivity))
                            }
                            dialog.show()
                            return@run
                        }
                    }
                    recordStepResult(PreparingSteps.SETTING, null)
                }
            }

            // REST mode reports a stat request to the base URL. Firestore mode instead loads the
            // Firestore config and checks the force key at most once per 24 hours (86,400,000 ms)
            // since "key_shortcode_check_time".
            if (!App.firestoreMode) {
                val request = Request.Builder().url(repository.getBaseUrl() + "stat/" + App.appName).build()
                NetworkModule.provideOkHttpClient().newCall(request).enqueue(StatCallback(this))
            } else {
                disposables!!.add(repository.fetchFirestoreConfig()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SplashActivityCallbacks(this, 7), SplashNoopAction(2)))
                if (App.firestoreMode) {
                    val lastCheck = settingPreferences.prefs.getLong("key_shortcode_check_time", 0L)
                    if (System.currentTimeMillis() - lastCheck > 24 * 60 * 60 * 1000L) {
                        disposables!!.add(repository.checkForceKey().subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(SplashActivityCallbacks(this, 11), SplashNoopAction(2)))
                    }
                }
            }
        } else {
            // With null settings only the SETTING step is recorded, so consent and progress still
            // advance.
            recordStepResult(PreparingSteps.SETTING, null)
        }
    }

    /**
     * Clears the sticky window, leaves Firestore mode and signs out, so the next attempt starts
     * from REST.
     */
    fun onFirestoreFailed() {
        timeoutHandler.removeCallbacks(timeoutRunnable)
        Log.e("FirebaseFallback", "Firestore settings failed after retry")

        // Clear sticky state
        val p1 = Preferences(this)
        p1.prefs.edit().remove("key_firestore_sticky_until").apply()

        App.firestoreMode = false
        firestoreRetried = false
        repository.signOut()

        // One-shot reserve endpoint retry before emergency mode.
        if (stickyMode && !fallbackDone) {
            // A launch that began sticky gets one REST attempt with fresh retry and rotation
            // state. fallbackDone makes sure a second Firestore failure does not repeat it.
            stickyMode = false
            fallbackDone = true
            fallbackStarted = true
            retryCount = 0
            reserveIndex = 0
            reserveRotation = false
            mainHandler.removeCallbacksAndMessages(null)
            fetchSettings()
            return
        }

        showFallbackError()
    }

    var lastBackPressMs = 0L

    /**
     * Ignored while in Firestore mode, since Firestore failures go through onFirestoreFailed. The
     * first call switches to Firestore with a new 25-second timeout, and any later call shows the
     * fallback error.
     */
    fun retryOrEmergency() {
        if (App.firestoreMode) return

        if (fallbackDone) {
            showFallbackError()
            return
        }
        if (!fallbackStarted) {
            fallbackStarted = true
            App.firestoreMode = true
            mainHandler.removeCallbacksAndMessages(null)
            cancelApiCall()
            setStatusText(getString(R.string.searching_servers))
            timeoutHandler.apply { removeCallbacks(timeoutRunnable); postDelayed(timeoutRunnable, 25000) }
            fetchSettings()
            return
        }
        showFallbackError()
    }

    /**
     * Maps each reported step to whether it succeeded. The key count alone drives progress and
     * completion, so a failed step still counts as done.
     */
    val pendingSteps = HashMap<PreparingSteps, Boolean>()
    /**
     * Mirrors the last value passed to updateProgress and chooses the default status text.
     */
    var progressValue = 0
    var lastProgress = 0
    var progressBar: ProgressBar? = null
    var splashTimer: CountDownTimer? = null
    @JvmField var emergencyMode: EmergencyMode? = null
    var connectionManager: EmergencyModeConnectionManager? = null
    @JvmField var firestoreRetried = false
    var vpnLauncher: ActivityResultLauncher<Void?>? = null
    /**
     * Position in the ping-ordered host list used by retryConnection. It is reset whenever a fresh
     * rotation starts.
     */
    var reserveIndex = 0
    /**
     * Only its size is read here, in the extra data shown by the manual activation dialog.
     */
    val attemptLog = HashMap<String, Long>()

    /**
     * A non-null status is shown as given. With null, the text follows progressValue: for example,
     * 25 gives getting_settings and 60 gives searching_servers. A value above 100 keeps
     * check_connection_error.
     */
    fun setStatusText(status: String?) {
        var statusText = getString(R.string.check_connection_error)
        statusText = when {
            progressValue <= 10 -> getString(R.string.check_connection_error)
            progressValue <= 20 -> getString(R.string.checking_app_status)
            progressValue <= 30 -> getString(R.string.getting_settings)
            progressValue <= 40 -> getString(R.string.loading_configurations)
            progressValue <= 90 -> getString(R.string.searching_servers)
            progressValue <= 100 -> getString(R.string.connect_to_arabic_v)
            else -> statusText
        }

        try {
            findViewById<TextView>(R.id.statusText).text = status ?: statusText
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clamps the value to 100. If it is lower than the last value, the bar first jumps to 0 and
     * then animates up. For example, going from 60 to 1 resets to 0 and animates 0→1 over 500 ms.
     */
    fun updateProgress(value: Int) {
        var currentValue = value
        if (currentValue >= 100) {
            currentValue = 100
        }
        if (lastProgress > currentValue) {
            lastProgress = 0
            progressValue = 0
            progressBar!!.progress = 0
        }
        val animator = ObjectAnimator.ofInt(progressBar, "progress", lastProgress, currentValue)
        animator.duration = 500
        animator.start()
        lastProgress = currentValue
        progressValue = currentValue
    }

    /**
     * A null status records success. When BILLING and SETTING are both present and one of them is
     * the step being reported now, consent gathering begins: TV records ADS immediately, and other
     * devices either finish at once or ask UMP, with a 10-second timeout.
     */
    fun recordStepResult(step: PreparingSteps, status: Throwable?) {
        pendingSteps[step] = status == null
        pendingSteps.size

        // Consent is requested once both billing and settings are done
        if (pendingSteps.containsKey(PreparingSteps.BILLING) && step == PreparingSteps.SETTING
            || pendingSteps.containsKey(PreparingSteps.SETTING) && step == PreparingSteps.BILLING) {
            if (App.isTelevision()) {
                // No consent request on TV
                getString(R.string.description)
                recordStepResult(PreparingSteps.ADS, null)
            } else {
                val onConsentDone = SplashActivityCallbacks(this, 4)
                if (!GoogleMobileAdsConsentManager.isConsentRequired()) {
                    onConsentDone.onConsentGatheringFinished()
                } else {
                    // The timeout and both UMP listeners share one AtomicBoolean, the same done
                    // callback and a reference to the timeout runnable.
                    val finished = AtomicBoolean(false)
                    val timeoutRef = Ref.ObjectRef<Runnable?>()
                    val consentTimeout = ConsentTimeoutRunnable(finished, onConsentDone, timeoutRef, 6)
                    timeoutRef.element = consentTimeout
                    GoogleMobileAdsConsentManager.mainHandler.postDelayed(consentTimeout, 10000L)
                    UserMessagingPlatform.getConsentInformation(GoogleMobileAdsConsentManager.appContext)
                        .requestConsentInfoUpdate(
                            this,
                            ConsentRequestParameters.Builder().build(),
                            ConsentSuccessListener(this, finished, onConsentDone, timeoutRef),
                            ConsentFailureListener(finished, onConsentDone, timeoutRef)
                        )
                }
            }
        }

        // Each distinct step adds 20 points: IMAGE and SETTING give 40, and all five give 100.
        updateProgress(pendingSteps.keys.size * 20)
        // Completion needs ADS, IMAGE, BILLING and SETTING, so CONFIG is optional. The next stage
        // is posted 500 ms later, after the progress animation.
        if (pendingSteps.keys.size.toFloat() == 5.0f ||
            (pendingSteps.containsKey(PreparingSteps.ADS) &&
                    pendingSteps.containsKey(PreparingSteps.IMAGE) &&
                    pendingSteps.containsKey(PreparingSteps.BILLING) &&
                    pendingSteps.containsKey(PreparingSteps.SETTING))) {
            Handler().postDelayed(SplashStepRunnable(this, 2), 500)
        }
    }

    /**
     * TV uses a plain dialog, and other devices use a fragment dialog that also has a close
     * listener and diagnostic counts. The subscription status value 1 marks the user as pro.
     */
    fun showManualActivation() {
        val reserveCount = repository.getReserveUrls().urls.size
        val remoteCount = repository.getBuildReserveUrls().urls.size

        if (App.isTelevision()) {
            val dialog1 = ManualActivationDialogTV(this)
            dialog1.isPro = repository.getSubscriptionStatus() == 1
            dialog1.setCodeActivatedListener(SplashActivityCallbacks(this, 8))
            dialog1.show()
        } else {
            val manualDialog = ManualActivationDialog()
            manualDialog.isPro = repository.getSubscriptionStatus() == 1
            manualDialog.setCodeActivatedListener(SplashActivityCallbacks(this, 9))
            manualDialog.setCloseListener(SplashActivityCallbacks(this, 10))
            // Carries counters for support. For example, retryCount 3, five reserve URLs, four
            // build URLs and no attempts gives "rtry:3/5r/4l/0p".
            manualDialog.setExtraData("rtry:$retryCount/${reserveCount}r/${remoteCount}l/${attemptLog.size}p")
            diagnosticManager?.let { manualDialog.setManualConfigDiagnosticCounts(it.checkedCount, it.failedCount, it.skippedCount) }
            manualDialog.show(supportFragmentManager, "ManualDialog")
        }
        FirebaseAnalyticsHelper.logEvent(null, "manual_shown")
    }

    @JvmField var reserveRotation = false

    /**
     * Ignored in Firestore mode or once settings are handled. Each call logs the failing host, cut
     * to 100 characters.
     */
    fun retryConnection(runnable: Runnable) {
        if (App.firestoreMode) return
        if (settingsHandled) return

        var true_host: String? = null
        try {
            val realCurrentUrl = repository.getBaseUrl()
            val bundle = Bundle()
            if (realCurrentUrl != null) {
                bundle.putString("host", realCurrentUrl.take(100))
            }
            FirebaseAnalyticsHelper.logEvent(if (bundle.isEmpty) null else bundle, "host_fail")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Skip retries while the manual configuration is being entered
        if (emergencyMode!!.state == EmergencyMode.State.MANUAL_ENTERING) return

        // Show the manual button on retry 3
        if (retryCount == 3) {
            // Shows the manual activation entry only on exactly the third retry and wires it to
            // SplashClickListener.
            findViewById<View>(R.id.textView).visibility = View.VISIBLE
            findViewById<View>(R.id.textView).setOnClickListener(SplashClickListener(this))
        }
        // A count of 0 starts a fresh diagnostic pass. A count of 1 only updates the text unless
        // rotation is on. With rotation on, each call moves to the next fastest host until the
        // list is used up.
        if (retryCount != 0) {
            if (retryCount == 1 && !reserveRotation) {
                setStatusText(getString(R.string.verifying_connection))
                return
            }

            if (reserveRotation) {
                val manager = diagnosticManager!!
                // While diagnostics are still processing, no host is chosen and only the status
                // text changes.
                if (manager.state != DiagnosticState.PROCESSING) {
                    val pingResults = manager.pingResults
                    if (reserveIndex >= 0 && pingResults.isNotEmpty()) {
                        // Hosts ordered by ping
                        val hosts = pingResults.entries.sortedBy { it.value }.map { it.key }
                        // Hosts are sorted by ascending ping value: {a:120, b:40, c:80} gives b,
                        // c, a, so reserveIndex 0 picks b.
                        if (reserveIndex < hosts.size) {
                            true_host = hosts[reserveIndex]
                        }
                    }
                    if (true_host != null) {
                        try {
                            repository.replaceReserveUrl(true_host)
                        } catch (e: Exception) {
                            Log.e("SplashActivity", "replaceReserveUrl: Error changing reserve URL to $true_host, falling back to default", e)
                            e.printStackTrace()
                            // If replacing the reserve URL fails, the repository falls back to its
                            // default reserve URL, and the index still advances.
                            repository.resetReserveUrl()
                        }
                        reserveIndex++

                        val percent = 100 / (Math.max(1, diagnosticManager!!.pingResults.size) + 1)
                        // reserveIndex has already been increased here. With three ping results,
                        // percent is 100/(3+1) = 25, and the first host gives progress 25 × 2 =
                        // 50.
                        val progress = percent * (reserveIndex + 1)

                        attemptLog.size
                        setStatusText(getString(R.string.verifying_connection))

                        updateProgress(progress)

                        // The step and the retry are posted together after 500 ms, so the new host
                        // is in place before the retry runs.
                        mainHandler.postDelayed(SplashStepRunnable(this, 4), 500)
                        mainHandler.postDelayed(SplashTaskRunnable(this, runnable, 1), 500)
                        return
                    } else {
                        // The list is used up (or no ping results exist), so control passes to
                        // retryOrEmergency.
                        diagnosticManager!!.pingResults.size
                        // No more reserve URLs
                        retryOrEmergency()
                        return
                    }
                }
            }
            setStatusText(getString(R.string.verifying_connection))
        } else {
            reserveIndex = 0
            reserveRotation = false
            settingsHandled = false

            val manager = diagnosticManager!!
            manager.completionListener = SplashFreeVersionListener(this, runnable)
            // compareAndSet keeps a second retry from starting diagnostics while a pass is still
            // running.
            if (manager.isRunning.compareAndSet(false, true)) {
                manager.executor.execute(ConnectionDiagnosticTask(manager, 1))
            }

            // Both posts wait 1 second, which gives the diagnostic pass a head start before the
            // retry runs.
            mainHandler.postDelayed(SplashStepRunnable(this, 4), 1000)
            mainHandler.postDelayed(SplashTaskRunnable(this, runnable, 1), 1000)
        }
    }

    /**
     * Runs only once per instance because of navigationStarted. It gives the repository a fresh
     * ApiService for the current base URL before the next screen uses it.
     */
    fun openNavigationScreen() {
        if (navigationStarted) return
        navigationStarted = true
        Throwable("openNavigationScreen TV").printStackTrace()
        repository.setApiService(NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient(), repository.getBaseUrl(), Gson()).create(ApiService::class.java))
        val i2 = Intent(this, NavigationActivity::class.java)
        if (intent != null) {
            i2.putExtra("action", intent.action)
            try {
                val queryParams = parseQueryParams(intent.data)
                // Forwards the launch action and any "code" query parameter. A missing URI or a
                // query that cannot be parsed is only logged.
                i2.putExtra("code", queryParams["code"])
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (!App.launchTracked) {
            // getAndSet(null) uses up the start time, so the launch duration is logged once. A
            // negative elapsed time is clamped to 0. For example, 3,250 ms is logged as 3.25
            // seconds.
            val launchStart = FirebaseAnalyticsHelper.launchStartTime.getAndSet(null)
            if (launchStart != null) {
                var durationMs = SystemClock.elapsedRealtime() - launchStart
                if (durationMs < 0L) {
                    durationMs = 0L
                }
                val seconds = durationMs / 1000.0
                val bundle = Bundle()
                bundle.putLong("duration_ms", durationMs)
                bundle.putDouble("value", seconds)
                FirebaseAnalyticsHelper.logEvent(bundle, "session_launch_time")
            }
            FirebaseAnalyticsHelper.logEvent(null, "session_start_success")
        }
        App.launchTracked = true
        // Only launches with an action, such as the shortcuts, start NavigationActivity in a
        // cleared task.
        if (intent != null && intent.action != null) {
            i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        startActivity(i2)
        finish()
    }

    /**
     * Clears any pending config first, then acts only from IDLE, so repeated calls cannot start
     * two emergency attempts.
     */
    fun startEmergencyMode() {
        emergencyMode!!.setPendingConfig(null)
        val em = emergencyMode!!
        val fm = supportFragmentManager
        val l = vpnLauncher!!

        if (em.state != EmergencyMode.State.IDLE) return

        em.fragmentManagerRef = WeakReference(fm)
        em.connectionManager.bind(this)

        val appContext = applicationContext
        val prefs = appContext.getSharedPreferences(EmergencyMode.PREFS, Context.MODE_PRIVATE)
        // A stored awaiting-manual flag goes straight to manual entry instead of an automatic
        // start.
        val requiresManualInput = prefs.getBoolean(EmergencyMode.KEY_AWAITING_MANUAL, false)
        if (requiresManualInput) {
            em.updateState(EmergencyMode.State.MANUAL_ENTERING)
            em.showManualConfigDialog(this, fm, l, em.listener, null)
            return
        }

        val config = em.configProvider.invoke()
        // Wait longer when no emergency configuration is available yet
        val noConfig = (config ?: "").isEmpty()

        // The automatic start waits 5 seconds when the provider has no config yet, and 500 ms
        // otherwise.
        Handler(Looper.getMainLooper()).postDelayed(
            EmergencyStartRunnable(em, appContext, this, fm, l, 2),
            if (noConfig) 5000L else 500L
        )
    }

    /**
     * Each resume starts a new SplashTimer and each pause cancels it, so the timer only runs while
     * the screen is in the foreground.
     */
    public override fun onResume() {
        super.onResume()
        splashTimer?.cancel()
        splashTimer = SplashTimer(this).start()
    }

    public override fun onPause() {
        super.onPause()
        splashTimer?.cancel()
    }

    fun showFallbackError() {
        setStatusText(getString(R.string.verifying_connection))
        // Passing 1 sends the bar back through updateProgress's reset to 0.
        updateProgress(1)

        val em = emergencyMode
        // With an emergency connection already up, the emergency error dialog is shown instead of
        // the unable-to-connect dialog. The dialog is skipped if the activity is finishing or the
        // fragment transaction throws.
        if (em != null && em.state == EmergencyMode.State.CONNECTED) {
            if (!isFinishing && !isDestroyed) {
                try {
                    EmergencyApiErrorDialog.showEmergencyError(supportFragmentManager, SplashEmergencyErrorListener(this))
                } catch (e: IllegalStateException) {}
            }
            return
        }

        showUnableToConnectDialog(4042)
    }

    fun showUnableToConnectDialog(type: Int) {
        // Type 123 bypasses all three guards. Every other type is refused once settings are
        // handled, an error has been shown, or this dialog is already up.
        if (settingsHandled && type != 123) return
        if (errorShown && type != 123) return
        if (unableToConnectShown && type != 123) return
        val dialog = UnableToConnectServiceDialog()
        dialog.setListener(SplashRetryDialogListener(this, dialog))
        if (isFinishing || isDestroyed) return
        try {
            FirebaseAnalyticsHelper.logEvent(null, "error_dialog_shown")
            // The flag is set before show and cleared if show throws IllegalStateException, so a
            // later call can try again.
            unableToConnectShown = true
            dialog.show(supportFragmentManager, "UnableToConnectService")
        } catch (e: IllegalStateException) {
            unableToConnectShown = false
        }
    }

    /**
     * The five preparation steps recorded in pendingSteps. Each one adds 20 to the progress bar.
     */
    enum class PreparingSteps {
        IMAGE,
        CONFIG,
        BILLING,
        SETTING,
        ADS
    }

    companion object {
        const val DEFAULT_STATE = 0

        /**
         * Splits the query on "&" and each token on its first "=", URL-decoding both parts.
         * "manual=abc%3D&x=1" gives {manual=abc=, x=1}. A repeated key keeps its last value. A
         * null URI, a missing query, or a token without "=" throws, and every caller here catches
         * that.
         */
        @JvmStatic
        @Throws(UnsupportedEncodingException::class)
        fun parseQueryParams(uri: Uri?): LinkedHashMap<String, String> {
            val queryParams = LinkedHashMap<String, String>()
            val query = uri!!.query
            // dropLastWhile removes only the empty tokens at the end, so a trailing "&" does not
            // reach substring.
            for (token in query!!.split("&").dropLastWhile { it.isEmpty() }) {
                val index = token.indexOf("=")
                val key = URLDecoder.decode(token.substring(0, index), "UTF-8")
                val value = URLDecoder.decode(token.substring(index + 1), "UTF-8")
                queryParams[key] = value
            }

            return queryParams
        }
    }
}
