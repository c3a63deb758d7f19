/*
 * Configuration screen for a home-screen SSID widget. It reads the widget id from the launching
 * intent and picks one of three layouts (grid, horizontal, vertical) from the provider's class
 * name. The user then builds the widget's SSID list by moving names from an available-SSID adapter
 * (widgetAdapter) into a RecyclerView adapter (testAdapter). Names can be added with the add
 * button or by drag and drop; the list can be reordered, swiped away, sorted, cleared, or imported
 * and exported as XML through the document picker. Most state lives in static fields so that
 * static helpers and other classes can reach this screen. After every list change,
 * writeMaxItemsAvailable and writeMaxOpStringsAvailable refresh the counters. Confirming saves the
 * preferences, redraws the chosen layout and returns RESULT_OK with the widget id.
 */
package it.zenreno.ssidwifimanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The configuration screen for the widget.
 */
@SuppressLint("StaticFieldLeak")
public class WidgetConfigureActivity extends AppCompatActivity
        implements
        View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult, so that onActivityResult can tell an import
     * picker result from an export picker result.
     */
    public static final int OPEN_REQUEST_CODE = 41;    // SDK >= 19
    public static final int SAVE_REQUEST_CODE = 42;    // SDK >= 19

    /**
     * Id of the widget being configured, read from the intent in onCreate. It is static so that
     * the static deleteTitlePref can compare it against a deleted widget's id. It is also used in
     * the export file name and in the result intent.
     */
    public static int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public static final int currentSpinnerSelection = 0;

    /**
     * Wi-Fi toggle item from the options menu. It stays null until onCreateOptionsMenu assigns it,
     * and the broadcast receiver swaps its icon when the Wi-Fi state changes.
     */
    public MenuItem mainMenuItem = null;

    /**
     * Only onActivityResult reads this, and only when it is non-null, to move the selection to an
     * imported setting.
     */
    public Spinner spinner = null;
    /**
     * Adapter holding the SSIDs that will be written into the widget. Its item count gates export,
     * import, confirm and the counter colour.
     */
    public static WidgetConfigureRecyclerView testAdapter;
    public static RecyclerView mRecyclerView;
    /**
     * Adapter of available SSIDs, each an SSIDDataModel carrying a checked flag. It is reloaded
     * through getAllItemsfromDB on resume, on refresh and on Wi-Fi state changes.
     */
    public static WidgetConfigureListView widgetAdapter;
    /**
     * Extra widget settings such as the spinner selection. onCreate creates a fresh instance, an
     * XML import fills it, and it is handed to the preference save and the file write.
     */
    public static WidgetConfigPrefDataModel widgetConfigPrefDataModel;
    /**
     * The running instance, stored so that static methods can call findViewById and measure the
     * screen width without a reference to the activity.
     */
    public static Activity configactivity = null;
    /**
     * Set to true in onCreate. deleteTitlePref only finishes this screen while this flag is true.
     */
    public static boolean activityState = false;
    /**
     * Cleared just before the chosen layout's updateAppWidget call and read right after it; if it
     * is true at that point, confirm stops with a message instead of returning a result.
     */
    public static boolean isTransactionTooLargeException = false;

    public static boolean isTabLayoutEnabled = false;

    /**
     * Opaque mid-grey ARGB fallback, replaced in onCreate by the theme's secondary text colour.
     */
    public static int defaultTextColor = 0xFF808080;

    /**
     * Counter views for available SSIDs and for chosen items; both writer methods do nothing while
     * these are null.
     */
    public static TextView textViewAvailable;
    public static TextView textViewAvailLeft;
    /**
     * Item count taken by openFile; the snackbar action lambda re-reads it after clearing the
     * list.
     */
    public int openFileItemCount;
    /**
     * Chosen in onCreate from the provider class name. If no name matches, the previous static
     * value stays, and confirm then redraws no layout whenever that value is not 0, 1 or 2.
     */
    public static int widgetType = -1;    // -1: undefined  0: Grid  1: Horizontal  2: Vertical

    /**
     * Sets up the screen in a required order. The CANCELED result is set before any early finish,
     * so that a bail-out cancels the widget placement. The receiver is registered only after every
     * bail-out has been passed.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        //+ Set Theme
        Utils.SetActivityTheme(this);

        // Assigned before Utils.getDefaultSecondaryTextColor and any static helper that reads
        // configactivity run later in this method.
        configactivity = this;

        activityState = true;
        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        // The layout must be inflated before the toolbar and tab lookups below, otherwise
        // findViewById returns null and no tabs or action bar are set up.
        setContentView(R.layout.widget_config_main);

        Toolbar appToolbar_config = findViewById(R.id.toolbar_config);
        if (appToolbar_config != null) {
            setSupportActionBar(appToolbar_config);
        }

        // add <back> button in ActionBar
        ActionBar appActionBarConfig = getSupportActionBar();
        if (appActionBarConfig != null) {
            appActionBarConfig.setDisplayShowTitleEnabled(true);
            appActionBarConfig.setDisplayShowHomeEnabled(true);
            appActionBarConfig.setDisplayHomeAsUpEnabled(true);
            appActionBarConfig.setHomeButtonEnabled(true);
            appActionBarConfig.setSubtitle(getString(R.string.ActionBarSubtitle_WidgetWindow));
        }

        // Each configuration session starts from a default model, replacing whatever a previous
        // session left in the static field.
        widgetConfigPrefDataModel = new WidgetConfigPrefDataModel();
        // The XML tag becomes the application package name followed by "_XMLFormatFile". It is set
        // here so that it is in place before any import or export.
        WidgetConfigUtils.XMLSTANDARDTAG = getApplication().getPackageName() + "_XMLFormatFile";

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing id extra falls back to INVALID_APPWIDGET_ID, which triggers the finish
            // just below.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            int extradata = extras.getInt("extraparam", 0);
            // With extraparam set to 1 the model is only logged, and at this point it still holds
            // the defaults created above.
            if (extradata == 1) {
                MyDebug.Log_d("______loadTitlePref______", widgetConfigPrefDataModel.convertToString());
            }
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // getAppWidgetInfo returns null for an id with no bound provider, so the screen closes
        // with the CANCELED result already set.
        AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(mAppWidgetId);
        if (appWidgetInfo == null) {
            finish();
            return;
        }
        String classname = appWidgetInfo.provider.getClassName();

        // The comparison uses the provider's full class name, ignoring case.
        if (classname.equalsIgnoreCase("it.zenreno.ssidwifimanager.WidgetLayoutGrid")) {
            widgetType = 0;
        } else if (classname.equalsIgnoreCase("it.zenreno.ssidwifimanager.WidgetLayoutHorizontal")) {
            widgetType = 1;
        } else if (classname.equalsIgnoreCase("it.zenreno.ssidwifimanager.WidgetLayoutVertical")) {
            widgetType = 2;
        }

        // check for TAB Interface
        if (findViewById(R.id.simpleTabLayout) != null) {
            isTabLayoutEnabled = true;
            setupTabs();
        }

        // default secondary text color
        defaultTextColor = Utils.getDefaultSecondaryTextColor(configactivity);
        // Logs the alpha, red, green and blue parts of the resolved colour, separated by spaces.
        MyDebug.Log_d("___WidgetConfigActivity textColor___", "" + Color.alpha(defaultTextColor) + " " + Color.red(defaultTextColor) + " " + Color.green(defaultTextColor) + " " + Color.blue(defaultTextColor));

        // Registration happens only when onCreate reaches its end, so the early returns above
        // leave no receiver; this is why onDestroy catches IllegalArgumentException.
        registerReceiver(mReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }    // end onCreate

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was never registered (onCreate finished early)
        }
    }

    // save file · Recyclerview -> XML content -> OutputStream -> File
    private void saveFile() {
        // Export only launches the document creator; the XML is actually written in
        // onActivityResult under SAVE_REQUEST_CODE. The picker is shown only on API 19 or later,
        // with a non-null and non-empty testAdapter. Every other case falls through to one
        // snackbar carrying the matching error string.
        int elemCount, errResId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (testAdapter != null) {
                elemCount = testAdapter.getItemCount();
                if (elemCount > 0) {
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("text/xml");
                    // The suggested name is "ssid_widgetcfg_" + lower-cased type name, then the
                    // spinner text for grids only, then "_" + count + "_" + id + ".xml". For
                    // example, a horizontal widget with 4 items and id 17 gets "ssid_widgetcfg_" +
                    // type + "_4_17.xml".
                    String myFileName = "ssid_widgetcfg_" + Utils.getWidgetTypeString(this, widgetType).toLowerCase() + ((widgetType == 0)? getSpinnerString(null, -1) : "") +
                            "_" + elemCount + "_" + mAppWidgetId + ".xml";
                    intent.putExtra(Intent.EXTRA_TITLE, myFileName);
                    startActivityForResult(intent, SAVE_REQUEST_CODE);
                    return;
                } else {
                    // ...RecyclerviewControl's list is empty
                    errResId = R.string.widgetconfig_emptylist;
                }
            } else {
                errResId = R.string.FunctionNotSupported;
            }
        } else {
            errResId = R.string.FunctionNotSupported;
        }
        Utils.displaySnackBarbyResource(this, R.id.myCoordinatorLayout, errResId);
    }

    /**
     * Shows a cancelable info dialog titled with the app name, with one button that only closes
     * it. It is used for the over-limit message on confirm.
     */
    private void DisplayMessage(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(configactivity);
        builder.setTitle(getString(R.string.app_name));
        builder.setCancelable(true);
        builder.setMessage(message);
        builder
                .setPositiveButton(android.R.string.yes, (dialog, id) -> { });
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.show();
    }

    // open file · XML content -> InputStream -> Recyclerview
    private void openFile() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (testAdapter != null) {
                // RecyclerViewController's list is empty ?
                openFileItemCount = testAdapter.getItemCount();
                if (openFileItemCount > 0) {
                    // ***
                    View.OnClickListener clearRecyclerViewAndStartOpenFile = view -> {

                        // 1) ... clear LeftPane List
                        clearLeftPane();

                        // 2) ... open the file only if the list is now empty
                        openFileItemCount = testAdapter.getItemCount();

                        if (openFileItemCount == 0) {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("text/xml");
                            startActivityForResult(intent, OPEN_REQUEST_CODE);
                        }
                    };// end View.OnClickListener
                    // ***

                    Snackbar snackbar = Snackbar.make(findViewById(R.id.myCoordinatorLayout), R.string.widgetconfig_notemptylist, Snackbar.LENGTH_LONG);
                    snackbar.setAction(R.string.widgetconfig_eraseandopen, clearRecyclerViewAndStartOpenFile);
                    snackbar.show();
                }

                // When the snackbar was shown, openFileItemCount is still above zero here. Only an
                // already empty list opens the picker straight away.
                if (openFileItemCount == 0) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("text/xml");
                    startActivityForResult(intent, OPEN_REQUEST_CODE);
                }
                // Returning here keeps the unsupported message for the API-level and null-adapter
                // cases only.
                return;
            }
        }
        Utils.displaySnackBarbyResource(this, R.id.myCoordinatorLayout, R.string.FunctionNotSupported);
    }

    // string from spinner
    private String getSpinnerString(ArrayList<String> myList, int triggeredSpinnerSelection) {
        String ret = "";
        if (myList == null) {
            myList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.widget_grid_array)));
            Collections.sort(myList);
        }
        if (triggeredSpinnerSelection < 0) {
            triggeredSpinnerSelection = widgetConfigPrefDataModel.enhancedSpinnerSelection;
        }
        ArrayList<String> spinnerIndex = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.widget_grid_array)));

        String testString = spinnerIndex.get(triggeredSpinnerSelection);
        // The loop is bounded by the resource array's size, so a caller's myList must have at
        // least that many entries; the default copy always does.
        for (int i = 0; i < spinnerIndex.size(); i++) {
            if (myList.get(i).compareTo(testString) == 0) {
                ret = myList.get(i);
                break;
            }
        }
        return ret;
    }

    // [XML string -> spinner position]
    private int getSpinnerPositionFromInt(ArrayList<String> myList, int triggeredSpinnerSelection) {
        int ret = -1;
        if (myList == null) {
            myList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.widget_grid_array)));
            Collections.sort(myList);
        }
        ArrayList<String> spinnerIndex = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.widget_grid_array)));

        String testString = spinnerIndex.get(triggeredSpinnerSelection);
        for (int i = 0; i < spinnerIndex.size(); i++) {
            if (myList.get(i).compareTo(testString) == 0) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Builds two titled tabs and a ViewPager whose adapter receives the tab count, which is 2. The
     * listeners are linked in both directions: swiping the pager moves the tab indicator through
     * TabLayoutOnPageChangeListener, and tapping a tab sets the pager page.
     */
    private void setupTabs() {
        ViewPager simpleViewPager;
        TabLayout tabLayout;
        TabLayout.Tab firstTab;
        TabLayout.Tab secondTab;

        simpleViewPager = findViewById(R.id.simpleViewPager);

        tabLayout = findViewById(R.id.simpleTabLayout);

        firstTab = tabLayout.newTab();
        firstTab.setText(getString(R.string.widgetconfig_tab_1));
        tabLayout.addTab(firstTab);

        secondTab = tabLayout.newTab();
        secondTab.setText(getString(R.string.widgetconfig_tab_2));
        tabLayout.addTab(secondTab);

        // Initialize the ViewPager and set an adapter
        simpleViewPager.setAdapter(new WidgetConfigPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));

        // TabLayout add Change Listener
        simpleViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // show  selected tab
                simpleViewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Every id not matched by a branch falls to the final
        // else, which is the confirm action.
        int buttonId = view.getId();

        if (buttonId == R.id.widgetconfig_cancelbuttonid) {
            finish();
        } else if (buttonId == R.id.widgetconfig_testbuttonid) {
            // add selected items to RecyclerView
            WidgetConfigureRecyclerView recyclerAdapter = (WidgetConfigureRecyclerView) mRecyclerView.getAdapter();
            if (recyclerAdapter != null) {
                if (widgetAdapter != null) {
                    String itemString;
                    int nSelectedItems = 0;
                    SSIDDataModel dataModel;
                    int listSize = widgetAdapter.getCount();
                    for (int pos = 0; pos < listSize; pos++) {
                        dataModel = (SSIDDataModel) widgetAdapter.getItem(pos);
                        if (dataModel.getChecked()) {
                            nSelectedItems++;
                            itemString = dataModel.getSSIDName();
                            // add to RecyclerView if not already present
                            int currIndex = recyclerAdapter.getIndexFromItems(itemString);
                            if (currIndex == -1) {
                                recyclerAdapter.addItem(itemString);
                            }
                        }
                    }
                    // remove all before exit
                    if (nSelectedItems > 0) {
                        // After a successful add, all checks are cleared, including the select-all
                        // box, so the next add starts from nothing selected; both counters are
                        // then refreshed.
                        selectAllSSIDList(false, true);
                        widgetAdapter.notifyDataSetChanged();
                        if (testAdapter != null) {
                            testAdapter.notifyDataSetChanged();
                        }
                        writeMaxItemsAvailable();
                        writeMaxOpStringsAvailable();
                    } else {
                        Utils.displaySnackBarMultilinebyResource(this, R.id.myCoordinatorLayout, R.string.widgetconfig_noselecteditem);
                    }
                }
            }
        } else if (buttonId == R.id.ssid_list_refresh) {
            MyDebug.Log_d("", "__REFRESH_BUTTON__ setOnClickListener");
            // Checks are cleared before reloading from the database, because the checked state
            // lives in the models being replaced.
            selectAllSSIDList(false, true);
            if (widgetAdapter != null) {
                widgetAdapter.getAllItemsfromDB();
            }
        } else if (buttonId == R.id.widgetconfig_clearleftpanel) {
            // Empties the chosen list, then refreshes both adapters and both counters.
            if (mRecyclerView != null) {
                if (mRecyclerView.getAdapter() != null) {
                    ((WidgetConfigureRecyclerView) mRecyclerView.getAdapter()).clearAll();
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    if (widgetAdapter != null) {
                        widgetAdapter.notifyDataSetChanged();
                    }
                    writeMaxItemsAvailable();
                    writeMaxOpStringsAvailable();
                }
            }
        } else if (buttonId == R.id.widgetconfig_sort_down) {
            // The two sort buttons reorder the chosen list in place and refresh the counters; the
            // available list is only redrawn.
            if (mRecyclerView != null) {
                if (mRecyclerView.getAdapter() != null) {
                    ((WidgetConfigureRecyclerView) mRecyclerView.getAdapter()).sortFromAtoZ();
                    if (widgetAdapter != null) {
                        widgetAdapter.notifyDataSetChanged();
                    }
                    writeMaxItemsAvailable();
                    writeMaxOpStringsAvailable();
                }
            }
        } else if (buttonId == R.id.widgetconfig_sort_up) {
            if (mRecyclerView != null) {
                if (mRecyclerView.getAdapter() != null) {
                    ((WidgetConfigureRecyclerView) mRecyclerView.getAdapter()).sortFromZtoA();
                    if (widgetAdapter != null) {
                        widgetAdapter.notifyDataSetChanged();
                    }
                    writeMaxItemsAvailable();
                    writeMaxOpStringsAvailable();
                }
            }

        } else if (buttonId == R.id.import_button_image) {
            openFile();
        } else if (buttonId == R.id.export_button_image) {
            saveFile();
        } else if (buttonId == R.id.help_button_main) {
            new WebviewDialog().performAlertDialogMessageWebview(this, getString(R.string.WidgetConfigurationWindow), getString(R.string.ActionBarSubtitle_WidgetWindow));
        } else {
            // the widget must still exist
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
            AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(mAppWidgetId);
            if (appWidgetInfo == null) {
                finish();
                return;
            }
            int elemCount = 0;
            if (testAdapter != null) {
                elemCount = testAdapter.getItemCount();
            }
            if (elemCount == 0) {
                Utils.displaySnackBarbyResource(this, R.id.myCoordinatorLayout, R.string.widgetconfig_emptylist);
                return;
            }
            int maxAvailSlots;
            maxAvailSlots = WidgetUtils.getMaxWidgetItemsAvailable();
            // For example, 12 chosen items with 10 slots shows a dialog quoting 12 and 10. Nothing
            // is saved, and the screen stays open.
            if (elemCount > maxAvailSlots) {
                DisplayMessage(getString(R.string.widgetconfig_maxitemlist, elemCount, maxAvailSlots));
                return;
            }

            // save preferences
            WidgetConfigUtils.saveTitlePref(this, mAppWidgetId, WidgetConfigureActivity.testAdapter, widgetConfigPrefDataModel);

            // Push widget update to surface with newly set prefix
            AppWidgetManager appWidgetManagerUpdate = AppWidgetManager.getInstance(this);

            isTransactionTooLargeException = false;
            if (widgetType == 0) {      // Grid
                WidgetLayoutGrid.updateAppWidget(this, appWidgetManagerUpdate, mAppWidgetId);
            } else if (widgetType == 1) {       // Horizontal
                WidgetLayoutHorizontal.updateAppWidget(this, appWidgetManagerUpdate, mAppWidgetId);
            } else if (widgetType == 2) {       // Vertical
                WidgetLayoutVertical.updateAppWidget(this, appWidgetManagerUpdate, mAppWidgetId);
            }

            // Returning here leaves the CANCELED result from onCreate in place and keeps the
            // screen open, so the user can shorten the list and try again.
            if (isTransactionTooLargeException) {
                Utils.displaySnackBarMultilinebyResource(this, R.id.myCoordinatorLayout, R.string.widgetconfig_unablewidgetdraw);
                return;
            }

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            // The widget host expects the same widget id back in the result extras to accept the
            // placement.
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);

            // ListWidgetAdapter stuff
            if (ListWidgetActivity.activityState) {
                if (ListWidgetActivity.widgetAdapter != null) {
                    ListWidgetActivity.widgetAdapter.EraseWidgetListArray();
                }
            }

            finish();
        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker changes nothing. For an import,
     * the document is read and checked as XML, then parsed into testAdapter and the model.
     * Afterwards the spinner and counters are synced. Read and parse failures end in the same
     * invalid-file toast. Because onActivityResult runs before onResume, the reload in onResume
     * follows every import.
     */
    @Override
    @SuppressLint("LongLogTag")
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == OPEN_REQUEST_CODE) {
                if (intent != null) {
                    String readedTextFromUri;
                    Uri uri = intent.getData();
                    if (uri == null) return;
                    // *** here you get content from the XML file directly to our RecyclerView ***
                    try {
                        // A read or parse failure is printed and shown as an invalid file.
                        readedTextFromUri = WidgetConfigUtils.readFileContent(uri, this);
                        try {
                            if (WidgetConfigUtils.isValidXMLFile(readedTextFromUri)) {
                                if (testAdapter != null) {
                                    if (widgetConfigPrefDataModel != null) {
                                        // parsed string into RecyclerView
                                        WidgetConfigUtils.parseXMLstring(readedTextFromUri, testAdapter, widgetType, this, widgetConfigPrefDataModel);

                                        if (spinner != null) {
                                            // The stored selection is an index in resource order,
                                            // so it is first converted to its position in the
                                            // sorted list; -1 is passed on when the string is
                                            // absent.
                                            int actionPosition = getSpinnerPositionFromInt(null, widgetConfigPrefDataModel.enhancedSpinnerSelection);
                                            spinner.setSelection(actionPosition);
                                        }

                                        if (widgetAdapter != null) {
                                            widgetAdapter.notifyDataSetChanged();
                                        }
                                        writeMaxItemsAvailable();
                                        writeMaxOpStringsAvailable();
                                        MyDebug.Log_d("______widgetConfigPrefDataModel_______", widgetConfigPrefDataModel.convertToString());
                                    }
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.widgetconfig_notXMLvalidfile),Toast.LENGTH_LONG).show();
                            }
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.widgetconfig_notXMLvalidfile),Toast.LENGTH_LONG).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.widgetconfig_notXMLvalidfile),Toast.LENGTH_LONG).show();
                    }
                }
            } else if (requestCode == SAVE_REQUEST_CODE) {
                // save file · Recyclerview -> XML content -> OutputStream -> File
                if (intent != null) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        // Export writes the current chosen list and model to the location the user
                        // picked.
                        WidgetConfigUtils.writeFileContent(uri, testAdapter, this, widgetConfigPrefDataModel);
                    }
                }
            }
        }
    }

    @Override
    @SuppressLint("AlwaysShowAction")
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.widget_config_menu, menu);
        for (int i = 0; i < menu.size(); i++) {
            int id = menu.getItem(i).getItemId();
            if (id == R.id.wifiswitch) {
                mainMenuItem = menu.getItem(i);
                boolean mainStatus = Utils.isWIFIEnabled(this);
                // set icon
                WidgetConfigUtils.setMainMenuItemDrawable(mainStatus, mainMenuItem, WidgetConfigureActivity.configactivity);
            }
            // the next line must be the last one before return
            menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts as back. The Wi-Fi item requests the opposite of the current state; its icon
        // changes later, when the receiver sees the new state.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.wifiswitch) {
            // toggle Wi-Fi
            boolean state = Utils.isWIFIEnabled(this);
            Utils.switchWifi(this, !state);
            return true;
        }
        if (id == R.id.widgethelpbutton) {
            // Display Help message
            new WebviewDialog().performAlertDialogMessageWebview(this, getString(R.string.WidgetConfigurationWindow), getString(R.string.ActionBarSubtitle_WidgetWindow));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    @SuppressLint({"LongLogTag"})
    public void onResume() {
        super.onResume();
        selectAllSSIDList(false, true);
        if (widgetAdapter != null) {
            widgetAdapter.getAllItemsfromDB();
        }
        writeMaxItemsAvailable();
        writeMaxOpStringsAvailable();
    }  // end onResume

    @SuppressLint("LongLogTag")
    public static void selectAllSSIDList(boolean option, boolean isSelectAll) {

        if (configactivity == null) {
            return;
        }

        // get if is ListView
        CheckBox aCBox = null;
        ListView myListView = configactivity.findViewById(R.id.wol_listview);
        if (widgetAdapter != null) {
            if (myListView != null) {
                int listSize = widgetAdapter.getCount();

                // we need to uncheck all view before set KEY in DataModel
                if (listSize > 0) {
                    for (int viewpos = 0; viewpos < myListView.getChildCount(); viewpos++) {
                        View view = myListView.getChildAt(viewpos);
                        if (view != null) {
                            SSIDDataModel tempdataModel = (SSIDDataModel) widgetAdapter.getItem(myListView.getFirstVisiblePosition() + viewpos);
                            if (tempdataModel != null) {
                                view.setTag(tempdataModel);
                            }

                            aCBox = view.findViewById(R.id.chk_checkbox_ssid);
                            if (aCBox != null) {
                                SSIDDataModel dataModel = (SSIDDataModel) view.getTag();
                                if (dataModel != null) {
                                    dataModel.setChecked(option);
                                    aCBox.setChecked(option);
                                    // select or deselect all
                                    if (option) {
                                        dataModel.setChecked(true);
                                        aCBox.setChecked(true);
                                    } else {
                                        dataModel.setChecked(false);
                                        aCBox.setChecked(false);
                                    }
                                }
                            }
                        }   // end if
                    } // 2) for
                    for (int arraypos = 0; arraypos < listSize; arraypos++) {
                        SSIDDataModel dataModel = (SSIDDataModel) widgetAdapter.getItem(arraypos);
                        if (dataModel != null) {
                            dataModel.setChecked(option);
                        }
                    }
                }   // end if

                if (isSelectAll) {
                    // set the "select_all" checkbox
                    CheckBox mainCheckBox = configactivity.findViewById(R.id.chk_checkbox_selectall);
                    if (mainCheckBox != null) {
                        mainCheckBox.setChecked(option);
                    }
                }
            }   // end myListView != null
        } // end widgetListAdapter != null
    }

    //  clear LeftPane
    private void clearLeftPane() {
        if (widgetAdapter != null) {
            if (mRecyclerView != null) {
                if (mRecyclerView.getAdapter() != null) {
                    ((WidgetConfigureRecyclerView) mRecyclerView.getAdapter()).clearAll();
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    widgetAdapter.notifyDataSetChanged();
                    writeMaxItemsAvailable();
                }
            }
        }
    }

    // erase the widget preference and close this screen if it configures that widget
    public static void deleteTitlePref(Context context, int appWidgetId) {
        WidgetConfigUtils.eraseTitlePref(context, appWidgetId);
        if (ListWidgetActivity.activityState) {
            if (ListWidgetActivity.widgetAdapter != null) {
                ListWidgetActivity.widgetAdapter.EraseWidgetListArray();
            }
        }
        if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID && mAppWidgetId == appWidgetId && activityState) {
            configactivity.finish();
        }
    }

    // set num. items / max items
    public static void writeMaxItemsAvailable() {

        if (textViewAvailLeft != null) {
            if (testAdapter != null) {
                int currItems = testAdapter.getItemCount();
                int maxItems = WidgetUtils.getMaxWidgetItemsAvailable();
                String writeValue;
                int color;

                if (Utils.GetDeviceDPWidth(configactivity) > 400) {
                    // large Screen
                    writeValue = currItems + " / " + maxItems;
                } else {
                    // small Screen (medium phones included)
                    writeValue = String.valueOf(currItems);
                }
                textViewAvailLeft.setText(writeValue);

                // calculate & set text color
                if (currItems < maxItems) color = 0xFF008000;
                else if (currItems == maxItems) color = 0xFFFFFF00;
                else color = 0xFFD00000;

                textViewAvailLeft.setTextColor(color);
            }
        }
    }

    /**
     * Shows the number of available SSIDs; the text stays unchanged while widgetAdapter is null.
     */
    public static void writeMaxOpStringsAvailable() {
        if (textViewAvailable != null) {
            int listSize = 0;
            if (widgetAdapter != null) {
                listSize = widgetAdapter.getCount();
                String writeValue = String.valueOf(listSize);
                textViewAvailable.setText(writeValue);
            }
        }
    }

    /**
     * Reacts only to the Wi-Fi enabled and disabled states; enabling, disabling and unknown are
     * ignored. On either final state it reloads the available list, clears all checks and updates
     * the menu icon to match. It does nothing until widgetAdapter exists.
     */
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("LongLogTag")
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (widgetAdapter == null) {
                    return;
                }
                switch (action) {
                    case WifiManager.WIFI_STATE_CHANGED_ACTION:
                        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                            // up button list
                            widgetAdapter.getAllItemsfromDB();
                            selectAllSSIDList(false, true);
                            WidgetConfigUtils.setMainMenuItemDrawable(true, mainMenuItem, context);
                        } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                            widgetAdapter.getAllItemsfromDB();
                            selectAllSSIDList(false, true);
                            WidgetConfigUtils.setMainMenuItemDrawable(false, mainMenuItem, context);
                        }
                        break;
                    default:
                        break;
                } // end switch
            }
        }
    };

    // drop of SSID items onto the RecyclerView
    public final View.OnDragListener myOnDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    MyDebug.Log_d("", "__RECYCLER_ONDRAG__ACTION_DRAG_STARTED: " + view + "\n");
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    MyDebug.Log_d("", "__RECYCLER_ONDRAG__ACTION_DRAG_ENTERED: " + view + "\n");
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    MyDebug.Log_d("", "__RECYCLER_ONDRAG__ACTION_DRAG_EXITED: " + view + "\n");
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    MyDebug.Log_d("", "__RECYCLER_ONDRAG__ACTION_DRAG_ENDED: " + view + "\n");
                    break;
                case DragEvent.ACTION_DROP:
                    MyDebug.Log_d("", "__RECYCLER_ONDRAG__ACTION_DROP view: " + view + "\n");
                    // The drag's local state must be a Utils.PassObject carrying the dragged row's
                    // model and view.
                    Utils.PassObject passObject = (Utils.PassObject) event.getLocalState();
                    MyDebug.Log_d("", "__RECYCLER_ONDRAG__ACTION_DROP event.getLocalState(): " + passObject.dataModel.toString() + "\n");
                    ViewGroup owner = (ViewGroup) passObject.view.getParent();
                    MyDebug.Log_d("", "__RECYCLER_ONDRAG__ACTION_DROP owner: " + owner + "\n");
                    MyDebug.Log_d("", "__RECYCLER_ONDRAG__ACTION_DROP getOpString: " + passObject.dataModel.getSSIDName());

                    WidgetConfigureRecyclerView recyclerAdapter = (WidgetConfigureRecyclerView) mRecyclerView.getAdapter();
                    if (recyclerAdapter != null) {
                        if (widgetAdapter != null) {
                            int listSize = widgetAdapter.getCount();
                            int nSelectedItems = 0;
                            for (int pos = 0; pos < listSize; pos++) {
                                if (((SSIDDataModel) widgetAdapter.getItem(pos)).getChecked()) {
                                    nSelectedItems++;
                                }
                            }
                            // With no checked items, only the dragged SSID is added. Otherwise
                            // only the checked ones are added, so a dragged SSID that is unchecked
                            // is left out: with A and B checked and C dragged, A and B are added.
                            // Names already present are skipped in both cases.
                            if (nSelectedItems == 0) {
                                // nothing checked: add only the dragged item
                                if (recyclerAdapter.getIndexFromItems(passObject.dataModel.getSSIDName()) == -1) {
                                    recyclerAdapter.addItem(passObject.dataModel.getSSIDName());
                                }
                            } else {
                                // add all checked items not already present
                                for (int pos = 0; pos < listSize; pos++) {
                                    SSIDDataModel dataModel = (SSIDDataModel) widgetAdapter.getItem(pos);
                                    if (dataModel.getChecked()) {
                                        String itemString = dataModel.getSSIDName();
                                        if (recyclerAdapter.getIndexFromItems(itemString) == -1) {
                                            recyclerAdapter.addItem(itemString);
                                        }
                                    }
                                }
                            }
                            // Mirrors the add button: clear all checks, then redraw both lists and
                            // both counters.
                            selectAllSSIDList(false, true);
                            widgetAdapter.notifyDataSetChanged();
                            testAdapter.notifyDataSetChanged();
                            writeMaxItemsAvailable();
                            writeMaxOpStringsAvailable();
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    // RecyclerView + ItemTouchHelper
    // ItemTouch Helper: allow you to create beautiful UI for swipe and drag & drop functionality to RecyclerView items easily.
    public void setUpItemTouchHelper() {
        // drag: up | down, swipe: right
        final ItemTouchHelper.SimpleCallback swipeToDeleteCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT) {

            public Drawable xMark;
            public Drawable background;
            public boolean initiated;

            // used for up and down movements
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                 // Adapter positions are read at callback time, so they reflect any moves already
                 // applied during this drag.
                 int fromPosition = viewHolder.getAdapterPosition();
                 int toPosition = target.getAdapterPosition();

                WidgetConfigureRecyclerView recyclerAdapter = (WidgetConfigureRecyclerView) recyclerView.getAdapter();
                if (recyclerAdapter != null) {
                    recyclerAdapter.onItemMove(fromPosition, toPosition);
                }

                return true;
            }

            // used for left and right movements

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int position) {
                // The swiped item is removed only when both adapters exist; the counters and the
                // available list are then refreshed.
                int viewHolderPosition = viewHolder.getAdapterPosition();
                WidgetConfigureRecyclerView recyclerAdapter = (WidgetConfigureRecyclerView) mRecyclerView.getAdapter();
                if (recyclerAdapter != null) {
                    if (widgetAdapter != null) {
                        recyclerAdapter.remove(viewHolderPosition);
                        recyclerAdapter.notifyDataSetChanged();
                        writeMaxItemsAvailable();
                        writeMaxOpStringsAvailable();
                        widgetAdapter.notifyDataSetChanged();
                    }
                }
            }


            @Override
            public void onChildDraw(
                    Canvas c,
                    RecyclerView recyclerView,
                    RecyclerView.ViewHolder viewHolder,
                    float dX,
                    float dY,
                    int actionState,
                    boolean isCurrentlyActive
            ) {
                // this method also gets called for view holders that are already swiped away
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

                // The one-time setup is delayed until the first draw and guarded by the initiated
                // flag, so it runs only once per callback instance.
                if (!initiated) {
                    init();
                }

                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            private void init() {
                background = new ColorDrawable(Color.BLACK);
                xMark = ContextCompat.getDrawable(WidgetConfigureActivity.this, R.drawable.ic_clear_24dp);
                if (xMark != null) {
                    xMark.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                }
                initiated = true;
            }
        };

        ItemTouchHelper touchHelper = new ItemTouchHelper(swipeToDeleteCallback);

        // attach the helper to the RecyclerView
        touchHelper.attachToRecyclerView(mRecyclerView);
    }

    // RecyclerView + DecorHelper
    // ItemDecoration allows the application to add a special drawing and layout offset
    // to specific item views from the adapter's data set.
    // This can be useful for drawing dividers between items, highlights, visual grouping boundaries and more.

    public void setUpAnimationDecoratorHelper() {
        // Adds an item decoration that runs a one-time setup on its first draw and then uses the
        // default drawing.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            public Drawable background;
            public boolean initiated;

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

                if (!initiated) {
                    init();
                }

                super.onDraw(c, parent, state);
            }

            private void init() {
                background = new ColorDrawable(Color.BLACK);
                initiated = true;
            }
        });
    }


    /**
     * Inflates one widget_config_recycler row and finds its title view. It copies the static
     * mRecyclerView and widgetAdapter at construction time, so a holder keeps the references
     * current at its creation even if the statics are later reassigned.
     */
    public static class TestViewHolder extends RecyclerView.ViewHolder {

        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        public final TextView titleTextView;
        public final RecyclerView recyclerView;
        public final WidgetConfigureListView listView;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public TestViewHolder(ViewGroup parent) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_config_recycler, parent, false));

            titleTextView = itemView.findViewById(R.id.title_text_view);
            recyclerView = mRecyclerView;
            listView = widgetAdapter;

        }
    }

}   // end Configure Activity
