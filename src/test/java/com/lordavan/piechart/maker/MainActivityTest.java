/*
 * Robolectric tests for MainActivity's start-up and its chart list. Each test first sets up stored
 * state (chart rows, the news-read preference, the consent flags, the purchases the billing client
 * reports) and then calls start(), which builds the activity from a launcher intent and drains the
 * main looper. Either first-run prompt would cover the screen, so tests that need neither call
 * answered(). tearDown clears the test purchases so that one test's paid state does not carry into
 * the next.
 */
package com.lordavan.piechart.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.lordavan.piechart.maker.adapters.PieChartItemAdapter;
import com.lordavan.piechart.maker.data.DatabaseHandler;
import com.lordavan.piechart.maker.data.PieChartItem;
import com.lordavan.piechart.maker.utils.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The chart list, news, privacy consent, ad consent, purchase state and get pro. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final App app = (App) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        BillingClient.setTestPurchases(null);
    }

    private MainActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        // setup() runs create, start and resume, so anything MainActivity posts during start-up is
        // then run by idle().
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        return activity;
    }

    private void answered() {
        Tools.setBooleanPreference(app, Tools.STORAGE_APP_NEWS_READ_V_1_4, true);
        app.setUserConsentHasBeenGranted(true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void paid() {
        // From here on the billing client reports one purchase with this SKU, which the tests
        // below treat as the paid state.
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase("pcm_p_0001")));
    }

    private void saveChart(String thumb) {
        // Saving again with the same user and chart ids updates the stored row instead of adding
        // one. The second half of the list test relies on this.
        PieChartItem item = new PieChartItem();
        item.setIdUser("1");
        item.setIdPieChart("1");
        item.setTitle("Budget 2024");
        item.setShowPercentage("0");
        item.setJson("[]");
        item.setThumb(thumb);
        assertTrue(new DatabaseHandler(app).savePieChartItem(item));
    }

    /** Glide decodes on its own threads, then posts the bitmap to the main looper. */
    private static ImageView awaitImage(View row) {
        ImageView img = row.findViewById(R.id.imgPieChartItem);
        // (wall clock: Robolectric's SystemClock does not move while idling)
        for (long end = System.currentTimeMillis() + 10000; img.getDrawable() == null
                && System.currentTimeMillis() < end; ) {
            idle();
            // An interrupt ends the wait rather than being ignored inside the loop.
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        return img;
    }

    @Test
    public void savedChartIsListedWithTitleAndThumbnail() {
        answered();
        saveChart(Tools.DEFAULT_PIE_CHART);

        MainActivity activity = start();
        RecyclerView rv = activity.findViewById(R.id.rvMain);
        // One saved row makes the list visible and hides the empty-list view.
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlEmptyList).getVisibility());
        assertEquals(1, rv.getAdapter().getItemCount());
        // getChildCount counts rows that were laid out, so this also checks that the row was bound
        // and not only counted by the adapter.
        assertEquals(1, rv.getChildCount());
        View row = rv.getChildAt(0);
        assertEquals("Budget 2024", ((TextView) row.findViewById(R.id.lblPieChartItemTitle)).getText().toString());
        ImageView img = awaitImage(row);
        assertNotNull(img.getDrawable());

        // The chart loses its thumbnail; the list reloads and binds the same row to it, which
        // drops the old image and tint.
        saveChart("");
        ((PieChartItemAdapter) rv.getAdapter()).reload();
        idle();
        // assertSame proves the same view was bound again, so the null drawable and default
        // colours show that binding resets what the previous item set.
        assertSame(row, rv.getChildAt(0));
        assertNull(img.getDrawable());
        assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.lblPieChartItemTitle)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((ColorDrawable) row.findViewById(R.id.containerPieChartItem).getBackground()).getColor());
    }

    @Test
    public void newsShownOnceWithVersionTitle() {
        app.setUserConsentHasBeenGranted(true);
        start();
        // With consent granted but the news not yet read, the latest dialog is the news.
        AlertDialog news = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(news.isShowing());
        TextView title = news.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Version 1.4", title.getText().toString());
        assertTrue(message(news).contains(app.getString(R.string.news_1_4)));
        news.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(news.isShowing());
        // Pressing OK is what stores the read flag.
        assertTrue(Tools.getBooleanPreference(app, Tools.STORAGE_APP_NEWS_READ_V_1_4, false));

        start();
        // The latest dialog is still the news dialog, so the second start opened no new one.
        assertSame(news, ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacyConsentNeedsTheTickAndIsAskedOnce() {
        Tools.setBooleanPreference(app, Tools.STORAGE_APP_NEWS_READ_V_1_4, true);
        start();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull(consent.findViewById(R.id.checkboxPrivacy));
        View next = consent.findViewById(R.id.btnPrivacyNext);

        // Next without the tick must show an alert, keep the consent dialog open and leave consent
        // false.
        next.performClick();
        idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.privacy_policy_alert), message(alert));
        assertFalse(app.isUserConsentHasBeenGranted());
        assertTrue(consent.isShowing());
        ((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // performClick on the checkbox turns the tick on.
        consent.findViewById(R.id.checkboxPrivacy).performClick();
        next.performClick();
        idle();
        assertTrue(app.isUserConsentHasBeenGranted());
        assertFalse(consent.isShowing());

        start();
        // The third start showed nothing new, so consent is not asked again once it has been
        // granted.
        assertSame(alert, ShadowDialog.getLatestDialog());
    }

    @Test
    public void adConsentUnknownInEeaShowsFormThenStoredStatusIsUsed() {
        answered();
        ConsentInformation info = ConsentInformation.getInstance(app);
        info.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_DISABLED);
        assertEquals(ConsentStatus.UNKNOWN, info.getConsentStatus());
        // The status starts as UNKNOWN and the personalised-ads flag is forced to true, so the
        // first start must both settle a status and switch personalised ads off.
        app.setShowPersonalizedAds(true);
        start();
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
        assertFalse(app.isShowPersonalizedAds());

        // Once a status is stored, the next start follows it: PERSONALIZED turns personalised ads
        // back on and is left unchanged.
        info.setConsentStatus(ConsentStatus.PERSONALIZED);
        start();
        assertTrue(app.isShowPersonalizedAds());
        assertEquals(ConsentStatus.PERSONALIZED, info.getConsentStatus());
    }

    @Test
    public void purchaseStateShowsOrHidesGetPro() {
        answered();
        MainActivity unpaid = start();
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.btnGetPro).getVisibility());
        assertFalse(app.isActivePurchase());

        paid();
        // A new activity is started because MainActivity reads the purchase state when it starts.
        MainActivity owner = start();
        assertEquals(View.GONE, owner.findViewById(R.id.btnGetPro).getVisibility());
        assertTrue(app.isActivePurchase());
    }

    @Test
    public void getProFailsUnpaidAndShopCompletesPaid() {
        answered();
        MainActivity activity = start();
        activity.findViewById(R.id.btnGetPro).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alert_purchase_info), message(ask));
        // Confirming the purchase with nothing paid ends in the purchase-error alert and leaves
        // the app unpaid.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.purchase_error), message(ShadowDialog.getLatestDialog()));
        assertFalse(app.isActivePurchase());

        // Paid: the shop menu item's flow ends OK and hides Get Pro.
        paid();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_shop));
        idle();
        assertEquals(app.getString(R.string.purchase_ok), message(ShadowDialog.getLatestDialog()));
        // The same activity hides Get Pro once the flow reports OK, without a restart.
        assertEquals(View.GONE, activity.findViewById(R.id.btnGetPro).getVisibility());
        assertTrue(app.isActivePurchase());
    }
}
