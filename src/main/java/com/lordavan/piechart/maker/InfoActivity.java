/*
 * Info screen that shows the app version and three license entries plus a privacy button. Tapping
 * a license reads the matching text asset, joins its lines into one string, and shows it as HTML
 * in a WebView inside an AlertDialog. The privacy button opens PrivacyPolicyActivity. The up arrow
 * in the action bar closes the screen.
 */
package com.lordavan.piechart.maker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.lordavan.piechart.maker.utils.Tools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InfoActivity extends AppCompatActivity {

    private Context context;
    private TextView lblInfoVersion;
    private TextView license01;
    private TextView license02;
    private TextView license03;
    private MaterialButton btnPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        context = this;
        // This relies on the activity's theme supplying an action bar, because the title and up
        // arrow are set on it directly.
        getSupportActionBar().setTitle(getString(R.string.info));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lblInfoVersion = findViewById(R.id.lblInfoVersion);
        license01 = findViewById(R.id.license01);
        license02 = findViewById(R.id.license02);
        license03 = findViewById(R.id.license03);
        btnPrivacy = findViewById(R.id.btnPrivacy);
        // The label combines the localized prefix, a space, and whatever Tools.getVersion reports
        // for this context.
        String version = getString(R.string.info_version) + " " + Tools.getVersion(context);
        lblInfoVersion.setText(version);
        // Each license view passes a dialog title and an asset file name to displayInfo. The three
        // handlers differ only in those two strings.
        license01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayInfo("MPAndroidChart", "MPAndroidChart.txt");
            }
        });
        license02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayInfo("ColorPicker", "ColorPicker.txt");
            }
        });
        license03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayInfo("Glide", "Glide.txt");
            }
        });
        btnPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow finishes this activity, returning to whatever screen started
        // it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the asset as UTF-8 text line by line, builds a single string from it, and loads that
     * string into the dialog's WebView with a null base URL.
     */
    private void displayInfo(String title, String filename) {
        try {
            InputStream is = getAssets().open(filename);
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder buffer = new StringBuilder();
            String line;
            // With lines "foo" and "bar", the buffer becomes "foobar", so any spacing between
            // consecutive lines has to come from the asset text itself.
            while ((line = reader.readLine()) != null) {
                // Blank lines are kept as line breaks, other lines are joined directly
                if (line.equals("")) {
                    buffer.append(System.getProperty("line.separator"));
                } else {
                    buffer.append(line);
                }
            }
            is.close();
            String html = buffer.toString();
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_license, null);
            WebView webView = dialogView.findViewById(R.id.webView);
            // Because the text is rendered as HTML, the inserted line separators display as
            // ordinary whitespace, so visible breaks and layout come from the asset's own markup.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(title);
            dialogBuilder.setView(dialogView);
            // A null listener means the OK button only dismisses the dialog.
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), null);
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }
}
