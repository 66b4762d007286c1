/*
 * Robolectric tests that open InfoActivity through MainActivity's info menu item. They check the
 * version label, check each licence dialog's HTML against the asset file it comes from, and check
 * that the privacy button leads to PrivacyPolicyActivity. next() reads the intent the previous
 * activity started, checks its target class and builds that activity from it, so each screen is
 * reached the way a user reaches it.
 */
package com.lordavan.piechart.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.lordavan.piechart.maker.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;

/** Info (version and licences) and the privacy policy, reached from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    private final App app = (App) RuntimeEnvironment.getApplication();

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the work posted during setup, so views filled after creation are ready before the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private InfoActivity openInfo() {
        // Both first-run prompts are marked as answered, so MainActivity opens with no dialog in
        // front of its menu.
        Tools.setBooleanPreference(app, Tools.STORAGE_APP_NEWS_READ_V_1_4, true);
        app.setUserConsentHasBeenGranted(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_info));
        return next(main, InfoActivity.class);
    }

    private String asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // file as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void infoShowsVersionAndEachLicenceFromAssets() throws Exception {
        InfoActivity info = openInfo();
        assertEquals("Version 1.4", ((TextView) info.findViewById(R.id.lblInfoVersion)).getText().toString());

        int[] rows = {R.id.license01, R.id.license02, R.id.license03};
        String[] files = {"MPAndroidChart.txt", "ColorPicker.txt", "Glide.txt"};
        String[] marks = {"github.com/PhilJay/MPAndroidChart", "github.com/jaredrummler/ColorPicker",
                "github.com/bumptech/glide"};
        for (int i = 0; i < rows.length; i++) {
            info.findViewById(rows[i]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            String html = shadowOf((WebView) dialog.findViewById(R.id.webView))
                    .getLastLoadDataWithBaseURL().data;
            // Checking the asset first shows that the mark really comes from that file, so the
            // next check proves the dialog loaded that file's content.
            assertTrue(asset(files[i]).contains(marks[i]));
            assertTrue(files[i], html.contains(marks[i]));
            assertTrue(html.contains("Copyright"));
            dialog.dismiss();
        }
        // None of the three clicks may have raised a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyButtonOpensThePolicyPageFromAssets() throws Exception {
        InfoActivity info = openInfo();
        info.findViewById(R.id.btnPrivacy).performClick();
        PrivacyPolicyActivity privacy = next(info, PrivacyPolicyActivity.class);

        String url = shadowOf((WebView) privacy.findViewById(R.id.webViewPrivacy)).getLastLoadedUrl();
        assertEquals(app.getString(R.string.privacy_url), url);
        // The policy must be a bundled asset, so the part after this prefix is opened through the
        // asset manager.
        String prefix = "file:///android_asset/";
        assertTrue(url, url.startsWith(prefix));
        assertTrue(asset(url.substring(prefix.length())).contains("Privacy policy"));
    }
}
