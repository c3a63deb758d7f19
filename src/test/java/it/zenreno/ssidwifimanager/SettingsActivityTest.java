/*
 * Robolectric tests for SettingsActivity. Each test finds preferences by key in the fragment at
 * R.id.settings and drives them as a user would: tapping, typing into edit boxes, pressing OK. It
 * then checks the stored SharedPreferences values, the summaries and the side effects, such as
 * alarms, service bindings, scan broadcasts counted in scans, widget images and started intents.
 * setUp clears app statics, such as the service binding, the widget receivers and
 * SSIDAdapter.SSIDArray, because the JVM keeps them from one test to the next. tearDown stops the
 * scan timer.
 */
package it.zenreno.ssidwifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;

/** The settings screen and the rules its values rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store the settings screen writes to, read back to check saved values.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Counts SCAN_RESULTS_AVAILABLE broadcasts, so scan timing can be checked against the looper
     * clock.
     */
    private int scans;

    @Before
    public void setUp() {
        AppStart.setUpDevice(app);
        // app statics outlive a test's application: start each test from a fresh process
        Utils.stopBindService();
        WidgetUtils.service = null;
        SSIDAdapter.SSIDArray = null;
        WidgetLayoutHorizontal.mWifiStateReceiver = WidgetLayoutHorizontal.mRssiReceiver = null;
        WidgetLayoutVertical.mWifiStateReceiver = WidgetLayoutVertical.mRssiReceiver = null;
        WidgetLayoutGrid.mWifiStateReceiver = WidgetLayoutGrid.mRssiReceiver = null;
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scans++;
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @After
    public void tearDown() {
        // Stops the repeating scan so it cannot post into the next test.
        Utils.stopNetworkScan();
    }

    private static void idle(long millis) {
        // Advances the main looper clock and runs the tasks that fall due; 0 runs only those
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Preference> T pref(SettingsActivity activity, String key) {
        // The unchecked cast means a wrong preference type fails at the caller with
        // ClassCastException.
        return ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference(key);
    }

    private static AlertDialog click(Preference preference) {
        preference.performClick();
        // Lets the dialog the tap posted appear before it is fetched.
        idle(0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the preference's edit box, as a tap does; the box has the screen's filters. */
    private static EditText box(SettingsActivity activity, String key) {
        // android.R.id.edit is the EditText inside an EditTextPreference dialog.
        return click(pref(activity, key)).findViewById(android.R.id.edit);
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** Types each character as the keyboard does; the box's filters decide what stays. */
    private static String type(EditText box, String keys) {
        // Inserts one character at a time at the cursor, so each keystroke is filtered against the
        // text so far; for "1000000" the first six digits stay and the seventh is refused.
        for (char key : keys.toCharArray()) box.getText().insert(box.getSelectionEnd(), String.valueOf(key));
        return box.getText().toString();
    }

    private static WebView webView(View view) {
        // Depth-first search that returns the first WebView found, or null.
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void themeChangeIsSavedAndSettingsRestartsUnderIt() throws Exception {
        // each test is a fresh process: screens that earlier tests left open are not in it
        Field screens = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        screens.setAccessible(true);
        ((Collection<?>) screens.get(null)).clear();
        ActivityController<SettingsActivity> light = Robolectric.buildActivity(SettingsActivity.class).setup().visible();
        assertEquals("Light", pref(light.get(), "pref_theme_string").getSummary());
        // Item 1 is the dark theme, which is stored as "1".
        shadowOf(click(pref(light.get(), "pref_theme_string")).getListView()).performItemClick(1);
        idle(0);
        assertEquals("1", prefs.getString("pref_theme_string", null));
        // A new theme makes the screen finish and start itself again with CLEAR_TASK.
        assertTrue(light.get().isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        light.destroy();                                              // the cleared task

        ActivityController<SettingsActivity> dark = Robolectric.buildActivity(SettingsActivity.class, restart).setup().visible();
        // The night mode is global, so the restarted screen uses the dark configuration.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES, dark.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals("Dark", pref(dark.get(), "pref_theme_string").getSummary());
        // the theme already in use: nothing restarts
        shadowOf(click(pref(dark.get(), "pref_theme_string")).getListView()).performItemClick(1);
        idle(0);
        assertFalse(dark.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        dark.destroy();
        // Restores the global night mode so later tests start light.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void keepAliveSetsTheAlarmAndBindsTheServiceAndZeroUndoesBoth() {
        SettingsActivity activity = open();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // 50000 minutes is past the int range in milliseconds
        box(activity, "pref_keepalive_string").setText("50000");
        ok();
        assertEquals("50000", prefs.getString("pref_keepalive_string", null));
        assertEquals("50000", pref(activity, "pref_keepalive_string").getSummary());
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // 50000 minutes times 60000 gives 3,000,000,000 ms, above Integer.MAX_VALUE
        // (2,147,483,647), so the long literal keeps the product from overflowing.
        assertEquals(50000 * 60000L, alarm.getIntervalMs());
        // The alarm's PendingIntent targets WidgetUpdaterService.
        assertEquals(WidgetUpdaterService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // A keep-alive above zero also binds the service.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        box(activity, "pref_keepalive_string").setText("0");
        ok();
        assertEquals("0", prefs.getString("pref_keepalive_string", null));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals("0", pref(open(), "pref_keepalive_string").getSummary());   // reopens with the stored String
    }

    @Test
    public void scanIntervalIsSavedAndTheScanTimerRestartsWithIt() {
        SettingsActivity activity = open();
        // A 60 second scan interval.
        box(activity, "pref_rssi_scan_editbox").setText("60");
        ok();
        assertEquals("60", prefs.getString("pref_rssi_scan_editbox", null));
        assertEquals("60", pref(open(), "pref_rssi_scan_editbox").getSummary());
        // The restarted timer scans once right away, then again only when the full 60 s has
        // passed: none at 59 s, the second at 60 s.
        idle(0);
        assertEquals(1, scans);
        idle(59000);
        assertEquals(1, scans);
        idle(1000);
        assertEquals(2, scans);
    }

    @Test
    public void numberBoxesAcceptOnlyTheirRangeAndMayBeEmptied() {
        SettingsActivity activity = open();
        EditText keepAlive = box(activity, "pref_keepalive_string");
        // The box starts with the stored default "0".
        assertEquals("0", keepAlive.getText().toString());
        keepAlive.getText().clear();                                 // empty is allowed while typing
        assertEquals("", keepAlive.getText().toString());
        assertEquals("100000", type(keepAlive, "1000000"));          // the seventh digit is refused
        keepAlive.getText().clear();
        // The sign and the letter are refused, and only the digit stays.
        assertEquals("0", type(keepAlive, "-a0"));                    // no sign, no letters
        keepAlive.getText().clear();
        ok();                                                         // an empty box saves nothing
        // The stored keep-alive is still 0.
        assertEquals(0, Utils.getPreferenceWidgetKeepAlive(app));
        assertEquals("0", pref(activity, "pref_keepalive_string").getSummary());

        EditText scan = box(activity, "pref_rssi_scan_editbox");
        // The scan box starts at "30".
        assertEquals("30", scan.getText().toString());
        // Deleting the leading 3 would leave "0", so the filter refuses the edit and the text is
        // unchanged.
        scan.getText().delete(0, 1);                                  // "0" is below the minimum 1
        assertEquals("30", scan.getText().toString());
        scan.getText().clear();
        // Even as the first keystroke, 0 is refused, and at most six digits fit: "999999".
        assertEquals("", type(scan, "0"));
        assertEquals("999999", type(scan, "9999999"));
    }

    @Test
    public void scanWithWifiOffSwitchStartsAndStopsScanning() {
        // Wi-Fi is off before the screen opens, so any scan comes from the setting.
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        SettingsActivity activity = open();
        String key = app.getString(R.string.flag_scanip_switch);
        SwitchPreferenceCompat scanSwitch = pref(activity, key);
        scanSwitch.performClick();
        idle(0);
        assertTrue(prefs.getBoolean(key, false));
        assertEquals(1, scans);                                       // scans although Wi-Fi is off
        scanSwitch.performClick();
        idle(0);
        // Switching it off stores false.
        assertFalse(prefs.getBoolean(key, true));
        idle(120000);
        assertEquals(1, scans);                                       // Wi-Fi off: no more scans
        // A newly opened screen shows the stored false value.
        assertFalse(((SwitchPreferenceCompat) pref(open(), key)).isChecked());
    }

    /** The image the widget shows for its first network. */
    private Bitmap widgetImage(int widgetId) {
        // WidgetUtils.imageViewIDS[0] is the image view of the widget's first network.
        ImageView image = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(WidgetUtils.imageViewIDS[0]);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private boolean listensToRssi() {
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // Any registered receiver whose filter has the RSSI action counts.
            if (receiver.intentFilter.hasAction(WifiManager.RSSI_CHANGED_ACTION)) return true;
        }
        return false;
    }

    @Test
    public void widgetRssiSwitchRedrawsWidgetsWithSignalLevels() throws Exception {
        int widgetId = AppStart.placeWidget(app, "horizontal");
        // One network is configured for the widget, under "appwidget_<id>_0".
        app.getSharedPreferences("ssid_widget_list", 0).edit().putInt("appwidget_" + widgetId, 1)
                .putString("appwidget_" + widgetId + "_0", "HomeNet").commit();
        // Draws the widgets once to get the baseline antenna image.
        Utils.updateAllWidgets(app);
        Bitmap antenna = widgetImage(widgetId);
        SettingsActivity activity = open();
        String key = app.getString(R.string.flag_widget_useRSSIvalues);
        // Switching on stores true, registers an RSSI receiver and redraws the widget with a level
        // image.
        pref(activity, key).performClick();
        assertTrue(prefs.getBoolean(key, false));
        assertTrue(listensToRssi());
        Bitmap level = widgetImage(widgetId);
        assertFalse(antenna.sameAs(level));
        ShadowWifiManager.setSignalLevelInPercent(0f);               // the shadow's level for any RSSI
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -90));
        idle(0);
        assertFalse(level.sameAs(widgetImage(widgetId)));          // a weaker signal, a lower level

        // Switching off unregisters the receiver and brings back the antenna image.
        pref(activity, key).performClick();
        assertFalse(prefs.getBoolean(key, true));
        assertFalse(listensToRssi());
        assertTrue(antenna.sameAs(widgetImage(widgetId)));
    }

    @Test
    public void locationButtonLabelFollowsThePermissionAndAsksForIt() {
        // Built without visible(), since only summaries and requests are checked.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        Preference location = pref(activity, "button_rssigpstoggle");
        // target 29: background location is needed as well
        assertEquals(app.getString(R.string.ipscanoptionsisoff), location.getSummary());
        location.performClick();
        // On target 29 the request holds at least two permissions, and entry 1 is background
        // location.
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        controller.pause().resume();                                  // back from the permission dialog
        // The summary is read again on resume, so it now shows the permission as granted.
        assertEquals(app.getString(R.string.ipscanoptionsison), location.getSummary());
        // Once the permission is granted, a tap opens the app details screen, where it can be
        // withdrawn.
        location.performClick();                                      // granted: the app details, to withdraw it
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // below target 29 fine location alone decides
        app.getApplicationInfo().targetSdkVersion = 28;
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = open();
        location = pref(activity, "button_rssigpstoggle");
        assertEquals(app.getString(R.string.ipscanoptionsisoff), location.getSummary());
        location.performClick();
        // Below target 29 only one permission is requested.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void detailsSupportAndBetaButtonsOpenTheirPages() {
        SettingsActivity activity = open();
        pref(activity, "button_app_settings_details").performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details screen is opened for this package through a "package:" URI.
        assertEquals("package:" + app.getPackageName(), details.getDataString());
        pref(activity, "button_app_settings_support_page").performClick();
        assertEquals(app.getString(R.string.settings_app_support_url), shadowOf(app).getNextStartedActivity().getDataString());
        pref(activity, "button_app_settings_beta_program").performClick();
        // The beta page address is built from the package name.
        assertEquals("https://play.google.com/apps/testing/" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

        // a device without an app-info screen
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes the start fail when no activity resolves the intent, and the
        // screen then shows the not-supported toast.
        pref(activity, "button_app_settings_details").performClick();
        assertEquals(app.getString(R.string.FunctionNotSupported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetAllAsksFirstThenRestoresTheDefaults() {
        // Non-default values are stored before opening, so the reset has something to undo.
        prefs.edit().putString("pref_theme_string", "2").putString("pref_rssi_scan_editbox", "90").commit();
        SettingsActivity activity = open();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // A keep-alive of 25 schedules an alarm, which the reset must then cancel.
        box(activity, "pref_keepalive_string").setText("25");
        ok();
        assertEquals(1, alarms.getScheduledAlarms().size());
        activity.findViewById(R.id.fab_settings).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.settingsreset_delete_sure), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button leaves every setting and the screen as they were.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals("90", prefs.getString("pref_rssi_scan_editbox", null));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.fab_settings).performClick();
        // ok() presses the positive button of the confirmation dialog that is now the latest.
        ok();
        // The reset removes the key instead of writing a value, so the reopened screen shows the
        // default 30.
        assertFalse(prefs.contains("pref_rssi_scan_editbox"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(app.getString(R.string.settingsreset_delete_confirm), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The screen restarts with CLEAR_TASK, and the new one reads the defaults.
        SettingsActivity reset = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals("30", pref(reset, "pref_rssi_scan_editbox").getSummary());
        assertEquals("Light", pref(reset, "pref_theme_string").getSummary());
    }

    @Test
    public void helpShowsTheSettingsHelpText() {
        SettingsActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.menu_help);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = webView(dialog.getWindow().getDecorView());
        String help = app.getString(R.string.Helpwidgetcontexthelpsettingswidgetfragment);
        // Only the first 40 characters of the help text are looked for, so the string resource
        // must be at least that long or substring throws.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(help.substring(0, 40)));
    }

    @Test
    public void drawerUpAndBackStack() {
        SettingsActivity activity = open();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout_settings);
        NavigationView nav = activity.findViewById(R.id.nav_view_settings);
        int[] items = {R.id.nav_home, R.id.menu_tutorial, R.id.menu_listwidget, R.id.menu_help, R.id.menu_about, R.id.menu_exit};
        Class<?>[] screens = {MainActivity.class, TutorialActivity.class, ListWidgetActivity.class, HelpActivity.class,
                AboutActivity.class, ExitActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        drawer.openDrawer(Gravity.START, false);
        nav.getMenu().performIdentifierAction(R.id.menu_settings, 0);   // this screen: the drawer stays open
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Closing the drawer without animation lets the first up press act on the back stack
        // instead of on the drawer.
        drawer.closeDrawer(Gravity.START, false);

        // a preference naming a fragment opens it on the back stack under its title; up comes back
        Preference sub = new Preference(activity);
        sub.setTitle("Sub");
        // A preference that names a fragment class opens that fragment when tapped.
        sub.setFragment(SettingsFragmentMain.class.getName());
        ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings)).getPreferenceScreen().addPreference(sub);
        sub.performClick();
        idle(0);
        // The screen takes the opened fragment's preference title as its own.
        assertEquals("Sub", activity.getTitle().toString());
        // Up pops the back stack and restores the app name without finishing; the second up, with
        // nothing left to pop, finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle(0);
        assertEquals(app.getString(R.string.app_name), activity.getTitle().toString());
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
