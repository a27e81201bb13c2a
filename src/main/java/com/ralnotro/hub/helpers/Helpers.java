/*
 * Static utilities for reading a text asset, converting dates between SimpleDateFormat patterns,
 * shortening titles, converting between dp and px, and reading the app label. Most methods catch
 * their own exceptions, print the stack trace and return a fallback instead of throwing; the
 * fallback is null or an empty string depending on the method.
 */
package com.ralnotro.hub.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.DisplayMetrics;

import com.ralnotro.hub.config.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Helpers {

    public static String loadJSONFromAsset(Activity activity, String jsonFile) {
        String json = null;
        try {
            // The whole asset is read into one buffer sized by available() and decoded as UTF-8;
            // an IOException gives null.
            InputStream is = activity.getAssets().open(jsonFile);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public static String formatDate(String format, Date d) {
        String ret = "";
        try {
            // An invalid pattern or a null date is caught and yields the empty string.
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            ret = sdf.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static Date parseDate(String format, String str) {
        Date ret = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            ret = sdf.parse(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Parses with format1, then formats with format2 and parses again, so fields missing from
     * format2 are reset; with format2 "yyyy-MM-dd" the time of day becomes midnight. Returns null
     * on any failure.
     */
    public static Date parseDate(String format1, String format2, String str) {
        Date ret = null;
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat(format1);
            SimpleDateFormat sdf2 = new SimpleDateFormat(format2);
            ret = sdf2.parse(sdf2.format(sdf1.parse(str)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Re-renders a date string from format1 into format2; unlike the two-argument formatDate,
     * failure gives null rather than an empty string.
     */
    public static String formatDate(String format1, String format2, String str) {
        String ret = null;
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat(format1);
            SimpleDateFormat sdf2 = new SimpleDateFormat(format2);
            ret = sdf2.format(sdf1.parse(str));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String formatTimeStamp(String format, String str) {
        String timestamp = "";
        long date = 0;
        try {
            // An unparsable string makes parseDate return null, so getTime throws and the empty
            // default is kept.
            date = Helpers.parseDate(format, str).getTime();
            // Four zeros are appended to the millisecond value as text, so 1000 ms becomes
            // "10000000".
            timestamp = date + "0000";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timestamp;
    }

    public static String limitLengString(String str) {
        String txt = str;

        try {
            // With a limit of 10, a 15-character title keeps its first 9 characters, trimmed, then
            // gets "..."; a null title is caught and becomes an empty string.
            if (txt.length() > Constant.limitLengtTittleTolbar) {
                txt = txt.substring(0, (Constant.limitLengtTittleTolbar - 1)).trim();
                txt += "...";
            }
        } catch (Exception e) {
            e.printStackTrace();
            txt = "";
        }
        return txt;
    }

    public static int dpToPx(Context c, int dpValue) {
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        // At density 2.0, 16 dp gives 32 px.
        return Math.round(dpValue * metrics.density);
    }

    /**
     * Divides by display density, the inverse of dpToPx.
     */
    public static int pxToDp(Context c, int pxValue) {
        float scale = c.getResources().getDisplayMetrics().density;
        // At density 3.0, 50 px gives 16.67, which rounds to 17 dp.
        return Math.round(pxValue / scale);
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label was given as plain text rather than as a string
        // resource.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

}
