/*
 * Robolectric tests that drive PieChartMakerActivity as a user would. setUp marks both first-run
 * prompts as answered and builds a MainActivity. newMaker taps the list's add button to open a
 * blank maker, and openSaved resumes the list and taps its first chart to open that chart for
 * editing. Rows are reached through row(), which lays the items list out at a fixed 1080 by 1920
 * size so that view holders exist, and are checked through items(), the adapter's list. Saved
 * charts are read straight from DatabaseHandler under user "1" and chart "1".
 */
package com.lordavan.piechart.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.lordavan.piechart.maker.adapters.ItemValueAdapter;
import com.lordavan.piechart.maker.adapters.PieChartItemAdapter;
import com.lordavan.piechart.maker.data.DatabaseHandler;
import com.lordavan.piechart.maker.data.ItemValue;
import com.lordavan.piechart.maker.data.PieChartItem;
import com.lordavan.piechart.maker.utils.Tools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Make, colour, save, edit and delete a chart in PieChartMakerActivity. */
@RunWith(RobolectricTestRunner.class)
public class PieChartMakerActivityTest {

    private App app;
    private DatabaseHandler db;
    /**
     * Kept as a controller so tests can pause and resume the list, which makes it reload the saved
     * charts.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        Tools.setBooleanPreference(app, Tools.STORAGE_APP_NEWS_READ_V_1_4, true);
        app.setUserConsentHasBeenGranted(true);
        db = new DatabaseHandler(app);
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void makeChartRedrawsOnEveryChangeAndHidesWithNoRows() {
        PieChartMakerActivity maker = newMaker();
        PieChart chart = maker.findViewById(R.id.pieChart);
        assertEquals(View.GONE, chart.getVisibility());
        List<Integer> palette = new ArrayList<>();
        // Every colour a new row may get: the five MPAndroidChart templates plus holo blue.
        for (int[] p : new int[][]{ColorTemplate.VORDIPLOM_COLORS, ColorTemplate.JOYFUL_COLORS,
                ColorTemplate.COLORFUL_COLORS, ColorTemplate.LIBERTY_COLORS, ColorTemplate.PASTEL_COLORS})
            for (int c : p) palette.add(c);
        palette.add(ColorTemplate.getHoloBlue());

        addRows(maker, 2);
        for (ItemValue v : items(maker)) assertTrue(palette.contains(v.getColor()));
        type(maker, 0, "Rent", "12.5");
        // A value that does not parse, such as abc, is drawn as 0 instead of dropping the slice.
        type(maker, 1, "Food", "abc");
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertChart(maker, "Rent", 12.5f, "Food", 0f);

        PieData before = chart.getData();
        ((EditText) maker.findViewById(R.id.inputTitle)).setText("Budget");
        // A new PieData object shows that changing the title alone triggered a redraw.
        assertNotSame(before, chart.getData());
        ((CheckBox) maker.findViewById(R.id.checkbox)).setChecked(true);
        // Ticking the box switches the chart's values to percentages.
        assertTrue(chart.getData().getValueFormatter() instanceof PercentFormatter);

        row(maker, 1).btnItemDelete.performClick();
        assertChart(maker, "Rent", 12.5f);
        row(maker, 0).btnItemDelete.performClick();
        assertEquals(View.GONE, chart.getVisibility());

        // Two quick taps on one row's Delete, before the list is laid out again, remove one row.
        addRows(maker, 3);
        // Keeping one ViewHolder reference makes both taps land on the same holder, without the
        // relayout that row() would do in between.
        ItemValueAdapter.ViewHolder first = row(maker, 0);
        first.btnItemDelete.performClick();
        first.btnItemDelete.performClick();
        assertEquals(2, items(maker).size());
    }

    @Test
    public void rowColourButtonOpensPickerAndStoresPickedColour() {
        PieChartMakerActivity maker = newMaker();
        addRows(maker, 2);
        row(maker, 1).btnItemColor.performClick();
        idle();
        // The activity shows the picker under this fragment tag.
        assertTrue(maker.getSupportFragmentManager().findFragmentByTag("color-picker-dialog")
                instanceof ColorPickerDialog);

        // The callback is called directly with a colour. The colour must land on row 1, whose
        // button opened the picker, and not on row 0, so the activity has to remember which row
        // asked.
        maker.onColorSelected(0, Color.MAGENTA);
        assertEquals(Color.MAGENTA, items(maker).get(1).getColor());
        assertNotEquals(Color.MAGENTA, items(maker).get(0).getColor());
        assertEquals(Color.MAGENTA, row(maker, 1).btnItemColor.getCurrentTextColor());
        PieChart chart = maker.findViewById(R.id.pieChart);
        // The slice for row 1 is redrawn in the new colour.
        assertEquals(Color.MAGENTA, chart.getData().getDataSet().getColor(1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveStoresNewChartShowsSavedDialogAndListsIt() throws Exception {
        PieChartMakerActivity maker = newMaker();
        addRows(maker, 1);
        type(maker, 0, "Rent", "40");
        ((EditText) maker.findViewById(R.id.inputTitle)).setText("Budget");
        ((CheckBox) maker.findViewById(R.id.checkbox)).setChecked(true);
        int colour = items(maker).get(0).getColor();
        // A new chart has no Delete item until it has been saved.
        assertNull(menu(maker).findItem(R.id.action_delete));

        shadowOf(maker).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.save_ok), message(ShadowDialog.getLatestDialog()));
        PieChartItem saved = db.getPieChartItem("1", "1");
        assertEquals("Budget", saved.getTitle());
        assertEquals("1", saved.getShowPercentage());
        JSONObject json = new JSONObject(saved.getJson()).getJSONArray("items").getJSONObject(0);
        assertEquals("Rent", json.getString("tag"));
        // Values are stored in the JSON as strings, so they are parsed back before comparing.
        assertEquals(40f, Float.parseFloat(json.getString("value")), 0f);
        assertEquals(colour, Integer.parseInt(json.getString("color")));
        byte[] png = Base64.decode(saved.getThumb(), Base64.DEFAULT);
        Bitmap thumb = BitmapFactory.decodeByteArray(png, 0, png.length);
        // At least one thumbnail pixel matches the slice colour exactly, which shows the thumbnail
        // is drawn from the chart.
        assertTrue(hasPixel(thumb, colour));

        // Pausing and resuming the list makes it reload the saved charts.
        main.pause().resume();
        MainActivity list = main.get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.rvMain).getVisibility());
        assertEquals("Budget", ((PieChartItemAdapter.ViewHolder) holder(list, R.id.rvMain, 0))
                .lblPieChartItemTitle.getText().toString());

        // Saving again updates the same chart (now empty: default thumbnail) and offers Delete.
        row(maker, 0).btnItemDelete.performClick();
        shadowOf(maker).clickMenuItem(R.id.action_save);
        List<PieChartItem> all = db.getPieChartItems("1");
        assertEquals(1, all.size());
        assertEquals(Tools.DEFAULT_PIE_CHART, all.get(0).getThumb());
        assertNotNull(menu(maker).findItem(R.id.action_delete));
    }

    @Test
    public void tappingSavedChartOpensItForEditingAndSaveKeepsCreationDate() throws Exception {
        PieChartMakerActivity maker = newMaker();
        addRows(maker, 2);
        type(maker, 0, "Rent", "12.5");
        type(maker, 1, "Food", "7");
        ((EditText) maker.findViewById(R.id.inputTitle)).setText("Budget");
        ((CheckBox) maker.findViewById(R.id.checkbox)).setChecked(true);
        // Copied before saving, so later changes to the adapter's list cannot alter what is
        // compared.
        List<ItemValue> made = new ArrayList<>(items(maker));
        shadowOf(maker).clickMenuItem(R.id.action_save);
        String created = db.getPieChartItem("1", "1").getCreationDate();
        maker.finish();

        Intent intent = openSaved();
        // The list passes the chart id in the extra "intent-id-piechart", and the maker loads the
        // chart from it.
        assertEquals("1", intent.getStringExtra("intent-id-piechart"));
        PieChartMakerActivity edit = maker(intent);
        assertEquals("Budget", ((EditText) edit.findViewById(R.id.inputTitle)).getText().toString());
        assertTrue(((CheckBox) edit.findViewById(R.id.checkbox)).isChecked());
        List<ItemValue> loaded = items(edit);
        assertEquals(2, loaded.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(made.get(i).getTag(), loaded.get(i).getTag());
            assertEquals(made.get(i).getValue(), loaded.get(i).getValue(), 0f);
            assertEquals(made.get(i).getColor(), loaded.get(i).getColor());
        }
        // The row's text is checked too, so loading must fill the inputs and not only the
        // adapter's list.
        assertEquals("Food", row(edit, 1).inputItemTag.getText().toString());
        assertChart(edit, "Rent", 12.5f, "Food", 7f);
        assertNotNull(menu(edit).findItem(R.id.action_delete));

        // Sleeping past the timestamp's millisecond resolution makes sure the new modification
        // date differs from the first save.
        Thread.sleep(5);
        ((EditText) edit.findViewById(R.id.inputTitle)).setText("Budget 2");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        List<PieChartItem> all = db.getPieChartItems("1");
        assertEquals(1, all.size());
        assertEquals("Budget 2", all.get(0).getTitle());
        // The creation date survives an update, while the modification date is rewritten.
        assertEquals(created, all.get(0).getCreationDate());
        assertNotEquals(created, all.get(0).getModificationDate());
    }

    @Test
    public void deleteInEditModeConfirmsRemovesChartToastsAndFinishes() {
        // An empty items array is enough here, because deleting does not depend on any slices.
        seed("{\"items\":[]}");
        PieChartMakerActivity edit = maker(openSaved());
        assertNotNull(menu(edit).findItem(R.id.action_delete));

        shadowOf(edit).clickMenuItem(R.id.action_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.config_delete_data_alert), message(confirm));
        // The positive button deletes the chart, shows the toast and finishes the maker.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(db.getPieChartItems("1").isEmpty());
        assertEquals(app.getString(R.string.config_delete_data_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void storedChartWithMalformedRowOpensWithNoRowsAndErrorToast() {
        // The first row is valid and the second has a value that is not a number. One bad row
        // discards the whole list rather than keeping the good row.
        seed("{\"items\":[{\"value\":\"5\",\"tag\":\"ok\",\"id\":\"0\",\"color\":\"-1\"},"
                + "{\"value\":\"x\",\"tag\":\"bad\",\"id\":\"0\",\"color\":\"-1\"}]}");
        PieChartMakerActivity edit = maker(openSaved());
        assertTrue(items(edit).isEmpty());
        assertEquals(View.GONE, edit.findViewById(R.id.pieChart).getVisibility());
        // The failure is reported with the generic error toast.
        assertEquals(app.getString(R.string.error_msg), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private PieChartMakerActivity newMaker() {
        main.get().findViewById(R.id.fabMain).performClick();
        // getNextStartedActivity returns the intent the add button started, which is then built as
        // a real maker.
        return maker(shadowOf(main.get()).getNextStartedActivity());
    }

    /** Back on the list, taps the first chart; returns the intent it starts. */
    private Intent openSaved() {
        // Pausing and resuming first makes the list reload from the database.
        main.pause().resume();
        ((PieChartItemAdapter.ViewHolder) holder(main.get(), R.id.rvMain, 0)).holderPieChartItem.performClick();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private static PieChartMakerActivity maker(Intent intent) {
        // setup() runs the full create, start and resume cycle with the given intent, so an intent
        // carrying a chart id opens edit mode.
        return Robolectric.buildActivity(PieChartMakerActivity.class, intent).setup().get();
    }

    private void seed(String json) {
        PieChartItem item = new PieChartItem();
        item.setIdUser("1");
        item.setIdPieChart("1");
        item.setTitle("Budget");
        item.setShowPercentage("2");
        item.setJson(json);
        item.setThumb(Tools.DEFAULT_PIE_CHART);
        assertTrue(db.savePieChartItem(item));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void addRows(Activity maker, int n) {
        // Each tap on the add button appends one row with a colour from the palette.
        for (int i = 0; i < n; i++) maker.findViewById(R.id.btnAddValue).performClick();
    }

    private static void type(Activity maker, int pos, String tag, String value) {
        row(maker, pos).inputItemTag.setText(tag);
        row(maker, pos).inputItemValue.setText(value);
    }

    private static List<ItemValue> items(Activity maker) {
        RecyclerView rv = maker.findViewById(R.id.rvItems);
        return ((ItemValueAdapter) rv.getAdapter()).getItemValues();
    }

    /** Lays the list out so that its rows exist, and returns the row at pos. */
    private static RecyclerView.ViewHolder holder(Activity a, int listId, int pos) {
        idle();
        RecyclerView rv = a.findViewById(listId);
        // An explicit exact measure and layout at 1080 by 1920 creates the rows for positions that
        // fit in that area; a position outside it still gives null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos);
    }

    private static ItemValueAdapter.ViewHolder row(Activity maker, int pos) {
        return (ItemValueAdapter.ViewHolder) holder(maker, R.id.rvItems, pos);
    }

    /** The options menu the activity inflated into its action bar. */
    private static Menu menu(Activity a) {
        idle();
        // The activity's action bar is a Toolbar with the id action_bar, so its menu holds the
        // inflated items.
        return ((Toolbar) a.findViewById(R.id.action_bar)).getMenu();
    }

    /** Expects the chart's slices as (label, value) pairs, coloured like the rows. */
    private static void assertChart(Activity maker, Object... slices) {
        PieDataSet set = ((PieChart) maker.findViewById(R.id.pieChart)).getData().getDataSet();
        // Example: assertChart(m, "Rent", 12.5f, "Food", 0f) passes four arguments, so two slices
        // are expected, and slice i is compared with arguments 2i and 2i+1.
        assertEquals(slices.length / 2, set.getEntries().size());
        for (int i = 0; i < slices.length / 2; i++) {
            assertEquals(slices[2 * i], set.getEntries().get(i).getLabel());
            assertEquals((Float) slices[2 * i + 1], set.getEntries().get(i).getValue(), 0f);
            // Each slice's colour must equal the colour of the row at the same index.
            assertEquals(items(maker).get(i).getColor(), set.getColor(i));
        }
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static boolean hasPixel(Bitmap b, int colour) {
        // The match is on the full ARGB value, so blended or anti-aliased edge pixels do not
        // count, and one pixel of exactly that colour is enough.
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (b.getPixel(x, y) == colour) return true;
        return false;
    }
}
