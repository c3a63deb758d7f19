/*
 * Runs WidgetExecActivity the way a tap on a widget's SSID starts it, and checks how
 * SSIDPasswordHelper keeps passwords per SSID. Network requests are read from
 * ShadowConnectivityManager's private static callback map, and their WifiNetworkSpecifier is
 * checked for the expected SSID and key. With no usable stored password, the activity stays open
 * and asks in a dialog titled with the SSID; a typed password is requested and stored encrypted.
 * When the network comes up, widgets showing it are redrawn, and a later tap connects with the
 * stored password and closes at once. With Wi-Fi off, the Wi-Fi panel opens instead of a request.
 */
package it.zenreno.ssidwifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** Connecting from a widget through WidgetExecActivity and the encrypted passwords. */
@RunWith(RobolectricTestRunner.class)
public class WidgetExecPasswordTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test starts from the device set up by AppStart.
        AppStart.setUpDevice(app);
    }

    /** Starts the activity as a tap on a widget's SSID does; returns whether it closed at once. */
    private boolean tap(String ssid) {
        Intent intent = new Intent(app, WidgetExecActivity.class).putExtra("ssid", ssid);
        // isFinishing is read before the looper is drained, so it reflects only what happened
        // during setup.
        boolean finishing = Robolectric.buildActivity(WidgetExecActivity.class, intent).setup().get().isFinishing();
        shadowOf(Looper.getMainLooper()).idle();
        return finishing;
    }

    /** The network requests made so far, with their callbacks (the shadow keeps them to itself). */
    private static Map<ConnectivityManager.NetworkCallback, Object> requests() {
        // The map is keyed by each registered callback; its values hold the requests.
        return ReflectionHelpers.getStaticField(ShadowConnectivityManager.class, "networkCallbacks");
    }

    private static void assertRequested(Object registration, String ssid, String password) {
        // The registration keeps its NetworkRequest in a field named "request".
        NetworkRequest request = ReflectionHelpers.getField(registration, "request");
        WifiNetworkSpecifier specifier = (WifiNetworkSpecifier) request.getNetworkSpecifier();
        // WifiConfiguration holds the SSID and the key wrapped in double quotes.
        assertEquals("\"" + ssid + "\"", specifier.wifiConfiguration.SSID);
        assertEquals("\"" + password + "\"", specifier.wifiConfiguration.preSharedKey);
    }

    @Test
    public void passwordTypedOnceConnectsIsStoredEncryptedAndIsUsedNextTime() throws Exception {
        // With no stored password, the activity stays open to ask for one.
        assertFalse(tap("Office_5G"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Office_5G", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.ssideditbox)).setText("office-pass");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, requests().size());
        assertRequested(requests().values().iterator().next(), "Office_5G", "office-pass");
        // The encrypted entry is kept under "<ssid>_key". It must be present and must not contain
        // the plain password.
        String stored = app.getSharedPreferences(SSIDPasswordHelper.PREFS_PWD_FILENAME, Context.MODE_PRIVATE).getString("Office_5G_key", "");
        assertFalse(stored.isEmpty() || stored.contains("office-pass"));

        // a widget showing Office_5G is redrawn once the network is up
        int id = AppStart.placeWidget(app, "vertical");
        // A vertical widget is given a single network, Office_5G.
        app.getSharedPreferences(WidgetUtils.SSID_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(WidgetUtils.PREF_PREFIX_KEY + id, 1).putString(WidgetUtils.PREF_PREFIX_KEY + id + "_0", "Office_5G").commit();
        // Firing onAvailable on the registered callback stands for the network coming up.
        requests().keySet().iterator().next().onAvailable(ShadowNetwork.newInstance(1));
        TextView label = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(WidgetUtils.textViewIDS[0]);
        assertEquals("Office_5G", label.getText().toString());

        // the next tap connects with the stored password, without asking
        ShadowConnectivityManager.reset();
        ShadowAlertDialog.reset();
        // A stored password lets the activity connect and close during setup without showing a
        // dialog.
        assertTrue(tap("Office_5G"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertRequested(requests().values().iterator().next(), "Office_5G", "office-pass");
    }

    @Test
    public void withWifiOffTheWifiPanelOpensInstead() {
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        // With Wi-Fi off, the tap opens the Wi-Fi panel, closes, and makes no network request.
        assertTrue(tap("CoffeeShop"));
        assertEquals("android.settings.panel.action.WIFI", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(requests().isEmpty());
    }

    @Test
    public void passwordsAreStoredEncryptedPerSSIDAndReadBack() {
        // An SSID with nothing stored reads back as an empty string.
        assertEquals("", SSIDPasswordHelper.getDecryptedPassword("HomeNet", app));
        SSIDPasswordHelper.setPasswordOntoPreferences(app, "home secret", "HomeNet");
        SSIDPasswordHelper.setPasswordOntoPreferences(app, "shop secret", "CoffeeShop");
        assertEquals("home secret", SSIDPasswordHelper.getDecryptedPassword("HomeNet", app));
        assertEquals("shop secret", SSIDPasswordHelper.getDecryptedPassword("CoffeeShop", app));
        SharedPreferences stored = app.getSharedPreferences(SSIDPasswordHelper.PREFS_PWD_FILENAME, Context.MODE_PRIVATE);
        // No stored value contains either plain password.
        for (Object value : stored.getAll().values()) assertFalse(value.toString().contains("secret"));
        assertEquals("", SSIDPasswordHelper.getDecryptedPassword("Neighbour", app));

        // deleting one SSID's entry leaves the others readable
        SSIDPasswordHelper.deleteKeyStore("CoffeeShop", app);
        assertEquals("home secret", SSIDPasswordHelper.getDecryptedPassword("HomeNet", app));
        // an entry that no longer decrypts counts as none: a tap asks for the password
        stored.edit().putString("Neighbour_key", "AAAA").putString("Neighbour_value", "AAAAAAAAAAAAAAAA").commit();
        assertFalse(tap("Neighbour"));
        assertEquals("Neighbour", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
