/*
 * Main screen that lists Wi-Fi networks through an SSIDAdapter, with a navigation drawer, three
 * sortable column headers and swipe-to-refresh. onCreate stores the activity and adapter in static
 * fields and wires the headers to the SSID sort preference. onResume registers four broadcast
 * receivers (connectivity, Wi-Fi state, signal strength, scan results) and may start a scan.
 * onPause and onDestroy stop scanning and unregister those receivers, while onStart and onStop
 * bind and unbind a service through Utils. The receivers turn system events into adapter updates,
 * and Wi-Fi state changes also refresh all widgets.
 */
package it.zenreno.ssidwifimanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;

import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

  /**
   * Set in onCreate so that receivers and static callers can reach the activity through
   * getMainActivity, as startNetworkScan does.
   */
  @SuppressLint("StaticFieldLeak")
  public static Activity mainactivity;

  /**
   * Replaced each time onCreate runs; getmycustomAdapter returns it without needing an activity
   * instance.
   */
  @SuppressLint("StaticFieldLeak")
  public static SSIDAdapter ssidAdapter;
  public TextView header1txt, header2txt, header3txt;
  public SwipeRefreshLayout mSwipeRefreshLayout;

  public Context context;
  public ActionBarDrawerToggle actionBarDrawerToggle = null;

  /**
   * Matched against requestCode in onRequestPermissionsResult, so it must equal the code used when
   * location permission is requested.
   */
  public static final int MY_PERMISSIONS_REQUEST_LOCATION = 0;

  /**
   * Each field holds the value registerReceiver returned, and registerAllReceivers registers a
   * receiver only while its field is null.
   */
  public Intent intentConnectReceiver = null;
  public Intent intentStateChangedReceiver = null;
  public Intent intentRSSIChangedReceiver = null;
  public Intent intentScanResultsReceiver = null;

  /**
   * Tapping the header that is already selected does nothing; otherwise the new order is stored,
   * the headers are repainted, and the adapter re-sorts and redraws.
   */
  private void ExecuteClickOnHeader(int sortValue) {
    int currentSortValue = Utils.getPreferenceSSIDSortOrder(context);

    if (currentSortValue == sortValue) return;

    Utils.setPreferenceSSIDSortOrder(context, sortValue);

    // Redraw header highlighted text properly
    drawSortOrder();

    ssidAdapter.sortMainArray();
    ssidAdapter.notifyDataSetChanged();
  }

  private void doFirstRun() {
    // Run tutorial unless the intro page preference is set
    if (!Utils.getPreferenceExecuteIntroPage(this)) Utils.runTutorial(context);
  }

  /**
   * Highlights exactly one of the three headers for sort values 0 to 2; any other value leaves the
   * backgrounds unchanged.
   */
  private void drawSortOrder() {
    int sortType = Utils.getPreferenceSSIDSortOrder(context);

    switch (sortType) {
      case 0:
        header1txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_sel);
        header2txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
        header3txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
        break;
      case 1:
        header1txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
        header2txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_sel);
        header3txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
        break;
      case 2:
        header1txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
        header2txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
        header3txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_sel);
        break;
    }
  }

  public static Activity getMainActivity() {
    return mainactivity;
  }

  public static SSIDAdapter getmycustomAdapter() {
    return ssidAdapter;
  }

  private void registerAllReceivers() {
    MyDebug.Log_d("__registerAllReceivers___", "__registerAllReceivers___");

    // CONNECTIVITY_CHANGE
    if (intentConnectReceiver == null) {
      IntentFilter filterConnect = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
      intentConnectReceiver = registerReceiver(mConnReceiver, filterConnect);
    }

    // WIFI_STATE_CHANGED
    if (intentStateChangedReceiver == null) {
      IntentFilter filterStateChanged = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
      intentStateChangedReceiver = registerReceiver(mReceiver, filterStateChanged);
    }

    // RSSI_CHANGED
    if (intentRSSIChangedReceiver == null) {
      IntentFilter filterRSSIChanged = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
      intentRSSIChangedReceiver = registerReceiver(mRSSIReceiver, filterRSSIChanged);
    }

    // SCAN_RESULTS
    if (intentScanResultsReceiver == null) {
      IntentFilter filterScanResults = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
      intentScanResultsReceiver = registerReceiver(netIdsReceiver, filterScanResults);
    }
  }

  /**
   * All four calls share one try block, so if one unregister fails, the receivers after it stay
   * registered and their fields are left set.
   */
  private void unregisterAllReceivers() {
    MyDebug.Log_d("__unregisterAllReceivers___", "__unregisterAllReceivers___");

    try {
      unregisterReceiver(mConnReceiver);
      intentConnectReceiver = null;

      unregisterReceiver(mReceiver);
      intentStateChangedReceiver = null;

      unregisterReceiver(mRSSIReceiver);
      intentRSSIChangedReceiver = null;

      unregisterReceiver(netIdsReceiver);
      intentScanResultsReceiver = null;
    } catch (RuntimeException e) {
      // onDestroy usually follows onPause, which has already unregistered the receivers;
      // unregisterReceiver then throws IllegalArgumentException, which is caught here.
      MyDebug.Log_e("__unregisterAllReceivers_RuntimeException__", e.getMessage());
    }
  }

  @Override
  public void onBackPressed() {
    DrawerLayout drawer = findViewById(R.id.drawer_layout_main);
    if (drawer.isDrawerOpen(Gravity.START)) drawer.closeDrawer(Gravity.START);
    else super.onBackPressed();
  }

  @Override
  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    if (actionBarDrawerToggle != null) actionBarDrawerToggle.onConfigurationChanged(configuration);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The theme is applied before super.onCreate so that views created afterwards use it.
    Utils.SetActivityTheme(this);

    super.onCreate(savedInstanceState);

    mainactivity = this;
    context = this;

    setContentView(R.layout.navbar_activity_main);

    Toolbar toolbar = findViewById(R.id.toolbar_config);
    setSupportActionBar(toolbar);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(getString(R.string.app_name));
      getSupportActionBar().setSubtitle(getString(R.string.ActionBarSubtitle_MainWindow));
      getSupportActionBar().setDisplayShowTitleEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    DrawerLayout drawerLayout = findViewById(R.id.drawer_layout_main);
    NavigationView navigationView = findViewById(R.id.nav_view_main);

    // Passing 0 for both resource ids gives the drawer no open or close accessibility
    // descriptions.
    actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
    drawerLayout.addDrawerListener(actionBarDrawerToggle);
    actionBarDrawerToggle.syncState();

    navigationView.setNavigationItemSelectedListener(this);

    // Clear at creation activity
    intentConnectReceiver = null;
    // The receivers are not registered yet, so the markers start null and onResume registers all
    // four.
    intentStateChangedReceiver = null;
    intentRSSIChangedReceiver = null;
    intentScanResultsReceiver = null;

    ListView ssidListData = findViewById(R.id.ssid_list_data);

    // The adapter receives both the application context and this activity.
    ssidAdapter = new SSIDAdapter(getApplicationContext(), this);
    ssidListData.setAdapter(ssidAdapter);
    ssidListData.setLongClickable(true);

    header1txt = findViewById(R.id.ssid_header_1);
    // Values 0, 1 and 2 match the cases in drawSortOrder.
    if (header1txt != null) header1txt.setOnClickListener(view -> ExecuteClickOnHeader(0));

    header2txt = findViewById(R.id.ssid_header_2);
    if (header2txt != null) header2txt.setOnClickListener(view -> ExecuteClickOnHeader(1));

    header3txt = findViewById(R.id.ssid_header_3);
    if (header3txt != null) header3txt.setOnClickListener(view -> ExecuteClickOnHeader(2));

    drawSortOrder();

    ImageView wifiStateBtn = findViewById(R.id.btn_wifi_status);

    // The button's selected state is read as "Wi-Fi on", so a tap asks the adapter for the
    // opposite state.
    if (wifiStateBtn != null) wifiStateBtn.setOnClickListener(arg0 -> {
      boolean buttonState = wifiStateBtn.isSelected();
      ssidAdapter.switchWifi(!buttonState);
    });

    mSwipeRefreshLayout = findViewById(R.id.swiperefresh);

    if (mSwipeRefreshLayout != null) {
      // Refresh rebuilds the adapter and starts a new scan, then stops the spinner at once; the
      // scan results arrive later through netIdsReceiver.
      mSwipeRefreshLayout.setOnRefreshListener(() -> {
        // Clear adapter and widget list array
        SSIDAdapter.EraseWidgetListArray();

        ssidAdapter.updateEnableFlagState(context);

        Utils.startNetworkScan(getMainActivity());

        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
      });
    }

    doFirstRun();
  }

  @Override
  @SuppressLint("AlwaysShowAction")
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main_activity, menu);

    // Hide overflow menu
    int dpWidth = Utils.GetDeviceDPWidth(this);
    // On screens at least 480dp wide, every item is shown on the toolbar instead of in the
    // overflow menu.
    if (dpWidth >= 480) for (int i = 0; i < menu.size(); i++) menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    MyDebug.Log_d(getResources().getString(R.string.app_name), "MainActivity - onDestroy");
    super.onDestroy();

    // Scanning is stopped again here as well as in onPause and onStop.
    Utils.stopNetworkScan();

    // Unregister events for network attached events
    unregisterAllReceivers();
  }

  @SuppressLint("NonConstantResourceId")
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    MyDebug.Log_d("___MainActivity__onNavigationItemSelected___", String.valueOf(item));

    Intent intent;
    boolean mainRet = true;

    // nav_home and menu_exit return at once without closing the drawer; every other case falls
    // through to close it.
    switch (item.getItemId()) {
      case R.id.nav_home:
        return true;

      case R.id.menu_tutorial:
        Utils.runTutorial(context);
        break;

      case R.id.menu_listwidget:
        intent = new Intent(this, ListWidgetActivity.class);
        startActivity(intent);
        break;

      case R.id.menu_settings:
        intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        break;

      case R.id.menu_exit:
          ExitActivity.exit(this);
          return true;

      case R.id.menu_help:
        intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
        break;

      case R.id.menu_about:
        intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
        break;
    }

    DrawerLayout drawer = findViewById(R.id.drawer_layout_main);
    drawer.closeDrawer(Gravity.START);

    return mainRet;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // Resume activity setting page
    if (id == R.id.menu_settings) {
      Intent intent = new Intent(this, SettingsActivity.class);
      startActivity(intent);
    } else if (id == R.id.menu_listwidget) {
        Intent intent = new Intent(this, ListWidgetActivity.class);
        startActivity(intent);
    } else if (id == R.id.menu_help) {
      Intent intent = new Intent(this, HelpActivity.class);
      startActivity(intent);
    } else if (id == R.id.menu_about) {
      Intent intent = new Intent(this, AboutActivity.class);
      startActivity(intent);
    } else if (id == R.id.menu_exit) {
      // The toolbar exit only finishes this activity, while the drawer's exit goes through
      // ExitActivity.exit.
      finish();
      return true;
    } else if (id == R.id.widgethelpbutton) {
      WebviewDialog myDialog = new WebviewDialog();
      // Opens the website string in a web view dialog, titled with the main window subtitle.
      myDialog.performAlertDialogMessageWebview(this, getString(R.string.mywebsite), getString(R.string.ActionBarSubtitle_MainWindow));
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    MyDebug.Log_d(getResources().getString(R.string.app_name), "MainActivity - onPause");
    super.onPause();

    Utils.stopNetworkScan();

    // Unregister events for network attached events
    unregisterAllReceivers();
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    MyDebug.Log_d("___MainActivity__onPostCreate___", String.valueOf(savedInstanceState));

    super.onPostCreate(savedInstanceState);
    if (actionBarDrawerToggle != null) actionBarDrawerToggle.syncState();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
      // An empty result array, as when the request is cancelled, counts as denied.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Toast.makeText(getApplicationContext(), "Permission Granted", Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
      }
    }
  }

  @SuppressLint("LongLogTag")
  @Override
  public void onResume() {
    MyDebug.Log_d(getResources().getString(R.string.app_name), "MainActivity - onResume");
    super.onResume();

    // Marks the home entry as checked in the drawer each time the screen returns.
    Utils.setNavigationBarChecked(this, R.id.nav_home, R.id.nav_view_main);

    // NEEDED ONLY IF API LEVEL IS LOWER THAN 29
    if (!Utils.isTargetSdk29(context)) {
      // Reload when the number of configured networks differs from the list
      int numConfNet = ssidAdapter.getConfiguredNetworksSize();
      // A negative size skips the reload. For example, 5 configured networks against 4 rows
      // rebuilds the list.
      if (numConfNet >= 0 && numConfNet != ssidAdapter.getCount()) {
        MyDebug.Log_d("Main - onResume", "___CHANGEDNETWORKSIZE___ CHANGED CONFIGURED NETWORKS SIZE");

        // Clear adapter and widget list array
        SSIDAdapter.EraseWidgetListArray();

        ssidAdapter.updateEnableFlagState(context);
      }
    }

    // Register the network events again
    registerAllReceivers();

    // Scan for SSIDS
    if (Utils.isWIFIEnabled(context) || Utils.getPreferenceRSSIScanWifi(context))
      Utils.startNetworkScan(this);
  }

  @Override
  public void onStart () {
    MyDebug.Log_d(getResources().getString(R.string.app_name), "MainActivity - onStart");
    super.onStart();

    // The service is bound on every start and unbound in onStop, and all widgets are redrawn each
    // time the activity starts.
    Utils.startBindService();
    Utils.updateAllWidgets(mainactivity);
  }

  @Override
  public void onStop() {
    MyDebug.Log_d(getResources().getString(R.string.app_name), "MainActivity - onStop");
    super.onStop();

    Utils.stopBindService();
    Utils.stopNetworkScan();
  }

  // Update the adapter when a network gets connected
  public final BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent){
      NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

      // Only connect events update the adapter; disconnects and missing network info are ignored.
      if (info != null && info.isConnected()) ssidAdapter.updateEnableFlagState(context);
    }
  };

  public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context contx, Intent intent) {
      String action = intent.getAction();

      if (action != null) {
        switch (action) {
          case WifiManager.WIFI_STATE_CHANGED_ACTION:
            int wifinewState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

            MyDebug.Log_d("___WIFI_STATE_CHANGED_ACTION___", "____WIFISTATECHANGED___ " + wifinewState);
            // Only the enabled and disabled states are handled; every other state returns before
            // the widgets are redrawn.
            switch (wifinewState) {
              case WifiManager.WIFI_STATE_ENABLED:
                SSIDAdapter.EraseWidgetListArray();
                ssidAdapter.updateEnableFlagState(contx);
                ssidAdapter.updateWifiStatus(true);
                // Re-scan for networks
                Utils.startNetworkScan(getMainActivity());
                break;

              case WifiManager.WIFI_STATE_DISABLED:
                // Clear both adapters
                SSIDAdapter.EraseWidgetListArray();
                ssidAdapter.updateWifiStatus(false);

                // Stop data retrieving only if RSSI_NET_SCAN option doesn't match
                if (!Utils.getPreferenceRSSIScanWifi(contx)) Utils.stopNetworkScan();

                break;

              default: return;
            }

            // Display render widget
            Utils.updateAllWidgets(contx);
        }
      }
    }
  };

  public final BroadcastReceiver mRSSIReceiver = new BroadcastReceiver() {
    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context contx, Intent intent) {
      String action = intent.getAction();

      if (action != null) {
        MyDebug.Log_d("____BROADCAST_RECEIVE_RSSI___ ", action);

        // A missing extra reads as 0.
        int newRssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);

        ssidAdapter.updateRSSIlevel(newRssi);
      }
    }
  };

  public final BroadcastReceiver netIdsReceiver = new BroadcastReceiver() {
    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context contx, Intent intent) {
      String action = intent.getAction();

      if (action != null) {
        MyDebug.Log_d("____BROADCAST_NET_IDS___", action);

        // Scan results are read only when the location access check passes.
        if (Utils.checkGPSAccessStatus(mainactivity)) {
          // Check out connected networks
          WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
          if (wifiManager != null) {
            List<ScanResult> netIds = wifiManager.getScanResults();

            // Assign network list to your adapter
            ssidAdapter.updateAdditionalData(netIds);
          }
        }
      }
    }
  };
}
