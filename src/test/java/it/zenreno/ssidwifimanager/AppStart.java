package it.zenreno.ssidwifimanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import stubs.keystore.AndroidKeyStore;

/**
 * Starts the app under Robolectric, its host here, as a device would: the keystore stand-in is
 * installed, Wi-Fi is on with four networks in range and "HomeNet" connected, and the location
 * permission is granted. It then opens MainActivity, or the activity named by -Dscreen (e.g.
 * SettingsActivity), or places the widget named by -Dscreen (grid, horizontal, vertical). The
 * configure screen gets a placed widget (-Dwidget, default grid), as the widget host starts it.
 * -Dclick=id,... taps those views in turn (a shown dialog first, e.g. button1 for its OK).
 * After each step the texts on screen are printed and target/AppStart-*.png is drawn.
 * Not a test (surefire's default includes skip the name):
 * mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dscreen=...] [-Dclick=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final Application app = RuntimeEnvironment.getApplication();
    private View root;              // the activity's window, when one is started
    private int widgetId;           // the placed widget, 0 if none

    @Test
    public void start() throws Exception {
        setUpDevice(app);
        if (System.getProperty("https.proxyHost") != null) trustUpdateServer();

        String screen = System.getProperty("screen", "MainActivity");
        if (screen.equals("grid") || screen.equals("horizontal") || screen.equals("vertical")) {
            widgetId = placeWidget(app, screen);
        } else {
            Class<? extends Activity> cls = Class.forName(getClass().getPackage().getName() + "." + screen).asSubclass(Activity.class);
            Intent intent = new Intent(app, cls);
            if (screen.equals("WidgetConfigureActivity")) {
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId = placeWidget(app, System.getProperty("widget", "grid")));
            }
            root = Robolectric.buildActivity(cls, intent).setup().visible().get().getWindow().getDecorView();
        }
        settle();
        show("AppStart-" + screen);

        for (String click : System.getProperty("click", "").split(",")) {
            if (click.isEmpty()) continue;
            Dialog dialog = shownDialog();
            View view = dialog != null ? find(dialog.getWindow().getDecorView(), click) : null;
            if (view == null && root != null) view = find(root, click);
            if (view == null && widgetId > 0) view = find(widgetView(), click);
            if (view == null) throw new IllegalArgumentException("no view " + click + " on screen");
            view.performClick();
            settle();
            show("AppStart-" + screen + "-" + click);
        }
    }

    /** The device as the start and the tests see it: keystore, location access, Wi-Fi on, four networks, HomeNet connected. */
    public static void setUpDevice(Application app) {
        AndroidKeyStore.install();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        wifiManager.setWifiEnabled(true);
        // the system keeps the Wi-Fi state as a sticky broadcast, which each new receiver gets
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -45, 2437),
                ShadowScanResult.newInstance("Office_5G", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -62, 5180),
                ShadowScanResult.newInstance("CoffeeShop", "02:00:00:00:00:03", "[ESS]", -74, 2412),
                ShadowScanResult.newInstance("Neighbour", "02:00:00:00:00:04", "[WPA2-PSK-CCMP][ESS]", -86, 2462)));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("HomeNet");
        shadowOf(wifiInfo).setBSSID("02:00:00:00:00:01");
        shadowOf(wifiInfo).setRssi(-45);
        shadowOf(wifiInfo).setFrequency(2437);
        shadowOf(wifiInfo).setLinkSpeed(144);
        shadowOf(wifiInfo).setNetworkId(1);
        shadowOf(wifiInfo).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Trusts the update server stand-in's certificate (stubs/update-server/mirror.pem), as a device trusts the mirrors' own. */
    public static void trustUpdateServer() throws Exception {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        try (InputStream pem = Files.newInputStream(Paths.get("stubs", "update-server", "mirror.pem"))) {
            trusted.setCertificateEntry("mirror", CertificateFactory.getInstance("X.509").generateCertificate(pem));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** Places a widget of the given type on the simulated home screen, as the widget host would; returns its id. */
    public static int placeWidget(Application app, String type) throws Exception {
        String suffix = Character.toUpperCase(type.charAt(0)) + type.substring(1);
        Class<? extends AppWidgetProvider> provider = Class.forName(AppStart.class.getPackage().getName()
                + ".WidgetLayout" + suffix).asSubclass(AppWidgetProvider.class);
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = host.createWidget(provider, app.getResources().getIdentifier("widget_layout_" + type, "layout", app.getPackageName()));
        // The host binds the provider's info (its size from the manifest's widget_info XML), which
        // drops the first view; the update then draws it anew.
        XmlResourceParser parser = app.getResources().getXml(app.getResources().getIdentifier("widget_info_" + type, "xml", app.getPackageName()));
        while (parser.next() != XmlResourceParser.START_TAG) { }
        TypedArray size = app.obtainStyledAttributes(Xml.asAttributeSet(parser), new int[] {android.R.attr.minWidth, android.R.attr.minHeight});
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        info.minWidth = size.getDimensionPixelSize(0, 0);
        info.minHeight = size.getDimensionPixelSize(1, 0);
        size.recycle();
        host.putWidgetInfo(widgetId, info);
        // Straight to the provider: Robolectric would hand a broadcast to every matching receiver.
        provider.getDeclaredConstructor().newInstance().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        return widgetId;
    }

    /** The placed widget's view, laid out at its minimum size. */
    private View widgetView() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        View view = shadowOf(manager).getViewFor(widgetId);
        AppWidgetProviderInfo info = manager.getAppWidgetInfo(widgetId);
        view.measure(View.MeasureSpec.makeMeasureSpec(info.minWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(info.minHeight, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    /** Runs posted work, broadcasts and background tasks (the update check) for a second of device time. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View find(View root, String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
        return id == 0 ? null : root.findViewById(id);
    }

    /** Prints the texts on screen, widget and a shown dialog, the activities started, and draws PNGs. */
    private void show(String name) throws IOException {
        System.out.println("=== " + name);
        if (root != null) print(root, name);
        if (widgetId > 0) print(widgetView(), root != null ? name + "-widget" : name);
        Dialog dialog = shownDialog();
        if (dialog != null) print(dialog.getWindow().getDecorView(), name + "-dialog");
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("--- started " + started);
        }
    }

    private static void print(View view, String name) throws IOException {
        System.out.println("--- target/" + name + ".png");
        printTexts(view);
        png(view, name);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void png(View view, String name) throws IOException {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
