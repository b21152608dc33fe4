package com.valtavo.lib.feature.vpndiagnostics

/** What the Test Lab screen asks of its presenter. */
interface VpnDiagnosticsPresenter {
    fun attachView(view: VpnDiagnosticsView)
    fun detachView()
    /** Checks every protocol, one after another. */
    fun startDiagnostics()
    /** Checks the protocol the app uses now. */
    fun onCurrentProtocolSelected()
    /** Speed test on or off for the protocol checks. */
    fun onToggleChanged(isChecked: Boolean)
    fun onCheckServicesClicked()
    fun onCheckWebsiteClicked(website: String)
}
