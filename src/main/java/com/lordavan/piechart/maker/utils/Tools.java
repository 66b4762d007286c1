/*
 * Static helpers used across the screens: a grid column count from the screen width, boolean
 * preferences in one private SharedPreferences file, toasts and a one-button alert, null-safe
 * string readers, a timestamp that sorts as text, and a check for writable external storage. The
 * public constants are preference keys and the fallback thumbnail.
 */
package com.lordavan.piechart.maker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.lordavan.piechart.maker.R;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers and preference keys shared by the app's screens.
 */
public class Tools {

    /**
     * Keys for the boolean preference helpers. The tests set the first one to true to keep the
     * version news dialog from showing.
     */
    public static final String STORAGE_APP_NEWS_READ_V_1_4 = "storage-app-news-read-v-1-4";
    public static final String STORAGE_USER_CONSENT_HAS_BEEN_GRANTED = "storage-user-consent-has-been-granted";

    /**
     * Thumbnail stored when the chart gives none: a small plain grey square, as a Base64 PNG.
     */
    public static final String DEFAULT_PIE_CHART = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mOYRyJgGNUwqmH4agAA/YvaEHqgOgQAAAAASUVORK5CYII=";

    private static final String PREFERENCES_NAME = "piechart-maker-preferences";
    private static final int COLUMN_WIDTH_DP = 180;

    // One column for every COLUMN_WIDTH_DP of screen width, and never fewer than two.
    public static int getColumns(Activity activity, Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // widthPixels comes from the activity's display, and density from the context's resources.
        // Example: a screen 1080 pixels wide at density 3 is 360 dp, and 360 / 180 gives 2
        // columns. At 720 dp it gives 4. At 300 dp the cast gives 1, and Math.max raises it to 2.
        float widthDp = metrics.widthPixels / context.getResources().getDisplayMetrics().density;
        return Math.max(2, (int) (widthDp / COLUMN_WIDTH_DP));
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        // apply() writes to disk in the background, but getBooleanPreference sees the new value at
        // once through the in-memory copy.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void toastError(Context context) {
        toast(context, context.getString(R.string.error_msg));
    }

    public static void showAlertDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.ok), null);
        builder.show();
    }

    // The manifest's versionName, or "" when it cannot be read.
    public static String getVersion(Context context) {
        try {
            // A null versionName also becomes "" through getValue.
            return getValue(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getValue(String value) {
        return value == null ? "" : value;
    }

    public static String getStringFromJSON(JSONObject jsonObject, String key) {
        // optString returns "" for a missing key, and returns a non-string value as its text.
        return jsonObject.optString(key, "");
    }

    public static String getValueEditText(TextInputEditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    // Year first and zero-padded, so the text sorts in the same order as the dates.
    public static String getDate() {
        // Locale.US keeps the digits the same whatever the device language. Milliseconds are
        // included, so two saves within the same second still get different stamps.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
