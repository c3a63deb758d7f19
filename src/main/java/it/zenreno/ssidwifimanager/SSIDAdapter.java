/*
 * Backs the main Wi-Fi list: a BaseAdapter that draws each SSIDDataModel in one shared static list
 * as a row with name, signal level and a connect or disconnect control, and opens an HTML info
 * dialog when a row's text or signal area is tapped. Scan results come in through
 * updateAdditionalData, which refreshes or rebuilds entries. It then may call
 * updateEnableFlagState to mark the connected network and sortMainArray to reorder by the saved
 * preference, and it always redraws. Between scans, updateRSSIlevel patches only the connected
 * entry's level. The list and context are static, so each constructor call resets them, and static
 * helpers such as EraseWidgetListArray and getSSIDItem work on whatever the last constructed
 * adapter set up.
 */
package it.zenreno.ssidwifimanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ImageViewCompat;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every instance reads and writes the same static SSIDArray and context; only mainActivity belongs
 * to the instance, and it supplies strings, colours and the dialog's owner.
 */
public class SSIDAdapter extends BaseAdapter {
    /**
     * Shared with the static helpers and set by each constructor call, so it holds the last
     * context passed in; it is used for system services and preference reads.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    /**
     * The one list behind getCount, getItem and getView. It is null until the first adapter is
     * constructed and is replaced by a new empty list on each construction. Indices into it hold
     * only until the next sort, removal or reload.
     */
    public static ArrayList<SSIDDataModel> SSIDArray;
    public final Activity mainActivity;

    public static void EraseWidgetListArray() {
        //Svuota l'ArrayList SSIDArray, quindi la ricarica con tutti gli elementi
        //e aggiorna l'adapter principale.
        if (SSIDArray != null) {
            // While the list is still null the whole refresh is skipped. The redraw goes to
            // MainActivity's adapter rather than to a particular instance, because this method is
            // static.
            SSIDArray.clear();
            Utils.getAllItemstoSSIDArray(SSIDArray, context);
            MainActivity.getmycustomAdapter().notifyDataSetChanged();
        }
    }

    // ======Costruttore iniziale========
    public SSIDAdapter(Context cntxt, Activity mainactivity) {
        super();
        //inizializzazioni fatte solo una volta
        context = cntxt;
        mainActivity = mainactivity;
        // A new empty list drops any rows left by an earlier adapter; rows are added later, for
        // example by updateAdditionalData.
        SSIDArray = new ArrayList<>();
    }

