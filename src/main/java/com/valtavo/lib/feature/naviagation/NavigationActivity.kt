/*
 * Runs the app's main screen: a navigation drawer whose tabs swap fragments in one container, plus
 * exit handling, ads, code-activation dialogs, emergency-mode VPN restore and actions delivered by
 * notification intents. The injected presenter is attached at the end of onCreate and detached in
 * onDestroy. Between those calls it drives the screen through the show*, refresh* and on*
 * callbacks, which replace the fragment, set the title and mark the tab. State is shared through
 * static App fields (lastScreen, lastPauseTime, navigationActivity, appInForeground) and
 * SharedPreferences keys read anew on each use. A rotation finishes and restarts the activity with
 * the action "orientation", and onCreate then skips intent extras and the app-open ad.
 */
package com.valtavo.lib.feature.naviagation

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.github.shadowsocks.utils.StartService
import com.valtavo.lib.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.valtavo.lib.App
import com.valtavo.lib.Preferences
import com.valtavo.lib.SettingPreferences
import com.valtavo.lib.data.api.ApiService
import com.valtavo.lib.data.pojo.AdSettings
import com.valtavo.lib.data.pojo.CodeActivationResponse
import com.valtavo.lib.data.pojo.Server
import com.valtavo.lib.data.repo.Repository
import com.valtavo.lib.dialog.CloseAppDialog
import com.valtavo.lib.dialog.CodeActivationDialog
import com.valtavo.lib.dialog.CodeActivationDialogTV
import com.valtavo.lib.dialog.DialogLoading
import com.valtavo.lib.dialog.ProgressDialog
import com.valtavo.lib.dialog.RateUsDialog
import com.valtavo.lib.dialog.RateUsResultDialog
import com.valtavo.lib.feature.base.BaseFragment
import com.valtavo.lib.feature.dashboard.DashboardFragment
import com.valtavo.lib.feature.faq.FaqFragment
import com.valtavo.lib.feature.filter.FilterFragment
import com.valtavo.lib.feature.historylist.HistoryListFragment
import com.valtavo.lib.feature.removead.RemoveAdFragment
import com.valtavo.lib.feature.serverlist.ServerListFragment
import com.valtavo.lib.feature.settings.SettingFragment
import com.valtavo.lib.feature.vpndiagnostics.VpnDiagnosticsFragment
import com.valtavo.lib.injection.NetworkModule
import com.valtavo.lib.notification.VpnRefreshTimerNotification
import com.valtavo.lib.status.VpnStatusService
import com.valtavo.lib.troubleshooting.EmergencyMode
import com.valtavo.lib.troubleshooting.EmergencyModeProvider
import com.valtavo.lib.util.DateUtils
import com.valtavo.lib.util.LocaleHelper
import com.valtavo.lib.util.SharedPrefs
import com.valtavo.lib.util.ViewUtils

import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.HasSupportFragmentInjector

import javax.inject.Inject

/**
 * Implements NavigationView so the presenter can switch screens. Also implements
 * View.OnClickListener, whose onClick routes drawer tab clicks and is installed on the TV overlay.
 */
