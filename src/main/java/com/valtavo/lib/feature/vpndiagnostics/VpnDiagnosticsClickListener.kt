/*
 * Routes every click on the diagnostics screen to one action, chosen by the integer passed in at
 * construction, so one listener class serves all the buttons. Depending on that integer, a click
 * toggles a log panel, starts a check through the presenter, switches protocol after confirmation,
 * opens a sub-screen on the parent fragment manager, or cycles the service filter. All the state
 * it changes lives on the fragment.
 */
package com.valtavo.lib.feature.vpndiagnostics

import android.os.Bundle
import android.view.View

import com.valtavo.lib.App
import com.valtavo.lib.R
import com.valtavo.lib.util.Protocol

class VpnDiagnosticsClickListener(
    private val fragment: VpnDiagnosticsFragment,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // Each log toggle flips its expanded flag first. It then sets the panel's
                // visibility and the button label from the new value, so tapping twice restores
                // both.
                fragment.sectionDetailsExpanded = !fragment.sectionDetailsExpanded
                if (fragment.sectionDetailsExpanded) {
                    fragment.tvSectionDetails.visibility = View.VISIBLE
                    fragment.btnSectionDetails.text = fragment.getString(R.string.hide_log)
                } else {
                    fragment.tvSectionDetails.visibility = View.GONE
                    fragment.btnSectionDetails.text = fragment.getString(R.string.show_log)
                }
            }

            1 -> {
                // The field text is passed exactly as typed, with no trimming here.
                fragment.presenter().onCheckWebsiteClicked(fragment.etWebsiteUrl.text.toString())
            }

            // Picking the protocol already in use needs no confirmation and goes straight to the
            // presenter. Any other choice goes through confirmAndRun with a
            // DiagnosticsFragmentAction code: 1 here, 2 for SS and 4 for WG.
            2 -> {
                if (fragment.currentProtocol == Protocol.OPENVPN) {
                    fragment.presenter().onCurrentProtocolSelected()
                } else {
                    fragment.confirmAndRun(DiagnosticsFragmentAction(fragment, 1))
                }
            }

            3 -> {
                fragment.presenter().startDiagnostics()
            }

            4 -> {
                if (fragment.currentProtocol == Protocol.SS) {
                    fragment.presenter().onCurrentProtocolSelected()
                } else {
                    fragment.confirmAndRun(DiagnosticsFragmentAction(fragment, 2))
                }
            }

            5 -> {
                if (fragment.currentProtocol == Protocol.WG) {
                    fragment.presenter().onCurrentProtocolSelected()
                } else {
                    fragment.confirmAndRun(DiagnosticsFragmentAction(fragment, 4))
                }
            }

            6 -> {
                // Unlike the protocol buttons, this action always asks for confirmation before
                // running action code 3.
                fragment.confirmAndRun(DiagnosticsFragmentAction(fragment, 3))
            }

            7 -> {
                // Actions 7 to 9 pass a fixed protocol to the fragment without comparing it to the
                // current one.
                fragment.onProtocolClicked(Protocol.OPENVPN)
            }

            8 -> {
                fragment.onProtocolClicked(Protocol.SS)
            }

            9 -> {
                fragment.onProtocolClicked(Protocol.WG)
            }

            10 -> {
                fragment.autoModeDetailsExpanded = !fragment.autoModeDetailsExpanded
                if (fragment.autoModeDetailsExpanded) {
                    fragment.tvAutoModeDetails.visibility = View.VISIBLE
                    fragment.btnAutoModeDetails.text = fragment.getString(R.string.hide_log)
                } else {
                    fragment.tvAutoModeDetails.visibility = View.GONE
                    fragment.btnAutoModeDetails.text = fragment.getString(R.string.show_log)
                }
            }

            11 -> {
                fragment.speedTestDetailsExpanded = !fragment.speedTestDetailsExpanded
                if (fragment.speedTestDetailsExpanded) {
                    fragment.tvSpeedTestDetails.visibility = View.VISIBLE
                    fragment.btnSpeedTestDetails.text = fragment.getString(R.string.hide_log)
                } else {
                    fragment.tvSpeedTestDetails.visibility = View.GONE
                    fragment.btnSpeedTestDetails.text = fragment.getString(R.string.show_log)
                }
            }

            12 -> {
                val accountSettings = fragment.settingPreferences.getAdSettings()
                // A missing settings object, a missing server, or a value that is blank after
                // trimming all give null here, and that null is what reaches normalizeUrl.
                val speedTestBaseUrl = accountSettings?.testServer?.trim()?.ifEmpty { null }
                val sanitizedBaseUrl = normalizeUrl(speedTestBaseUrl)
                val speedTest = SpeedTestFragment()
                val args = Bundle()
                // If no URL comes back, the argument is still set as an empty string, so the speed
                // test screen always finds the key.
                args.putString("librespeed_base_url", sanitizedBaseUrl ?: "")
                speedTest.setArguments(args)
                // Because the transaction uses replace with addToBackStack, Back pops the speed
                // test and restores this screen. Actions 13 and 15 open their screens the same
                // way.
                fragment.parentFragmentManager.beginTransaction().replace(R.id.fragmentContainerRL, speedTest).addToBackStack("SpeedTest").commit()
            }

            13 -> {
                val gpsFragment = GpsMockFragment()
                fragment.parentFragmentManager.beginTransaction().replace(R.id.fragmentContainerRL, gpsFragment).addToBackStack("GpsMock").commit()
            }

            14 -> {
                fragment.webrtcDetailsExpanded = !fragment.webrtcDetailsExpanded
                if (fragment.webrtcDetailsExpanded) {
                    fragment.tvWebrtcDetails.visibility = View.VISIBLE
                    fragment.btnWebrtcDetails.text = fragment.getString(R.string.hide_log)
                } else {
                    fragment.tvWebrtcDetails.visibility = View.GONE
                    fragment.btnWebrtcDetails.text = fragment.getString(R.string.show_log)
                }
            }

            15 -> {
                // The WebRTC check opens only while App.vpnSessionActive is true. Otherwise the
                // user gets a message and no navigation happens.
                if (!App.vpnSessionActive) {
                    fragment.showMessage(fragment.requireActivity(), R.string.ads_checking_webrtc)
                } else {
                    val webRtcFragment = WebRtcCheckFragment()
                    fragment.parentFragmentManager.beginTransaction().replace(R.id.fragmentContainerRL, webRtcFragment).addToBackStack("WebRtcCheck").commit()
                }
            }

            16 -> {
                fragment.servicesDetailsExpanded = !fragment.servicesDetailsExpanded
                if (fragment.servicesDetailsExpanded) {
                    fragment.tvServicesDetails.visibility = View.VISIBLE
                    fragment.btnServicesDetails.text = fragment.getString(R.string.hide_log)
                } else {
                    fragment.tvServicesDetails.visibility = View.GONE
                    fragment.btnServicesDetails.text = fragment.getString(R.string.show_log)
                }
            }

            17 -> {
                fragment.presenter().onCheckServicesClicked()
            }

            18 -> {
                // Cycle to the next filter that has matching results (4 wraps back to 1)
                val results = fragment.serviceResults
                // Only the map's values are scanned, matching on each result's service category.
                val values = results.values
                fragment.serviceFilter =
                    when (fragment.serviceFilter) {
                        // Example: with filter 1 and no results in category 2, the filter becomes
                        // 3 without checking category 3. From 3 with no category 4 results, it
                        // wraps to 1.
                        1 -> {
                            if (values.any { it.service.category == 2 }) 2 else 3
                        }

                        2 -> {
                            if (values.any { it.service.category == 3 }) 3 else 4
                        }

                        3 -> {
                            if (values.any { it.service.category == 4 }) 4 else 1
                        }

                        else -> {
                            // Filter 4 and any unexpected value reset to 1, which is never
                            // skipped.
                            1
                        }
                    }
                // applyServiceFilter runs after the assignment, so it reads the new filter value.
                fragment.applyServiceFilter()
            }

            else -> {
                // Any action code above 18 or below 0 lands here and toggles the website check
                // log.
                fragment.websiteCheckDetailsExpanded = !fragment.websiteCheckDetailsExpanded
                if (fragment.websiteCheckDetailsExpanded) {
                    fragment.tvWebsiteCheckDetails.visibility = View.VISIBLE
                    fragment.btnWebsiteCheckDetails.text = fragment.getString(R.string.hide_log)
                } else {
                    fragment.tvWebsiteCheckDetails.visibility = View.GONE
                    fragment.btnWebsiteCheckDetails.text = fragment.getString(R.string.show_log)
                }
            }
        }
    }

}
