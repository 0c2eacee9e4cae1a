/*
 * Both methods return the current wall-clock time, in milliseconds since the epoch, as a decimal
 * string.
 */
package com.wellevia.activity.engine;

public class TimeUtils {
    public static String getCurrentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }
    
    /**
     * 获取当前时间戳（毫秒）
     * @return 当前时间戳（毫秒）
     */
    public static String getCurrentTimeMillisString() {
        return String.valueOf(System.currentTimeMillis());
    }
}