    //==================FUNZIONE PER LE INFORMAZIONI ===================================
    @SuppressLint("HardwareIds")
    private void displaySSIDInfo(SSIDDataModel ssid) {
        // Builds one HTML string and shows it in a dialog. For the connected entry it reads live
        // data from WifiInfo and DhcpInfo plus this device's own addresses. For any other entry it
        // shows only the scan fields that hold a value.
        StringBuilder msgText = new StringBuilder();
        String ssidEncryption;

        if (ssid.getSSIDEnabled()) {
            //Rete attualmente connessa: servono una connessione attiva e i dati del WifiManager
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo;
            if (connMgr != null) {
                networkInfo = connMgr.getActiveNetworkInfo();
            } else {
                networkInfo = null;
            }
            // With no active, connected network the method returns before building anything, so
            // tapping the connected row then shows no dialog at all.
            if (networkInfo == null || !networkInfo.isConnected()) {
                return;
            }

            WifiInfo wifiInfo;
            DhcpInfo dhcpInfo;
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null WifiManager leaves both wifiInfo and dhcpInfo null, which drops the link
            // block and the whole DHCP block below.
            if (wifiManager != null) {
                wifiInfo = wifiManager.getConnectionInfo();
            } else {
                wifiInfo = null;
            }
            if (wifiManager != null) {
                dhcpInfo = wifiManager.getDhcpInfo();
            } else {
                dhcpInfo = null;
            }

            String myMacAddress;
            // From Android N onward the MAC comes from Utils.getWifiMacAddress; older versions
            // read it from WifiManager's connection info.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                myMacAddress = Utils.getWifiMacAddress();
            } else {
                if (wifiManager != null) {
                    myMacAddress = wifiManager.getConnectionInfo().getMacAddress();
                } else {
                    myMacAddress = null;
                }
            }

            String myIPv4Address = Utils.getIpv4();
            String myIPv6Address = Utils.getLocalIpV6();

            if (wifiInfo != null) {
                // Only the SSID is HTML-encoded, because it is free text from the network and the
                // whole message is parsed as HTML later.
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_ssidname)).append("</b> : ").append(TextUtils.htmlEncode(String.valueOf(wifiInfo.getSSID()))).append("<br>");
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_ssidmac)).append("</b> : ").append(wifiInfo.getBSSID()).append("<br>");
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_ssidrssi)).append("</b> : ").append(wifiInfo.getRssi()).append(" dBm").append("<br>");
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_ssidlinkspeed)).append("</b> : ").append(wifiInfo.getLinkSpeed()).append(" Mbps").append("<br>");
            }
            // Capabilities come from the scanned model, not from WifiInfo. A space goes in before
            // each bracket, so "[WPA2-PSK-CCMP][ESS]" becomes " [WPA2-PSK-CCMP] [ESS]".
            ssidEncryption = ssid.getCapabilities().replace("[", " [");
            msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_ssidcapabilities)).append("</b> : ").append(ssidEncryption).append("<br>");
            // On Lollipop and later the frequency is the live one from WifiInfo, and it is left
            // out if wifiInfo is null. Earlier versions use the frequency stored from the last
            // scan.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (wifiInfo != null) {
                    msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_ssidfrequency)).append("</b> : ").append(wifiInfo.getFrequency()).append(" MHz").append("<br>");
                }
            } else {
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_ssidfrequency)).append("</b> : ").append(ssid.getFrequency()).append(" MHz").append("<br>");
            }

            // An empty string from getChannelWidthString skips the row; the other branch applies
            // the same rule.
            String width = Utils.getChannelWidthString(ssid.getBandwidth());
            if (width.length() > 0) {
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_ssidchannelwidth)).append("</b> : ").append(width).append("<br>");
            }
            // Center frequencies print only when positive. A zero left by eraseAllAdditionalData,
            // or a value never set because the device is older than Android M, hides the row.
            if (ssid.getCenterFreq0() > 0) {
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_ssidcenterfreq1)).append("</b> : ").append(ssid.getCenterFreq0()).append(" MHz").append("<br>");
            }
            if (ssid.getCenterFreq1() > 0) {
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_ssidcenterfreq2)).append("</b> : ").append(ssid.getCenterFreq1()).append(" MHz").append("<br>");
            }


            msgText.append("<br><u><b><font color=#00897B>").append(mainActivity.getString(R.string.ssidinfo_deviceinfo)).append("</font></b></u><br>");
            msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_deviceinfo_mac)).append("</b> : ").append(myMacAddress).append("<br>");
            msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_deviceinfo_ipv4)).append("</b> : ").append(myIPv4Address).append("<br>");
            msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_deviceinfo_ipv6)).append("</b> : ").append(myIPv6Address).append("<br>");
            if (dhcpInfo != null) {
                msgText.append("<br><b><u><font color=#00897B>").append(mainActivity.getString(R.string.ssidinfo_dhcpinfo)).append("</font></u></b><br>");
                // DhcpInfo holds each address as an int; intToInetAddress turns it into dotted
                // text.
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_dhcpinfo_ip)).append("</b> : ").append(intToInetAddress(dhcpInfo.ipAddress).getHostAddress()).append("<br>");
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_dhcpinfo_gateway)).append("</b> : ").append(intToInetAddress(dhcpInfo.gateway).getHostAddress()).append("<br>");
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_dhcpinfo_netmask)).append("</b> : ").append(intToInetAddress(dhcpInfo.netmask).getHostAddress()).append("<br>");
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_dhcpinfo_dns1)).append("</b> : ").append(intToInetAddress(dhcpInfo.dns1).getHostAddress()).append("<br>");
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_dhcpinfo_dns2)).append("</b> : ").append(intToInetAddress(dhcpInfo.dns2).getHostAddress()).append("<br>");
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_dhcpinfo_server)).append("</b> : ").append(intToInetAddress(dhcpInfo.serverAddress).getHostAddress()).append("<br>");
                // The lease seconds go in as a format argument of a string resource rather than
                // being appended as a raw number.
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_dhcpinfo_lease)).append("</b> : ").append(mainActivity.getString(R.string.ssidinfo_dhcpinfo_lease_seconds, dhcpInfo.leaseDuration)).append("<br>");
            }
        } else {
            // Not the connected network: everything here comes from the stored model, and each
            // optional field prints only when it holds a value.
            msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_ssidname)).append("</b> : ").append(TextUtils.htmlEncode(String.valueOf(ssid.getSSIDName()))).append("<br>");
            // A level shows only when it is marked available and is nonzero, so an entry never
            // matched by a scan shows just its name.
            if (ssid.getLevelAvail() && ssid.getLevel() != 0) {
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_ssidrssi)).append("</b> : ").append(ssid.getLevel()).append(" dBm<br>");
            }

            if (ssid.getBSSIDName().length() > 0) {
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_ssidmac)).append("</b> : ").append(ssid.getBSSIDName()).append("<br>");
            }
            if (ssid.getCapabilities().length() > 0) {
                ssidEncryption = ssid.getCapabilities().replace("[", " [");
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_ssidcapabilities)).append("</b> : ").append(ssidEncryption).append("<br>");
            }
            if (ssid.getFrequency() > 0) {
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_ssidfrequency)).append("</b> : ").append(ssid.getFrequency()).append(" MHz").append("<br>");
            }

            String width = Utils.getChannelWidthString(ssid.getBandwidth());
            if (width.length() > 0) {
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_ssidchannelwidth)).append("</b> : ").append(width).append("<br>");
            }
            if (ssid.getCenterFreq0() > 0) {
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_ssidcenterfreq1)).append("</b> : ").append(ssid.getCenterFreq0()).append(" MHz").append("<br>");
            }
            if (ssid.getCenterFreq1() > 0) {
                msgText.append("<b>").append(mainActivity.getString(R.string.ssidinfo_ssidcenterfreq2)).append("</b> : ").append(ssid.getCenterFreq1()).append(" MHz").append("<br>");
            }
        }
        // Utils turns the finished HTML into a Spanned, which is shown under the localized title.
        Spanned itemtext = Utils.getSpannedHTMLCode(msgText.toString());
        DisplayHtmlMessage_String(mainActivity, itemtext, mainActivity.getString(R.string.ssidinfo_title));
    }
    //----------------------------------------------
    public static InetAddress intToInetAddress(int hostAddress) {
        // Unpacks the int lowest byte first, so the low byte becomes the first octet: 0x0101A8C0
        // gives bytes C0, A8, 01, 01, which is 192.168.1.1.
        byte[] addressBytes = {(byte) (0xff & hostAddress),
                (byte) (0xff & (hostAddress >> 8)),
                (byte) (0xff & (hostAddress >> 16)),
                (byte) (0xff & (hostAddress >> 24))};

        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            // getByAddress throws UnknownHostException only for an illegal address length. Four
            // bytes are always a legal length, so this branch is treated as unreachable.
            throw new AssertionError();
        }
    }
    //----------------------------------------------
    public static void putAddress(StringBuilder builder, int hostAddress) {
        // Appends the same dotted text that intToInetAddress produces, for callers that are
        // building a longer string.
        builder.append(intToInetAddress(hostAddress).getHostAddress());
    }
    //----------------------------------------------
    //======================================COSTRUTTORE VIEW PRINCIPALE================================
    // ritorna un numero che indichi il numero totale di righe da renderizzare
    @Override
    public int getCount() {
        // Counts the shared static list, so a reload through EraseWidgetListArray changes the
        // count seen by every adapter.
        return SSIDArray.size();
    }

    // ritorna il singolo oggetto do index posizione (una riga della lista)
    @Override
    public Object getItem(int i) {
        return SSIDArray.get(i);
    }

    // ritorna il singolo oggetto alla posizione indicata
    public static Object getSSIDItem(int position) {
        // Static twin of getItem over the same shared list, used by the update methods below; the
        // position must be in range.
        return SSIDArray.get(position);
    }

    // ritorna un id per la posizione
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is sorted or entries are
        // removed.
        return position;
    }

    // Implementazione del metodo getView
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int index_ssid, View view, ViewGroup parent) {
        // se la view è null, occorre
        if (view == null) {
            // creare una riga della nostra lista ad-hoc
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ssid_single, parent, false);
        }

        MyDebug.Log_d("__Adapter getView__", "Index = " + index_ssid + " - View = " + view);

        // A recycled view still carries the previous entry's font, colours, icon visibility and
        // listeners. For that reason each branch below sets every one of these properties again on
        // each call.
        SSIDDataModel viewmodel = SSIDArray.get(index_ssid);

        //--------------------------------------
        TextView tv1 = view.findViewById(R.id.tv_string_data_1_2);
        TextView tv2 = view.findViewById(R.id.tv_string_data_2_2);

        ImageView btnSignal = view.findViewById(R.id.btn_ssid_level);

        int titleColor;
        int levelColor;
        // The connected entry gets bold text in the primary colour and every other entry gets
        // normal text in the secondary colour. The level colour also tints the signal icon.
        if (viewmodel.getSSIDEnabled()) {
            tv1.setTypeface(null, Typeface.BOLD);
            tv2.setTypeface(null, Typeface.BOLD);
            titleColor = Utils.getDefaultPrimaryTextColor(mainActivity);
            levelColor = Utils.getDefaultPrimaryTextColor(mainActivity);
            tv1.setTextColor(titleColor);
            tv2.setTextColor(levelColor);
        } else {
            tv1.setTypeface(null, Typeface.NORMAL);
            tv2.setTypeface(null, Typeface.NORMAL);
            titleColor = Utils.getDefaultSecondaryTextColor(mainActivity);
            levelColor = Utils.getDefaultSecondaryTextColor(mainActivity);
            tv1.setTextColor(titleColor);
            tv2.setTextColor(levelColor);
        }

        String ssid = viewmodel.getSSIDName();
        tv1.setText(ssid);

        int level = viewmodel.getLevel();
        if (viewmodel.getLevelAvail()) {
            // calculateSignalLevel maps the dBm value onto five buckets, 0 to 4, which match the
            // cases in drawLevelImages; tv2 shows the raw dBm number.
            int signal_level = WifiManager.calculateSignalLevel(level, 0x0005);
            tv2.setText(String.valueOf(level));
            btnSignal.setVisibility(View.VISIBLE);
            drawLevelImages(signal_level, btnSignal, levelColor);
        } else {
            tv2.setText("");
            // INVISIBLE rather than GONE keeps the icon's space in the row, so rows with and
            // without a level line up.
            btnSignal.setVisibility(View.INVISIBLE);
        }

        ImageView btnwwifionoff = view.findViewById(R.id.btn_ssid_status);
        // The selected state mirrors the connected flag. A click on the connected entry turns
        // Wi-Fi off through switchWifi; a click on any other entry asks WidgetUtils to connect to
        // this SSID.
        btnwwifionoff.setSelected(viewmodel.getSSIDEnabled());
        // The lambda captures this row's viewmodel, which is why the listener must be replaced
        // each time a recycled view is bound.
        btnwwifionoff.setOnClickListener(clickedView -> {
            MyDebug.Log_d("__onClick___", String.valueOf(clickedView));
            if (viewmodel.getSSIDEnabled()) {
                switchWifi(false);
            } else {
                WidgetUtils.connectSSID(viewmodel.getSSIDName(), context);
            }
        });

        LinearLayout connectlayout = view.findViewById(R.id.linearLayout_signal_image);
        // findViewById returns null if the inflated layout lacks this id, so the listener is
        // attached only when the view is found.
        if (connectlayout != null) {
            connectlayout.setOnClickListener(clickedView -> displaySSIDInfo(viewmodel));
        }

        tv1.setOnClickListener(clickedView -> displaySSIDInfo(viewmodel));
        tv2.setOnClickListener(clickedView -> displaySSIDInfo(viewmodel));

        return view;
    }
    //--------------
    private static void drawLevelImages(int level, ImageView rssiimage, int color) {
        int iconid;
        // A level outside 0 to 4 returns early and leaves the image and tint from the view's
        // previous use unchanged.
        switch (level) {
            case 0:
                iconid = R.drawable.ic_signal_wifi_0_bar_black_24dp;
                break;
            case 1:
                iconid = R.drawable.ic_signal_wifi_1_bar_black_24dp;
                break;
            case 2:
                iconid = R.drawable.ic_signal_wifi_2_bar_black_48dp;
                break;
            case 3:
                iconid = R.drawable.ic_signal_wifi_3_bar_black_48dp;
                break;
            case 4:
                iconid = R.drawable.ic_signal_wifi_4_bar_black_48dp;
                break;
            default:
                return;
        }
        rssiimage.setImageResource(iconid);
        // Tinting with the row's level colour makes the icon match the connected or inactive text
        // colour.
        ImageViewCompat.setImageTintList(rssiimage, ColorStateList.valueOf(color));
    }

    //------------------------------------------
    public void sortMainArray() {
        // Ordina SSIDArray secondo la preferenza: 0 = per nome, 1 = per livello crescente,
        // altrimenti per livello decrescente (prima quelli con livello disponibile, a parità per nome)
        Collections.sort(SSIDArray, (viewmodel1, viewmodel2) -> {
            // The preference is read inside the comparator, so it is fetched once per comparison,
            // not once per sort.
            int sortorder = Utils.getPreferenceSSIDSortOrder(context);
            if (sortorder == 0) {
                return viewmodel1.getSSIDName().compareToIgnoreCase(viewmodel2.getSSIDName());
            } else if (sortorder == 1) {
                // Ascending level puts the most negative dBm first, e.g. -80 before -50. Entries
                // without a scan level are compared by their stored level as well.
                return viewmodel1.getLevel() - viewmodel2.getLevel();
            } else {//IF = 2
                int index1level;
                int index2level;

                boolean level1avail = false;
                boolean level2avail = false;

                if (viewmodel1.getLevelAvail()) {
                    level1avail = true;
                }
                if (viewmodel2.getLevelAvail()) {
                    level2avail = true;
                }

                // Entries with a level come before entries without one. Between two available
                // levels the stronger comes first: for -50 and -70, index2level - index1level =
                // -70 - (-50) = -20, so the -50 entry sorts ahead. Equal levels, and two entries
                // without a level, fall back to case-insensitive name order.
                if (level1avail && level2avail) {
                    index1level = viewmodel1.getLevel();
                    index2level = viewmodel2.getLevel();
                    if (index1level == index2level) {//in caso che i 2 valori di RSSI coincidono, poi li ordino per SSIDname
                        return viewmodel1.getSSIDName().compareToIgnoreCase(viewmodel2.getSSIDName());
                    }
                    return index2level - index1level;
                } else if (!level1avail && level2avail) {
                    return 1;
                } else if (level1avail && !level2avail) {
                    return -1;
                } else {
                    return viewmodel1.getSSIDName().compareToIgnoreCase(viewmodel2.getSSIDName());
                }
            }
        });
    }
    //-----------------------------METODO PER LANCIARE DIALOGO WIFI -----------------------------------------
    public void switchWifi(boolean enabled) {
        // When isTargetSdk29 holds, the system Wi-Fi panel is opened instead and the enabled
        // argument is not used. Otherwise setWifiEnabled is called directly, if a WifiManager
        // exists.
        if (Utils.isTargetSdk29(context)) {
            Utils.openSettingsPage(context, "android.settings.panel.action.WIFI");
        } else {
            WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifimanager != null) {
                wifimanager.setWifiEnabled(enabled);
            }
        }
    }

    //----------------------------------
    public void updateWifiStatus(boolean enabled) {
        // Looks up the activity-wide status button in mainActivity's layout, not in a list row;
        // the activity must already have inflated a view with this id.
        ImageView btnwwifionoff = mainActivity.findViewById(R.id.btn_wifi_status);
        btnwwifionoff.setSelected(enabled);
    }

    //----------------------------------------------------
    public void updateEnableFlagState(Context context) {
        // The parameter shadows the static context. Each guard returns without a redraw, so the
        // flags stay as they were when there is no current SSID or no list.
        if (context == null) {
            return;
        }
        String currentssid = Utils.getCurrentSsid(context);
        if (currentssid == null) {
            return;
        }
        if (currentssid.isEmpty()) {
            return;
        }
        if (SSIDArray == null) {
            return;
        }
        if (SSIDArray.isEmpty()) {
            return;
        }

        // If the current SSID is not in the list the flags are left alone. Otherwise every entry
        // is cleared first, so exactly one entry ends up marked connected.
        int currentssidindex = Utils.getIndexFromSSIDstring(currentssid, SSIDArray);
        if (currentssidindex >= 0) {
            for (int i = 0; i < SSIDArray.size(); i++) {
                SSIDDataModel item = (SSIDDataModel) getSSIDItem(i);
                item.setSSIDEnabled(false);
            }
            SSIDDataModel item = (SSIDDataModel) getSSIDItem(currentssidindex);
            item.setSSIDEnabled(true);
            notifyDataSetChanged();
        }
    }
    //----------------------------------------------------
    public void updateRSSIlevel(int rssilevel) {
        // When Wi-Fi is off, the update goes ahead only if the RSSI-scan preference is set.
        if (!Utils.isWIFIEnabled(context)) {
            if (!Utils.getPreferenceRSSIScanWifi(context)) {
                return;
            }
        }

        String currentssid = Utils.getCurrentSsid(context);
        if (currentssid == null) {
            return;
        }
        if (currentssid.isEmpty()) {
            return;
        }
        if (SSIDArray == null) {
            return;
        }
        if (SSIDArray.isEmpty()) {
            return;
        }

        // Only the connected entry is updated and marked available. The list is not re-sorted
        // here, so a level-based order can go stale until the next scan update.
        int currentssidindex = Utils.getIndexFromSSIDstring(currentssid, SSIDArray);
        if (currentssidindex >= 0) {
            SSIDDataModel item = (SSIDDataModel) getSSIDItem(currentssidindex);
            item.setLevelavail(true);
            item.setLevel(rssilevel);
            notifyDataSetChanged();
        }
    }
    //-----------------------------------------------------------------

    @SuppressLint({"InlinedApi", "LongLogTag"})
    public void updateAdditionalData(List<ScanResult> scanResultArraylist) {
        // A null scan list leaves the adapter untouched.
        if (scanResultArraylist == null) {
            return;
        }

        // Same Wi-Fi-off gate as updateRSSIlevel.
        if (!Utils.isWIFIEnabled(context)) {
            if (!Utils.getPreferenceRSSIScanWifi(context)) {
                return;
            }
        }

        //  -----------// Reset di alcuni Valori -----------
        SSIDDataModel viewmodel;
        // Reset pass: entries that have a level are either removed (isTargetSdk29) or stripped of
        // scan data. Decrementing i after a remove keeps the next entry, which shifts into slot i,
        // from being skipped: with three entries and a removal at 1, the old entry 2 is checked
        // next at index 1.
        for (int i = 0; i < SSIDArray.size(); i++) {
            viewmodel = (SSIDDataModel) getSSIDItem(i);
            if (viewmodel.getLevelAvail()) {
                if (Utils.isTargetSdk29(context)) {
                    SSIDArray.remove(i);
                    i--;
                } else {
                    viewmodel.eraseAllAdditionalData();
                }
            }
        }
        //  -----------// Lettura dati e aggiornamento------------------------------

        int scanresultloopcounter = 0;
        int ssidloopcounter = 0;

        ScanResult scanresult;
        String currentscanresultstring;
        int currentarrayindex;
        // Each scan result is matched to an entry by SSID. In the isTargetSdk29 mode an unknown,
        // non-empty SSID gets a new entry, and the index is looked up again so the fields below
        // are written into that new entry.
        for (int iterator = 0; iterator < scanResultArraylist.size(); iterator++) {
            scanresult = scanResultArraylist.get(iterator);
            currentscanresultstring = scanresult.SSID;
            currentarrayindex = Utils.getIndexFromSSIDstring(currentscanresultstring, SSIDArray);
            if (currentarrayindex < 0) {
                if (Utils.isTargetSdk29(context)) {
                    if (currentscanresultstring.length() > 0) {
                        viewmodel = new SSIDDataModel(currentscanresultstring);
                        SSIDArray.add(viewmodel);
                        scanresultloopcounter++;
                        currentarrayindex = Utils.getIndexFromSSIDstring(currentscanresultstring, SSIDArray);
                    }
                }
            }

            // Several results with the same SSID all write to one entry, so the last one in the
            // scan list wins; ssidloopcounter counts every such write.
            if (currentarrayindex >= 0) {//significa che ha trovato il valore, sia nel caso di Target29 sia prima
                viewmodel = (SSIDDataModel) getSSIDItem(currentarrayindex);
                viewmodel.setBSSIDName(scanresult.BSSID);
                viewmodel.setCapabilities(scanresult.capabilities);
                viewmodel.setLevel(scanresult.level);
                viewmodel.setLevelavail(true);

                viewmodel.setFrequency(scanresult.frequency);
                // Timestamp and channel data are copied only on API levels where ScanResult
                // provides them. On older versions the entry keeps whatever it held before.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    viewmodel.setTimestamp(scanresult.timestamp);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    viewmodel.setBandwidth(scanresult.channelWidth);
                    viewmodel.setCenterFreq0(scanresult.centerFreq0);
                    viewmodel.setCenterFreq1(scanresult.centerFreq1);
                }
                ssidloopcounter++;
            }

        }
        // scanresultloopcounter counts only added entries, which appear only in the isTargetSdk29
        // mode. So the connected flag is recomputed only there, after the reset pass may have
        // removed the entry that held it.
        if (scanresultloopcounter > 0) {
            updateEnableFlagState(context);
        }
        // The list is re-sorted only if at least one scan result matched an entry. It is always
        // redrawn, since entries may have been dropped or cleared above.
        if (ssidloopcounter > 0) {
            sortMainArray();
        }
        notifyDataSetChanged();
    }

    //================METODO PER IL DIALOGO GENERICO=================
    private void DisplayHtmlMessage_String(Context thisContext, Spanned message, String title) {
        // A null context, message or title shows nothing. An empty title is replaced by the app
        // name instead.
        if (thisContext == null) {
            return;
        }
        if (message == null) {
            return;
        }
        if (title == null) {
            return;
        }
        try {
            if (title.length() == 0) {
                title = thisContext.getString(R.string.app_name);
            }
            AlertDialog.Builder alertDialog_Builder = new AlertDialog.Builder(thisContext);
            alertDialog_Builder.setTitle(title);
            alertDialog_Builder.setCancelable(true);
            alertDialog_Builder.setMessage(message);
            // The positive button's handler is empty; AlertDialog dismisses itself when a button
            // is pressed.
            alertDialog_Builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {

            });

            alertDialog_Builder.setIcon(android.R.drawable.ic_dialog_info);
            final AlertDialog alert = alertDialog_Builder.create();
            // The width is read through the static context, not thisContext. Below 600, as
            // Utils.GetDeviceDPWidth measures it, the window is widened to full width after
            // show(); wider screens keep the default dialog size.
            int width = Utils.GetDeviceDPWidth(context);
            if (width < 600) {
                alert.show();
                final Window window = alert.getWindow();
                if (window != null) {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            } else {
                alert.show();
            }
        } catch (RuntimeException e) {
            // A RuntimeException while building or showing the dialog is printed rather than
            // passed back to the click listener.
            e.printStackTrace();
        }
    }
    //----------------------------------------------------
    //---------------// UTILITY  //-------------
    //----------------------------------------------------
    @SuppressLint("MissingPermission")
    public int getConfiguredNetworksSize() {
        // Returns -1 when WifiManager is unavailable or getConfiguredNetworks gives null, so
        // callers can tell that case apart from zero saved networks.
        WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configuredwifis = null;
        if (wifimanager != null) {
            configuredwifis = wifimanager.getConfiguredNetworks();
        }
        if (configuredwifis == null) {
            return -1;
        }
        return configuredwifis.size();
    }
    //----------------------------------------------------

}
