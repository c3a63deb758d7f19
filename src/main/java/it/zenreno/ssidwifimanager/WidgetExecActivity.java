/*
 * Connects to one Wi-Fi network named by the "ssid" extra, from an activity with a hidden action
 * bar and a transparent window. onCreate opens the system Wi-Fi panel when Wi-Fi is off; otherwise
 * it reads the stored password and either requests the network at once or asks for a password
 * first. The request goes through ConnectivityManager with a WPA2 WifiNetworkSpecifier, and once
 * the network is available all widgets are updated. The activity finishes right after dispatching,
 * except on the dialog path, where a button press finishes it.
 */
package it.zenreno.ssidwifimanager;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class WidgetExecActivity extends AppCompatActivity {

    /**
     * Does nothing below API 29, where WifiNetworkSpecifier does not exist; requestNetwork then
     * reports progress to the callback below, whose methods other than onAvailable only log.
     */
    private void connectSSIDNewMethod(final String stringssid, final String password, final Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return;

        WifiNetworkSpecifier specifier =
            new WifiNetworkSpecifier.Builder()
                    .setWpa2Passphrase(password)
                    .setSsid(stringssid)
                    .build();

        NetworkRequest request =
            new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .setNetworkSpecifier(specifier)
                .build();

        MyDebug.Log_d("__EXEC NetworkRequest___", String.valueOf(request));

        ConnectivityManager cManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            MyDebug.Log_d("__EXEC cManager___", String.valueOf(cManager));

        if (cManager != null) {
            cManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Refreshes every widget once the requested network is available.
                    super.onAvailable(network);
                    MyDebug.Log_d("__EXEC NetworkCallback__onAvailable", String.valueOf(network));
                    Utils.updateAllWidgets(context);
                }

                @Override
                public void onBlockedStatusChanged(Network network, boolean blocked) {
                    super.onBlockedStatusChanged(network, blocked);
                    MyDebug.Log_d("__EXEC NetworkCallback__onBlockedStatusChanged", network + "  blocked = " + blocked);
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                    MyDebug.Log_d("__EXEC NetworkCallback__onCapabilitiesChanged", network + "  NetworkCapabilities = " + networkCapabilities);
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    super.onLinkPropertiesChanged(network, linkProperties);
                    MyDebug.Log_d("__EXEC NetworkCallback__onLinkPropertiesChanged", network + "  linkProperties = " + linkProperties);
                }

                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                    MyDebug.Log_d("__EXEC NetworkCallback__onLosing", network + "  maxMsToLive = " + maxMsToLive);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    MyDebug.Log_d("__EXEC NetworkCallback__onLost", String.valueOf(network));
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    // Called when the request cannot be met; only the SSID is logged.
                    MyDebug.Log_d("__EXEC NetworkCallback__onUnavailable", "onUnavailable -> " + stringssid);
                }
            });

        }
    }

    /**
     * Asks for the password of ssid in a dialog; both buttons finish the activity, and only a
     * non-empty entry triggers the connection request.
     */
    private void showPasswordBox (final Context context, final String ssid) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setMessage(context.getString(R.string.ssidenterpasswordalertdialog));

        alertDialogBuilder.setTitle(ssid);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

        View dialogView = getLayoutInflater().inflate(R.layout.widget_exec_alertdialog, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder.setView(dialogView);
        }

        EditText editText = dialogView.findViewById(R.id.ssideditbox);
        if (editText != null) {
            editText.setTypeface(editText.getTypeface());
            editText.setTextColor(Color.WHITE);
            editText.setBackgroundColor(Color.DKGRAY);
            editText.setBackgroundResource(R.drawable.silverframe_rect);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            editText.setPadding(10, 10, 10, 10);
            // Masks the typed characters as a password.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // OPEN BUTTON
        alertDialogBuilder.setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
            String password = "";

            if (editText != null) {
                password = editText.getText().toString();
            }

            MyDebug.Log_d("___onClick___", "string length = " + password.length());

            // An empty entry connects to nothing and stores nothing, but the activity still
            // closes.
            if (password.length() > 0) {
                connectSSIDNewMethod(ssid, password, context);

                // The password is stored only on API 23 and later, where the keystore key exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    SSIDPasswordHelper.setPasswordOntoPreferences(context, password, ssid);
                }
            }
            dialogInterface.dismiss();
            WidgetExecActivity.this.finish();
        });

        // CANCEL BUTTON
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
            dialogInterface.cancel();
            dialogInterface.dismiss();
            WidgetExecActivity.this.finish();
        });
        alertDialogBuilder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.SetActivityTheme(this);

        setContentView(R.layout.widget_exec_activity);

        // HIDE ACTION BAR
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // MAKE TRANSPARENT
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        // EXTRA BUNDLE
        Bundle extra = getIntent().getExtras();
        // ssid may be null when the extra is missing; the check below treats null and "" alike and
        // just finishes.
        String ssid = "";
        if (extra != null) {
            ssid = extra.getString("ssid");
            MyDebug.Log_d("___ExecActivity SSID___", ssid);
        }

        // MAIN
        if (ssid != null && ssid.length()>0) {

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            boolean wifiOff;
            // Without a WifiManager, Wi-Fi is taken to be on and the connection path is tried.
            if (wifiManager != null) {
                wifiOff = !wifiManager.isWifiEnabled();
            } else {
                wifiOff = false;
            }

            if (wifiOff) {
                Utils.openSettingsPage(this, "android.settings.panel.action.WIFI");
            } else {
                // An empty result means no stored password, so the dialog is shown; returning here
                // keeps the activity open until a button finishes it.
                String pwd = SSIDPasswordHelper.getDecryptedPassword(ssid, this);
                if (pwd.length() <= 0) {
                    showPasswordBox(this, ssid);
                    return;
                } else {
                    connectSSIDNewMethod(ssid, pwd, this);
                }
            }
        }

        // Reached after the Wi-Fi panel is opened, after the network request is sent, or when no
        // SSID was given.
        this.finish();
    }
}
