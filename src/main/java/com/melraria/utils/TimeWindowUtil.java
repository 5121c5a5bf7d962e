package com.melraria.utils;

import java.util.Calendar;

/**
 * 时间窗口.
 */
public final class TimeWindowUtil {

    /**
     * @param abandon false: the current day, true: the next day.
     * @return {start, end} in ms, both ends included.
     */
    public static long[] getRange(boolean abandon) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (abandon) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        long start = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return new long[] {start, calendar.getTimeInMillis() - 1};
    }
}
