package com.pritaro.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Timing log: logTimeStart notes when an operation began, and logTimeStop logs how long it took.
 */
public abstract class LogUtil {

    private static final Map<String, Long> sStartTimes = new HashMap<>();

    public static synchronized void logTimeStart(String _tag, String _operation) {
        sStartTimes.put(_tag + "/" + _operation, System.currentTimeMillis());
        Log.d(_tag, _operation + " started");
    }

    public static synchronized void logTimeStop(String _tag, String _operation) {
        Long start = sStartTimes.remove(_tag + "/" + _operation);
        if (start != null) {
            Log.d(_tag, _operation + " took " + (System.currentTimeMillis() - start) + " ms");
        }
    }

    public static void logInfo(String _tag, String _message) {
        Log.i(_tag, _message);
    }
}
