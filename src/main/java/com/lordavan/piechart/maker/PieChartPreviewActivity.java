/*
 * Shows a pie chart built from a JSON extra, lets the user toggle display options, saves the chart
 * to the gallery, and shares it as a PNG or as an .xls workbook. onCreate reads the extra, load
 * parses it into itemValues, and buildPieChart rebuilds the slices from itemValues and the stored
 * boolean preferences; each menu toggle writes its preference and rebuilds. Excel export runs only
 * when App reports an active purchase; otherwise it offers a purchase through PurchaseHelper,
 * whose listener updates isPurchaseActive and pushes it to App. Both exports run in AsyncTasks
 * that write into the external cache directory and share the result through FileProvider, and they
 * share the fileName and bitmap fields. Interstitial ads are set up only when no purchase is
 * active at creation.
 */
package com.lordavan.piechart.maker;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.lordavan.piechart.maker.billing.PurchaseHelper;
import com.lordavan.piechart.maker.billing.PurchaseHelperListener;
import com.lordavan.piechart.maker.data.DatabaseHandler;
import com.lordavan.piechart.maker.data.ItemValue;
import com.lordavan.piechart.maker.utils.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jxl.CellView;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.json.JSONArray;
import org.json.JSONObject;

public class PieChartPreviewActivity extends AppCompatActivity {

    private Context context;
    private App app;
    private DatabaseHandler databaseHandler;

    /**
     * Raw JSON from the "intent-json-piechart" extra; it stays empty when the extra is missing,
     * and load skips parsing when its length is zero.
     */
    private String json = "";
    /**
     * Parsed slices in input order, created here and only appended to by load; it feeds the chart,
     * the spreadsheet rows and the empty-list checks before each export.
     */
    private ArrayList<ItemValue> itemValues = new ArrayList<>();
    private int itemCount = 0;
    /**
     * Slice colors kept index-aligned with entries so that slice i gets color i; buildPieChart
     * clears both before refilling them so a rebuild never duplicates slices.
     */
    private ArrayList<Integer> userColors = new ArrayList<>();
    private ArrayList<PieEntry> entries = new ArrayList<>();

    private String title = "";
    /**
     * The value "1" switches the chart to percent mode; any other value, including empty, shows
     * the raw item values.
     */
    private String showPercentage = "";

    private PieChart pieChart;
    /**
     * Shared by createExcel and createImage: each assigns the current chart bitmap here and
     * recycles it once its PNG bytes are written.
     */
    private Bitmap bitmap = null;
    private WritableWorkbook writableWorkbook;

    // Interstitial (Full screen)
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;

    // Inapp purchase
    private PurchaseHelper purchaseHelper;
    private List<Purchase> purchaseHistory;
    /**
     * Set when billing is not yet connected during onCreate, so onServiceConnected can run the
     * deferred purchase query once and clear the flag.
     */
    private boolean isPurchaseQueryPending;
    /**
     * Local result of the last purchase query or purchase; checkPurchasedItems copies it into App,
     * where the export gate and the ad check read it.
     */
    private boolean isPurchaseActive = false;

    /**
     * Pixel-to-cell divisors for WritableImage, which measures size in columns and rows: a 200 px
     * wide image spans 200 / 64 = 3.125 columns.
     */
    private static final double CELL_DEFAULT_WIDTH = 64.00;
    private static final double CELL_DEFAULT_HEIGHT = 17.00;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying other codes are ignored.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123;

