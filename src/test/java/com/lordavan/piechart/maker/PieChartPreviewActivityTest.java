/*
 * Drives PieChartPreviewActivity under Robolectric with a chart passed as JSON in the
 * "intent-json-piechart" extra. It then checks the drawn chart, the stored menu toggles, the files
 * written to the external cache, and the intents, dialogs, toasts and log lines that follow. Every
 * test builds its activity through preview(), which idles the paused main looper and keeps that
 * activity's action-bar menu for select(). setUp and tearDown reset static state that would
 * otherwise carry from one test to the next. The PieChart has no getters for some settings, so
 * those private fields are read by reflection.
 */
package com.lordavan.piechart.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.lordavan.piechart.maker.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

/** The preview, its menu toggles, share, Excel export, gallery and interstitial. */
@RunWith(RobolectricTestRunner.class)
public class PieChartPreviewActivityTest {

    /**
     * Two slices whose colour strings are the packed ARGB ints of Color.RED and Color.BLUE. The
     * share test looks for that red in the PNG, and the export test expects them back as rgb(255,
     * 0, 0) and rgb(0, 0, 255). With values 3 and 1 the sum is 4, so the red slice covers 3/4 of
     * the pie, 270 degrees.
     */
    private static final String JSON = "{\"title\":\"Fruit\",\"showPercentage\":\"2\",\"items\":["
            + "{\"value\":\"3.0\",\"tag\":\"A\",\"id\":\"0\",\"color\":\"-65536\"},"
            + "{\"value\":\"1.0\",\"tag\":\"B\",\"id\":\"1\",\"color\":\"-16776961\"}]}";
    /**
     * A well-formed chart with no items, used to reach the empty-list alert rather than a parse
     * error.
     */
    private static final String EMPTY = "{\"title\":\"T\",\"showPercentage\":\"2\",\"items\":[]}";

