/*
 * Edits one pie chart. The rows live in an ItemValueAdapter, and the chart is redrawn from them
 * whenever the title or the percentage checkbox changes, or when the adapter calls buildPieChart
 * back through GraphicInterface. When the intent carries a chart id, the stored record is loaded
 * from DatabaseHandler and its JSON is turned back into rows. Saving writes the rows as JSON
 * together with a Base64 PNG thumbnail of the chart. Preview hands the same JSON to
 * PieChartPreviewActivity. idPieChart decides between a new chart and an edit, and posColor
 * carries the row position from a color click to the picker's result.
 */
package com.lordavan.piechart.maker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.lordavan.piechart.maker.adapters.ItemValueAdapter;
import com.lordavan.piechart.maker.data.DatabaseHandler;
import com.lordavan.piechart.maker.data.ItemValue;
import com.lordavan.piechart.maker.data.PieChartItem;
import com.lordavan.piechart.maker.utils.GraphicInterface;
import com.lordavan.piechart.maker.utils.Tools;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class PieChartMakerActivity extends AppCompatActivity implements GraphicInterface,
        ColorPickerDialogListener {

    private PieChart mChart;
    private MaterialButton btnAddValue;
    private TextInputEditText inputTitle;
    private RecyclerView rvItems;
    private DatabaseHandler databaseHandler;
    private StaggeredGridLayoutManager layoutManager;
    private MaterialCheckBox checkbox;
    private ItemValueAdapter itemValueAdapter;
    private Context context;
    private Bitmap bitmapThumbnail;
    /**
     * Pool of palette colors filled once by setupColors; addNewRow shuffles it in place and takes
     * the first entry.
     */
    private ArrayList<Integer> colors = new ArrayList<Integer>();
    /**
     * Per-slice colors, cleared and refilled in row order on every buildPieChart so that they line
     * up index by index with yValues.
     */
    private ArrayList<Integer> setColors = new ArrayList<Integer>();
    /**
     * Slice entries, rebuilt on every buildPieChart; PieDataSet is given this same list.
     */
    private ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();
    /**
     * Row count from the last buildPieChart; zero hides the chart.
     */
    private int count = 0;
    /**
     * Adapter position of the row whose color picker is open, written by colorClickListener and
     * read by onColorSelected.
     */
    private int posColor = 0;
    /**
     * Empty means the chart has not been stored yet; save fills it in after the first successful
     * write.
     */
    private String idPieChart = "";
    private boolean isNew = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pie_chart_maker);
        context = this;
        databaseHandler = new DatabaseHandler(context);

        getSupportActionBar().setTitle(getString(R.string.empty));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            idPieChart = bundle.getString("intent-id-piechart", "");
        }

        mChart = findViewById(R.id.pieChart);
        inputTitle = findViewById(R.id.inputTitle);
        checkbox = findViewById(R.id.checkbox);
        btnAddValue = findViewById(R.id.btnAddValue);
        rvItems = findViewById(R.id.rvItems);

        // One vertical span gives a plain single-column list.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        rvItems.setLayoutManager(layoutManager);

        btnAddValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewRow();
            }
        });

        setupColors();
        setupRecyclerView();

        // Every edit of the title redraws the chart from the adapter's current rows.
        inputTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires as well when load calls setText, which is why the adapter must exist
                // before load runs.
                buildPieChart(itemValueAdapter.getItemValues());
            }
        });

        // Toggling the checkbox switches between raw values and percentages, so the chart is
        // rebuilt.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buildPieChart(itemValueAdapter.getItemValues());
            }
        });

        // isNew must be set before load, which reads it to decide whether to fetch a stored chart.
        isNew = idPieChart.equals("");

        load();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Recomputed on each menu build, so after the first save sets idPieChart the
        // invalidateOptionsMenu call switches to the edit menu.
        isNew = idPieChart.equals("");
        if (isNew) {
            getMenuInflater().inflate(R.menu.menu_maker, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_maker_edit, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                save();
                return true;
            case R.id.action_delete:
                delete();
                return true;
            case R.id.action_preview:
                preview();
                return true;
            case android.R.id.home:
                // Recycles the thumbnail bitmap before leaving through the up arrow.
                clearBitmap();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // LOAD DATA IF IS EDIT
    private void load() {
        try {
            if (!isNew) {

                // Every chart is read and written under the fixed user id "1".
                String idUser = "1";
                String json = "";
                String title = "";

                PieChartItem pieChartItem = databaseHandler.getPieChartItem(idUser, idPieChart);

                if (pieChartItem != null) {

                    title = Tools.getValue(pieChartItem.getTitle());
                    String showPercentage = Tools.getValue(pieChartItem.getShowPercentage());
                    // A missing flag is treated as "2", meaning off, so only a stored "1" checks
                    // the box. For example, "" becomes "2" and the box stays unchecked.
                    showPercentage = showPercentage.length() == 0 ? "2" : showPercentage;

                    // Calling setChecked triggers the checkbox listener, so the chart is rebuilt
                    // here, before the rows are loaded.
                    checkbox.setChecked(showPercentage.equals("1"));
                    inputTitle.setText(title);

                    json = Tools.getValue(pieChartItem.getJson());

                    if (json.length() > 0) {

                        JSONObject jsonObject = new JSONObject(json);
                        // The expected layout is
                        // {"items":[{"value":..,"tag":..,"id":..,"color":..}]}, with every field
                        // stored as a string the way buildJson writes it.
                        JSONArray jsonArray = jsonObject.getJSONArray("items");

                        if (jsonArray != null) {

                            int len = jsonArray.length();

                            ArrayList<ItemValue> itemValues = new ArrayList<ItemValue>();

                            for (int i = 0; i < len; i++) {

                                JSONObject row = jsonArray.getJSONObject(i);

                                String value = Tools.getStringFromJSON(row, "value");
                                String tag = Tools.getStringFromJSON(row, "tag");
                                String id = Tools.getStringFromJSON(row, "id");
                                String colorString = Tools.getStringFromJSON(row, "color");

                                // Text that is not numeric throws here; the outer catch then shows
                                // an error, and setItemValues is never reached, so the adapter
                                // keeps its earlier rows.
                                float valueFloat = Float.valueOf(value);
                                int idInt = Integer.valueOf(id);
                                // Colors are stored as signed decimal ints, so opaque colors,
                                // which have the alpha bits set, come back as negative numbers.
                                int colorInt = Integer.valueOf(colorString);

                                itemValues.add(new ItemValue(valueFloat, tag, idInt, colorInt));

                            }

                            itemValueAdapter.setItemValues(itemValues);

                        }

                    }

                }

            }

            // Runs for new charts too; an empty adapter makes buildPieChart hide the chart.
            ArrayList<ItemValue> values = itemValueAdapter.getItemValues();
            buildPieChart(values);

        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    // SETUP RECYCLERVIEW
    private void setupRecyclerView() {
        try {
            // The adapter receives this activity as its GraphicInterface, so it can ask for
            // redraws.
            itemValueAdapter = new ItemValueAdapter(context, this);
            itemValueAdapter.setColorClickListener(colorClickListener);
            rvItems.setAdapter(itemValueAdapter);
        } catch (Exception e) {
            Tools.toastError(context);
        }

    }

    // ADD ROW
    private void addNewRow () {
        try {

            // Shuffling and then taking index 0 gives each new row a random palette color;
            // duplicates between rows are possible.
            Collections.shuffle(colors);

            ItemValue itemValue = new ItemValue();
            itemValue.setColor(colors.get(0));
            // A new row starts at zero, which adds no size to the pie until the user types a
            // value.
            itemValue.setValue(0f);
            itemValueAdapter.appendItem(itemValue);

        } catch (Exception e) {
            Tools.toastError(context);
        }

    }

    // BUILD PIE CHART
    @Override
    public void buildPieChart(ArrayList<ItemValue> itemValues) {
        try {
            // Old data is cleared and the chart reset before rebuilding, so no slices from an
            // earlier build remain.
            if (mChart.getData() != null) {
                mChart.getData().clearValues();
            }

            mChart.clear();
            mChart.invalidate();

            yValues.clear();
            setColors.clear();

            count = itemValues.size();
            // With no rows the chart is hidden and nothing is built; buildThumbnail then sees it
            // is not shown and returns an empty string.
            if (count == 0) {
                mChart.setVisibility(View.GONE);
                return;
            } else {
                mChart.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < count; i++) {
                // Each row becomes a slice whose label is its tag, and the legend shows that label
                // because entry labels are turned off below.
                yValues.add(new PieEntry(itemValues.get(i).getValue(), itemValues.get(i).getTag()));
                setColors.add(itemValues.get(i).getColor());
            }

            String title = "";
            if (inputTitle.length() > 0) {
                title = inputTitle.getText().toString();
            }

            boolean descriptionIsVisible = checkbox.isChecked();

            PieDataSet dataSet = new PieDataSet(yValues, "");
            dataSet.setColors(setColors);
            PieData data = new PieData(dataSet);
            if (descriptionIsVisible) {
                // With percent mode on, the chart shows each slice as a share of the total. For
                // example, rows 1 and 3 show as 25 % and 75 %.
                data.setValueFormatter(new PercentFormatter());
            }
            data.setValueTextSize(11f);
            data.setValueTextColor(Color.WHITE);
            Description description = new Description();
            description.setTextAlign(Paint.Align.RIGHT);
            description.setTextSize(12f);
            // An empty text keeps the chart description from showing anything.
            description.setText("");
            mChart.setDescription(description);

            // CHART PARAMETERS
            mChart.setUsePercentValues(descriptionIsVisible);
            mChart.setDrawHoleEnabled(false);
            mChart.setRotationEnabled(false);
            mChart.setDrawEntryLabels(false);
            mChart.setHighlightPerTapEnabled(false);
            mChart.setData(data);

            mChart.setExtraBottomOffset(5f);

            Legend legend = mChart.getLegend();
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            legend.setOrientation(Legend.LegendOrientation.VERTICAL);
            legend.setDrawInside(false);
            legend.setXEntrySpace(7f);
            legend.setYEntrySpace(0f);
            legend.setYOffset(0f);

            // notifyDataSetChanged makes the chart recompute from the new data before invalidate
            // redraws it.
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    /**
     * Remembers which row was tapped before opening the color picker; the chosen color arrives
     * later in onColorSelected.
     */
    public ItemValueAdapter.ColorClickListener colorClickListener = new ItemValueAdapter.ColorClickListener() {
        @Override
        public void onColorItemClick(int position) {
            posColor = position;
            // This cast works because AppCompatActivity extends FragmentActivity.
            ColorPickerDialog.newBuilder().show((FragmentActivity) context);
        }
    };

    @Override
    public void onColorSelected(int dialogId, int color) {
        try {
            // dialogId is ignored; only one picker is in use, and posColor identifies the row it
            // belongs to.
            ItemValue itemValue = itemValueAdapter.getItemValues().get(posColor);
            itemValue.setColor(color);
            itemValueAdapter.getItemValues().set(posColor, itemValue);
            // Only that row's view is refreshed.
            itemValueAdapter.notifyItemChanged(posColor);
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    // SETUP COLORS
    private void setupColors() {
        try {
            // The five template arrays and holo blue are joined into a single pool, so addNewRow
            // has a wide spread of colors to draw from.
            for (int c : ColorTemplate.VORDIPLOM_COLORS)
                colors.add(c);

            for (int c : ColorTemplate.JOYFUL_COLORS)
                colors.add(c);

            for (int c : ColorTemplate.COLORFUL_COLORS)
                colors.add(c);

            for (int c : ColorTemplate.LIBERTY_COLORS)
                colors.add(c);

            for (int c : ColorTemplate.PASTEL_COLORS)
                colors.add(c);

            colors.add(ColorTemplate.getHoloBlue());
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    // SAVE DATA
    private void save() {
        try {

            String idUser = "1";
            String idPie = idPieChart;
            String showPercentage = "";
            String json = "";
            String thumb = "";

            // A new chart gets its next id from the database; an existing one keeps its id, so
            // saving it again targets the same record.
            idPie = idPie.length() == 0 ? databaseHandler.getNextPieChartItemID(idUser) : idPie;

            // The flag is stored as "1" for on and "2" for off, matching the reading in load.
            showPercentage = checkbox.isChecked() ? "1" : "2";

            json = buildJson();

            thumb = buildThumbnail();

            // When the chart is hidden or the snapshot fails, a default thumbnail is stored.
            thumb = thumb.length() == 0 ? Tools.DEFAULT_PIE_CHART : thumb;

            PieChartItem pieChartItem = new PieChartItem();
            pieChartItem.setIdUser(idUser);
            pieChartItem.setIdPieChart(idPie);
            // The creation date is set to now on every save, the same as the modification date.
            pieChartItem.setCreationDate(Tools.getDate());
            pieChartItem.setModificationDate(Tools.getDate());
            pieChartItem.setTitle(Tools.getValueEditText(inputTitle));
            pieChartItem.setShowPercentage(showPercentage);
            pieChartItem.setJson(json);
            pieChartItem.setThumb(thumb);

            if (databaseHandler.savePieChartItem(pieChartItem)) {
                // The chart is now stored under idPie: later saves update it and the menu offers
                // Delete.
                idPieChart = idPie;
                invalidateOptionsMenu();
                Tools.showAlertDialog(context, getString(R.string.save_ok));
            } else {
                Tools.showAlertDialog(context, getString(R.string.save_error));
            }

        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    // BUILD A THUMBNAIL
    private String buildThumbnail() {
        try {
            // Only a visible chart that has data is captured; otherwise an empty string tells save
            // to use the default thumbnail.
            if (mChart.isShown() && mChart.getData() != null) {
                String encodedImage = "";
                // The bitmap is kept in a field so that clearBitmap can recycle it later.
                bitmapThumbnail = mChart.getChartBitmap();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 50 does not reduce the image.
                bitmapThumbnail.compress(Bitmap.CompressFormat.PNG, 50, baos);
                byte[] byteArrayImage = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks into the encoded text.
                encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                return encodedImage;
            } else {
                return "";
            }
        } catch (Exception e) {
            // Any failure yields "" and no toast, and save then falls back to the default image.
            return "";
        }
    }

    // BUILD JSON FOR PIE CHART DATA
    private String buildJson() {
        try {

            JSONArray array = new JSONArray();
            JSONObject parent = new JSONObject();
            JSONObject row;

            String title = "";
            String showPercentage = "";
            String value = "";
            String tag = "";
            String id = "";
            String color = "";

            title = Tools.getValue(inputTitle.getText().toString());
            showPercentage = checkbox.isChecked() ? "1" : "2";

            ArrayList<ItemValue> itemValues = itemValueAdapter.getItemValues();
            if (itemValues != null) {

                for (ItemValue item : itemValues) {

                    row = new JSONObject();

                    // Numbers are stored as strings. For example, 3f is written as "3.0" and read
                    // back by Float.valueOf in load.
                    value = Tools.getValue(String.valueOf(item.getValue()));
                    tag = Tools.getValue(item.getTag());
                    id = Tools.getValue(String.valueOf(item.getId()));
                    color = Tools.getValue(String.valueOf(item.getColor()));

                    row.put("value", value);
                    row.put("tag", tag);
                    row.put("id", id);
                    row.put("color", color);

                    array.put(row);

                }

            }

            parent = new JSONObject();
            // Title and flag are also embedded in the JSON, which is the only source of them for
            // the preview screen.
            parent.put("title", title);
            parent.put("showPercentage", showPercentage);
            parent.put("items", array);

            return parent.toString();

        } catch (Exception e) {
            Tools.toastError(context);
        }

        // Reached only after an error has been shown; callers receive an empty string instead of
        // JSON.
        return "";

    }

    // PREVIEW THE CHART
    private void preview () {
        try {
            String json = buildJson();
            Intent intent = new Intent(context, PieChartPreviewActivity.class);
            // The preview screen gets the current unsaved rows, title and flag as one JSON string.
            intent.putExtra("intent-json-piechart", json);
            startActivity(intent);
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    // CLEAR BITMAP DATA
    public void clearBitmap() {
        try {
            if (bitmapThumbnail != null) {
                bitmapThumbnail.recycle();
                // System.gc only asks the runtime to collect; it does not force the memory to be
                // freed right away.
                System.gc();
            }
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    // DELETE
    private void delete() {
        try {

            String message = getString(R.string.config_delete_data_alert);
            String title = getString(R.string.important);
            final String messageOk = getString(R.string.config_delete_data_ok);

            // Deletion waits for the user to confirm; Cancel closes the dialog and changes
            // nothing.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    // On success the screen closes; on failure the editor stays open with an error
                    // toast.
                    if (databaseHandler.deletePieChartItem("1", idPieChart)) {
                        Tools.toast(context, messageOk);
                        finish();
                    } else {
                        Tools.toastError(context);
                    }

                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            builder.show();

        } catch (Exception e) {
            Tools.toastError(context);
        }

    }

}
