/*
 * Robolectric tests for MainActivity, the launcher screen that lists Wi-Fi networks. start()
 * builds the activity through setup() and visible(), then drains the main looper. rows(), name(),
 * rowOf() and bold() read the list back by rendering each row again from the static adapter
 * returned by MainActivity.getmycustomAdapter(). setUp registers a receiver that counts
 * SCAN_RESULTS_AVAILABLE broadcasts in scans, and the scan tests compare this count before and
 * after an action. Several tests switch targetSdkVersion to 28 partway through to check the older
 * path, where saved networks are listed and Wi-Fi is switched directly, against the target 29
 * path.
 */
package it.zenreno.ssidwifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launcher screen: the network list and its sort, switch, refresh, connect, details, broadcasts, menu and drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The Robolectric WifiManager, whose shadow the tests use to set scan results, connection info
     * and DHCP data.
     */
    private WifiManager wifi;
    /**
     * Kept in a field so tearDown and the lifecycle tests can drive pause, resume and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private int scans;      // SCAN_RESULTS_AVAILABLE broadcasts, one per scan started

    @Before
    public void setUp() {
        AppStart.setUpDevice(app);
        wifi = app.getSystemService(WifiManager.class);
        // With this flag true, the tutorial is not started on opening, so nextStarted() sees only
        // what a test triggers; the first test sets it false to see the tutorial.
        Utils.setPreferenceExecuteIntroPage(app, true);
        // Registered on the application, so it counts scans no matter which component started
        // them.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scans++;
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @After
    public void tearDown() {
        // Leaves the static scan timer and service binding as a closed app does.
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
    }

    private void start() {
        // idle() after setup runs the posted work that fills the list.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int i) {
        ListView list = activity.findViewById(R.id.ssid_list_data);
        // A new view is built on each call, so it is not the one on screen; clicks on it still
        // reach the listeners the adapter set, which the connect and details tests depend on.
        return list.getAdapter().getView(i, null, list);
    }

    private TextView name(int i) {
        return row(i).findViewById(R.id.tv_string_data_1_2);
    }

    /** The rows as the user reads them: "name level". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < MainActivity.getmycustomAdapter().getCount(); i++) {
            // trim() makes a row without a level read as just the name, e.g. "Attic".
            rows.add((name(i).getText() + " " + ((TextView) row(i).findViewById(R.id.tv_string_data_2_2)).getText()).trim());
        }
        return rows;
    }

    private int rowOf(String ssid) {
        for (int i = 0; i < MainActivity.getmycustomAdapter().getCount(); i++) {
            if (name(i).getText().toString().equals(ssid)) return i;
        }
        // Fails the test and names the missing network.
        throw new AssertionError(ssid + " not listed");
    }

    private boolean bold(String ssid) {
        Typeface typeface = name(rowOf(ssid)).getTypeface();
        // A null typeface means the default, which is not bold.
        return typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0;
    }

    private void addSaved(String... ssids) {
        for (String ssid : ssids) {
            WifiConfiguration config = new WifiConfiguration();
            // Saved SSIDs are written in quotes, as WifiConfiguration expects for a plain name.
            config.SSID = "\"" + ssid + "\"";
            wifi.addNetwork(config);
        }
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private String dialogText() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails if the newest dialog was already dismissed.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    // The screen, the scanned networks (target 29) with the connected one in bold, and the tutorial on the first run
    @Test
    public void opensWithScannedNetworksAndTheTutorialOnFirstRun() {
        // The intro has not run yet, so opening must start TutorialActivity.
        Utils.setPreferenceExecuteIntroPage(app, false);
        start();

        assertEquals(app.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertEquals(app.getString(R.string.ActionBarSubtitle_MainWindow), activity.getSupportActionBar().getSubtitle());
        // The default order is by name, and each name is followed by the level from the scan.
        assertEquals(Arrays.asList("CoffeeShop -74", "HomeNet -45", "Neighbour -86", "Office_5G -62"), rows());
        assertTrue(bold("HomeNet"));
        assertFalse(bold("Office_5G"));
        // The Wi-Fi button is selected while Wi-Fi is on.
        assertTrue(activity.findViewById(R.id.btn_wifi_status).isSelected());
        assertEquals(TutorialActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // Below target 29: the saved networks, levels from the scan, reloaded on resume when their count changes
    @Test
    public void belowTarget29ListsSavedNetworksAndReloadsWhenTheirCountChanges() {
        // Changed on the live application info, so code that reads targetSdkVersion at call time
        // takes the older path.
        app.getApplicationInfo().targetSdkVersion = 28;
        addSaved("HomeNet", "Attic");
        start();

        // Attic has no scan result, so its row has no level and its level icon is hidden.
        assertEquals(Arrays.asList("Attic", "HomeNet -45"), rows());
        assertEquals(View.INVISIBLE, row(rowOf("Attic")).findViewById(R.id.btn_ssid_level).getVisibility());
        // The intro flag from setUp keeps the tutorial from starting here.
        assertNull(nextStarted());

        addSaved("Office_5G");
        // The saved count has gone from 2 to 3, so resuming reloads the list.
        controller.pause().resume();
        idle();
        assertEquals(Arrays.asList("Attic", "HomeNet -45", "Office_5G -62"), rows());

        // level descending: networks without a level go last
        activity.findViewById(R.id.ssid_header_3).performClick();
        assertEquals(Arrays.asList("HomeNet -45", "Office_5G -62", "Attic"), rows());
    }

    @Test
    public void headersSortTheListHighlightTheHeaderAndStoreTheOrder() {
        start();
        TextView byName = activity.findViewById(R.id.ssid_header_1);
        TextView ascending = activity.findViewById(R.id.ssid_header_2);

        // Header 2 sorts by level ascending, so -86, -74, -62, -45; header 3 is the reverse.
        ascending.performClick();
        assertEquals(Arrays.asList("Neighbour -86", "CoffeeShop -74", "Office_5G -62", "HomeNet -45"), rows());
        assertEquals(R.drawable.silverframe_rect_nopad_sel, shadowOf(ascending.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.silverframe_rect_nopad_nosel, shadowOf(byName.getBackground()).getCreatedFromResId());
        // The header index is stored under "pref_ssid_sortorder".
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_ssid_sortorder", 0));

        activity.findViewById(R.id.ssid_header_3).performClick();
        assertEquals(Arrays.asList("HomeNet -45", "Office_5G -62", "CoffeeShop -74", "Neighbour -86"), rows());

        // the stored order applies to the next start
        controller.pause().stop().destroy();
        start();
        assertEquals("HomeNet -45", rows().get(0));
        assertEquals(R.drawable.silverframe_rect_nopad_sel,
                shadowOf(activity.findViewById(R.id.ssid_header_3).getBackground()).getCreatedFromResId());
    }

    @Test
    public void wifiButtonOpensThePanelOrTogglesWifiAndFollowsTheWifiState() {
        start();
        View button = activity.findViewById(R.id.btn_wifi_status);

        // On target 29 the button opens the system Wi-Fi panel instead of switching Wi-Fi.
        button.performClick();
        assertEquals("android.settings.panel.action.WIFI", nextStarted().getAction());

        // A disabled-state broadcast deselects the button and empties the list.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        idle();
        assertFalse(button.isSelected());
        assertEquals(0, MainActivity.getmycustomAdapter().getCount());

        // An enabled-state broadcast reloads all four networks and bolds the connected one again.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        idle();
        assertTrue(button.isSelected());
        assertEquals(4, MainActivity.getmycustomAdapter().getCount());
        assertTrue(bold("HomeNet"));

        // below target 29 the button switches Wi-Fi itself
        app.getApplicationInfo().targetSdkVersion = 28;
        button.performClick();
        assertFalse(wifi.isWifiEnabled());
        assertNull(nextStarted());
    }

    @Test
    public void pullToRefreshReloadsAndScans() throws Exception {
        start();
        // Replaces the scan with two networks, one of them not listed before, so the refresh
        // result can be told apart from the first load.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", "[ESS]", -50, 2437),
                ShadowScanResult.newInstance("Library", "02:00:00:00:00:05", "[ESS]", -70, 2412)));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swiperefresh);
        // SwipeRefreshLayout has no public way to fire its listener, so the private field is read
        // to call onRefresh as a pull would; this depends on the library's field name.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);

        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle();

        assertEquals(Arrays.asList("HomeNet -50", "Library -70"), rows());
        assertTrue(bold("HomeNet"));
        // The spinner is turned off once the reload is done.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void resumeScansOnlyWithWifiOnOrScanWithWifiOffSet() {
        start();
        wifi.setWifiEnabled(false);
        // Sticky, so a receiver registered again on resume still gets the disabled state at once.
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        idle();
        int before = scans;

        // With Wi-Fi off and the scan-with-Wi-Fi-off setting unset, resuming starts no scan.
        controller.pause().resume();
        idle();
        assertEquals(before, scans);

        // With the setting on, resuming scans even though Wi-Fi is off.
        Utils.setPreferenceRSSIScanWifi(app, true);
        controller.pause().resume();
        idle();
        assertTrue(scans > before);
    }

    // Another network's icon connects (through WidgetExecActivity on target 29), the connected one's switches off
    @Test
    public void statusIconConnectsAnotherNetworkOrSwitchesOffTheConnectedOne() {
        start();

        // On target 29, another network's icon starts WidgetExecActivity with the SSID in the
        // "ssid" extra.
        row(rowOf("Office_5G")).findViewById(R.id.btn_ssid_status).performClick();
        Intent exec = nextStarted();
        assertEquals(WidgetExecActivity.class.getName(), exec.getComponent().getClassName());
        assertEquals("Office_5G", exec.getStringExtra("ssid"));

        ImageView connected = row(rowOf("HomeNet")).findViewById(R.id.btn_ssid_status);
        // The connected network's icon is selected, and tapping it opens the Wi-Fi panel.
        assertTrue(connected.isSelected());
        connected.performClick();
        assertEquals("android.settings.panel.action.WIFI", nextStarted().getAction());

        // below target 29 the saved network is enabled directly, and the connected one's icon turns Wi-Fi off
        app.getApplicationInfo().targetSdkVersion = 28;
        // Added in this order, so configured network 1 is Office_5G.
        addSaved("HomeNet", "Office_5G");
        row(rowOf("Office_5G")).findViewById(R.id.btn_ssid_status).performClick();
        // The shadow records the network id last enabled, and it must be Office_5G's.
        assertEquals(Integer.valueOf(wifi.getConfiguredNetworks().get(1).networkId), shadowOf(wifi).getLastEnabledNetwork().first);
        row(rowOf("HomeNet")).findViewById(R.id.btn_ssid_status).performClick();
        assertFalse(wifi.isWifiEnabled());
        assertNull(nextStarted());
    }

    // The connected network's full details, and a scanned network's fields including its level
    @Test
    public void detailsDialogShowsTheConnectedAndAScannedNetwork() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101A8C0;      // low byte first: 192.168.1.1
        shadowOf(wifi).setDhcpInfo(dhcp);
        start();

        // Tapping the connected row's name opens its details.
        name(rowOf("HomeNet")).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.ssidinfo_title), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The dialog window is widened to the full screen width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        String text = dialogText();
        // For the connected network the SSID keeps the quotes WifiInfo gives it; the scanned
        // network below shows it bare.
        for (String part : new String[] {"SSID : \"HomeNet\"", "BSSID : 02:00:00:00:00:01", "Signal : -45 dBm", "Link speed : 144 Mbps",
                "Security : [WPA2-PSK-CCMP] [ESS]", "Frequency : 2437 MHz", "This device", "IPv4 address", "Gateway : 192.168.1.1"}) {
            assertTrue(part + " in " + text, text.contains(part));
        }

        // Tapping a scanned row's level text opens its details too.
        row(rowOf("Office_5G")).findViewById(R.id.tv_string_data_2_2).performClick();
        text = dialogText();
        for (String part : new String[] {"SSID : Office_5G", "Signal : -62 dBm", "BSSID : 02:00:00:00:00:02", "Frequency : 5180 MHz"}) {
            assertTrue(part + " in " + text, text.contains(part));
        }
        // Details of a network the device is not connected to have no link speed and no section
        // about this device.
        assertFalse(text.contains("Link speed"));
        assertFalse(text.contains("This device"));
    }

    @Test
    public void broadcastsUpdateTheConnectedRowItsLevelAndTheScanData() {
        start();

        // The connection moves to Office_5G, and a CONNECTIVITY_ACTION broadcast with a connected
        // Wi-Fi NetworkInfo tells the screen.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Office_5G");
        shadowOf(wifi).setConnectionInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        idle();
        assertTrue(bold("Office_5G"));
        assertFalse(bold("HomeNet"));

        // An RSSI broadcast sets the connected row's level to -55.
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -55));
        idle();
        assertTrue(rows().contains("Office_5G -55"));

        // scan data is read only with location access
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Neighbour", "02:00:00:00:00:04", "[ESS]", -66, 2462)));
        // Without fine location, the new scan is ignored and the four rows stay.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        assertEquals(4, rows().size());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        // target 29: the rows with scan data are rebuilt from this scan
        assertEquals(Arrays.asList("Neighbour -66"), rows());
        // and a scan that finds none of them empties the list on screen
        shadowOf(wifi).setScanResults(new ArrayList<>());
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        // Counts the ListView's own items instead of rendering them through rows().
        assertEquals(0, ((ListView) activity.findViewById(R.id.ssid_list_data)).getCount());
    }

    @Test
    public void optionsMenuOpensTheScreensHelpAndExit() {
        start();
        int[] items = {R.id.menu_settings, R.id.menu_listwidget, R.id.menu_help, R.id.menu_about};
        Class<?>[] screens = {SettingsActivity.class, ListWidgetActivity.class, HelpActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }

        // The help item shows a dialog titled with this screen's subtitle.
        shadowOf(activity).clickMenuItem(R.id.widgethelpbutton);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(app.getString(R.string.ActionBarSubtitle_MainWindow), ((TextView) help.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // The menu's Exit finishes the screen directly and starts nothing, unlike the drawer's
        // Exit.
        shadowOf(activity).clickMenuItem(R.id.menu_exit);
        assertTrue(activity.isFinishing());
        assertNull(nextStarted());
        // At the default width, Exit is not forced into the toolbar.
        assertFalse(((MenuItemImpl) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_exit)).requiresActionButton());

        // from 480 dp every item is shown in the toolbar
        controller.pause().stop().destroy();
        // The width qualifier applies to activities started after this point, so the screen is
        // opened again.
        RuntimeEnvironment.setQualifiers("w480dp");
        start();
        Menu wide = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < wide.size(); i++) assertTrue(((MenuItemImpl) wide.getItem(i)).requiresActionButton());
    }

    // The drawer's items, Back closing the drawer first, and Exit leaving the app
    @Test
    public void drawerItemsOpenTheScreensAndExitLeavesTheApp() {
        start();
        NavigationView nav = activity.findViewById(R.id.nav_view_main);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout_main);
        int[] items = {R.id.menu_tutorial, R.id.menu_listwidget, R.id.menu_settings, R.id.menu_help, R.id.menu_about};
        Class<?>[] screens = {TutorialActivity.class, ListWidgetActivity.class, SettingsActivity.class, HelpActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction returns true once the item is handled.
            assertTrue(nav.getMenu().performIdentifierAction(items[i], 0));
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // Home is this screen, so nothing starts.
        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        assertNull(nextStarted());

        drawer.openDrawer(Gravity.START, false);
        // Back with the drawer open closes the drawer instead of leaving the screen.
        activity.onBackPressed();
        // Lets the close animation's time pass, then computeScroll applies the final position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();     // the frame that ends the slide
        idle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());

        nav.getMenu().performIdentifierAction(R.id.menu_exit, 0);
        Intent exit = nextStarted();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masks the other flags out and checks that NEW_TASK and CLEAR_TASK are both set.
        assertEquals(flags, exit.getFlags() & flags);
        // ExitActivity finishes as soon as it is created.
        ExitActivity exitActivity = Robolectric.buildActivity(ExitActivity.class, exit).create().get();
        assertTrue(exitActivity.isFinishing());
    }

    // Opening the screen binds the updater service and redraws the widgets; closing it unbinds and stops scanning
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startBindsTheServiceAndRedrawsWidgetsStopUnbindsAndStopsScans() throws Exception {
        Utils.stopBindService();        // in case a screen of another test still holds the binding
        // The shadow keeps every unbind ever made, so the test records a baseline and expects
        // exactly one more.
        int unbound = shadowOf(app).getUnboundServiceConnections().size();
        int widgetId = AppStart.placeWidget(app, "horizontal");
        idle();
        // The switch image while Wi-Fi is on, kept to compare against after the redraw.
        Bitmap wifiOn = widgetSwitch(widgetId);
        wifi.setWifiEnabled(false);     // no broadcast: only the screen's own redraw shows it
        // Set so that scans would continue with Wi-Fi off, which shows that stopping the screen is
        // what ends them.
        Utils.setPreferenceRSSIScanWifi(app, true);

        // Only create and start run, so the binding and the widget redraw must already have
        // happened by onStart.
        controller = Robolectric.buildActivity(MainActivity.class).create().start();
        activity = controller.get();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertFalse(wifiOn.sameAs(widgetSwitch(widgetId)));

        // Finishes the lifecycle so the scan timer runs before it is stopped.
        controller.postCreate(null).resume();
        idle();
        int scansAtStop = scans;
        controller.pause().stop();
        assertEquals(unbound + 1, shadowOf(app).getUnboundServiceConnections().size());
        // Two minutes of looper time pass after stop, and no further scan broadcast arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(scansAtStop, scans);
    }

    private Bitmap widgetSwitch(int widgetId) {
        // The shadow returns the widget's inflated RemoteViews, from which the switch image is
        // read.
        ImageView image = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.imageSwitch);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }
}