    /**
     * The test application is the app's own App class, whose isActivePurchase() the paid tests
     * check.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * Reassigned by each preview() call, so select() always acts on the most recently built
     * activity's menu.
     */
    private Menu menu;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots statically, and each test has its own external cache dir.
        ((Map<?, ?>) field(FileProvider.class, null, "sCache")).clear();
        // AsyncTasks run their background at once; onPostExecute waits for a main looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // BillingClient keeps test purchases in a static field, so without this reset a paid test
        // would leave later tests paid.
        BillingClient.setTestPurchases(null);
    }

    /**
     * setup() runs the activity through onResume. The idle then delivers work posted during start,
     * such as the interstitial load, before any check runs.
     */
    private PieChartPreviewActivity preview(Intent intent) {
        PieChartPreviewActivity a = Robolectric.buildActivity(PieChartPreviewActivity.class, intent).setup().get();
        idle();
        // The real options menu, as the action bar holds it.
        menu = ((Toolbar) a.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        // The menu comes from the appcompat action-bar Toolbar, so performIdentifierAction
        // dispatches to the activity's own item handling.
        return a;
    }

    private PieChartPreviewActivity preview(String json) {
        return preview(new Intent(app, PieChartPreviewActivity.class).putExtra("intent-json-piechart", json));
    }

    /**
     * performIdentifierAction returns true only when an item with this id exists and was handled.
     * The idle then lets the resulting dialog, toast or started activity appear.
     */
    private void select(int id) {
        assertTrue(menu.performIdentifierAction(id, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the message of the most recent dialog, so callers that raise several dialogs reset
     * ShadowDialog first.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Pass null as o for a static field, as setUp does for FileProvider's sCache.
     */
    private static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static Object field(PieChart pie, String name) throws Exception {
        return field(PieChart.class, pie, name);
    }

    private static PieChart chart(Activity a) {
        return (PieChart) a.findViewById(R.id.pieChartPreview);
    }

    /**
     * listFiles returns null when the cache dir is missing or unreadable, and the empty array
     * keeps length checks valid.
     */
    private File[] cacheFiles(Activity a, String suffix) {
        File[] files = a.getExternalCacheDir().listFiles((d, n) -> n.endsWith(suffix));
        return files == null ? new File[0] : files;
    }

    /**
     * Consumes the next started activity. It requires a chooser wrapping ACTION_SEND whose stream
     * is a content URI from the app's FileProvider authority, not a file path.
     */
    private void assertShared(Activity a, String type) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.lordavan.piechart.maker.provider", uri.getAuthority());
    }

    @Test
    @Config(qualifiers = "h1000dp") // room for both rows
    public void makerPreviewDrawsChartAndMenuTogglesAreKeptAndRedraw() throws Exception {
        // Each click adds an empty row. The idle lets the RecyclerView lay both out before
        // getChildAt(0) and getChildAt(1) read them.
        PieChartMakerActivity maker = Robolectric.buildActivity(PieChartMakerActivity.class).setup().get();
        maker.findViewById(R.id.btnAddValue).performClick();
        maker.findViewById(R.id.btnAddValue).performClick();
        idle();
        RecyclerView rows = maker.findViewById(R.id.rvItems);
        String[][] typed = {{"A", "3"}, {"B", "1"}};
        for (int i = 0; i < 2; i++) {
            ((TextView) rows.getChildAt(i).findViewById(R.id.inputItemTag)).setText(typed[i][0]);
            ((TextView) rows.getChildAt(i).findViewById(R.id.inputItemValue)).setText(typed[i][1]);
        }
        ((TextView) maker.findViewById(R.id.inputTitle)).setText("Fruit");
        ((CompoundButton) maker.findViewById(R.id.checkbox)).setChecked(true);
        // The maker's chart holds the colours it assigned. The preview can only match them through
        // the JSON the maker passes on, which the loop below checks.
        PieDataSet made = ((PieChart) maker.findViewById(R.id.pieChart)).getData().getDataSet();
        // Robolectric records the started intent instead of launching it, so the preview is built
        // from that intent by hand.
        assertTrue(shadowOf(maker).clickMenuItem(R.id.action_preview));
        Intent next = shadowOf(maker).getNextStartedActivity();
        assertEquals(PieChartPreviewActivity.class.getName(), next.getComponent().getClassName());

        PieChartPreviewActivity a = preview(next);
        PieChart pie = chart(a);
        PieDataSet set = pie.getData().getDataSet();
        assertEquals(2, set.getEntries().size());
        for (int i = 0; i < 2; i++) {
            assertEquals(typed[i][0], set.getEntries().get(i).getLabel());
            assertEquals(Float.parseFloat(typed[i][1]), set.getEntries().get(i).getValue(), 0f);
            assertEquals(made.getColor(i), set.getColor(i));
        }
        assertEquals("Fruit", ((Description) field(pie, "description")).getText());
        // The checked box turns on percentages: a PercentFormatter plus usePercentValues, so slice
        // A's value 3 of 4 is drawn as 75 instead of 3.
        assertTrue(pie.getData().getValueFormatter() instanceof PercentFormatter);
        assertTrue((Boolean) field(pie, "usePercentValues"));
        assertTrue(set.isDrawValuesEnabled());
        assertTrue((Boolean) field(pie, "drawEntryLabels"));
        assertTrue(pie.getLegend().isEnabled());

        // Each toggle turns its option off, stores it and redraws.
        int[] ids = {R.id.action_show_values, R.id.action_show_tags, R.id.action_show_title, R.id.action_show_detail};
        // Each preference key is "storage-piechart-show-" plus this suffix. The default passed
        // when reading is true, so reading false proves a stored value.
        String[] keys = {"values", "tags", "title", "detail"};
        for (int i = 0; i < 4; i++) {
            // Each option starts checked because a fresh test application has no stored choice.
            assertTrue(menu.findItem(ids[i]).isChecked());
            select(ids[i]);
            assertFalse(menu.findItem(ids[i]).isChecked());
            assertFalse(Tools.getBooleanPreference(a, "storage-piechart-show-" + keys[i], true));
        }
        // In order, the four toggles control value texts, entry labels, the description title and
        // the legend.
        assertFalse(pie.getData().getDataSet().isDrawValuesEnabled());
        assertFalse((Boolean) field(pie, "drawEntryLabels"));
        assertEquals("", ((Description) field(pie, "description")).getText());
        assertFalse(pie.getLegend().isEnabled());
        // Turning options off changes only how the chart is shown; both entries stay in the data.
        assertEquals(2, pie.getData().getDataSet().getEntries().size());

        // A new preview starts from the stored choices; a toggle turns an option back on.
        PieChartPreviewActivity b = preview(next);
        // The second activity reads back all four stored false values.
        for (int id : ids) assertFalse(menu.findItem(id).isChecked());
        assertFalse(chart(b).getLegend().isEnabled());
        select(R.id.action_show_title);
        // The default here is false, so true proves the toggle stored its new value.
        assertTrue(Tools.getBooleanPreference(b, "storage-piechart-show-title", false));
        assertEquals("Fruit", ((Description) field(chart(b), "description")).getText());
    }

    @Test
    public void malformedRowShowsErrorToast() {
        // Replacing A's value with a non-number makes the row fail to parse. Only the error toast
        // is checked, not what the chart then shows.
        preview(JSON.replace("\"3.0\"", "\"x\""));
        assertEquals(app.getString(R.string.error_msg), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Native graphics make canvas drawing write real pixels into bitmaps, which the red-pixel
     * search needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareWritesPngAndSharesItInChooser() throws Exception {
        PieChartPreviewActivity a = preview(JSON);
        select(R.id.action_share);
        assertShared(a, "image/png");
        File[] files = cacheFiles(a, ".png");
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("IMG"));
        byte[] bytes = Files.readAllBytes(files[0].toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull(png);
        // The search stops at the first pixel exactly equal to Color.RED. Pixels inside the red
        // slice are pure red; only anti-aliased edges blend.
        boolean red = false;
        for (int x = 0; x < png.getWidth() && !red; x++) {
            for (int y = 0; y < png.getHeight() && !red; y++) red = png.getPixel(x, y) == Color.RED;
        }
        assertTrue(red);
    }

    @Test
    public void emptyChartShareAndExportShowEmptyListAlert() {
        PieChartPreviewActivity a = preview(EMPTY);
        // The reset makes dialogText read this action's alert, not the one from the previous pass.
        for (int id : new int[] {R.id.action_share, R.id.action_export_excel}) {
            ShadowDialog.reset();
            select(id);
            assertEquals(app.getString(R.string.empty_list), dialogText());
        }
        // Neither action started a share.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void exportUnpaidAsksToBuyAndBillingErrorSharesNothing() {
        PieChartPreviewActivity a = preview(JSON);
        select(R.id.action_export_excel);
        assertEquals(app.getString(R.string.alert_purchase_info), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With no test purchases, BillingClient posts the flow's USER_CANCELED result to the main
        // looper, so this idle delivers it and raises the purchase-error dialog.
        idle();
        assertEquals(app.getString(R.string.purchase_error), dialogText());
        assertNull(shadowOf(a).getNextStartedActivity());
        // No workbook was written to the cache.
        assertEquals(0, cacheFiles(a, ".xls").length);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void exportPaidWritesXlsWithRowsAndImageAndSharesIt() throws Exception {
        // The purchase is set before the activity is built, and the next assertion confirms the
        // app counts as paid by then.
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase("pcm_p_0001")));
        PieChartPreviewActivity a = preview(JSON);
        assertTrue(app.isActivePurchase());
        select(R.id.action_export_excel);
        assertShared(a, "application/vnd.ms-excel");
        File[] files = cacheFiles(a, ".xls");
        assertEquals(1, files.length);
        Workbook book = Workbook.getWorkbook(files[0]);
        Sheet sheet = book.getSheet(0);
        // Expected layout: row 0 is the title, row 1 the headers, then one row per item with the
        // value as written in the JSON and the colour as rgb text. getCell takes column first,
        // then row.
        String[][] rows = {{"Fruit"}, {app.getString(R.string.tag), app.getString(R.string.value),
                app.getString(R.string.color)}, {"A", "3.0", "rgb(255, 0, 0)"}, {"B", "1.0", "rgb(0, 0, 255)"}};
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) assertEquals(rows[r][c], sheet.getCell(c, r).getContents());
        }
        // Exactly the four rows above, plus one embedded image of the chart.
        assertEquals(4, sheet.getRows());
        assertEquals(1, sheet.getNumberOfImages());
        book.close();
    }

    @Test
    public void saveToGalleryAsksPermissionDeniedToastsGrantedSavesPng() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // PieChart.saveToGallery writes under Pictures named by the application label; this test
        // takes that label to be app_name.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name));
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PieChartPreviewActivity a = preview(JSON);

        select(R.id.action_show_save_gallery);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the request without answering it, so the test answers below by
        // calling onRequestPermissionsResult with this code.
        assertEquals(123, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(123, perms, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.error_permission), ShadowToast.getTextOfLatestToast());
        // A denial leaves no saved image.
        assertFalse(dir.exists() && dir.list().length > 0);

        select(R.id.action_show_save_gallery);
        // The grant is set in the shadow as well as in the result, in case the activity checks the
        // permission itself before saving.
        shadowOf(app).grantPermissions(perms);
        a.onRequestPermissionsResult(123, perms, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.save_image_ok), ShadowToast.getTextOfLatestToast());
        String[] saved = dir.list();
        assertEquals(1, saved.length);
        // The saved name starts with the title upper-cased, so "Fruit" gives a name beginning
        // "FRUIT_".
        assertTrue(saved[0].startsWith("FRUIT_") && saved[0].endsWith(".png"));
        assertTrue(new File(dir, saved[0]).length() > 0);
    }

    @Test
    public void saveToGalleryWithUnmountedStorageOrFailedWriteShowsError() throws Exception {
        // Granting in advance lets the save go straight to the storage check without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        preview(JSON);
        // Storage is unmounted only after the activity has started, so only the save action sees
        // it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        select(R.id.action_show_save_gallery);
        assertEquals(app.getString(R.string.error_storage), ShadowToast.getTextOfLatestToast());

        // A plain file where the app's picture folder should be: the image cannot be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertTrue(pictures.mkdirs() || pictures.isDirectory());
        // PieChart.saveToGallery then finds a plain file instead of a directory and mkdirs fails,
        // so it returns false, which the activity reports as error_msg.
        assertTrue(new File(pictures, app.getString(R.string.app_name)).createNewFile());
        select(R.id.action_show_save_gallery);
        assertEquals(app.getString(R.string.error_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interstitialShowsWhenUnpaidAndNeverWhenPaid() {
        preview(JSON); // onCreate loads the ad; the idle in preview() delivers it
        // Exactly one line: the unpaid preview showed the ad once.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(0).msg.contains("interstitial shows"));

        // Clearing the log makes the paid preview's lines stand alone.
        ShadowLog.clear();
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase("pcm_p_0001")));
        preview(JSON);
        assertTrue(app.isActivePurchase());
        // When paid, the ad is neither loaded nor shown, so nothing is logged under that tag.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    }
}
