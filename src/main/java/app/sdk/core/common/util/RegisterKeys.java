package app.sdk.core.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keys and checks for the register limits: a count per day and a gap of some days.
 */
public class RegisterKeys {

    public static String dayKey() {
        return "register_day_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static boolean isIntervalPassed(long lastTime, int days) {
        return lastTime == 0 || System.currentTimeMillis() - lastTime >= days * 24L * 60 * 60 * 1000;
    }
}
