/*
 * Maps any object, cast to HistoryItem, to its long time; other input throws ClassCastException.
 */
package com.valtavo.lib.feature.dashboard;

import com.valtavo.lib.data.pojo.HistoryItem;

import java.util.function.ToLongFunction;

public final class HistoryTimeFunction implements ToLongFunction {
    @Override
    public final long applyAsLong(Object obj) {
        return ((HistoryItem) obj).getTime();
    }
}
