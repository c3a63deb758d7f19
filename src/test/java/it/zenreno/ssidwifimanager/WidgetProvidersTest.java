/*
 * Robolectric tests that place home-screen widgets, store their SSIDs and colours in the shared
 * preferences, redraw them, and then read what the shadow AppWidgetManager holds for each widget
 * id. Assertions compare exact pixel colours in the drawn bitmaps with the ON and OFF colours set
 * by configure, so they depend on colour method 2. Broadcasts, clicks and fired alarms are
 * followed by idling the main looper, so that queued receivers and started activities or services
 * have run before anything is checked. setUp clears the static receivers, RSSI levels and service
 * state before AppStart.setUpDevice prepares the device.
 */
package it.zenreno.ssidwifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

/** The home-screen widgets, WidgetIntentReceiver, the keep-alive alarm and WidgetUpdaterService. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetProvidersTest {

    // colour method 2 recolours the art's "on" / "off" parts with these
    private static final int ON = 0xFFFF00FF, OFF = 0xFF00FFFF, BASE = 0xFF004586;

    /**
     * Each test gets a new instance, so these are fetched again from that test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final WifiManager wifi = app.getSystemService(WifiManager.class);

    @Before
    public void setUp() {
        // The providers keep their receivers and level in statics, as a process does; each test is a new process.
        WidgetLayoutHorizontal.mWifiStateReceiver = WidgetLayoutHorizontal.mRssiReceiver = null;
        // All three providers are cleared, because an update from the host reaches every provider,
        // not only the one placed.
        WidgetLayoutVertical.mWifiStateReceiver = WidgetLayoutVertical.mRssiReceiver = null;
        WidgetLayoutGrid.mWifiStateReceiver = WidgetLayoutGrid.mRssiReceiver = null;
        WidgetUtils.clearRSSILevels();
        WidgetUtils.service = null;
        // serviceBound is reset by reflection so that the keep-alive test's count of one bound
        // connection starts from an unbound state.
        ReflectionHelpers.setStaticField(Utils.class, "serviceBound", false);
        // Runs after the statics are cleared, so setup starts from no receivers. The tests expect
        // Wi-Fi on and HomeNet connected afterwards.
        AppStart.setUpDevice(app);
    }

    /**
     * Places a widget and saves its SSIDs and colours as the configuration screen does, then redraws.
     * The redraw also puts right what Robolectric's delivery of the host's update to all three providers drew.
     */
    private int place(String type, String... ssids) throws Exception {
        // Returns the new widget id, which is the suffix of every preference key for that widget.
        int id = AppStart.placeWidget(app, type);
        configure(id, ssids);
        return id;
    }

    private void configure(int id, String... ssids) {
        // The count goes under the bare prefix plus id. For example, id 5 with three SSIDs stores
        // 3 there, and the names under prefix5_0, prefix5_1 and prefix5_2.
        SharedPreferences.Editor editor = prefs().edit().putInt(WidgetUtils.PREF_PREFIX_KEY + id, ssids.length)
                .putInt(WidgetUtils.PREF_WIDGET_SWITCHCOLORMATH + id, 2)
                .putInt(WidgetUtils.PREF_WIDGET_SWITCHCOLORON + id, ON).putInt(WidgetUtils.PREF_WIDGET_SWITCHCOLOROFF + id, OFF);
        for (int i = 0; i < ssids.length; i++) editor.putString(WidgetUtils.PREF_PREFIX_KEY + id + "_" + i, ssids[i]);
        // commit writes synchronously, so updateAllWidgets below already reads the new values.
        editor.commit();
        Utils.updateAllWidgets(app);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(WidgetUtils.SSID_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private View widget(int id) {
        // Returns the view from the last draw for this id, so callers fetch it again after each
        // redraw instead of keeping an old one.
        return shadowOf(manager).getViewFor(id);
    }

    private static Bitmap bitmap(View widget, int viewId) {
        // Assumes the ImageView holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) widget.findViewById(viewId)).getDrawable()).getBitmap();
    }

    /** The colour of item i's icon at a point given as fractions of its size. */
    private static int icon(View widget, int i, double x, double y) {
        Bitmap b = bitmap(widget, WidgetUtils.imageViewIDS[i]);
        // The fractions are truncated to pixels. On a 100 by 100 icon, (0.5, 0.25) samples pixel
        // (50, 25). A fraction of 1.0 would fall outside the bitmap.
        return b.getPixel((int) (b.getWidth() * x), (int) (b.getHeight() * y));
    }

    /**
     * Scans every pixel for an exact ARGB match, so anti-aliased edges never count.
     */
    private static boolean contains(Bitmap b, int color) {
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) if (b.getPixel(x, y) == color) return true;
        }
        return false;
    }

    private static String text(View widget, int i) {
        return ((TextView) widget.findViewById(WidgetUtils.textViewIDS[i])).getText().toString();
    }

    private void connectTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // A strong signal, so a level reading from it is high.
        shadowOf(info).setRssi(-45);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Robolectric also hands an explicit broadcast to each receiver whose filter matches it; a device gives it to the named one only. */
    private void deliverWidgetClicksToTheProviderOnly() {
        // Only dynamically registered WidgetIntentReceiver instances are removed, so a widget
        // click reaches just the provider named in its intent.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof WidgetIntentReceiver) app.unregisterReceiver(wrapper.broadcastReceiver);
        }
    }

    private void click(View view) {
        view.performClick();
        // Clicks fire pending intents through the main looper; idling runs them before the
        // assertions look for started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linearWidgetsShowTheirSSIDsWithTheConnectedOneOn() throws Exception {
        for (String type : new String[] {"horizontal", "vertical"}) {
            View widget = widget(place(type, "HomeNet", "Office_5G", "CoffeeShop"));
            assertEquals("HomeNet", text(widget, 0));
            assertEquals("CoffeeShop", text(widget, 2));
            // Only three SSIDs are set, so the fourth row is hidden.
            assertEquals(View.GONE, widget.findViewById(WidgetUtils.layoutViewIDS[3]).getVisibility());
            // The connected HomeNet is drawn in the ON colour and the others in OFF.
            assertEquals(ON, icon(widget, 0, 0.5, 0.5));
            assertEquals(OFF, icon(widget, 1, 0.5, 0.5));
            assertEquals(OFF, icon(widget, 2, 0.5, 0.5));
            // Wi-Fi is on; the horizontal widget draws the upright switch art and the vertical one the flat art
            Bitmap wifiSwitch = bitmap(widget, R.id.imageSwitch);
            assertTrue(contains(wifiSwitch, ON));
            // type is the failure message. The expected value is true only for horizontal, which
            // requires the switch bitmap to be taller than wide.
            assertEquals(type, type.equals("horizontal"), wifiSwitch.getHeight() > wifiSwitch.getWidth());
        }
    }

    @Test
    public void gridWidgetPutsTheSwitchInTheFreeCellOrBesideAFullGrid() throws Exception {
        // the first grid layout has two cells a row
        int id = place("grid", "HomeNet", "Office_5G", "CoffeeShop");
        View widget = widget(id);
        assertEquals("Office_5G", text(widget, 1));
        assertEquals(ON, icon(widget, 0, 0.5, 0.5));
        assertEquals(OFF, icon(widget, 2, 0.5, 0.5));
        View wifiSwitch = widget.findViewById(R.id.imageSwitch);
        // With three SSIDs the fourth cell is free: the switch moves into it, item 3's image is
        // hidden, and the upright art is used.
        assertEquals(widget.findViewById(WidgetUtils.layoutViewIDS[3]), wifiSwitch.getParent());
        assertEquals(View.GONE, widget.findViewById(WidgetUtils.imageViewIDS[3]).getVisibility());
        assertTrue(bitmap(widget, R.id.imageSwitch).getHeight() > bitmap(widget, R.id.imageSwitch).getWidth());

        // Four SSIDs fill the grid, so the switch moves into the side layout and uses the flat
        // art, which is wider than tall.
        configure(id, "HomeNet", "Office_5G", "CoffeeShop", "Neighbour");
        widget = widget(id);
        assertEquals("Neighbour", text(widget, 3));
        assertEquals(widget.findViewById(R.id.linearLayoutVertical), widget.findViewById(R.id.imageSwitch).getParent());
        assertTrue(bitmap(widget, R.id.imageSwitch).getWidth() > bitmap(widget, R.id.imageSwitch).getHeight());
    }

    @Test
    public void rssiSettingShowsTheSignalLevelAndFollowsItsChanges() throws Exception {
        // Enabled before placing, so the first draw already uses the signal-level art.
        Utils.setPreferenceWidgetRSSIValues(app, true);
        int id = place("horizontal", "HomeNet", "Office_5G");
        // -45 dBm: all four bars; the other network gets the "off" level art
        assertEquals(ON, icon(widget(id), 0, 0.5, 0.25));
        assertEquals(OFF, icon(widget(id), 1, 0.5, 0.5));

        // the shadow's level stands in for the device's reading of the new signal: one bar of four
        ShadowWifiManager.setSignalLevelInPercent(0.25f);
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -86));
        shadowOf(Looper.getMainLooper()).idle();
        // Restored right after the redraw so that later level readings are full again.
        ShadowWifiManager.setSignalLevelInPercent(1f);
        // The top bar is left in the art's base colour while the lower bar, at 0.7 of the height,
        // stays ON.
        assertEquals(BASE, icon(widget(id), 0, 0.5, 0.25));
        assertEquals(ON, icon(widget(id), 0, 0.5, 0.7));
    }

    @Test
    public void connectivityChangeRedrawsTheConnectedSSID() throws Exception {
        int id = place("vertical", "HomeNet", "Office_5G");
        connectTo("Office_5G");
        // The connectivity broadcast makes the provider redraw against the new connection info.
        // Office_5G now shows ON and HomeNet OFF.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OFF, icon(widget(id), 0, 0.5, 0.5));
        assertEquals(ON, icon(widget(id), 1, 0.5, 0.5));
    }

    @Test
    public void tapOnAnSSIDConnectsOrTurnsTheCurrentOneOff() throws Exception {
        View widget = widget(place("horizontal", "HomeNet", "Office_5G"));
        click(widget.findViewById(WidgetUtils.imageViewIDS[1]));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetExecActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Office_5G", started.getStringExtra("ssid"));

        // The text of the connected SSID opens the Wi-Fi settings panel instead of connecting.
        click(widget.findViewById(WidgetUtils.textViewIDS[0]));
        assertEquals("android.settings.panel.action.WIFI", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void switchTogglesWifiAndTheWifiStateRedrawsIt() throws Exception {
        // Android 10 and later refuse setWifiEnabled for apps targeting API 29 or higher, so the
        // toggle needs target 28.
        app.getApplicationInfo().targetSdkVersion = 28;
        deliverWidgetClicksToTheProviderOnly();
        int id = place("vertical", "HomeNet");
        click(widget(id).findViewById(R.id.imageSwitch));
        // Wi-Fi starts on, so one click turns it off.
        assertFalse(wifi.isWifiEnabled());

        // The switch art changes only when the state broadcast arrives, not at the click itself.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(contains(bitmap(widget(id), R.id.imageSwitch), OFF));
        click(widget(id).findViewById(R.id.imageSwitch));
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void tapOnAnEmptyAreaOpensTheConfigurationOnlyWhenEnabled() throws Exception {
        deliverWidgetClicksToTheProviderOnly();
        int id = place("grid", "HomeNet");
        click(widget(id).findViewById(R.id.relativeLayout));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The redraw attaches the new click intent to the empty area; changing the preference
        // alone leaves the old one in place.
        prefs().edit().putBoolean(WidgetUtils.PREF_WIDGET_USEEMPTYAREAS + id, true).commit();
        Utils.updateAllWidgets(app);
        click(widget(id).findViewById(R.id.relativeLayout));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetConfigureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // Exactly one activity start is expected.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updateSchedulesTheKeepAliveWhoseServiceRedrawsAllWidgets() throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The value is in minutes: 50000 × 60000 = 3,000,000,000 ms, which exceeds
        // Integer.MAX_VALUE. That is why the check below multiplies by a long.
        Utils.setPreferenceWidgetKeepAlive(app, 50000);
        int id = place("horizontal", "HomeNet", "Office_5G");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        assertEquals(50000 * 60000L, alarm.interval);
        // The update also binds one service connection.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        connectTo("Office_5G");
        alarms.fireAlarm(alarm);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(WidgetUpdaterService.class.getName(), start.getComponent().getClassName());
        // The started intent is replayed into a built service. startCommand(0, 1) passes flags 0
        // and start id 1.
        Service service = Robolectric.buildService(WidgetUpdaterService.class, start).create().startCommand(0, 1).get();
        assertEquals(WidgetUpdaterService.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        // The service leaves the foreground and stops itself after redrawing.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // connectTo ran before the alarm fired, so the service's redraw shows Office_5G as ON.
        assertEquals(ON, icon(widget(id), 1, 0.5, 0.5));

        Utils.setPreferenceWidgetKeepAlive(app, 0);
        AppStart.placeWidget(app, "vertical");
        // With keep-alive 0, the next update cancels the alarm instead of scheduling one.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void deletionErasesOnlyThatWidgetsSettings() throws Exception {
        int id = place("horizontal", "HomeNet", "Office_5G");
        int other = place("horizontal", "CoffeeShop");
        // The delete broadcast is explicit, so only the horizontal provider handles it.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, WidgetLayoutHorizontal.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        for (String key : prefs().getAll().keySet()) {
            // No key may carry the deleted id, whether as the _id suffix of the colour keys or as
            // the SSID-name prefix.
            assertFalse(key, key.endsWith("_" + id) || key.startsWith(WidgetUtils.PREF_PREFIX_KEY + id + "_"));
        }
        // The other widget's SSID is still stored.
        assertEquals("CoffeeShop", prefs().getString(WidgetUtils.PREF_PREFIX_KEY + other + "_0", ""));
    }

    @Test
    public void intentReceiverTogglesWifiAndOpensTheConfiguration() {
        app.getApplicationInfo().targetSdkVersion = 28;
        // Reaches the WidgetIntentReceiver registered during setUp, which turns Wi-Fi off from its
        // on state.
        app.sendBroadcast(new Intent(WidgetUtils.ACTION_WIDGET_WOL));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wifi.isWifiEnabled());

        // Any widget id passes through to the configuration screen unchanged, here 7.
        app.sendBroadcast(new Intent(WidgetUtils.ACTION_WIDGET_SETTINGS).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetConfigureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }
}