    /**
     * Overwritten by each export with its timestamped name, so it only reflects the most recent
     * file.
     */
    private String fileName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pie_chart_preview);

        // context
        context = this;
        app = (App) getApplication();
        databaseHandler = new DatabaseHandler(context);
        getSupportActionBar().setTitle(getString(R.string.empty));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // The "" default keeps json empty when the key is absent, so load then builds nothing.
            json = extras.getString("intent-json-piechart", "");
        }

        pieChart = findViewById(R.id.pieChartPreview);
        // The chart is parsed and drawn synchronously here, before ad and billing setup begin.
        load();

        // Ads are set up only if App reports no active purchase at this moment; if a purchase is
        // active, interstitialAd stays null.
        if (!app.isActivePurchase()) {
            // ads
            MobileAds.initialize(this, getString(R.string.ads_admob_app_id));
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.ads_interstitial_full_screen));
            adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            // The listener shows the ad as soon as the load finishes, so the interstitial appears
            // right after the screen opens.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    showInterstitial();
                }
            });
        }

        // purchases
        purchaseHelper = new PurchaseHelper(context, getPurchaseHelperListener());
        // When the billing service is already connected the purchase query runs now; otherwise the
        // flag defers it to onServiceConnected in the listener.
        if (purchaseHelper != null && purchaseHelper.isServiceConnected()) {
            // in apps
            purchaseHelper.getPurchasedItems(BillingClient.SkuType.INAPP);
        }
        else {
            isPurchaseQueryPending = true;
        }
    }

    // Create options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Menu inflater
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_preview, menu);

        // Every option defaults to true here, matching the defaults in buildPieChart, so the menu
        // checkmarks agree with what the chart draws on first launch.
        boolean showValues = Tools.getBooleanPreference(context, "storage-piechart-show-values", true);
        boolean showTags = Tools.getBooleanPreference(context, "storage-piechart-show-tags", true);
        boolean showTitle = Tools.getBooleanPreference(context, "storage-piechart-show-title", true);
        boolean showDetail = Tools.getBooleanPreference(context, "storage-piechart-show-detail", true);

        MenuItem item;

        item = menu.findItem(R.id.action_show_values);
        item.setChecked(showValues);

        item = menu.findItem(R.id.action_show_tags);
        item.setChecked(showTags);

        item = menu.findItem(R.id.action_show_detail);
        item.setChecked(showDetail);

        item = menu.findItem(R.id.action_show_title);
        item.setChecked(showTitle);

        return true;
    }

    // Options Menu Selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each toggle case follows the same order: flip the checkmark, persist it, then rebuild,
        // because buildPieChart reads the preference rather than the menu item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_share:
                startCreateImage();
                return true;
            case R.id.action_export_excel:
                validateExcelExport();
                return true;
            case R.id.action_show_values:
                // Android does not toggle checkable menu items on its own, so the code inverts the
                // check state before saving it.
                if (item.isChecked()) item.setChecked(false);
                else item.setChecked(true);
                Tools.setBooleanPreference(context, "storage-piechart-show-values", item.isChecked());
                buildPieChart();
                return true;
            case R.id.action_show_tags:
                if (item.isChecked()) item.setChecked(false);
                else item.setChecked(true);
                Tools.setBooleanPreference(context, "storage-piechart-show-tags", item.isChecked());
                buildPieChart();
                return true;
            case R.id.action_show_title:
                if (item.isChecked()) item.setChecked(false);
                else item.setChecked(true);
                Tools.setBooleanPreference(context, "storage-piechart-show-title", item.isChecked());
                buildPieChart();
                return true;
            case R.id.action_show_detail:
                if (item.isChecked()) item.setChecked(false);
                else item.setChecked(true);
                Tools.setBooleanPreference(context, "storage-piechart-show-detail", item.isChecked());
                buildPieChart();
                return true;
            case R.id.action_show_save_gallery:
                // Saving needs WRITE_EXTERNAL_STORAGE; without it the request starts, and a later
                // grant calls saveToGallery from onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) saveToGallery();
                else requestStoragePermission(pieChart);
                return true;
        }
        // Ids not handled above fall through to the default handling.
        return(super.onOptionsItemSelected(item));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Any failure, such as malformed JSON, a missing "items" array or a non-numeric value, id or
     * color, lands in the catch and shows an error toast; items parsed before the failure stay in
     * itemValues, but the chart is not built.
     */
    private void load() {
        try {
            // Validate
            if (json.length() > 0) {
                // Load json data
                JSONObject jsonObject = new JSONObject(json);
                title = Tools.getStringFromJSON(jsonObject, "title");
                showPercentage = Tools.getStringFromJSON(jsonObject, "showPercentage");

                JSONArray list = jsonObject.getJSONArray("items");
                if (list != null) {
                    int len = list.length();
                    for (int i=0;i<len;i++){
                        JSONObject item = list.getJSONObject(i);

                        // Data
                        String vlValue = Tools.getStringFromJSON(item, "value");
                        String vlTag = Tools.getStringFromJSON(item, "tag");
                        String vlId = Tools.getStringFromJSON(item, "id");
                        String vlColor = Tools.getStringFromJSON(item, "color");

                        // value, id and color must be numeric strings; color is a decimal signed
                        // ARGB int, so "-16777216" parses to 0xFF000000, opaque black.
                        float value = Float.valueOf(vlValue);
                        int id = Integer.valueOf(vlId);
                        int color = Integer.valueOf(vlColor);

                        ItemValue itemValue = new ItemValue(value, vlTag, id, color);
                        itemValues.add(itemValue);
                    }
                    // The chart is built once, after every item has parsed successfully.
                    buildPieChart();
                }
            }
        }
        catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    // Build pie chart
    public void buildPieChart() {
        try {
            // clean
            if (pieChart.getData() != null) pieChart.getData().clearValues();
            // options
            boolean showValues = Tools.getBooleanPreference(context, "storage-piechart-show-values", true);
            boolean showTags = Tools.getBooleanPreference(context, "storage-piechart-show-tags", true);
            boolean showTitle = Tools.getBooleanPreference(context, "storage-piechart-show-title", true);
            boolean showDetail = Tools.getBooleanPreference(context, "storage-piechart-show-detail", true);

            // clean
            pieChart.clear();
            pieChart.invalidate();
            entries.clear();
            userColors.clear();

            itemCount = itemValues.size();
            // An empty list hides the chart and returns before any data is set, so a chart with no
            // slices is never drawn.
            if (itemCount == 0) {
                pieChart.setVisibility(View.GONE);
                return;
            }

            // Visible
            pieChart.setVisibility(View.VISIBLE);

            // Fill entries, colors
            for (int i = 0; i < itemCount; i++) {
                // Each slice takes the item's value and uses its tag as the label.
                entries.add(new PieEntry(itemValues.get(i).getValue(), itemValues.get(i).getTag()));
                userColors.add(itemValues.get(i).getColor());
            }

            boolean isPercent = showPercentage.equals("1");

            // data
            PieDataSet dataSet = new PieDataSet(entries, "");
            dataSet.setColors(userColors);
            dataSet.setDrawValues(showValues);

            // set data
            PieData data = new PieData(dataSet);
            if (isPercent) {
                // With setUsePercentValues below, the chart converts each value into its share of
                // the total and this formatter appends a percent sign: values 30 and 10 become 75
                // % and 25 %.
                data.setValueFormatter(new PercentFormatter());
            }
            data.setValueTextSize(11f);
            data.setValueTextColor(Color.WHITE);
            // Description
            Description description = new Description();
            description.setTextAlign(Paint.Align.RIGHT);
            description.setTextSize(14f);
            // Hiding the title means setting empty description text, not disabling the
            // description.
            if (showTitle) description.setText(title);
            else description.setText("");
            pieChart.setDescription(description);

            // Configuration
            pieChart.setUsePercentValues(isPercent);
            pieChart.setDrawHoleEnabled(false);
            pieChart.setRotationEnabled(true);
            pieChart.setDrawEntryLabels(showTags);
            pieChart.setHighlightPerTapEnabled(true);
            pieChart.setData(data);
            pieChart.setExtraBottomOffset(5f);

            // Legend
            Legend legend = pieChart.getLegend();
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            legend.setOrientation(Legend.LegendOrientation.VERTICAL);
            legend.setDrawInside(false);
            legend.setXEntrySpace(7f);
            legend.setYEntrySpace(0f);
            legend.setYOffset(0f);
            // The "show detail" preference controls whether the legend is drawn.
            legend.setEnabled(showDetail);

            // notifyDataSetChanged recomputes layout from the new data, and invalidate then
            // redraws the view.
            pieChart.notifyDataSetChanged();
            pieChart.invalidate();
        }
        catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    // Save image
    private void saveToGallery() {
        try {
            // Validate if storage is writable
            if (!Tools.isExternalStorageWritable()) {
                String msg = getString(R.string.error_storage);
                Tools.toast(context, msg);
                return;
            }

            // folder
            String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            String folder = getString(R.string.app_name);

            File myDir = new File(root, folder);
            if (!myDir.exists()) {
                myDir.mkdirs();
            }

            Date dd = new Date();
            SimpleDateFormat _sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String strDate = _sdf.format(dd);

            // File Name
            String sTitle = title.toUpperCase().trim();
            if (sTitle.length() > 20) {
                sTitle = sTitle.substring(0, 20);
            }
            sTitle = sTitle.replaceAll("\\s", "");
            // Replaces characters that are reserved in file names with '-'.
            sTitle = sTitle.replaceAll("[\\\\/:*?\"<>|]", "-");
            String sFileName = sTitle + "_" + strDate + ".png";

            // Save image
            if (!pieChart.saveToGallery(sFileName, 100)) {
                Tools.toastError(context);
                return;
            }

            String msg = getString(R.string.save_image_ok);
            Tools.toast(context, msg);
        }
        catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    // Request permission storage
    private void requestStoragePermission(View view) {
        try {
            String permission_info = getString(R.string.permission_gallery);

            // Check if permission is denied.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                Snackbar.make(view, permission_info, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(PieChartPreviewActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                            }
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
        catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            String msg = getString(R.string.error_permission);
            // Exactly one permission is requested, so a grant is one result equal to
            // PERMISSION_GRANTED; a denial or an empty result array shows the permission error
            // toast.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveToGallery();
            }
            else {
                Tools.toast(context,msg);
            }
        }
    }

    // Show interstitial
    public void showInterstitial() {
        try {
            // A purchase made after the ad was set up still suppresses the ad here.
            if (app.isActivePurchase()) return;

            // load interstitial
            if (interstitialAd.isLoaded()) interstitialAd.show();
            else interstitialAd.loadAd(adRequest);
        }
        catch (Exception ex) {
            Tools.toast(context, ex.getMessage());
        }
    }

    // Validate Excel export
    private void validateExcelExport() {
        try {
            // validate listaItem
            if (itemValues == null) {
                String emptyList = getString(R.string.empty_list);
                Tools.showAlertDialog(context, emptyList);
                return;
            }
            if (itemValues.size() == 0) {
                String emptyList = getString(R.string.empty_list);
                Tools.showAlertDialog(context, emptyList);
                return;
            }

            // Check purchase
            if (app.isActivePurchase()) {
                startCreateExcel();
            }
            else {
                // show purchase
                String infoPurchase = getString(R.string.alert_purchase_info);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setMessage(infoPurchase);

                alertDialog.setPositiveButton(getString(R.string.get_and_buy),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The purchase result arrives later in onPurchasesUpdated, whose
                                // OK dialog starts the export.
                                startPurchase();
                            }
                        });
                alertDialog.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                alertDialog.show();
            }
        }
        catch (Exception ex) {
            Tools.toast(context, ex.getMessage());
        }
    }

    //// INAPP PURCHASES

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing connection opened by the PurchaseHelper constructor in onCreate.
        if (purchaseHelper != null) purchaseHelper.endConnection();
    }

    /**
     * Called once in onCreate as the PurchaseHelper constructor argument; the anonymous listener
     * reads and writes this activity's fields directly.
     */
    public PurchaseHelperListener getPurchaseHelperListener() {
        return new PurchaseHelperListener() {
            @Override
            public void onPurchasehistoryResponse(List<Purchase> list) {
                // Any non-empty list counts as an active purchase, while null or empty counts as
                // none; either result is then copied to App.
                purchaseHistory = list;
                if (purchaseHistory != null) {
                    if (purchaseHistory.size() > 0) isPurchaseActive = true;
                    else isPurchaseActive = false;
                }
                else isPurchaseActive = false;
                checkPurchasedItems();
            }

            @Override
            public void onServiceConnected(int response) {
                // Runs the query deferred from onCreate once the connection is up and clears the
                // flag so later reconnects do not repeat it.
                if (isPurchaseQueryPending) {
                    purchaseHelper.getPurchasedItems(BillingClient.SkuType.INAPP);
                    isPurchaseQueryPending = false;
                }
            }

            @Override
            public void onSkuQueryResponse(List<SkuDetails> list) {

            }

            @Override
            public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> list) {
                // Reset first so an OK response with a null or empty list leaves no active
                // purchase.
                isPurchaseActive = false;
                if (responseCode == BillingClient.BillingResponse.OK) {
                    purchaseHistory = list;
                    if (purchaseHistory != null) {
                        if (purchaseHistory.size() > 0) isPurchaseActive = true;
                    }
                    String msg = getString(R.string.purchase_ok);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setMessage(msg);
                    alertDialog.setPositiveButton(context.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Purchases start only from the export dialog in
                                    // validateExcelExport, so confirming this message goes
                                    // straight into the export.
                                    startCreateExcel();
                                }
                            });
                    alertDialog.show();

                    // Runs while the dialog is still open, so App already holds the new status
                    // before the user taps OK.
                    checkPurchasedItems();
                }
                else {
                    String error =  getString(R.string.purchase_error);
                    Tools.showAlertDialog(context, error);
                }
            }
        };
    }

    private void startPurchase() {
        try {
            // Starts the in-app billing flow for the single product id used by this screen;
            // failures to launch show an error toast.
            purchaseHelper.launchBillingFLow(BillingClient.SkuType.INAPP, "pcm_p_0001");
        }
        catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    // Check actives inapp purchases or inapp
    private void checkPurchasedItems() {
        try {
            // Update status
            app.setActivePurchase(isPurchaseActive);
        }
        catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    // =============================================================================================
    // TASK TO Create excel data
    // =============================================================================================

    private class CreateExcelTask extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            try {
                String processInfo = getString(R.string.process_info);
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    progressDialog = null;
                }
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(processInfo);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            catch (Exception ex) {
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String rtn = null;
            try {
                // Any exception becomes a null result, which createExcelResponse reports as an
                // error dialog.
                rtn = createExcel();
            }
            catch (Exception ex) {
            }
            return rtn;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // Hide
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    progressDialog = null;
                }
                createExcelResponse(response);
            }
            catch (Exception ex) {
                Tools.toastError(context);
            }
        }
    }

    // Generate Excel
    private String createExcel() {
        String absolutePath;
        try {
            Date dd = new Date();
            SimpleDateFormat _sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String strDate = _sdf.format(dd);

            // File name
            fileName = "EXCEL_" + strDate + ".xls";
            // The file goes into the app's external cache directory, and createExcelResponse
            // shares it through FileProvider.
            File file = new File(context.getExternalCacheDir(),fileName);

            writableWorkbook = Workbook.createWorkbook(file);

            // Create sheet
            String sheetName = getString(R.string.app_name).replaceAll("\\s","");
            WritableSheet writableSheet = writableWorkbook.createSheet(sheetName, 0);

            WritableFont cellFont = new WritableFont(WritableFont.ARIAL, 12);
            cellFont.setBoldStyle(WritableFont.BOLD);
            WritableCellFormat cellFormat = new WritableCellFormat(cellFont);

            WritableFont cellFontS = new WritableFont(WritableFont.ARIAL, 10);
            cellFontS.setBoldStyle(WritableFont.BOLD);
            WritableCellFormat cellFormatS = new WritableCellFormat(cellFontS);

            // labels
            String cName = getString(R.string.tag);
            String cValue = getString(R.string.value);
            String cColor = getString(R.string.color);

            Label label;

            // Row 0
            label = new Label(0, 0, title, cellFormat);
            writableSheet.addCell(label);

            // Row 1
            label = new Label(0, 1, cName, cellFormatS);
            writableSheet.addCell(label);
            label = new Label(1, 1, cValue, cellFormatS);
            writableSheet.addCell(label);
            label = new Label(2, 1, cColor, cellFormatS);
            writableSheet.addCell(label);

            // Rows
            ItemValue itemValue;
            int len = itemValues.size();
            for (int i = 0; i < len; i++) {
                itemValue = itemValues.get(i);
                String vName = itemValue.getTag();
                // String.valueOf on the float keeps one decimal place for whole numbers: 3f is
                // written as "3.0" and 12.5f as "12.5".
                String vValue = String.valueOf(itemValue.getValue());
                int color = itemValue.getColor();
                // Color
                int cR = Color.red(color);
                int cG = Color.green(color);
                int cB = Color.blue(color);
                // Color -65536 (0xFFFF0000) has red 255, green 0 and blue 0, so it is written as
                // "rgb(255, 0, 0)"; alpha is dropped.
                String sColor = "rgb(" + String.valueOf(cR) + ", " + String.valueOf(cG) + ", " + String.valueOf(cB) + ")";

                // Item rows start at i + 2 because rows 0 and 1 hold the title and the headers.
                label = new Label(0, i + 2, vName);
                writableSheet.addCell(label);
                label = new Label(1, i + 2, vValue);
                writableSheet.addCell(label);
                label = new Label(2, i + 2, sColor);
                writableSheet.addCell(label);

                // autoajuste ancho columna segun contenido
                CellView cv = writableSheet.getColumnView(0);
                cv.setAutosize(true);
                writableSheet.setColumnView(0, cv);
                cv = writableSheet.getColumnView(1);
                cv.setAutosize(true);
                writableSheet.setColumnView(1, cv);
                cv = writableSheet.getColumnView(2);
                cv.setAutosize(true);
                writableSheet.setColumnView(2, cv);
            }

            // add image
            bitmap = pieChart.getChartBitmap();
            if (bitmap != null) {
                // Normal heigh
                int imageHeight = 200 * bitmap.getHeight() / bitmap.getWidth();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                // Getting Image as byte array
                byte[] image = stream.toByteArray();

                // Anchored at column 4 and row 0, so column 3 is a gap after the three data
                // columns. For 133 px of height the image spans 200 / 64 = 3.125 columns and 133 /
                // 17 ≈ 7.8 rows.
                WritableImage imageData = new WritableImage(
                        4d, // x
                        0d, // y
                        200 / CELL_DEFAULT_WIDTH, // width
                        imageHeight / CELL_DEFAULT_HEIGHT, // height
                        image // From byte/memory
                );
                // disable auto move and fit
                imageData.setImageAnchor(WritableImage.NO_MOVE_OR_SIZE_WITH_CELLS);
                writableSheet.addImage(imageData);
            }

            // write must come before close, which happens in one of the two branches below.
            writableWorkbook.write();

            absolutePath = file.getAbsolutePath();
        }
        catch (Throwable ex) {
            // On any Throwable the workbook is closed, the bitmap is recycled when a workbook
            // exists, and null is returned so the caller reports an error.
            if (writableWorkbook != null) {
                try {
                    writableWorkbook.close();
                }
                catch (Exception e) {
                }
                try {
                    if (bitmap !=null) bitmap.recycle();
                }
                catch (Exception e) {
                }
            }
            return null;
        }

        // The file is only usable when the workbook closes cleanly
        if (writableWorkbook != null) {
            try {
                writableWorkbook.close();
            }
            catch (Exception ex) {
                // A failing close discards the path, so a half-written file is never shared.
                absolutePath = null;
            }
            try {
                if (bitmap !=null) bitmap.recycle();
            }
            catch (Exception ex) {
            }
        }
        else {
            absolutePath = null;
        }
        return absolutePath;
    }

    // Start create data
    private void startCreateExcel() {
        try {
            new CreateExcelTask().execute();
        }
        catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    // On Post Execute
    private void createExcelResponse(String response) {
        try {
            String errorMsg = getString(R.string.error_msg);
            if (response == null) {
                Tools.showAlertDialog(context, errorMsg);
                return;
            }

            File file;
            String path = response;
            Intent intentShare = new Intent(Intent.ACTION_SEND);
            file = new File(path);

            String shareTitle = context.getString(R.string.path_file_share);
            if (!file.exists()) {
                Tools.showAlertDialog(context, errorMsg);
                return;
            }
            else {
                // Excel mime type .xls
                String mimeType = "application/vnd.ms-excel";
                intentShare.setType(mimeType);
                // getUriForFile throws when no provider with this package-based authority covers
                // the file, and the catch turns that into an error toast.
                Uri fileUri = FileProvider.getUriForFile(
                        context,
                        context.getApplicationContext().getPackageName() + ".provider", file);
                intentShare.putExtra(Intent.EXTRA_STREAM, fileUri);
                intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(Intent.createChooser(intentShare,shareTitle));
            }
        }
        catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    // =============================================================================================
    // TASK TO Create image
    // =============================================================================================

    private class CreateImageTask extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            try {
                String processInfo = getString(R.string.process_info);
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    progressDialog = null;
                }
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(processInfo);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            catch (Exception ex) {
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String rtn = null;
            try {
                rtn = createImage();
            }
            catch (Exception ex) {
            }
            return rtn;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // Hide
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    progressDialog = null;
                }
                createImageResponse(response);
            }
            catch (Exception ex) {
                Tools.toastError(context);
            }
        }
    }

    // Generate Image
    private String createImage() {
        try {
            Date dd = new Date();
            SimpleDateFormat _sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String strDate = _sdf.format(dd);

            // File name
            fileName = "IMG" + strDate + ".png";


            // add image
            bitmap = pieChart.getChartBitmap();
            if(bitmap != null) {
                File file;
                // Save image
                file = new File(context.getExternalCacheDir(),fileName);
                // try-with-resources closes the stream even when compress or flush throws.
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                }

                // Makes the file readable by everyone; the share itself still goes through a
                // FileProvider URI.
                file.setReadable(true, false);
                return file.getAbsolutePath();
            }
            return null;
        }
        catch (Throwable ex) {
            return null;
        }
        finally {
            try {
                if (bitmap !=null) bitmap.recycle();
            }
            catch (Exception ex) {
            }
        }
    }

    // Start create image
    private void startCreateImage() {
        try {
            // validate listaItem
            if (itemValues == null) {
                String emptyList = getString(R.string.empty_list);
                Tools.showAlertDialog(context, emptyList);
                return;
            }
            if (itemValues.size() == 0) {
                String emptyList = getString(R.string.empty_list);
                Tools.showAlertDialog(context, emptyList);
                return;
            }

            new CreateImageTask().execute();
        }
        catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    // On Post Execute
    private void createImageResponse(String response) {
        try {
            String errorMsg = getString(R.string.error_msg);
            if (response == null) {
                Tools.showAlertDialog(context, errorMsg);
                return;
            }

            File file;
            String path = response;
            Intent intentShare = new Intent(Intent.ACTION_SEND);
            file = new File(path);

            String shareTitle = context.getString(R.string.share);
            if (!file.exists()) {
                Tools.showAlertDialog(context, errorMsg);
                return;
            }
            else {
                String mimeType = "image/png";
                intentShare.setType(mimeType);
                Uri fileUri = FileProvider.getUriForFile(
                        context,
                        context.getApplicationContext().getPackageName() + ".provider", file);
                intentShare.putExtra(Intent.EXTRA_STREAM, fileUri);
                intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(Intent.createChooser(intentShare,shareTitle));
            }
        }
        catch (Exception ex) {
            Tools.toastError(context);
        }
    }
}