class NavigationActivity : AppCompatActivity(), NavigationView, HasSupportFragmentInjector,
    DashboardFragment.OnFragmentInteractionListener, View.OnClickListener {
    /**
     * Returned by supportFragmentInjector so Dagger can inject the fragments this activity hosts.
     */
    @Inject
    lateinit var androidInjector: DispatchingAndroidInjector<Fragment>

    /**
     * Injected in onCreate before super.onCreate. It receives the view only after every view field
     * has been found, because its callbacks touch titleText and the tabs.
     */
    @Inject
    lateinit var presenter: NavigationPresenter

    @Inject
    lateinit var repository: Repository

    /**
     * Set in onCreate. setBackNavigation checks isInitialized on this, toolbar and drawerToggle
     * because it can be called before they exist.
     */
    lateinit var drawerLayout: DrawerLayout
    lateinit var toolbar: Toolbar
    lateinit var settingPreferences: SettingPreferences

    @JvmField
    var isReady = false
    @JvmField
    var isRestored = false

    @JvmField
    var mainOverlay: View? = null

    lateinit var faqTab: TextView
    lateinit var rateTab: TextView
    lateinit var contactTab: TextView
    lateinit var diagnosticsTab: TextView
    lateinit var removeAdTab: TextView
    lateinit var serverListTab: TextView
    /**
     * Nullable, unlike the other tabs, so it is always used through ?. or passed as View? to
     * selectMenuItem.
     */
    @JvmField
    var historyTab: TextView? = null
    lateinit var filterTab: TextView
    lateinit var settingsTab: TextView
    lateinit var homeTab: TextView

    @JvmField
    var homeView: View? = null

    @JvmField
    var logoTab: TextView? = null
    @JvmField
    var logoImage: ImageView? = null

    lateinit var drawerToggle: ActionBarDrawerToggle
    lateinit var titleText: TextView
    lateinit var versionText: TextView

    /**
     * The tab last passed to selectMenuItem. On phones it stays disabled and on TV it stays
     * selected until another tab replaces it. Reselecting it makes selectMenuItem return false.
     */
    @JvmField
    var selectedTab: View? = null

    /**
     * Shown only while homeTab is the selected tab.
     */
    @JvmField
    var overlayView: View? = null
    /**
     * Shown only while homeTab is selected and the user is not subscribed (subscriptionStatus !=
     * 1).
     */
    @JvmField
    var secondaryPanel: View? = null
    @JvmField
    var searchPanel: View? = null
    /**
     * True only during an onCreate started by onConfigurationChanged, which tags the intent with
     * the action "orientation". Reset at the end of onCreate.
     */
    @JvmField
    var isOrientationChange: Boolean = false

    /**
     * Registered only when an EmergencyMode exists, so startEmergencyMode touches it only in that
     * case.
     */
    lateinit var vpnLauncher: ActivityResultLauncher<Void?>
    @JvmField
    var emergencyMode: EmergencyMode? = null

    @JvmField
    var progressDialog: ProgressDialog? = null
    @JvmField
    var codeActivationDialog: CodeActivationDialog? = null
    @JvmField
    var codeActivationDialogTV: CodeActivationDialogTV? = null
    /**
     * Set by the first back press on the dashboard when the double-press exit applies. A second
     * press while it is still true calls finishAffinity.
     */
    @JvmField
    var backPressedOnce = false
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread.
     */
    @JvmField
    val handler = Handler()
    /**
     * Replaced by showLoadingDialog and dismissed by dismissLoading, which onPause also calls.
     */
    @JvmField
    var loadingDialog: DialogLoading? = null

    companion object {
        const val defaultValue: Int = 0

        init {
            Color.parseColor("#3E9AACB9")
        }

        /**
         * Acts only when the container holds a DashboardFragment whose ad has loaded. INVISIBLE
         * hides the ad container but keeps its layout space, so the dashboard does not reflow. Any
         * exception is printed and ignored.
         */
        @JvmStatic
        fun setDashboardVisibility(activity: NavigationActivity, visible: Boolean) {
            try {
                val dashboardFragment: Fragment? = activity.getSupportFragmentManager()
                    .findFragmentById(R.id.fragmentContainerRL)
                if (dashboardFragment != null && dashboardFragment is DashboardFragment) {
                    val mDashboardFragment = dashboardFragment as DashboardFragment
                    if (mDashboardFragment.adLoaded) {
                        mDashboardFragment.adContainer.visibility =
                            if (visible) View.VISIBLE else View.INVISIBLE
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Shows the rate-result dialog as a fragment dialog tagged "RateResultDialog", with a
         * listener bound to the given activity.
         */
        @JvmStatic
        fun showRateResultDialog(activity: NavigationActivity, isSuccess: Boolean) {
            val dialog = RateUsResultDialog.newInstance(isSuccess)
            dialog.setListener(RateResultListener(activity))
            dialog.show(activity.getSupportFragmentManager(), "RateResultDialog")
        }
    }

    /**
     * Runs before onCreate, so it builds its own SettingPreferences from the raw context. When
     * "key_eng" is true, the base context is wrapped with an English locale before super receives
     * it. A failed read leaves useEnglish false and keeps the system locale.
     */
    public override fun attachBaseContext(context: Context) {
        var useEnglish = false
        try {
            useEnglish = SettingPreferences(context, Gson()).preferences.getBoolean("key_eng", false)
        } catch (ignored: Exception) {
        }
        if (useEnglish) {
            super.attachBaseContext(LocaleHelper.applyEnglishLocale(context))
        } else {
            super.attachBaseContext(context)
        }
    }

    public override fun onCreate(bundle: Bundle?) {
        // Injection must happen before super.onCreate, because that call can restore fragments
        // that ask this activity for their injector.
        AndroidInjection.inject(this)
        super.onCreate(bundle)
        val abis: Array<String> = android.os.Build.SUPPORTED_ABIS
        // A restart started by onConfigurationChanged carries the action "orientation". Any other
        // action, or none, counts as a normal start.
        isOrientationChange = getIntent().getAction() != null &&
                getIntent().getAction().equals("orientation")
        setContentView(R.layout.activity_navigation)
        settingPreferences = SettingPreferences(this, Gson())
        val orientation: Int = getResources().getConfiguration().orientation
        val dummyView: View? = findViewById(R.id.dummyView)
        val statusBar: View? = findViewById(R.id.statusBar)
        val dummyViewTop: View? = findViewById(R.id.dummyViewTop)
        val toolbarLayout: View? = findViewById(R.id.toolbar)
        val homeTv: View? = findViewById(R.id.homeTv)
        searchPanel = findViewById(R.id.searchPanel)

        // A fragment can already be in the container here only if super.onCreate restored it. A
        // restored ServerListFragment gets ActivityRunnable code 3 after 500 ms.
        val fragment: Fragment? = getSupportFragmentManager().findFragmentById(R.id.fragmentContainerRL)
        if (fragment is ServerListFragment) {
            Handler().postDelayed(ActivityRunnable(this, 3), 500)
        }

        // In landscape, the spacers and the toolbar's top padding are sized to the status bar
        // height after applyEdgeToEdge. Below API 35 those heights therefore override the zeroes
        // that applyEdgeToEdge sets.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape: edge-to-edge layout
            applyEdgeToEdge()
            if (dummyView != null) {
                dummyView.getLayoutParams().height = ViewUtils.getStatusBarHeight(this)
            }
            if (dummyViewTop != null) {
                dummyViewTop.getLayoutParams().height = ViewUtils.getStatusBarHeight(this)
            }
            if (toolbarLayout != null) {
                toolbarLayout.setPadding(0, ViewUtils.getStatusBarHeight(this), 0, 0)
            }
            // Only the landscape layout wires homeTv (code 3) and searchPanel (code 4) here.
            homeTv?.setOnClickListener(NavigationClickHandler(this, 3))
            searchPanel?.setOnClickListener(NavigationClickHandler(this, 4))
        } else {
            // Portrait mode
            if (dummyView != null) {
                dummyView.getLayoutParams().height = ViewUtils.getStatusBarHeight(this)
                dummyView.setBackgroundColor(getResources().getColor(R.color.navigation_background))
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                // Portrait ends with both spacers at height 0. statusBar is dereferenced with !!,
                // so the portrait layout must contain it whenever dummyView exists. On API 35+,
                // the insets listener from applyEdgeToEdge later resizes both spacers.
                dummyView.getLayoutParams().height = 0
                statusBar!!.getLayoutParams().height = 0
                applyEdgeToEdge()
            }
        }

        drawerLayout = findViewById(R.id.drawer_layout)
        toolbar = findViewById(R.id.toolbar)
        versionText = findViewById(R.id.versionTv)
        titleText = findViewById(R.id.titleText)
        homeTab = findViewById(R.id.homeTab)
        removeAdTab = findViewById(R.id.removeAdTab)
        serverListTab = findViewById(R.id.serverListTab)
        historyTab = findViewById(R.id.historyTab)
        settingsTab = findViewById(R.id.settingsTab)
        diagnosticsTab = findViewById(R.id.diagnosticsTab)
        rateTab = findViewById(R.id.rateTab)
        contactTab = findViewById(R.id.contactTab)
        filterTab = findViewById(R.id.filterTab)
        faqTab = findViewById(R.id.faqTab)

        // Both logo views are hidden. If either is missing, the !! throws, the exception is
        // printed, and the remaining setup continues.
        try {
            logoTab = findViewById(R.id.logoTab)
            logoImage = findViewById(R.id.logoImage)
            val logo: View? = logoTab
            logo!!.visibility = View.GONE
            val image: ImageView? = logoImage
            image!!.visibility = View.GONE
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }

        overlayView = findViewById(R.id.screenOverlay)
        secondaryPanel = findViewById(R.id.bottomPanel)
        // The bottom panel gets click code 5 and the disposable panel gets code 7.
        secondaryPanel?.setOnClickListener(NavigationClickHandler(this, 5))

        val bottomPanelDisposable: View? = findViewById(R.id.bottomPanelDisposable)
        bottomPanelDisposable?.setOnClickListener(NavigationClickHandler(this, 7))
        homeView = findViewById(R.id.home)

        // On TV the home view takes focus first, so D-pad navigation starts there.
        if (App.isTelevision()) {
            homeView?.requestFocus()
        }

        mainOverlay = findViewById(R.id.drawerOverlay)

        // Set listeners
        serverListTab.setOnClickListener(NavigationClickHandler(this, 6))
        historyTab?.setOnClickListener(NavigationClickHandler(this, 6))
        removeAdTab.setOnClickListener(NavigationClickHandler(this, 6))
        settingsTab.setOnClickListener(NavigationClickHandler(this, 6))
        homeTab.setOnClickListener(NavigationClickHandler(this, 6))
        diagnosticsTab.setOnClickListener(NavigationClickHandler(this, 6))
        rateTab.setOnClickListener(NavigationClickHandler(this, 6))
        contactTab.setOnClickListener(NavigationClickHandler(this, 6))
        filterTab.setOnClickListener(NavigationClickHandler(this, 6))
        faqTab.setOnClickListener(NavigationClickHandler(this, 6))
        logoTab?.setOnClickListener(NavigationClickHandler(this, 6))

        // Setup drawer toggle
        drawerToggle = if (App.isTelevision()) {
            TvDrawerToggle(this, this@NavigationActivity, drawerLayout, toolbar)
        } else {
            DefaultDrawerToggle(this, this@NavigationActivity, drawerLayout, toolbar)
        }

        drawerLayout.addDrawerListener(drawerToggle)
        drawerToggle.syncState()

        try {
            var removePrefix = "fs"
            if (!App.firestoreMode) {
                val preferences = Preferences(this)
                val splitUrl = preferences.lastUrl
                    .split("\\.".toRegex()).toTypedArray()
                val domainPrefix =
                    (if (splitUrl.size > 0) splitUrl[0] else "").split(":".toRegex()).toTypedArray()[1]
                removePrefix = if (preferences.lastUrl.contains("sampleprovider"))
                    if (splitUrl.size > 0) splitUrl[1] else ""
                else
                    domainPrefix
                removePrefix = removePrefix.replace("/", "")
            }
            versionText.append(App.versionName + " " + removePrefix)
        } catch (ignored: Exception) {
        }

        // The server-list menu, which holds the search item showFragment configures, is inflated
        // only off TV. Its clicks use code 4.
        if (!App.isTelevision()) {
            toolbar.inflateMenu(R.menu.fragment_server_list)
            toolbar.setOnMenuItemClickListener(NavigationCallbacks(this, 4))
        }

        // registerForActivityResult has to be called before the activity is started, so the
        // launcher is created here in onCreate. If the emergency connection is already up, a
        // non-empty stored config is copied in before restore runs.
        val mode: EmergencyMode? = EmergencyModeProvider.emergencyMode
        emergencyMode = mode
        if (mode != null) {
            vpnLauncher = registerForActivityResult(StartService(), NavigationCallbacks(this, 5))
            if (mode.connectionManager.isConnected()) {
                val lastConfig: String = SharedPrefs.getString(this, EmergencyMode.KEY_LAST_CONFIG)!!
                if (lastConfig.length > 0) {
                    mode.lastConfig = lastConfig
                }
                mode.restore(this)
            }
        }

        // Attached only after every view and listener exists, since presenter callbacks update the
        // title and the tabs.
        presenter.attachView(this)

        // The "action" and "code" extras are handled only on a real start, not after a rotation
        // restart, which reuses the same intent. On TV, showCodeActivationDialog creates only the
        // TV dialog, so setCode is skipped through ?.
        if (getIntent() != null && !isOrientationChange) {
            val action = getIntent().getStringExtra("action")
            if (action != null) {
                presenter.handleAction(action)
            }
            val code: String? = getIntent().getStringExtra("code")
            if (code != null) {
                showCodeActivationDialog()
                codeActivationDialog?.setCode(code)
            }
        }

        App.appInForeground = true

        // On TV, the home view and the add frame get focus handlers (codes 0 and 1), and home gets
        // click code 1.
        if (App.isTelevision() && homeView != null) {
            requestDrawerFocus(true)
            homeView!!.onFocusChangeListener = FocusChangeHandler(this, 0)
            homeView!!.setOnClickListener(NavigationClickHandler(this, 1))
            findViewById<View>(R.id.addFrame).onFocusChangeListener = FocusChangeHandler(this, 1)
        }

        // On TV, the drawer overlay sends clicks to onClick and focus changes to
        // FocusChangeHandler code 2.
        if (App.isTelevision()) {
            val overlay: View? = mainOverlay
            if (overlay != null) {
                overlay.setOnClickListener(this)
                mainOverlay!!.onFocusChangeListener = FocusChangeHandler(this, 2)
            }
        }

        App.initMobileAds(this)

        // Posts ActivityRunnable code 2, 500 ms after creation.
        Handler().postDelayed(ActivityRunnable(this, 2), 500)

        val appOpenDirectory: String = getString(R.string.app_open_test)
        // The rewarded ad is preloaded only off TV, for subscriptionStatus 0, and only when the ad
        // settings enable exitAd or discAd.
        if (!App.isTelevision() && repository.subscriptionStatus == 0) {
            if (settingPreferences.adSettings != null &&
                (settingPreferences.adSettings!!.exitAd == 1 || settingPreferences.adSettings!!.discAd == 1)
            ) {
                App.loadRewardedAd(this)
            }
        }

        // The conditions short-circuit, so shouldShowAppOpenAd runs, and bumps its launch counter,
        // only on a normal non-TV start without "key_skip_app_open". The task is posted to the
        // decor view so it runs after the window is attached, and it receives the saved bundle.
        if (!isOrientationChange && !App.isTelevision() && !settingPreferences.context.getSharedPreferences(
                "preference_setting",
                Context.MODE_MULTI_PROCESS
            ).getBoolean("key_skip_app_open", false) && shouldShowAppOpenAd()
        ) {
            getWindow().getDecorView().post(NavigationTask(1, this, bundle))
        } else {
            if (!isOrientationChange && !App.isTelevision()) {
                settingPreferences.context
                    .getSharedPreferences(
                        "preference_setting",
                        Context.MODE_MULTI_PROCESS
                    )
                    .getBoolean("key_skip_app_open", false)
            }
            val adsTestNative: String = getString(R.string.native_test)
            // After a rotation, the next app-open ad is skipped and the action is cleared, so
            // later reads of this same intent do not see "orientation".
            if (isOrientationChange) {
                (getApplication() as App).appOpenManager.skipNextAd()
                getIntent().setAction("")
            }
            // With a saved bundle the FragmentManager has restored the fragment already. onResume
            // still shows the startup screen if the container turns out empty.
            if (bundle == null) {
                showStartupScreen()
            }
        }

        // Posts ActivityRunnable code 7 on the main looper after 1000 ms.
        Handler(Looper.getMainLooper()).postDelayed(ActivityRunnable(this, 7), 1000)

        // POST_NOTIFICATIONS is a runtime permission from Android 13 (TIRAMISU), so it is
        // requested with code 101 only there and only when not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 101)
        }

        isOrientationChange = false
    }

    /**
     * For configuration changes this activity handles itself, it restarts with the same intent
     * tagged "orientation". The new instance then lays out for the new orientation and skips the
     * one-time start logic.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val intent: Intent = getIntent()
        intent.setAction("orientation")
        finish()
        startActivity(intent)
    }

    public override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * Any expanded search action view is collapsed and hidden first. Then the first matching case
     * wins: an open drawer closes. The server list either leaves normally (closeOnBack) or returns
     * home. The dashboard either uses a double-press exit or shows the close dialog. Any other
     * screen returns home.
     */
    override fun onBackPressed() {
        try {
            val menuItem: MenuItem? = toolbar.getMenu().findItem(R.id.search)
            if (menuItem != null) {
                menuItem.collapseActionView()
                menuItem.setVisible(false)
            }
        } catch (ignored: Exception) {
        }

        val fragment: Fragment? = getSupportFragmentManager().findFragmentById(R.id.fragmentContainerRL)

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers()
        } else if (fragment is ServerListFragment) {
            val serverListFragment: ServerListFragment =
                fragment
            if (serverListFragment.closeOnBack) {
                super.onBackPressed()
            } else {
                popToHome()
            }
        } else if (fragment is DashboardFragment) {
            // The double-press exit applies when ad settings exist with exitAd 0, or when
            // "key_exit_dialog" is true for a subscribed user. With no ad settings and no
            // subscription, the close dialog is shown instead.
            if ((settingPreferences.adSettings != null &&
                        settingPreferences.adSettings!!.exitAd == 0) ||
                (settingPreferences.preferences.getBoolean("key_exit_dialog", false) &&
                        repository.subscriptionStatus == 1)
            ) {
                if (backPressedOnce) {
                    finishAffinity()
                } else {
                    backPressedOnce = true
                    try {
                        App.instance?.let {
                            Toast.makeText(it, R.string.back_pressed, Toast.LENGTH_SHORT).show()
                        }
                    } catch (ignored: Exception) {
                        ignored.printStackTrace()
                    }
                    // After the first press, ActivityRunnable code 8 is posted on the shared
                    // handler with a 2000 ms delay.
                    handler.postDelayed(ActivityRunnable(this, 8), 2000)
                }
            } else {
                try {
                    if (App.isTelevision()) {
                        finish()
                    } else {
                        // While a VPN session is active, "key_back_clicked" is incremented, for
                        // example from 2 to 3, before the close dialog appears.
                        if (App.vpnSessionActive) {
                            val preferenceEditor: SharedPreferences.Editor =
                                settingPreferences.preferences.edit()
                            val backClicked = settingPreferences.preferences.getInt(
                                "key_back_clicked",
                                0
                            ) + 1
                            preferenceEditor.putInt("key_back_clicked", backClicked)
                                .apply()
                        }
                        val dialog = CloseAppDialog(
                            this,
                            repository.subscriptionStatus == 1,
                            true,
                            App.nativeAd,
                            CloseAppListener(this)
                        )
                        dialog.show()
                    }
                } catch (ignored: Exception) {
                    ignored.printStackTrace()
                    super.onBackPressed()
                }
            }
        } else {
            popToHome()
        }
    }

    /**
     * The new intent is handled directly. It does not replace getIntent(), so onResume still
     * re-reads the original intent.
     */
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntentAction(intent)
    }

    /**
     * App.navigationActivity is cleared here and set again in onResume, so it points to this
     * activity only while it is resumed.
     */
    public override fun onPause() {
        super.onPause()
        App.navigationActivity = null
        dismissLoading()
    }

    /**
     * Settings are re-read on every resume to pick up changes made elsewhere. An empty container,
     * for example after a failed commit, is refilled from App.lastScreen.
     */
    public override fun onResume() {
        super.onResume()
        presenter.onViewResumed(this)
        handleIntentAction(getIntent())
        settingPreferences = SettingPreferences(this, Gson())
        val fragment: Fragment? = getSupportFragmentManager().findFragmentById(R.id.fragmentContainerRL)
        if (fragment == null) {
            showStartupScreen()
        }
        App.navigationActivity = this
    }

    /**
     * Marks the app as backgrounded and records that the next start comes from the background.
     */
    public override fun onStop() {
        App.appInForeground = false
        App.resumedFromBackground = true
        super.onStop()
    }

    public override fun onUserLeaveHint() {
        App.appInForeground = false
        super.onUserLeaveHint()
    }

    /**
     * For request 123, any result other than OK shows the retry toast. The result is then
     * forwarded to the first fragment in the manager's list; an empty list throws, and the
     * exception is printed and ignored.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123 && resultCode != Activity.RESULT_OK) {
            try {
                App.instance?.let {
                    Toast.makeText(
                        it,
                        "There were problems installing some updates but we'll try again later",
                        Toast.LENGTH_LONG
                    ).show()
                }
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
        }
        try {
            val fragments: MutableList<Fragment?> =
                getSupportFragmentManager().getFragments() as MutableList<Fragment?>
            fragments[0]!!.onActivityResult(requestCode, resultCode, data)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    /**
     * Routed through handleMenuClick so the remove-ad tab is selected exactly as if it had been
     * tapped.
     */
    override fun handleRemoveAdClick() {
        handleMenuClick(removeAdTab)
    }

    /**
     * Due when more than adsP seconds have passed since App.lastPauseTime. With adsP 60 and the
     * last stamp 30 s ago, 30000 > 60000 is false. Without ad settings it is always due.
     * settingPreferences is created here if onCreate has not set it yet.
     */
    fun isInterstitialDue(): Boolean {
        val currentTime: Long = System.currentTimeMillis()
        if (!::settingPreferences.isInitialized) {
            settingPreferences = SettingPreferences(this, Gson())
        }
        if (settingPreferences.adSettings != null) {
            return currentTime - App.lastPauseTime >
                    settingPreferences.adSettings!!.adsP * 1000L
        }
        return true
    }

    /**
     * The ACTION_SENDTO "mailto:" selector limits the chooser to email apps, while the ACTION_SEND
     * intent still carries the address and subject extras.
     */
    override fun sendFeedbackEmail() {
        val contactEmail: String = getString(R.string.email)
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(contactEmail))
        intent.putExtra(
            Intent.EXTRA_SUBJECT,
            resources.getString(R.string.app_name) + " " + App.versionName
        )
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.setData(Uri.parse("mailto:"))
        intent.setSelector(emailIntent)
        startActivity(Intent.createChooser(intent, "Send email..."))
    }

    /**
     * Like the other show* screens: it replaces the fragment, sets the title, marks the tab, and
     * stores a lastScreen key that showStartupScreen maps back to this method.
     */
    override fun showFaq() {
        showFragment(FaqFragment())
        titleText.setText(R.string.faq)
        selectMenuItem(faqTab)
        App.lastScreen = "FAQ"
    }

    override fun showSettings() {
        showFragment(SettingFragment())
        titleText.setText(R.string.settingsCaps)
        selectMenuItem(settingsTab)
        App.lastScreen = "SETTINGS"
    }

    override fun showConnection() {
        showFragment(DashboardFragment())
        titleText.setText(R.string.app_name)
        selectMenuItem(homeTab)
        App.lastScreen = "CONNECTION"
    }

    override fun showFilter() {
        showFragment(FilterFragment())
        titleText.setText(R.string.filter)
        selectMenuItem(filterTab)
        App.lastScreen = "FILTER"
    }

    override fun showSupportUsDialog() {
        SupportUsDialog(this).show()
    }

    override fun showHistory() {
        showFragment(HistoryListFragment())
        titleText.setText(R.string.history)
        selectMenuItem(historyTab)
        App.lastScreen = "HISTORY"
    }

    /**
     * isFree is copied to showFreeOnly before the fragment is added.
     */
    fun showServerList(isFree: Boolean) {
        val serverListFragment = ServerListFragment().apply {
            showFreeOnly = isFree
        }
        showFragment(serverListFragment)
        titleText.setText(R.string.server_list_menu_title)
        selectMenuItem(serverListTab)
        App.lastScreen = "SERVER_LIST"
    }

    override fun showRemoveAd() {
        showFragment(RemoveAdFragment())
        titleText.setText(R.string.remove_ad)
        selectMenuItem(removeAdTab)
        App.lastScreen = "REMOVE_AD"
    }

    /**
     * The presenter's request always opens the full list, never the free-only one.
     */
    override fun openServerList() {
        showServerList(false)
    }

    /**
     * "DIAGNOSTIC" is not one of showStartupScreen's keys, so a restart from here falls through to
     * its default and opens the connection screen.
     */
    override fun showDiagnostics() {
        showFragment(VpnDiagnosticsFragment())
        titleText.setText("Test Lab")
        selectMenuItem(diagnosticsTab)
        App.lastScreen = "DIAGNOSTIC"
    }

    /**
     * On TV, the TV dialog is created and the phone field is left as it was; elsewhere the reverse
     * holds. Listeners are attached after show(). The private-server count comes back later
     * through onPrivateServersCount.
     */
    override fun showCodeActivationDialog() {
        if (App.isTelevision()) {
            codeActivationDialogTV = CodeActivationDialogTV(this).also {
                it.setOnDismissListener(NavigationDismissListener(this, 0))
                it.show()
            }
            codeActivationDialogTV?.setCodeActivationListener(NavigationCallbacks(this, 0))
            codeActivationDialogTV?.setCodeActivatedListener(NavigationCallbacks(this, 1))
            presenter.loadPrivateServersCount()
        } else {
            codeActivationDialog = CodeActivationDialog(this).also {
                it.setOnDismissListener(NavigationDismissListener(this, 1))
                it.show()
            }
            codeActivationDialog?.setCodeActivationListener(NavigationCallbacks(this, 2))
            codeActivationDialog?.setCodeActivatedListener(NavigationCallbacks(this, 3))
            presenter.loadPrivateServersCount()
        }
    }

    /**
     * Whatever fragment is in the container is detached with commitNow, so its view is destroyed
     * before the separate attach commit recreates it. Without commitNow, both steps could end up
     * in one pass.
     */
    override fun refreshDashboard() {
        val fragment: Fragment? = getSupportFragmentManager().findFragmentById(R.id.fragmentContainerRL)
        if (fragment != null) {
            val transaction: FragmentTransaction? = getSupportFragmentManager().beginTransaction()
            transaction?.detach(fragment)
            transaction?.commitNow()
            getSupportFragmentManager().beginTransaction().attach(fragment).commit()
        }
    }

    /**
     * Does nothing unless the server list is the current fragment.
     */
    override fun refreshServerList() {
        val fragment: Fragment? = getSupportFragmentManager().findFragmentById(R.id.fragmentContainerRL)
        if (fragment != null && fragment is ServerListFragment) {
            fragment.refreshServers()
        }
    }

    /**
     * On TV the TV dialog takes the result when it exists. Otherwise, or on other devices, the
     * phone dialog gets it if one exists. The two methods below follow the same rule.
     */
    override fun onPrivateServersCount(value: Int) {
        if (App.isTelevision()) {
            val dialogTV: CodeActivationDialogTV? = codeActivationDialogTV
            if (dialogTV != null) {
                dialogTV.processPrivateServersCount(value)
                return
            }
        }
        codeActivationDialog?.processPrivateServersCount(value)
    }

    override fun onActivationResponse(response: CodeActivationResponse) {
        if (App.isTelevision()) {
            val dialogTV: CodeActivationDialogTV? = codeActivationDialogTV
            if (dialogTV != null) {
                dialogTV.processActivationResponse(response)
                return
            }
        }
        codeActivationDialog?.processActivationResponse(response)
    }

    override fun onActivationError(throwable: Throwable?) {
        if (App.isTelevision()) {
            val dialogTV: CodeActivationDialogTV? = codeActivationDialogTV
            if (dialogTV != null) {
                dialogTV.processActivationError(throwable)
                return
            }
        }
        codeActivationDialog?.processActivationError(throwable)
    }

    /**
     * Any exception from dismiss is swallowed, so calling this with no dialog or in a late
     * lifecycle state is harmless.
     */
    override fun dismissLoading() {
        try {
            loadingDialog?.dismiss()
        } catch (ignored: Exception) {
        }
    }

    /**
     * The shared text is share_subject followed by the package name. No chooser is used, and a
     * failed start is ignored.
     */
    override fun shareApp() {
        try {
            val intent = Intent()
            intent.setAction(Intent.ACTION_SEND)
            intent.putExtra(
                Intent.EXTRA_TEXT,
                getString(R.string.share_subject) + getPackageName()
            )
            intent.setType("text/plain")
            startActivity(intent)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Starting replaces any existing dialog, so at most one is shown; stopping only dismisses it.
     */
    override fun showProgress(isStart: Boolean) {
        if (isStart) {
            progressDialog?.dismiss()
            progressDialog = ProgressDialog(this)
            progressDialog?.show()
        }
        if (!isStart) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Posts ActivityRunnable code 5 on the main looper after 1000 ms.
     */
    override fun scheduleDelayedAction() {
        Handler(Looper.getMainLooper()).postDelayed(ActivityRunnable(this, 5), 1000)
    }

    /**
     * The restart flag is stored before ActivityRunnable code 1 is posted 1000 ms later.
     */
    fun scheduleRestart() {
        settingPreferences.setRestartFlag(true)
        try {
            Handler(Looper.getMainLooper()).postDelayed(ActivityRunnable(this, 1), 1000)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    /**
     * Every call with ad settings increments "key_lunch_count" using commit, so it is written
     * synchronously, but the test uses the old value. With startAds 3, a stored 2 becomes 3 yet
     * fails 2 >= 3; the next call passes if more than adsP seconds have elapsed since
     * App.lastPauseTime. Subscribed users never qualify.
     */
    fun shouldShowAppOpenAd(): Boolean {
        val settingPrefs = SettingPreferences(this, Gson())
        val adSettings: AdSettings? = settingPrefs.adSettings
        if (adSettings == null) return false

        val currentTime: Long = System.currentTimeMillis()
        val getLunchCount = settingPrefs.preferences.getInt("key_lunch_count", 0)
        settingPrefs.preferences.edit().putInt("key_lunch_count", getLunchCount + 1).commit()

        val timeThresholdMet: Boolean =
            currentTime - App.lastPauseTime > adSettings.adsP * 1000L
        val launchCountMet: Boolean =
            repository.subscriptionStatus == 0 && getLunchCount >= adSettings.startAds

        return timeThresholdMet && launchCountMet
    }

    /**
     * Returns false when there is no emergency mode; otherwise it returns whether its connection
     * is up.
     */
    fun isEmergencyActive(): Boolean {
        val mode: EmergencyMode? = emergencyMode
        if (mode != null) {
            return mode.connectionManager.isConnected()
        }
        return false
    }

    fun stopEmergencyIfActive() {
        val mode: EmergencyMode? = emergencyMode
        if (mode != null && mode.connectionManager.isConnected()) {
            mode.stop()
        }
    }

    /**
     * Starts only when not connected, and only with a stored lastConfig. ActivityRunnable code 0
     * is still posted 1000 ms later even if no config was available.
     */
    fun startEmergencyMode() {
        val mode: EmergencyMode? = emergencyMode
        if (mode != null && !mode.connectionManager.isConnected()) {
            val lastConfig: String? = mode.lastConfig
            if (lastConfig != null) {
                mode.connectionManager.start(lastConfig, vpnLauncher)
            }
            Handler(Looper.getMainLooper()).postDelayed(ActivityRunnable(this, 0), 1000)
        }
    }

    /**
     * The 90-second timeout is assigned before provideOkHttpClient runs. The repository then gets
     * a fresh ApiService built for its current baseUrl.
     */
    override fun initApiService() {
        NetworkModule.timeoutSeconds = 90
        repository.setApiService(NetworkModule.provideRetrofit(
            NetworkModule.provideOkHttpClient(),
            repository.baseUrl,
            Gson()
        )
            .create<ApiService>(ApiService::class.java))
    }

    /**
     * Each recognised action is handled and then replaced with "", so onResume re-reading the same
     * intent does not repeat it, and at most one branch below runs. The two timer actions differ
     * only in timerRefreshInApp (true versus false); both cancel the timer notification. The
     * connect actions map to the presenter keys "country", "last" and "default".
     */
    fun handleIntentAction(intent: Intent?) {
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("action_refresh_timer")) {
                val dashboardFragment: Fragment? = getSupportFragmentManager()
                    .findFragmentById(R.id.fragmentContainerRL)
                if (dashboardFragment is DashboardFragment) {
                    dashboardFragment.timerRefreshRequested = true
                    dashboardFragment.timerRefreshInApp = true
                }
                VpnRefreshTimerNotification.cancel(this)
                intent.setAction("")
            }

            if (intent.getAction().equals("action_refresh_timer_notification")) {
                val dashboardFragment: Fragment? = getSupportFragmentManager()
                    .findFragmentById(R.id.fragmentContainerRL)
                if (dashboardFragment is DashboardFragment) {
                    dashboardFragment.timerRefreshRequested = true
                    dashboardFragment.timerRefreshInApp = false
                }
                VpnRefreshTimerNotification.cancel(this)
                intent.setAction("")
            }

            if (intent.getAction().equals("action_connect_country_notification")) {
                presenter.handleAction("country")
                intent.setAction("")
            }

            if (intent.getAction().equals("action_connect_last_notification")) {
                presenter.handleAction("last")
                intent.setAction("")
            }

            if (intent.getAction().equals("action_connect_default_notification")) {
                presenter.handleAction("default")
                intent.setAction("")
            }
        }
    }

    /**
     * Any earlier dialog is dismissed and replaced by one showing error_msg. ActivityRunnable code
     * 6 is posted 10000 ms later.
     */
    fun showLoadingDialog() {
        try {
            loadingDialog?.dismiss()
            loadingDialog = DialogLoading.newInstance(R.string.error_msg)
            loadingDialog?.show(
                getSupportFragmentManager().beginTransaction(),
                "Dialog"
            )
            Handler(Looper.getMainLooper()).postDelayed(
                ActivityRunnable(this, 6),
                10000
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Subscribed users (status 1) never see or load this ad. A loaded ad is shown only when
     * isInterstitialDue allows it, and showing it resets App.lastPauseTime, the clock the app-open
     * check also uses. With no ad loaded, a load is started instead.
     */
    fun showInterstitialAd() {
        getString(R.string.interstitial_test)
        if (App.interstitialAdSecondary != null && 1 != repository.subscriptionStatus) {
            val currentTime: Long = System.currentTimeMillis()
            try {
                if (isInterstitialDue()) {
                    App.interstitialAdSecondary!!.show(this)
                    App.lastPauseTime = currentTime
                }
            } catch (ignored: Exception) {
            }
        } else if (1 != repository.subscriptionStatus) {
            App.loadSecondInterstitialAd(getApplication())
        }
    }

    /**
     * Returns false, changing nothing, when the view is already selected. The view must be
     * non-null unless it equals selectedTab, since it is dereferenced with !!. Choosing home shows
     * the overlay and, for non-subscribers, the bottom panel; any other tab hides both.
     */
    fun selectMenuItem(view: View?): Boolean {
        if (selectedTab == view) {
            return false
        }
        val overlay: View? = overlayView
        if (overlay != null) {
            overlay.visibility = if (view == homeTab) View.VISIBLE else View.GONE
        }
        val panel: View? = secondaryPanel
        if (panel != null) {
            if (repository.subscriptionStatus == 1) {
                panel.visibility = View.GONE
            } else {
                panel.visibility = if (view == homeTab) View.VISIBLE else View.GONE
            }
        }
        // On TV the current tab is marked as selected; elsewhere it is disabled
        if (!App.isTelevision()) {
            selectedTab?.isEnabled = true
            selectedTab = view
            view!!.isEnabled = false
        } else {
            selectedTab?.isSelected = false
            selectedTab = view
            view!!.isSelected = true
        }
        return true
    }

    /**
     * Looks for VpnStatusService among running services by class name. When enabling, it starts it
     * as a foreground service on API 26+ and as a plain service below that.
     */
    fun toggleStatusService(enable: Boolean) {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var isRunning = false
        for (info in activityManager.getRunningServices(Int.MAX_VALUE)) {
            if (VpnStatusService::class.java.name == info.service.className) {
                isRunning = true
                break
            }
        }
        // Start only when not running; disabling always stops it and clears its notification
        if (!isRunning && enable) {
            val intent = Intent(this, VpnStatusService::class.java)
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(intent)
            } else {
                startService(intent)
            }
        }
        if (!enable) {
            stopService(Intent(this, VpnStatusService::class.java))
            try {
                (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(VpnStatusService.NOTIFICATION_ID)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * showFragment adds the dashboard with back-stack name "HOME" and every other screen with
     * "HOME2". popBackStack with flag 0 pops down to the first "HOME" entry, keeping it. For
     * example, a stack of HOME, HOME2, HOME2 pops two entries, leaving the dashboard. With no
     * "HOME" entry, a new dashboard is shown.
     */
    fun popToHome() {
        val fragmentManager: FragmentManager = getSupportFragmentManager()
        for (i in 0 until fragmentManager.getBackStackEntryCount()) {
            if ("HOME" == fragmentManager.getBackStackEntryAt(i).getName()) {
                fragmentManager.popBackStack("HOME", 0)
                selectMenuItem(homeTab)
                titleText.setText(R.string.app_name)
                return
            }
        }
        showConnection()
    }

    /**
     * The logo tab skips selectMenuItem and always reaches the presenter. Any other tab that is
     * already selected only closes the drawer.
     */
    fun handleMenuClick(view: TextView) {
        val id: Int = view.getId()
        if (id != R.id.logoTab && !selectMenuItem(view)) {
            drawerLayout.closeDrawers()
            return
        }
        when (id) {
            R.id.serverListTab -> presenter.onServerListClick()
            R.id.historyTab -> presenter.onHistoryClick()
            R.id.removeAdTab -> presenter.onRemoveAdClick()
            R.id.settingsTab -> presenter.onSettingsClick()
            R.id.homeTab -> presenter.onHomeClick()
            R.id.filterTab -> presenter.onFilterClick()
            R.id.faqTab -> presenter.onFaqClick()
            R.id.logoTab -> presenter.onLogoClick()
            R.id.diagnosticsTab -> presenter.onDiagnosticsClick()
        }
        drawerLayout.closeDrawers()
    }

    /**
     * The per-day counter is allowed while it is below 5, so 4 allows and 5 does not. When the
     * dialog needs an ad, an already loaded rewarded ad marks it ready at once; otherwise an ad is
     * requested with a callback bound to this dialog.
     */
    fun showRewardDialog(server: Server) {
        // Reset the daily reward counter once the stored day has passed
        if (DateUtils.isDayPassed(settingPreferences.preferences.getLong("key_reward_day_milis", 0L))) {
            settingPreferences.preferences.edit().putLong("key_revard_this_day", 0L).apply()
        }
        val dialog = RewardAdDialog(
            this,
            this,
            App.rewardedAdId,
            settingPreferences.preferences.getLong("key_revard_this_day", 0L) < 5L,
            server
        )
        dialog.show()
        if (dialog.needsAd) {
            if (App.rewardedAd != null) {
                dialog.setAdReady(true)
                return
            }
            App.requestRewardedAd(this, RewardAdCallback(dialog))
        }
    }

    /**
     * Search setup is wrapped in its own try. Where the toolbar has no search item, as on TV where
     * the menu is never inflated, menuItem!! throws there and the fragment transaction below still
     * runs.
     */
    fun showFragment(fragment: BaseFragment) {
        try {
            // The search action is only offered on the server list
            val menuItem: MenuItem? = toolbar.getMenu().findItem(R.id.search)
            if (menuItem != null) {
                menuItem.collapseActionView()
                menuItem.setVisible(fragment is ServerListFragment)
                val panel: View? = searchPanel
                if (panel != null) {
                    panel.visibility = if (fragment is ServerListFragment) View.VISIBLE else View.GONE
                }
            }
            val searchView = menuItem!!.getActionView() as SearchView
            searchView.setQueryHint(getString(R.string.search_hint))
            searchView.setIconifiedByDefault(true)
            // With iconified-by-default on, this call expands the field as soon as the item is
            // shown.
            searchView.setIconified(false)
            val searchText: TextView = searchView.findViewById<EditText>(R.id.search_src_text)
            searchText.setTextColor(getResources().getColor(R.color.search_text))
            searchText.setHintTextColor(getResources().getColor(R.color.search_hint_text))
            val typeface: Typeface? = ResourcesCompat.getFont(this, R.font.app_font)
            searchText.setTypeface(typeface)
            try {
                // ColorDrawable(0) is fully transparent, so the search plate shows no background
                // of its own.
                searchView.findViewById<View>(R.id.search_plate).setBackground(ColorDrawable(0))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            menuItem.setOnActionExpandListener(SearchExpandListener(this))
            searchView.setOnQueryTextListener(SearchQueryListener(this, searchView, fragment))
        } catch (ignored: Exception) {
        }
        // The "HOME" name on the dashboard entry is what popToHome searches for, and "HomeTAG"
        // tags the fragment. A failed commit, for example after state is saved, is ignored, and
        // onResume refills an empty container.
        try {
            if (fragment is DashboardFragment) {
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainerRL, fragment, "HomeTAG")
                    .addToBackStack("HOME").commit()
            } else {
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainerRL, fragment)
                    .addToBackStack("HOME2").commit()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Only on TV: posts DrawerFocusRunnable with the requested flag after 300 ms.
     */
    fun requestDrawerFocus(focus: Boolean) {
        try {
            if (App.isTelevision()) {
                Handler().postDelayed(DrawerFocusRunnable(this, focus), 300)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * On API 35+ the window draws behind the system bars, and the insets listener sizes dummyView
     * to the top bar inset and the statusBar view to the bottom inset. The insets are returned
     * unconsumed so child views still receive them. Below 35 the flags are cleared and both
     * spacers are zeroed; the non-null declarations throw if either view is missing.
     */
    fun applyEdgeToEdge() {
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false)
            val content: View = findViewById(android.R.id.content)
            val dummyView: View? = findViewById(R.id.dummyView)
            val statusBar: View? = findViewById(R.id.statusBar)
            ViewCompat.setOnApplyWindowInsetsListener(content) { _, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                if (dummyView != null) {
                    dummyView.getLayoutParams().height = bars.top
                    dummyView.requestLayout()
                }
                if (statusBar != null) {
                    statusBar.getLayoutParams().height = bars.bottom
                    statusBar.requestLayout()
                }
                insets
            }
            return
        }
        val dummyView: View = findViewById(R.id.dummyView)
        val statusBar: View = findViewById(R.id.statusBar)
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        dummyView.getLayoutParams().height = 0
        statusBar.getLayoutParams().height = 0
    }

    /**
     * The dialog gets the stored "key_counter" plus one and the subscription flag. A failure to
     * log the "rate_us_show" analytics event is printed and ignored.
     */
    fun showRateUsDialog() {
        val dialog = RateUsDialog.newInstance(
            settingPreferences.preferences.getInt("key_counter", 0) + 1,
            repository.subscriptionStatus == 1
        )
        dialog.setListener(RateUsListener(this))
        dialog.show(getSupportFragmentManager(), "RateUsDialog")
        try {
            FirebaseAnalytics.getInstance(this).logEvent("rate_us_show", null)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Restores the screen named by App.lastScreen. A null or unlisted value, such as "DIAGNOSTIC",
     * sets the fresh-start flags and opens the connection screen.
     */
    fun showStartupScreen() {
        when (App.lastScreen) {
            "SETTINGS" -> showSettings()
            "CONNECTION" -> showConnection()
            "REMOVE_AD" -> showRemoveAd()
            "FAQ" -> showFaq()
            "SERVER_LIST" -> showServerList(false)
            "HISTORY" -> showHistory()
            "FILTER" -> showFilter()
            else -> {
                App.isFreshStart = true
                App.resumedFromBackground = true
                App.isDefaultScreen = true
                showConnection()
            }
        }
    }

    /**
     * Back mode closes and locks the drawer, hides the drawer indicator and installs a back arrow
     * with click code 0. Leaving back mode unlocks the drawer, restores and syncs the indicator,
     * and installs click code 2.
     */
    fun setBackNavigation(showBack: Boolean) {
        if (::toolbar.isInitialized) {
            if (::drawerLayout.isInitialized && ::drawerToggle.isInitialized) {
                if (showBack) {
                    drawerLayout.closeDrawers()
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                    drawerToggle.setDrawerIndicatorEnabled(false)
                    toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
                    toolbar.setNavigationOnClickListener(NavigationClickHandler(this, 0))
                    return
                }
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                drawerToggle.setDrawerIndicatorEnabled(true)
                drawerToggle.syncState()
                toolbar.setNavigationOnClickListener(NavigationClickHandler(this, 2))
            }
        }
    }

    /**
     * Lets Dagger's fragment injection find the injector for fragments hosted here.
     */
    override fun supportFragmentInjector(): AndroidInjector<Fragment> {
        return androidInjector
    }

    /**
     * Tab ids go through handleMenuClick, while rate and contact call the presenter and close the
     * drawer. Clicks from any other view, such as mainOverlay on TV, match no branch and do
     * nothing.
     */
    override fun onClick(view: View) {
        val id: Int = view.getId()
        if (id == R.id.serverListTab ||
            id == R.id.removeAdTab ||
            id == R.id.settingsTab ||
            id == R.id.filterTab ||
            id == R.id.faqTab ||
            id == R.id.homeTab ||
            id == R.id.historyTab ||
            id == R.id.logoTab ||
            id == R.id.diagnosticsTab
        ) {
            handleMenuClick(view as TextView)
        } else if (id == R.id.rateTab) {
            presenter.onRateClick()
            drawerLayout.closeDrawers()
        } else if (id == R.id.contactTab) {
            presenter.onContactClick()
            drawerLayout.closeDrawers()
        }
    }
}
