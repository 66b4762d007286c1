/*
 * Runs the main screen: a staggered grid of pie chart items that opens PieChartMakerActivity on a
 * tap or from the floating button, plus in-app purchase state, a news dialog and two consent
 * flows. onCreate wires the views, builds the adapter, creates the PurchaseHelper and then starts
 * the news, ad-consent and privacy-consent dialogs in that order. Billing results arrive later
 * through the listener from getPurchaseHelperListener, which sets isPurchaseActive and then calls
 * checkPurchasedItems to sync the Pro button, the menu and the App flag. Consent answers are kept
 * on the shared App object, not in this activity.
 */
package com.lordavan.piechart.maker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lordavan.piechart.maker.adapters.PieChartItemAdapter;
import com.lordavan.piechart.maker.billing.PurchaseHelper;
import com.lordavan.piechart.maker.billing.PurchaseHelperListener;
import com.lordavan.piechart.maker.data.PieChartItem;
import com.lordavan.piechart.maker.utils.ItemOffsetDecoration;
import com.lordavan.piechart.maker.utils.Tools;

import java.net.URL;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private StaggeredGridLayoutManager layoutManager;
    private PieChartItemAdapter adapter;

    private PurchaseHelper purchaseHelper;
    /**
     * Holds the last purchase list received from either billing callback. It may be null when the
     * callback passed null.
     */
    private List<Purchase> purchaseHistory;
    /**
     * Set in onCreate when billing is not connected yet, so that onServiceConnected runs the
     * deferred purchase query exactly once and then clears the flag.
     */
    private boolean isPurchaseQueryPending;
    /**
     * Becomes true only when a billing callback delivers a non-empty purchase list. It is pushed
     * to App in checkPurchasedItems.
     */
    private boolean isPurchaseActive = false;

    private boolean appNewsRead = false;

    private FloatingActionButton fabMain;
    private RecyclerView rvMain;
    private RelativeLayout rlEmptyList;
    private MaterialButton btnGetPro;

    private Context context;
    private App app;

    private ConsentForm consentForm;
    private ConsentInformation consentInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;
        app = (App) getApplication();

        //get elements from the ui
        fabMain = findViewById(R.id.fabMain);
        rvMain = findViewById(R.id.rvMain);
        rlEmptyList = findViewById(R.id.rlEmptyList);
        btnGetPro = findViewById(R.id.btnGetPro);

        // The column count comes from Tools.getColumns. The staggered grid lays items out
        // vertically in that many columns.
        int columns = Tools.getColumns(this, context);
        layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        rvMain.setLayoutManager(layoutManager);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(context, R.dimen.grid_margin);
        rvMain.addItemDecoration(itemDecoration);

        // The floating button opens the maker with an empty id, while list taps pass the tapped
        // item's id.
        fabMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPieChartMakerActivity("");
            }
        });

        // Asks for confirmation before buying. Only the positive button starts the billing flow,
        // and the negative button just closes the dialog.
        btnGetPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = getString(R.string.alert_purchase_info);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(msg);

                builder.setPositiveButton(getString(R.string.get_and_buy), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPurchase();
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                });

                builder.show();
            }
        });

        //setup the recycler view
        setupRecyclerView();

        //init the purchase support
        purchaseHelper = new PurchaseHelper(context, getPurchaseHelperListener());

        //check if service is already connected
        if(purchaseHelper != null && purchaseHelper.isServiceConnected()) purchaseHelper.getPurchasedItems(BillingClient.SkuType.INAPP);
        else isPurchaseQueryPending = true;

        // The news dialog reappears on every onCreate until its OK button stores this preference
        // as true.
        appNewsRead = Tools.getBooleanPreference(context, Tools.STORAGE_APP_NEWS_READ_V_1_4, false);
        if(!appNewsRead) newsDialog();

        // Both consent steps start here. The ad-consent check is asynchronous, so its form may
        // appear after or over the privacy dialog shown by requestUserConsent.
        checkForConsent();
        requestUserConsent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing connection opened by PurchaseHelper when the activity is destroyed.
        if(purchaseHelper != null) purchaseHelper.endConnection();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The menu item at index 0 is hidden every time the menu is built, including the rebuilds
        // that invalidateOptionsMenu triggers in checkPurchasedItems.
        MenuItem actionShop = menu.getItem(0);
        actionShop.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.action_info:
                Intent infoIntent = new Intent(context, InfoActivity.class);
                startActivity(infoIntent);
                return true;
            case R.id.action_shop:
                startPurchase();
                return true;
        }

        // Any id not handled above falls through to the default handling of the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the adapter each time the activity comes back to the foreground, for example
        // after returning from the maker screen. Then it decides again whether the grid or the
        // empty-list view is shown.
        adapter.reload();

        uiVisibility();
    }

    private void openPieChartMakerActivity(String pieChartId) {
        try {
            // The chart id travels under the "intent-id-piechart" extra key. Any failure to start
            // the activity is shown as an error toast instead of crashing.
            Intent intent = new Intent(context, PieChartMakerActivity.class);
            intent.putExtra("intent-id-piechart", pieChartId);
            startActivity(intent);
        } catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    private void setupRecyclerView() {
        try {
            adapter = new PieChartItemAdapter(context);
            adapter.setOnClickListener(onClickListener);
            rvMain.setAdapter(adapter);
        } catch (Exception ex) {
            Tools.toastError(context);
        } finally {
            // Runs in finally so that the empty-list view is still updated even when creating the
            // adapter threw.
            uiVisibility();
        }
    }

    /**
     * The position indexes into adapter.getItems(), so it must match the list the adapter is
     * currently showing.
     */
    PieChartItemAdapter.OnClickListener onClickListener = new PieChartItemAdapter.OnClickListener() {

        @Override
        public void onClickListener(int position) {
            PieChartItem item = adapter.getItems().get(position);
            openPieChartMakerActivity(item.getIdPieChart());
        }

    };

    private void uiVisibility() {
        // Posts to the UI thread so the method can be called from any thread. Both views are
        // hidden first, and then exactly one is shown. For example, a count of 0 shows only
        // rlEmptyList, and a count of 3 shows only rvMain.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    rlEmptyList.setVisibility(View.GONE);
                    rvMain.setVisibility(View.GONE);

                    if (adapter.getItemCount() > 0) {
                        rvMain.setVisibility(View.VISIBLE);
                    } else {
                        rlEmptyList.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    Tools.toastError(context);
                }
            }
        });
    }

    /**
     *
     * PURCHASE AND DIALOGS
     *
     * */

    //PurchaseHelperListener receives the results of the PurchaseHelper operations
    public PurchaseHelperListener getPurchaseHelperListener() {
        return new PurchaseHelperListener() {
            @Override
            public void onServiceConnected(int resultCode) {

                // Runs the deferred purchase query only if onCreate found the service
                // disconnected. Clearing the flag stops a reconnect from querying again.
                if(isPurchaseQueryPending) {
                    purchaseHelper.getPurchasedItems(BillingClient.SkuType.INAPP);
                    isPurchaseQueryPending = false;
                }

            }

            @Override
            public void onSkuQueryResponse(List<SkuDetails> skuDetailsList) {

            }

            @Override
            public void onPurchasehistoryResponse(List<Purchase> purchases) {

                // Any non-empty list counts as an active purchase, whatever products it holds. A
                // null or empty list sets it inactive. Either way the UI is then synced.
                purchaseHistory = purchases;
                if(purchaseHistory != null) {
                    if(purchaseHistory.size() > 0) isPurchaseActive = true;
                    else isPurchaseActive = false;
                }
                else isPurchaseActive = false;

                checkPurchasedItems();
            }

            @Override
            public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
                // Reset first so that an error response always leaves the purchase inactive.
                isPurchaseActive = false;

                //0 = OK, 7 = item already owned
                if (responseCode != 0 && responseCode != 7) {
                    String msg = getString(R.string.purchase_error);
                    Tools.showAlertDialog(context, msg);
                } else {
                    purchaseHistory = purchases;
                    if(purchaseHistory != null) {
                        if(purchaseHistory.size() > 0) {
                            isPurchaseActive = true;
                        }
                    }

                    // The success message is shown even when the returned list is null or empty,
                    // in which case isPurchaseActive stays false.
                    String msg = getString(R.string.purchase_ok);
                    Tools.showAlertDialog(context, msg);

                    checkPurchasedItems();
                }
            }
        };
    }

    private void startPurchase() {
        try {
            // Only starts the flow. The result comes back later through onPurchasesUpdated in the
            // listener.
            purchaseHelper.launchBillingFLow(BillingClient.SkuType.INAPP, "pcm_p_0001");
        } catch(Exception ex) {
            Tools.toastError(context);
        }
    }

    private void checkPurchasedItems() {

        try {

            // Hides the Pro button once a purchase is active and shows it otherwise.
            // invalidateOptionsMenu then rebuilds the menu, and App receives the same flag.
            if(isPurchaseActive) {
                btnGetPro.setVisibility(View.GONE);
            } else {
                btnGetPro.setVisibility(View.VISIBLE);
            }

            invalidateOptionsMenu();
            app.setActivePurchase(isPurchaseActive);


        } catch(Exception ex) {
            Tools.toastError(context);
        }

    }

    private void newsDialog() {
        try {
            // The title combines the version label with the value from Tools.getVersion. The body
            // combines the news heading with the news text.
            String info = getString(R.string.info_version)+" "+Tools.getVersion(context);
            String mainText = getString(R.string.news) + ":\n\n";
            mainText += getString(R.string.news_1_4);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(info);
            builder.setMessage(mainText);
            // The preference is written only from this button. Closing the dialog any other way
            // leaves it unread, so it shows again on the next onCreate.
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Tools.setBooleanPreference(context, Tools.STORAGE_APP_NEWS_READ_V_1_4, true);
                }
            });

            builder.show();
        } catch(Exception ex) {
            Tools.toastError(context);
        }
    }

    /**
     *
     * USER CONSENT
     *
     * */

    private void checkForConsent() {
        try {
            // Requests the current ad-consent status asynchronously. Each known status is written
            // back to ConsentInformation and mirrored into App's personalized-ads flag.
            consentInformation = ConsentInformation.getInstance(context);
            String[] publisherIds = {"pub-0000000000000000"};
            consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    switch (consentStatus) {
                        case PERSONALIZED:
                            ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
                            app.setShowPersonalizedAds(true);
                            break;
                        case NON_PERSONALIZED:
                            ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                            app.setShowPersonalizedAds(false);
                            break;
                        // An unknown status opens the consent form only when the request location
                        // is in the EEA or unknown. Otherwise personalized ads are enabled without
                        // asking.
                        case UNKNOWN:
                            if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                                requestConsent();
                            } else {
                                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
                                app.setShowPersonalizedAds(true);
                            }
                            break;
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    // A failed consent update changes no stored status and only shows an error
                    // toast.
                    Tools.toastError(context);
                }
            });
        } catch(Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    private void requestConsent() {
        try {
            // Builds a form that offers both personalized and non-personalized options, with a
            // link to the privacy URL string. Creating the URL throws if the string is malformed,
            // and the catch below turns that into a toast.
            URL privacyUrl = new URL(getString(R.string.privacy_url));
            consentForm = new ConsentForm.Builder(context, privacyUrl)
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            super.onConsentFormLoaded();
                            // The form can only be shown after it has finished loading, so
                            // showConsentForm is called only from this callback and not right
                            // after load().
                            showConsentForm();
                        }

                        @Override
                        public void onConsentFormError(String errorDescription) {
                            super.onConsentFormError(errorDescription);
                        }

                        @Override
                        public void onConsentFormOpened() {
                            super.onConsentFormOpened();
                        }

                        @Override
                        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                            super.onConsentFormClosed(consentStatus, userPrefersAdFree);

                            // When the user prefers ad-free, nothing is recorded. Otherwise an
                            // UNKNOWN result is stored as non-personalized, the same as an
                            // explicit non-personalized choice.
                            if(!userPrefersAdFree)  {
                                switch (consentStatus) {
                                    case PERSONALIZED:
                                        ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
                                        app.setShowPersonalizedAds(true);
                                        break;
                                    case NON_PERSONALIZED:
                                        ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                        app.setShowPersonalizedAds(false);
                                        break;
                                    case UNKNOWN:
                                        ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                        app.setShowPersonalizedAds(false);
                                        break;
                                }
                            }

                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build();

            // Loading is asynchronous, and success is reported through onConsentFormLoaded above.
            consentForm.load();

        } catch(Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    private void showConsentForm() {
        try {
            // Called only after the form has loaded. Any exception is reported as a toast with its
            // message.
            consentForm.show();
        } catch(Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    private void requestUserConsent() {
        try {
            // Skips the dialog once App reports that consent was granted, so it appears only until
            // the checkbox has been confirmed.
            if(app.isUserConsentHasBeenGranted()) {
                return;
            }

            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_user_consent);
            dialog.setTitle(getString(R.string.privacy_policy));
            // The dialog cannot be cancelled. Its only way to close is the Next button with the
            // checkbox ticked.
            dialog.setCancelable(false);
            final CheckBox checkboxPrivacy = dialog.findViewById(R.id.checkboxPrivacy);
            Button btnPrivacyNext = dialog.findViewById(R.id.btnPrivacyNext);

            btnPrivacyNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pressing Next without the checkbox shows an alert and leaves the dialog
                    // open. With the box ticked, consent is stored in App before the dialog is
                    // dismissed.
                    if (checkboxPrivacy.isChecked()) {
                        app.setUserConsentHasBeenGranted(true);
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    } else {
                        Tools.showAlertDialog(context, getString(R.string.privacy_policy_alert));
                    }
                }
            });

            dialog.show();
        } catch(Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

}
