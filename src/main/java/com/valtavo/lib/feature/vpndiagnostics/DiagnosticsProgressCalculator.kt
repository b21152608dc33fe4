package com.valtavo.lib.feature.vpndiagnostics

import kotlin.math.roundToInt

/** Turns phase progress into the per-protocol percentage and that into the percentage of the whole run. */
object DiagnosticsProgressCalculator {

    /** Steps of all phases the mode runs. */
    fun totalSteps(mode: DiagnosticsProgressMode): Int =
        DiagnosticsProgressPhase.values().filter { it <= mode.lastPhase }.sumOf { it.steps }

    /** 0..100 of one protocol's check: the steps of the phases before [phase] plus [fraction] of its own. */
    fun calculateProgress(mode: DiagnosticsProgressMode, totalSteps: Int, phase: DiagnosticsProgressPhase, fraction: Float): Int {
        val done = DiagnosticsProgressPhase.values().filter { it < phase }.sumOf { it.steps } +
            phase.steps * fraction
        return (done * 100 / totalSteps).roundToInt()
    }

    /** 0..100 of the whole run: the protocol at [protocolIndex] of [protocolCount] at [progress] percent. */
    fun calculate(protocolCount: Int, protocolIndex: Int, progress: Int): Int =
        if (protocolCount <= 1) progress else (protocolIndex * 100 + progress) / protocolCount
}
