package com.valtavo.lib.util;

import java.util.Calendar;

public final class DateUtils {
    /** True when the given time lies on an earlier day than today. */
    public static boolean isDayPassed(long timeMillis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) < now.get(Calendar.YEAR)
                || (then.get(Calendar.YEAR) == now.get(Calendar.YEAR) && then.get(Calendar.DAY_OF_YEAR) < now.get(Calendar.DAY_OF_YEAR));
    }
}
