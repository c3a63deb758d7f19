/*
 * Builds the main settings screen from the preferences_main XML and wires its preferences to two
 * shared handlers, one for button clicks and one for value changes, each branching on the
 * preference key compared case-insensitively. The change handler stores the new value through
 * Utils and then runs the matching side effects: relaunching the settings activity for a theme
 * change, rescheduling widget keep-alive work, restarting the network scan, or resetting the
 * widget's signal-level receivers. Stored values are copied into the theme list and both numeric
 * boxes at creation. The location button's enabled state and summary are recomputed at creation
 * and again on every resume.
 */
package it.zenreno.ssidwifimanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

public class SettingsFragmentMain extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Inflating the hierarchy must come first, because every findPreference call below returns
        // null until it has run, and each registration is skipped on null.
        setPreferencesFromResource(R.xml.preferences_main, rootKey);

        // Click handler for the button preferences
        Preference.OnPreferenceClickListener onPreferenceDisplayClickListener = preference -> {

            // Read once per click and may be null when the fragment is detached, which the details
            // branch checks before building its URI.
            Activity activity = getActivity();

            MyDebug.Log_d("__onPreferenceClick-widget__", preference + " - " + preference.getKey());

            if (preference.getKey().equalsIgnoreCase("button_rssigpstoggle")) {

                // The permission request needs both the context and the hosting activity; the
                // button's summary is refreshed only by displayCurrentRSSIscanoption, which runs
                // again on resume.
                Utils.requestForPermission(getContext(), getActivity());

            } else if (preference.getKey().equalsIgnoreCase("button_app_settings_details")) {

                try {

                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                    if (activity != null) {

                        // The details screen is addressed by a "package" scheme URI built from
                        // this app's own package name.
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));

                        // NEW_TASK with CLEAR_TASK starts the system screen in a fresh task
                        // instead of stacking it on the settings back stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        activity.startActivity(intent);
                    }

                } catch (RuntimeException e) {

                    // A missing system screen surfaces as ActivityNotFoundException, which is a
                    // RuntimeException, so it lands here and the user gets a short toast instead
                    // of a crash.
                    MyDebug.Log_e("___RUNTIME_EXCEPTION___", e.getMessage());
                    if (activity != null) {
                        Toast.makeText(activity, activity.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();
                    }
                }

            } else if (preference.getKey().equalsIgnoreCase("button_app_settings_support_page")) {

                final Context context = getContext();
                if (context != null) {
                    Utils.openBrowser(getContext(), context.getString(R.string.settings_app_support_url));
                }

            } else if (preference.getKey().equalsIgnoreCase("button_app_settings_beta_program")) {

                final Context context = getContext();
                if (context != null) {
                    // The tester opt-in page address is the Play testing path followed by this
                    // app's package name.
                    Utils.openBrowser(getContext(), "https://play.google.com/apps/testing/" + context.getPackageName());
                }
            }

            return false;

        };

        // Returning true lets the preference store and show newValue, while false rejects it; a
        // detached fragment (null activity) accepts the change with none of the side effects
        // below, and both switch branches fall through to the final true.
        Preference.OnPreferenceChangeListener onPreferenceChangeListener = (preference, newValue) -> {

            MyDebug.Log_d("__onPreferenceChange-widget__", preference + " - " + newValue + " - " + preference.getKey());

            Activity activity = getActivity();
            if (activity == null) {
                return true;
            }

            // Every preference type arrives as an Object: list and text values are strings, and
            // switches pass a Boolean whose text is "true" or "false".
            String NewValue = newValue.toString();

            if (preference.getKey().equalsIgnoreCase("pref_theme_string")) {

                ListPreference listPreference = (ListPreference) preference;
                // The selected value is turned into its position among the list's entry values,
                // and that index is what Utils stores as the theme.
                int themePreference = listPreference.findIndexOfValue(NewValue);

                // Picking the theme already in force returns false, so nothing is saved and the
                // screen is not relaunched.
                if (themePreference != Utils.getPreferenceTheme(activity)) {

                    Utils.SetPreferenceTheme(activity, themePreference);

                    // The settings activity is relaunched in a cleared task after the theme is
                    // stored, and finish() ends the current instance so it is not left underneath.
                    Intent intent = new Intent(activity, SettingsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.finish();
                    startActivity(intent);

                    return true;
                }
                return false;
            } else if (preference.getKey().equalsIgnoreCase("pref_keepalive_string")) {

                // Empty text is rejected with false, leaving the stored keep-alive untouched;
                // non-empty text goes to Integer.parseInt.
                if (NewValue.length() > 0) {
                    int KeepAliveValue = Integer.parseInt(NewValue);
                    Utils.setPreferenceWidgetKeepAlive(activity, KeepAliveValue);
                    Utils.updateAllWidgets(activity);
                    // The keep-alive alarm follows the new value: set, or cancelled at 0.
                    WidgetUtils.updateAlarmService(activity);
                    // Zero also stops the bind service; any positive value starts it.
                    if (KeepAliveValue == 0) {
                        Utils.stopBindService();
                    } else {
                        Utils.startBindService();
                    }
                    return true;
                }
                return false;
            } else if (preference.getKey().equalsIgnoreCase("pref_rssi_scan_editbox")) {

                // Same empty-text rule as keep-alive; a number replaces the stored timeout, and
                // the scan is stopped and started again afterwards.
                if (NewValue.length() > 0) {
                    int seconds = Integer.parseInt(NewValue);
                    Utils.setPreferenceScanIPAddressTimeout(activity, seconds);
                    Utils.stopNetworkScan();
                    Utils.startNetworkScan(activity);
                    return true;
                }
                return false;
            } else if (preference.getKey().equalsIgnoreCase(getString(R.string.flag_scanip_switch))) {

                // Turning the switch on always restarts the scan; turning it off restarts the scan
                // only while Wi-Fi is enabled and also clears the widget list through SSIDAdapter.
                if (NewValue.equalsIgnoreCase("true")) {
                    Utils.setPreferenceRSSIScanWifi(activity, true);
                    Utils.stopNetworkScan();
                    Utils.startNetworkScan(activity);
                } else {
                    Utils.setPreferenceRSSIScanWifi(activity, false);
                    Utils.stopNetworkScan();
                    if (Utils.isWIFIEnabled(activity)) {
                        Utils.startNetworkScan(activity);
                    }
                    SSIDAdapter.EraseWidgetListArray();
                }
            } else if (preference.getKey().equalsIgnoreCase(getString(R.string.flag_widget_useRSSIvalues))) {

                // Both paths drop the cached levels and unregister the receivers first, so
                // registration always starts from a cleared state; only the on path registers them
                // again, and the widgets are redrawn either way.
                if (NewValue.equalsIgnoreCase("true")) {
                    Utils.setPreferenceWidgetRSSIValues(activity, true);
                    WidgetUtils.clearRSSILevels();
                    WidgetUtils.clearRSSIReceivers(activity);
                    WidgetUtils.setRSSIReceivers(activity);
                } else {
                    Utils.setPreferenceWidgetRSSIValues(activity, false);
                    WidgetUtils.clearRSSILevels();
                    WidgetUtils.clearRSSIReceivers(activity);
                }
                Utils.updateAllWidgets(activity);
            }

            return true;
        };

        // Each preference is wired only when found, and for the first three only while an activity
        // is attached, since seeding them reads stored values through the activity.
        ListPreference listPreference = findPreference("pref_theme_string");
        if (listPreference != null) {
            if (getActivity() != null) {
                listPreference.setOnPreferenceChangeListener(onPreferenceChangeListener);
                // The stored theme number is written as the list's value string, while the change
                // handler maps a chosen value back with findIndexOfValue.
                listPreference.setValue(String.valueOf(Utils.getPreferenceTheme(getActivity())));
            }
        }

        EditTextPreference editTextKeepAlivePreference = findPreference("pref_keepalive_string");
        if (editTextKeepAlivePreference != null) {
            if (getActivity() != null) {
                editTextKeepAlivePreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(EditText editText) {
                        // The filter is rebuilt each time the dialog binds its EditText, with
                        // bounds "0" and "100000"; the change handler treats zero as stopping the
                        // bind service.
                        editText.setFilters(new InputFilter[]{new Utils.InputFilterMinMax("0", "100000")});
                    }
                });
                editTextKeepAlivePreference.setOnPreferenceChangeListener(onPreferenceChangeListener);
                editTextKeepAlivePreference.setText(String.valueOf(Utils.getPreferenceWidgetKeepAlive(getActivity())));
            }
        }

        EditTextPreference editTextScanTimeoutPreference = findPreference("pref_rssi_scan_editbox");
        if (editTextScanTimeoutPreference != null) {
            if (getActivity() != null) {
                editTextScanTimeoutPreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(EditText editText) {
                        // The timeout box passes bounds "1" and "999999" to the same filter type.
                        editText.setFilters(new InputFilter[]{new Utils.InputFilterMinMax("1", "999999")});
                    }
                });
                editTextScanTimeoutPreference.setOnPreferenceChangeListener(onPreferenceChangeListener);
                editTextScanTimeoutPreference.setText(String.valueOf(Utils.getPreferenceScanIPAddressTimeout(getActivity())));
            }
        }

        // The switches only receive the listener; no stored value is copied into them, unlike the
        // list and the two boxes above.
        SwitchPreferenceCompat scanSwitch = findPreference(getString(R.string.flag_scanip_switch));
        if (scanSwitch != null) {
            scanSwitch.setOnPreferenceChangeListener(onPreferenceChangeListener);
        }

        SwitchPreferenceCompat widgetSwitch = findPreference(getString(R.string.flag_widget_useRSSIvalues));
        if (widgetSwitch != null) {
            widgetSwitch.setOnPreferenceChangeListener(onPreferenceChangeListener);
        }

        Preference buttonRssiGpsToggle = findPreference("button_rssigpstoggle");
        if (buttonRssiGpsToggle != null) {
            buttonRssiGpsToggle.setOnPreferenceClickListener(onPreferenceDisplayClickListener);
        }

        Preference buttonDetails = findPreference("button_app_settings_details");
        if (buttonDetails != null) {
            buttonDetails.setOnPreferenceClickListener(onPreferenceDisplayClickListener);
        }

        Preference buttonSupport = findPreference("button_app_settings_support_page");
        if (buttonSupport != null) {
            buttonSupport.setOnPreferenceClickListener(onPreferenceDisplayClickListener);
        }

        Preference buttonBetaProgram = findPreference("button_app_settings_beta_program");
        if (buttonBetaProgram != null) {
            buttonBetaProgram.setOnPreferenceClickListener(onPreferenceDisplayClickListener);
        }

        // Sets the location button's state once the listeners are in place; onResume repeats this.
        displayCurrentRSSIscanoption();

    }

    /**
     * Picks the status check by platform: when Utils.isTargetSdk29 is true the background-location
     * status is used, below Marshmallow the button is disabled, and otherwise the plain GPS access
     * status is used. A failed check leaves the button enabled with the off summary and returns
     * early; every other path ends on the on summary.
     */
    private void displayCurrentRSSIscanoption() {

        if (getActivity() == null)
            return;

        Preference rssiPreference = findPreference("button_rssigpstoggle");
        if (rssiPreference != null) {
            if (Utils.isTargetSdk29(getContext())) {
                if (!Utils.checkGPSAccessBackgroundLocationStatus(getActivity())) {
                    rssiPreference.setEnabled(true);
                    rssiPreference.setSummary(R.string.ipscanoptionsisoff);
                    return;
                }
                rssiPreference.setEnabled(true);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Below Marshmallow the button is disabled but still reaches the on summary at the
                // end.
                rssiPreference.setEnabled(false);
            } else {
                if (!Utils.checkGPSAccessStatus(getActivity())) {
                    rssiPreference.setEnabled(true);
                    rssiPreference.setSummary(R.string.ipscanoptionsisoff);
                    return;
                }
                rssiPreference.setEnabled(true);
            }
            rssiPreference.setSummary(R.string.ipscanoptionsison);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on every resume, so a permission changed in the dialog or on the system
        // settings screen shows up when the user comes back.
        displayCurrentRSSIscanoption();
    }

}
