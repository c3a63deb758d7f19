package it.zenreno.ssidwifimanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Static helpers shared by the screens, the widgets and the settings: stored preferences, Wi-Fi
 * state and connection, the scan timer and the service binding, screen helpers, widget defaults,
 * bitmap recolouring and text formatting.
 */
public class Utils {

    // Slot order: background, text fore, text back (transparent), switch base, switch off, switch
    // on, colour method, icon size, text size, max SSID length, space between items, text width,
    // text flags. Slots 3, 4 and 5 are the key colours the switch images are drawn with, so
    // replaceBitmapColor finds them there.
    private static final int[] defaultWidgetValues = {0xFF1B1919, 0xFFCCCCCC, 0x00404040, 0xFF004586, 0xFF800000, 0xFF00AE00,
                                                      0, 0, 0, 10, 0, 0, 0};

    // Indexed by API level: version number and codename.
    private static final String[] androidVersions = {"", "1.0", "1.1", "1.5", "1.6", "2.0", "2.0.1", "2.1", "2.2", "2.3", "2.3.3",
            "3.0", "3.1", "3.2", "4.0", "4.0.3", "4.1", "4.2", "4.3", "4.4", "4.4W", "5.0", "5.1", "6.0", "7.0", "7.1", "8.0", "8.1",
            "9", "10", "11", "12", "12L", "13", "14", "15", "16"};
    private static final String[] androidNames = {"", "Base", "Base", "Cupcake", "Donut", "Eclair", "Eclair", "Eclair", "Froyo",
            "Gingerbread", "Gingerbread", "Honeycomb", "Honeycomb", "Honeycomb", "Ice Cream Sandwich", "Ice Cream Sandwich",
            "Jelly Bean", "Jelly Bean", "Jelly Bean", "KitKat", "KitKat", "Lollipop", "Lollipop", "Marshmallow", "Nougat", "Nougat",
            "Oreo", "Oreo", "Pie", "Q", "R", "S", "S", "Tiramisu", "Upside Down Cake", "Vanilla Ice Cream", "Baklava"};

    // Remembered by prefs(), for the service binding, which gets no context.
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static Handler scanHandler;
    private static boolean serviceBound = false;
    private static final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Local state of a drag from the SSID list: the dragged view and its entry.
     */
    public static class PassObject {
        public final View view;
        public final SSIDDataModel dataModel;

        public PassObject(View view, SSIDDataModel dataModel) {
            this.view = view;
            this.dataModel = dataModel;
        }
    }

