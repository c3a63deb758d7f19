/*
 * Lists the Wi-Fi networks a widget can be set up with, as a ListView adapter over the static
 * SSIDArray. Rows are dragged from here into the recycler list of WidgetConfigureActivity. When
 * Utils.isTargetSdk29 holds, getAllItemsfromDB clears the list, registers a scan-results receiver
 * and starts a scan, and the receiver merges each batch of results into SSIDArray through
 * updateAdditionalData; otherwise it loads the entries at once through Utils. getView colours rows
 * that are not yet in testAdapter green and starts a drag whose local state is a Utils.PassObject.
 * Checkboxes set each model's checked flag, which decides whether one row or every checked row is
 * inserted on drop.
 */
package it.zenreno.ssidwifimanager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WidgetConfigureListView extends BaseAdapter {

    /**
     * Static, so the scan receiver and the last adapter built use the same context.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context context;

    /**
     * The scan receiver; each call to registerSSIDInternalBroadcast builds a new one.
     */
    public static BroadcastReceiver netIdsReceiver;
    /**
     * Holds what registerReceiver returned; while it is non-null a further register call is
     * skipped, and the next delivery clears it and unregisters the receiver.
     */
    public static Intent ssidBroadcast;

    /**
     * Models shared with WidgetConfigureRecyclerView, which reads them through getItem on drop;
     * each constructor call starts a fresh empty list.
     */
    public static ArrayList<SSIDDataModel> SSIDArray;

    // ###################################
    public WidgetConfigureListView (Context context) {
        WidgetConfigureListView.context = context;
        SSIDArray = new ArrayList<>();

        // Registered at construction, so scan results that arrive before getAllItemsfromDB runs
        // are already merged.
        registerSSIDInternalBroadcast(context);
    }
    // ###################################

    private int getCheckedNum() {
        int count = getCount();
        int num = 0;
        for (int i = 0; i < count; ++i) {
            SSIDDataModel item = (SSIDDataModel) getItem(i);
            if (item.getChecked()) {
                num++;
            }
        }
        return num;
    }

    private void registerSSIDInternalBroadcast(final Context context) {

        if (Utils.isTargetSdk29(context)) {
            netIdsReceiver = new BroadcastReceiver() {
                @SuppressLint("LongLogTag")
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Unregistering on the first delivery makes the receiver one-shot, so
                    // getAllItemsfromDB registers it again before each new scan.
                    if (ssidBroadcast != null) {
                        ssidBroadcast = null;
                        context.unregisterReceiver(netIdsReceiver);
                    }

                    String action = intent.getAction();
                    if (action != null) {
                        MyDebug.Log_d("____BROADCAST_NET_IDS___", action);

                        // Without location access no results are read and the list stays as it is.
                        if ( ! Utils.checkGPSAccessStatus(context)) {
                            return;
                        }
                        WifiManager wManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (wManager != null) {

                            List<ScanResult> listScanResult = wManager.getScanResults();

                            MyDebug.Log_d("____BROADCAST_NET_IDS__listsize__ ", String.valueOf(listScanResult.size()));
                            MyDebug.Log_d("____BROADCAST_NET_IDS__list__", String.valueOf(listScanResult));

                            updateAdditionalData(listScanResult);

                        }
                    }
                }
            };

            if (ssidBroadcast == null) {
                ssidBroadcast = context.registerReceiver(netIdsReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            }
        }
    }

    /**
     * Asks Wi-Fi for a fresh scan on API 29 and later, only when location access is granted;
     * results come back through netIdsReceiver, and the logged startScan value is false when no
     * scan was started.
     */
    private void startNetworkScan() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        if ( ! Utils.checkGPSAccessStatus(context)) {
            return;
        }

        MyDebug.Log_d("___WIDGETCONFIG___START_SCAN______", "_____START SCAN_____");

        WifiManager wManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wManager != null) {
            boolean result = wManager.startScan();
            MyDebug.Log_d("__WIDGETCONFIG_START_SCAN_RES__", String.valueOf(result));
        }
    }

    /**
     * Merges one batch of scan results into SSIDArray by SSID name, adding unknown names and
     * copying BSSID, capabilities, level, frequency and, by API level, timestamp and channel data
     * onto the matching model. Several access points with one SSID update the same model, so the
     * last one wins: "Home" at -40 then "Home" at -70 leaves level -70 and the second BSSID, and
     * find counts both.
     */
    @SuppressLint({"InlinedApi", "LongLogTag"})
    private void updateAdditionalData (List<ScanResult> listScanResult) {

        // The merge is skipped only when Wi-Fi is off and the RSSI scan preference is also off.
        if ( ! Utils.isWIFIEnabled(context) && ! Utils.getPreferenceRSSIScanWifi(context)) {
            return;
        }

        int add = 0;
        int find = 0;

        for (int i = 0; i < listScanResult.size(); i++) {
            ScanResult scanResult = listScanResult.get(i);
            String SSIDStr = scanResult.SSID;

            MyDebug.Log_d("____BROADCAST_NET_IDS__all list__", String.valueOf(scanResult));
            MyDebug.Log_d("____BROADCAST_NET_IDS__all timestamp?__", String.valueOf(scanResult.toString().toLowerCase().contains("timestamp:")));

            MyDebug.Log_d("____BROADCAST_NET_IDS__list STR__", i + " = " + SSIDStr);
            int SSIDPos = Utils.getIndexFromSSIDstring(SSIDStr, SSIDArray);
            // An empty SSID is never added; it is updated only if such an entry already exists.
            if (SSIDPos < 0 && SSIDStr.length() > 0) {
                /// NEW ITEM HAVE BEEN FOUND - ADD TO ARRAY
                SSIDArray.add(new SSIDDataModel(SSIDStr));
                SSIDPos = Utils.getIndexFromSSIDstring(SSIDStr, SSIDArray); // REFRESH AFTER UPDATE OF VECTOR
                add++;
            }

            if (SSIDPos >= 0) {
                MyDebug.Log_d("____BROADCAST_NET_IDS__FOUND__", SSIDPos + " = " + scanResult.level);
                SSIDDataModel SSIDItem = SSIDArray.get(SSIDPos);

                SSIDItem.setBSSIDName(scanResult.BSSID);
                SSIDItem.setCapabilities(scanResult.capabilities);
                SSIDItem.setLevel(scanResult.level);
                SSIDItem.setLevelavail(true);
                SSIDItem.setFrequency(scanResult.frequency);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    SSIDItem.setTimestamp(scanResult.timestamp);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    SSIDItem.setBandwidth(scanResult.channelWidth);
                    SSIDItem.setCenterFreq0(scanResult.centerFreq0);
                    SSIDItem.setCenterFreq1(scanResult.centerFreq1);
                }
                find++;
            }
        }

        // Sorting waits until after the loop so the indexes looked up inside it stay valid; it
        // runs only when a name was added and ignores case, so "alpha" sorts before "Beta".
        if (Utils.isTargetSdk29(context) && add > 0) {
            if (SSIDArray != null) {
                Collections.sort(SSIDArray, (o1, o2) -> o1.getSSIDName().compareToIgnoreCase(o2.getSSIDName()));
            }
        }

        // Both adapters are refreshed because testAdapter's row colours depend on which names this
        // list holds.
        if (find > 0) {
            notifyDataSetChanged();
            WidgetConfigureActivity.testAdapter.notifyDataSetChanged();
            WidgetConfigureActivity.writeMaxOpStringsAvailable();
        }
    }

    /**
     * Refills SSIDArray from scratch. On the scan path the empty list is shown first and filled
     * later as results arrive; registering again is needed because the receiver removes itself
     * after one delivery.
     */
    public void getAllItemsfromDB () {
        if (SSIDArray != null) {
            SSIDArray.clear();
        }

        if (Utils.isTargetSdk29(context)) {
            notifyDataSetChanged();
            WidgetConfigureActivity.testAdapter.notifyDataSetChanged();
            registerSSIDInternalBroadcast(context);

            startNetworkScan();

        } else {

            Utils.getAllItemstoSSIDArray(SSIDArray, context);
            notifyDataSetChanged();
            WidgetConfigureActivity.testAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Searches by SSID ignoring case and returns the first match or -1; the recycler adapter uses
     * it to colour its rows.
     */
    public int getIndexFromItems(String SSID) {
        int ret = -1;

        for (int i=0; i<SSIDArray.size(); i++) {
            SSIDDataModel item = SSIDArray.get(i);
            if (item.getSSIDName().equalsIgnoreCase(SSID)) {
                ret = i;
                break;
            }
        }

        return ret;
    }

    @Override
    public int getCount() {
        return SSIDArray.size();
    }

    @Override
    public Object getItem(int i) {
        return SSIDArray.get(i);
    }

    /**
     * The position doubles as the ID, so IDs change when updateAdditionalData sorts the list.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, final ViewGroup viewGroup) {
        // Recycled row views are reused, so every field below is set again for the new position.
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            view = layoutInflater.inflate(R.layout.widget_config_listview, viewGroup, false);
        }
        final SSIDDataModel dataModel = SSIDArray.get(i);
        TextView tvSSID = view.findViewById(R.id.tv_string_data_1_2);
        final String txtSSID = dataModel.getSSIDName();
        tvSSID.setText(txtSSID);

        int pos = WidgetConfigureActivity.testAdapter.getIndexFromItems(txtSSID);
        // Opaque green marks a network not yet in the widget list; names already added use the
        // activity's default colour.
        int textColor = (pos == -1) ? 0xFF008000 : WidgetConfigureActivity.defaultTextColor;
        tvSSID.setTextColor(textColor);

        view.setOnLongClickListener(v -> {
            MyDebug.Log_d("____ONLONGTOUCH____", "long touch = " + String.valueOf(v));

            // Looked up at press time rather than at bind time, since the widget list may have
            // changed since the row was drawn; for an SSID already present the handler returns
            // false, so the long press is not consumed.
            int currentPos = WidgetConfigureActivity.testAdapter.getIndexFromItems(txtSSID);
            if (currentPos == -1) {
                // The clip data is empty; the payload travels as the drag's local state, which
                // myOnDragListener reads on ACTION_DROP.
                ClipData dataClip = ClipData.newPlainText("", "");

                Utils.PassObject dataToPass = new Utils.PassObject(v, dataModel);
                int checked = getCheckedNum();

                // With any row checked, the drop inserts every checked SSID, so the shadow comes
                // from the parent view and not from the single row.
                if (checked > 0) { // ooops multiple elements
                    View singleView = (View) v.getParent();
                    View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(singleView);
                    v.startDrag(dataClip, dragShadowBuilder, dataToPass, 0);
                } else {
                    View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(v);
                    v.startDrag(dataClip, dragShadowBuilder, dataToPass, 0);
                }

                return true;
            }
            return false;
        });

        view.setTag(dataModel);

        CheckBox chkSSID = view.findViewById(R.id.chk_checkbox_ssid);

        if (chkSSID != null) {
            // The model rides on the tag, so a click writes to the model bound to this recycled
            // view now and not to one captured at an earlier bind.
            chkSSID.setTag(dataModel);
            chkSSID.setOnClickListener(v -> {
                SSIDDataModel dataModelTmp = (SSIDDataModel) v.getTag();
                dataModelTmp.setChecked(chkSSID.isChecked());
            });
            // An OnClickListener does not fire on setChecked, so restoring the box here does not
            // write back into the model.
            chkSSID.setChecked(dataModel.getChecked());
        }

        return view;
    }

}