    /**
     * Accepts an edit only when the resulting text is empty or a number within min..max, so the
     * box can be cleared and what it holds always parses as an int.
     */
    public static class InputFilterMinMax implements InputFilter {
        private final int min;
        private final int max;

        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            if (result.isEmpty()) return null;
            try {
                int value = Integer.parseInt(result);
                if (value >= min && value <= max) return null;
            } catch (NumberFormatException e) {
                // not a number: rejected below
            }
            // Keeps the replaced text, so a deletion is refused as well as an insertion.
            return dest.subSequence(dstart, dend);
        }
    }

    //---------------// PREFERENCES //-------------
    // The default preferences, the same store the settings screen's widgets persist to. Theme,
    // keep-alive and scan timeout are kept as Strings under the keys of their List and EditText
    // preferences.

    private static SharedPreferences prefs(Context context) {
        appContext = context.getApplicationContext();
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getPreferenceRSSIScanWifi(Context context) {
        return prefs(context).getBoolean(context.getString(R.string.flag_scanip_switch), false);
    }

    public static void setPreferenceRSSIScanWifi(Context context, boolean value) {
        prefs(context).edit().putBoolean(context.getString(R.string.flag_scanip_switch), value).apply();
    }

    public static boolean getPreferenceWidgetRSSIValues(Context context) {
        return prefs(context).getBoolean(context.getString(R.string.flag_widget_useRSSIvalues), false);
    }

    public static void setPreferenceWidgetRSSIValues(Context context, boolean value) {
        prefs(context).edit().putBoolean(context.getString(R.string.flag_widget_useRSSIvalues), value).apply();
    }

    // 0 light, 1 dark, 2 follow the system.
    public static int getPreferenceTheme(Context context) {
        return Integer.parseInt(prefs(context).getString("pref_theme_string", "0"));
    }

    public static void SetPreferenceTheme(Context context, int value) {
        prefs(context).edit().putString("pref_theme_string", String.valueOf(value)).apply();
    }

    // Minutes; 0 turns the keep-alive alarm off.
    public static int getPreferenceWidgetKeepAlive(Context context) {
        return Integer.parseInt(prefs(context).getString("pref_keepalive_string", "0"));
    }

    public static void setPreferenceWidgetKeepAlive(Context context, int value) {
        prefs(context).edit().putString("pref_keepalive_string", String.valueOf(value)).apply();
    }

    // Seconds between two scans of the scan timer.
    public static int getPreferenceScanIPAddressTimeout(Context context) {
        return Integer.parseInt(prefs(context).getString("pref_rssi_scan_editbox", "30"));
    }

    public static void setPreferenceScanIPAddressTimeout(Context context, int value) {
        prefs(context).edit().putString("pref_rssi_scan_editbox", String.valueOf(value)).apply();
    }

    // 0 by name, 1 by level ascending, 2 by level descending.
    public static int getPreferenceSSIDSortOrder(Context context) {
        return prefs(context).getInt("pref_ssid_sortorder", 0);
    }

    public static void setPreferenceSSIDSortOrder(Context context, int value) {
        prefs(context).edit().putInt("pref_ssid_sortorder", value).apply();
    }

    // Widget list order: 0 id, 1 type, 2 item count, 3 change date.
    public static int getPreferenceSortOrder(Context context) {
        return prefs(context).getInt("pref_widget_sortorder", 0);
    }

    public static void SetPreferenceSortOrder(Context context, int value) {
        prefs(context).edit().putInt("pref_widget_sortorder", value).apply();
    }

    // True once the tutorial has been finished.
    public static boolean getPreferenceExecuteIntroPage(Context context) {
        return prefs(context).getBoolean("pref_intro_done", false);
    }

    public static void setPreferenceExecuteIntroPage(Context context, boolean value) {
        prefs(context).edit().putBoolean("pref_intro_done", value).apply();
    }

    // Clears the default preferences only; widget configurations and passwords live in their own
    // files.
    public static void ResetAllOptions(Context context) {
        prefs(context).edit().clear().apply();
    }

    //---------------// WI-FI //-------------

    public static boolean isWIFIEnabled(Context context) {
        return WidgetUtils.isWifiEnabled(context);
    }

    // Both the device and the app's target must be at SDK 29: from there Wi-Fi can no longer be
    // switched or connected directly, and the Wi-Fi panel exists.
    public static boolean isTargetSdk29(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q;
    }

    // The static twin of SSIDAdapter.switchWifi, for callers without an adapter.
    public static void switchWifi(Context context, boolean enabled) {
        if (isTargetSdk29(context)) {
            openSettingsPage(context, "android.settings.panel.action.WIFI");
        } else {
            WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifimanager != null) {
                wifimanager.setWifiEnabled(enabled);
            }
        }
    }

    // The connected SSID without its quotes, or null when there is none or it is hidden
    // ("<unknown ssid>" without location access).
    public static String getCurrentSsid(Context context) {
        WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = (wifimanager != null) ? wifimanager.getConnectionInfo() : null;
        if (wifiInfo == null || wifiInfo.getSSID() == null || wifiInfo.getSSID().equals("<unknown ssid>")) {
            return null;
        }
        String ssid = wifiInfo.getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    // Direct connect to a saved network, for targets below SDK 29 (WidgetUtils.connectSSID sends
    // the others to WidgetExecActivity). Wi-Fi is switched on first; an SSID that is not saved
    // does nothing.
    @SuppressLint("MissingPermission")
    public static void connectSSID(String ssid, Context context) {
        WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifimanager == null) return;
        try {
            if (!wifimanager.isWifiEnabled()) {
                wifimanager.setWifiEnabled(true);
            }
            List<WifiConfiguration> configuredwifis = wifimanager.getConfiguredNetworks();
            if (configuredwifis == null) return;
            for (WifiConfiguration wifiConfiguration : configuredwifis) {
                if (("\"" + ssid + "\"").equals(wifiConfiguration.SSID)) {
                    wifimanager.disconnect();
                    wifimanager.enableNetwork(wifiConfiguration.networkId, true);
                    wifimanager.reconnect();
                    return;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    // Same match as WidgetConfigureListView.getIndexFromItems: first entry equal ignoring case,
    // or -1.
    public static int getIndexFromSSIDstring(String ssid, List<SSIDDataModel> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSSIDName().equalsIgnoreCase(ssid)) {
                return i;
            }
        }
        return -1;
    }

    // Appends one entry per saved network, quotes stripped and not de-duplicated, so the count
    // matches SSIDAdapter.getConfiguredNetworksSize. From target SDK 29 the system returns none.
    @SuppressLint("MissingPermission")
    public static void getAllItemstoSSIDArray(ArrayList<SSIDDataModel> list, Context context) {
        WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifimanager == null) return;
        try {
            List<WifiConfiguration> configuredwifis = wifimanager.getConfiguredNetworks();
            if (configuredwifis == null) return;
            for (WifiConfiguration wifiConfiguration : configuredwifis) {
                String name = wifiConfiguration.SSID;
                if (name == null) continue;
                if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
                    name = name.substring(1, name.length() - 1);
                }
                list.add(new SSIDDataModel(name));
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    // ScanResult.channelWidth as text; "" for an unknown width (the caller then drops the row).
    public static String getChannelWidthString(int width) {
        switch (width) {
            case ScanResult.CHANNEL_WIDTH_20MHZ: return "20 MHz";
            case ScanResult.CHANNEL_WIDTH_40MHZ: return "40 MHz";
            case ScanResult.CHANNEL_WIDTH_80MHZ: return "80 MHz";
            case ScanResult.CHANNEL_WIDTH_160MHZ: return "160 MHz";
            case ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ: return "80+80 MHz";
            case ScanResult.CHANNEL_WIDTH_320MHZ: return "320 MHz";
            default: return "";
        }
    }

    // Hardware address of wlan0 as XX:XX:..., or "" when the system does not report it.
    public static String getWifiMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = (wlan != null) ? wlan.getHardwareAddress() : null;
            if (mac == null) return "";
            StringBuilder result = new StringBuilder();
            for (byte b : mac) {
                if (result.length() > 0) result.append(':');
                result.append(String.format("%02X", b));
            }
            return result.toString();
        } catch (SocketException e) {
            return "";
        }
    }

    public static String getIpv4() {
        return getIpAddress(false);
    }

    public static String getLocalIpV6() {
        return getIpAddress(true);
    }

    // First non-loopback address of the wanted family, wlan0 first, without any %scope suffix;
    // "" when there is none.
    private static String getIpAddress(boolean ipv6) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            if (wlan != null) interfaces.add(0, wlan);
            for (NetworkInterface networkInterface : interfaces) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (address instanceof Inet6Address) == ipv6) {
                        String host = address.getHostAddress();
                        int scope = host.indexOf('%');
                        return (scope < 0) ? host : host.substring(0, scope);
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    //---------------// LOCATION //-------------

    // Reading scan results needs fine location.
    public static boolean checkGPSAccessStatus(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // From SDK 29 the background location permission is needed as well.
    public static boolean checkGPSAccessBackgroundLocationStatus(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return checkGPSAccessStatus(context);
        return checkGPSAccessStatus(context)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // Asks for the location permission, or, when it is already granted, opens the app's details
    // page, since a permission can only be withdrawn there.
    public static void requestForPermission(Context context, Activity activity) {
        if (isTargetSdk29(context)) {
            if (!checkGPSAccessBackgroundLocationStatus(context)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION}, MainActivity.MY_PERMISSIONS_REQUEST_LOCATION);
                return;
            }
        } else if (!checkGPSAccessStatus(context)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MainActivity.MY_PERMISSIONS_REQUEST_LOCATION);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    //---------------// SCAN TIMER AND SERVICE //-------------

    // Scans at once and then every getPreferenceScanIPAddressTimeout seconds, until
    // stopNetworkScan. Results arrive as SCAN_RESULTS_AVAILABLE_ACTION broadcasts.
    public static void startNetworkScan(Activity activity) {
        stopNetworkScan();
        if (scanHandler == null) scanHandler = new Handler(Looper.getMainLooper());
        final Context context = activity.getApplicationContext();
        final long delay = getPreferenceScanIPAddressTimeout(context) * 1000L;
        scanHandler.post(new Runnable() {
            @Override
            public void run() {
                WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifimanager != null) {
                    wifimanager.startScan();
                }
                scanHandler.postDelayed(this, delay);
            }
        });
    }

    public static void stopNetworkScan() {
        if (scanHandler != null) scanHandler.removeCallbacksAndMessages(null);
    }

    // Binds WidgetUpdaterService with the context remembered by prefs(), which every caller has
    // used before.
    public static void startBindService() {
        if (appContext != null && !serviceBound) {
            serviceBound = appContext.bindService(new Intent(appContext, WidgetUpdaterService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public static void stopBindService() {
        if (serviceBound) {
            appContext.unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    //---------------// SCREENS //-------------

    // Works before or after super.onCreate: the theme is DayNight, so only the night mode is set.
    public static void SetActivityTheme(Activity activity) {
        switch (getPreferenceTheme(activity)) {
            case 1:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case 2:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public static void setNavigationBarChecked(Activity activity, int menuItemId, int navigationViewId) {
        NavigationView navigationView = activity.findViewById(navigationViewId);
        if (navigationView != null) {
            navigationView.setCheckedItem(menuItemId);
        }
    }

    // The only way TutorialActivity is started.
    public static void runTutorial(Context context) {
        context.startActivity(new Intent(context, TutorialActivity.class));
    }

    // NEW_TASK because callers may pass the application context.
    public static void openSettingsPage(Context context, String action) {
        try {
            context.startActivity(new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void openBrowser(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void displaySnackBarbyResource(Activity activity, int viewId, int stringResId) {
        Snackbar.make(activity.findViewById(viewId), stringResId, Snackbar.LENGTH_LONG).show();
    }

    public static void displaySnackBarMultilinebyResource(Activity activity, int viewId, int stringResId) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(viewId), stringResId, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (textView != null) {
            textView.setMaxLines(5);
        }
        snackbar.show();
    }

    public static int getDefaultPrimaryTextColor(Context context) {
        return getThemeColor(context, android.R.attr.textColorPrimary);
    }

    public static int getDefaultSecondaryTextColor(Context context) {
        return getThemeColor(context, android.R.attr.textColorSecondary);
    }

    // Gray when the theme does not define the colour.
    private static int getThemeColor(Context context, int attribute) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{attribute});
        int color = typedArray.getColor(0, 0xFF808080);
        typedArray.recycle();
        return color;
    }

    public static int GetDeviceDPWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (displayMetrics.widthPixels / displayMetrics.density);
    }

    public static int GetDeviceDPHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (displayMetrics.heightPixels / displayMetrics.density);
    }

    public static Spanned getSpannedHTMLCode(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    //---------------// WIDGETS //-------------

    // Redraws every widget in place. An APPWIDGET_UPDATE broadcast would instead run onUpdate,
    // whose updateAlarmService restarts WidgetUpdaterService, which calls this again.
    public static void updateAllWidgets(Context context) {
        WidgetUtils.forceWidgetRedraw(context, WidgetLayoutHorizontal.class);
        WidgetUtils.forceWidgetRedraw(context, WidgetLayoutVertical.class);
        WidgetUtils.forceWidgetRedraw(context, WidgetLayoutGrid.class);
    }

    // Opens WidgetConfigureActivity for the widget id the intent carries. A widget's click comes
    // through a receiver, which needs NEW_TASK to start an activity.
    public static void settingsButtonListener(Context context, Intent intent, boolean fromWidget) {
        Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
        if (fromWidget) {
            configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(configIntent);
    }

    // Type codes as in WidgetConfigureActivity.widgetType: 0 grid, 1 horizontal, 2 vertical.
    public static String getWidgetTypeString(Context context, int type) {
        switch (type) {
            case 0: return "Grid";
            case 1: return "Horizontal";
            case 2: return "Vertical";
            default: return "";
        }
    }

    // The same rule as WidgetConfigUtils.loadTitlePref: gridnewtype, else gridtype, and 0 when
    // outside widget_grid_array.
    public static int getGridLayoutNewTypeInteger(Context context, int appWidgetId) {
        SharedPreferences ssidPrefs = context.getSharedPreferences(WidgetConfigUtils.SSID_PREFS_NAME, Context.MODE_PRIVATE);
        int value = ssidPrefs.getInt(WidgetConfigUtils.PREF_GRID_NEWTYPE + appWidgetId, -1);
        if (value < 0) value = ssidPrefs.getInt(WidgetConfigUtils.PREF_GRID_TYPE + appWidgetId, 0);
        if (value < 0 || value >= getMaxSpinnerItems(context)) value = 0;
        return value;
    }

    public static int getMaxSpinnerItems(Context context) {
        return context.getResources().getStringArray(R.array.widget_grid_array).length;
    }

    // No context: it runs in WidgetConfigPrefDataModel's field initialisers.
    public static int getDefaultWidgetValues(int index) {
        return defaultWidgetValues[index];
    }

    //---------------// BITMAPS, COLOURS AND BITS //-------------

    public static void replaceBitmapColor(Bitmap bitmap, int fromColor, int toColor) {
        replaceBitmapTwoColors(bitmap, fromColor, toColor, fromColor, toColor);
    }

    // Recolours in place every pixel whose RGB equals a from colour: it takes the to colour's RGB,
    // and its alpha is scaled by the to colour's alpha, so anti-aliased edges stay soft. An
    // immutable bitmap (createScaledBitmap at the same size) is left as it is.
    public static void replaceBitmapTwoColors(Bitmap bitmap, int fromColor1, int toColor1, int fromColor2, int toColor2) {
        if (!bitmap.isMutable()) return;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int rgb = pixels[i] & 0xFFFFFF;
            int toColor;
            if (rgb == (fromColor1 & 0xFFFFFF)) toColor = toColor1;
            else if (rgb == (fromColor2 & 0xFFFFFF)) toColor = toColor2;
            else continue;
            int alpha = Color.alpha(pixels[i]) * Color.alpha(toColor) / 255;
            pixels[i] = (alpha << 24) | (toColor & 0xFFFFFF);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public static int getColorAlphaValuefromInteger(int color) {
        return Color.alpha(color);
    }

    public static int getColorREDValuefromInteger(int color) {
        return Color.red(color);
    }

    public static int getColorGREENValuefromInteger(int color) {
        return Color.green(color);
    }

    public static int getColorBLUEValuefromInteger(int color) {
        return Color.blue(color);
    }

    // Text flags: bit 0 bold, 1 italic, 2 underline.
    public static boolean getBitBooleanValue(int flags, int bit) {
        return ((flags >> bit) & 1) != 0;
    }

    public static int setBitBooleanValue(int flags, int bit, boolean value) {
        return value ? flags | (1 << bit) : flags & ~(1 << bit);
    }

    //---------------// TEXT //-------------

    // Epoch milliseconds as a local date and time; "" for 0 (no date stored).
    public static String getCurrentDateFormat(long millis) {
        if (millis <= 0) return "";
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
    }

    // For an API level: newStyle gives the version number ("8.0"); otherwise asName gives the
    // codename ("Oreo") and !asName the level itself ("26"). Levels past the table give "API n".
    public static String getAndroidOSName(int apiLevel, boolean newStyle, boolean asName) {
        boolean known = apiLevel > 0 && apiLevel < androidVersions.length;
        if (!newStyle && !asName) return String.valueOf(apiLevel);
        if (!known) return "API " + apiLevel;
        return newStyle ? androidVersions[apiLevel] : androidNames[apiLevel];
    }
}
