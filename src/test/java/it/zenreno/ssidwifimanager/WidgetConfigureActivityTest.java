/*
 * Drives WidgetConfigureActivity under Robolectric the way a widget host opens it. Each test sets
 * up the device and places a widget through AppStart, then seeds the SSID preferences with the
 * widget's chosen networks. It then starts the activity with the widget id as an extra. Helpers
 * click views and then drain the main looper, read the chosen list through the activity's static
 * testAdapter, and find rows of the available list by their SSID text. The tests cover loading
 * stored settings, filling, dragging, swiping and sorting the chosen list, the limit counters,
 * save and cancel results, help, the toolbar Wi-Fi switch and the style tab's controls. Native
 * graphics mode lets the colour tests read real bitmap pixels.
 */
package it.zenreno.ssidwifimanager;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.DragEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The widget configuration screen, opened for a placed widget as the host opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetConfigureActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same preferences file the activity reads, so tests can seed a widget's networks
     * and settings here and later check what a save wrote.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(WidgetConfigUtils.SSID_PREFS_NAME, 0);
    /**
     * Both fields are reassigned by place and start, so a test can start the activity a second
     * time for the same widget.
     */
    private WidgetConfigureActivity activity;
    private int widgetId;

    /** Sets up the device and places a widget of the type with the given networks stored. */
    private void place(String type, String... stored) throws Exception {
        AppStart.setUpDevice(app);
        widgetId = AppStart.placeWidget(app, type);
        // The count goes under "appwidget_<id>" and each network under "appwidget_<id>_<i>" in
        // order. For example, stored {"A","B"} for widget 7 gives appwidget_7=2, appwidget_7_0=A
        // and appwidget_7_1=B.
        SharedPreferences.Editor editor = prefs.edit().putInt("appwidget_" + widgetId, stored.length);
        for (int i = 0; i < stored.length; i++) editor.putString("appwidget_" + widgetId + "_" + i, stored[i]);
        // commit writes synchronously, so the values are in place when start creates the activity
        // right after.
        editor.commit();
    }

    /** Places the widget and opens its configuration, as the widget host does. */
    private void open(String type, String... stored) throws Exception {
        place(type, stored);
        start(widgetId);
    }

    private void start(int id) {
        // setup runs create, start and resume, and visible attaches the window so the views get
        // laid out and sized. leftRow, the drag drops and the slider taps depend on those sizes.
        activity = Robolectric.buildActivity(WidgetConfigureActivity.class,
                new Intent(app, WidgetConfigureActivity.class).putExtra(EXTRA_APPWIDGET_ID, id)).setup().visible().get();
        // Work posted during creation, such as list filling, runs only when the paused main looper
        // is drained.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T find(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
        idle();
    }

    private List<String> chosen() {
        // Copies the adapter's items, so later changes to the chosen list do not alter a list a
        // test has already taken.
        return new ArrayList<>(WidgetConfigureActivity.testAdapter.items);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /** The row of the available list that shows the network. */
    private View leftRow(String ssid) {
        // Only the rows currently attached as children are searched, so the network must be on
        // screen to be found.
        ListView list = find(R.id.wol_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_string_data_1_2)).getText().toString().equals(ssid)) return row;
        }
        throw new AssertionError("no row " + ssid);
    }

    private void check(String... ssids) {
        // performClick toggles the box, so naming a network twice leaves it unchecked.
        for (String ssid : ssids) leftRow(ssid).findViewById(R.id.chk_checkbox_ssid).performClick();
    }

    private String snackbar() {
        TextView view = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Gives null while no snackbar is on screen.
        return view == null ? null : view.getText().toString();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void closesAtOnceWithoutABoundWidget() {
        // An invalid id finishes the activity straight away.
        start(AppWidgetManager.INVALID_APPWIDGET_ID);
        assertTrue(activity.isFinishing());
        // 4711 was never placed, so no provider is bound to it; this also finishes, with a
        // cancelled result.
        start(4711);                // not bound to a provider
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void loadsTheStoredSettingsOfTheWidget() throws Exception {
        place("grid", "Office_5G", "Gone");
        // An icon size of 40, text flag 1 and grid type 3 are stored before starting. The test
        // then expects the size box to read "40", the bold toggle to be checked and the grid
        // spinner to show entry 3 of widget_grid_array.
        prefs.edit().putInt("widgeticonsize_" + widgetId, 40).putInt("widgettextflags_" + widgetId, 1)
                .putInt("gridnewtype_" + widgetId, 3).commit();
        start(widgetId);

        RecyclerView list = find(R.id.recycler_view);
        TextView first = list.getChildAt(0).findViewById(R.id.title_text_view);
        TextView second = list.getChildAt(1).findViewById(R.id.title_text_view);
        assertEquals("Office_5G", first.getText().toString());
        assertEquals(WidgetConfigureActivity.defaultTextColor, first.getCurrentTextColor());
        assertEquals("Gone", second.getText().toString());
        // "Gone" is not among the networks the device set up by AppStart offers, so it is drawn in
        // red, while the reachable "Office_5G" keeps the default colour.
        assertEquals(Color.RED, second.getCurrentTextColor());      // no longer in range
        assertEquals("40", text(R.id.widgetsizebitmap));
        assertTrue(((MaterialButton) find(R.id.ToggleButtonBold)).isChecked());
        Spinner grid = find(R.id.grid_spinner);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The stored grid value is read as an index into the resource array, not into the
        // spinner's own order.
        assertEquals(app.getResources().getStringArray(R.array.widget_grid_array)[3], grid.getSelectedItem());
    }

    @Test
    public void listsTheNetworksInRangeOrSavedOnes() throws Exception {
        open("grid", "HomeNet");
        ListView list = find(R.id.wol_listview);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) shown.add(((SSIDDataModel) list.getItemAtPosition(i)).getSSIDName());
        // The four networks the set-up device offers are listed sorted by name, including HomeNet,
        // which is already chosen.
        assertEquals(Arrays.asList("CoffeeShop", "HomeNet", "Neighbour", "Office_5G"), shown);
        assertEquals("4", text(R.id.totalitemnumbers));
        // chosen ones in the secondary colour, new ones in green
        assertEquals(WidgetConfigureActivity.defaultTextColor, ((TextView) leftRow("HomeNet").findViewById(R.id.tv_string_data_1_2)).getCurrentTextColor());
        assertEquals(0xFF008000, ((TextView) leftRow("CoffeeShop").findViewById(R.id.tv_string_data_1_2)).getCurrentTextColor());

        // without location access the scan results stay hidden
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(R.id.ssid_list_refresh);
        assertEquals(0, list.getCount());

        // below target 29 the saved networks are listed
        app.getApplicationInfo().targetSdkVersion = 28;
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"SavedNet\"";
        app.getSystemService(WifiManager.class).addNetwork(saved);
        click(R.id.ssid_list_refresh);
        assertEquals(1, list.getCount());
        assertEquals("SavedNet", ((SSIDDataModel) list.getItemAtPosition(0)).getSSIDName());
    }

    @Test
    public void addsTheCheckedNetworksOnce() throws Exception {
        open("grid");
        // The add button moves checked networks into the chosen list; with none checked, it only
        // shows the snackbar.
        click(R.id.widgetconfig_testbuttonid);
        assertEquals("No network is checked.", snackbar());
        assertEquals(0, chosen().size());

        check("HomeNet");
        click(R.id.widgetconfig_testbuttonid);
        assertEquals(Arrays.asList("HomeNet"), chosen());
        // Adding clears the checkbox of each network it took.
        assertFalse(((CheckBox) leftRow("HomeNet").findViewById(R.id.chk_checkbox_ssid)).isChecked());

        // Select all checks all four rows. HomeNet is already chosen, so only the other three are
        // appended, in list order; that gives HomeNet, CoffeeShop, Neighbour, Office_5G.
        click(R.id.chk_checkbox_selectall);
        assertTrue(((CheckBox) leftRow("Neighbour").findViewById(R.id.chk_checkbox_ssid)).isChecked());
        click(R.id.widgetconfig_testbuttonid);
        assertEquals(Arrays.asList("HomeNet", "CoffeeShop", "Neighbour", "Office_5G"), chosen());
        // Adding also clears the select-all box.
        assertFalse(((CheckBox) find(R.id.chk_checkbox_selectall)).isChecked());
        assertEquals("4", text(R.id.currentitemnumbers));
    }

    /** A drag event as the system delivers it, at x, y of the view it goes to, carrying the drag's local state. */
    private static DragEvent dragEvent(int action, float x, float y, Object localState) throws Exception {
        // DragEvent has no public constructor, so a static obtain method with at least four
        // parameters is found by reflection and called. Arguments are filled by type rather than
        // by a fixed signature: the first int is the action and other ints are 0; the first two
        // floats are x and y and any further ones 0; booleans are false; Object parameters carry
        // the local state; other reference types stay null. The first matching method is used.
        for (Method obtain : DragEvent.class.getDeclaredMethods()) {
            if (!obtain.getName().equals("obtain") || obtain.getParameterCount() < 4) continue;
            Class<?>[] types = obtain.getParameterTypes();
            Object[] args = new Object[types.length];
            float[] floats = {x, y};
            for (int i = 0, f = 0; i < types.length; i++) {
                if (types[i] == int.class) args[i] = i == 0 ? action : 0;
                else if (types[i] == float.class) args[i] = f < 2 ? floats[f++] : 0f;
                else if (types[i] == boolean.class) args[i] = false;
                else if (types[i] == Object.class) args[i] = localState;
            }
            obtain.setAccessible(true);
            return (DragEvent) obtain.invoke(null, args);
        }
        throw new AssertionError("no DragEvent.obtain");
    }

    /** Drags the row of the available list onto the chosen list and drops it at y there. */
    private void dragAndDrop(String ssid, float y) throws Exception {
        RecyclerView list = find(R.id.recycler_view);
        View row = leftRow(ssid);
        // The local state pairs the dragged row with the SSIDDataModel kept in its tag.
        Utils.PassObject state = new Utils.PassObject(row, (SSIDDataModel) row.getTag());
        // Started, drop at (10, y) and ended are sent to the chosen list in that order, and then
        // the looper is drained so list updates take effect.
        list.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, 0, 0, state));
        list.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, 10, y, state));
        list.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, 0, 0, state));
        idle();
    }

    @Test
    public void droppedNetworksAreAppendedOrInsertedAtTheRow() throws Exception {
        open("grid", "HomeNet");
        RecyclerView list = find(R.id.recycler_view);
        // A y of height minus 1 lies below every row, so the network is appended at the end.
        dragAndDrop("Neighbour", list.getHeight() - 1);         // below the rows
        assertEquals(Arrays.asList("HomeNet", "Neighbour"), chosen());

        // with networks checked, all of them go in at the row they are dropped on
        check("CoffeeShop", "Office_5G");
        // Half the first row's height lands on row 0. Both checked networks go in there in
        // available-list order, ahead of HomeNet, whichever of them was dragged.
        dragAndDrop("CoffeeShop", list.getChildAt(0).getHeight() / 2f);
        assertEquals(Arrays.asList("CoffeeShop", "Office_5G", "HomeNet", "Neighbour"), chosen());
        // The checked networks are unchecked once they are dropped.
        assertFalse(((CheckBox) leftRow("Office_5G").findViewById(R.id.chk_checkbox_ssid)).isChecked());
    }

    @Test
    public void dragMovesAndSwipeRightDeletes() throws Exception {
        open("grid", "A", "B", "C");
        RecyclerView list = find(R.id.recycler_view);
        ItemTouchHelper helper = null;
        // ItemTouchHelper attaches itself to the list as an item decoration, which is how the test
        // reaches it.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) helper = (ItemTouchHelper) list.getItemDecorationAt(i);
        }
        assertNotNull(helper);
        // The callback is held in ItemTouchHelper's private mCallback field.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(helper, "mCallback");
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // Rows can be dragged up or down and swiped only to the right.
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT),
                callback.getMovementFlags(list, first));

        // Moving position 0 onto position 2 turns A, B, C into B, C, A.
        callback.onMove(list, first, list.findViewHolderForAdapterPosition(2));
        assertEquals(Arrays.asList("B", "C", "A"), chosen());
        idle();
        // a drop lands on the row where it now is, though the move did not rebind it
        dragAndDrop("Neighbour", list.findViewHolderForAdapterPosition(1).itemView.getTop() + 1);
        assertEquals(Arrays.asList("B", "Neighbour", "C", "A"), chosen());
        // Swiping row 1, which is Neighbour, right deletes it, and the counter drops back to 3.
        callback.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.RIGHT);
        idle();
        assertEquals(Arrays.asList("B", "C", "A"), chosen());
        assertEquals("3", text(R.id.currentitemnumbers));
    }

    @Test
    public void clearsAndSortsTheChosenNetworks() throws Exception {
        open("grid", "b-net", "Charlie", "alpha");
        // Sorting down ignores case: alpha, b-net, Charlie. Plain String order would put Charlie
        // first, because upper-case letters sort before lower-case ones.
        click(R.id.widgetconfig_sort_down);
        assertEquals(Arrays.asList("alpha", "b-net", "Charlie"), chosen());
        // Sorting up gives the reverse order.
        click(R.id.widgetconfig_sort_up);
        assertEquals(Arrays.asList("Charlie", "b-net", "alpha"), chosen());
        click(R.id.widgetconfig_clearleftpanel);
        assertEquals(0, chosen().size());
        assertEquals("0", text(R.id.currentitemnumbers));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void countersShowTheLimitAndSaveRefusesAnEmptyOrOverfullList() throws Exception {
        // With 99 stored and a limit of 100, the counter reads "99 / 100" in green. One more
        // network brings it to 100 in yellow, and a second to 101 in red.
        String[] many = new String[99];
        for (int i = 0; i < many.length; i++) many[i] = "net" + i;
        open("grid", many);
        TextView counter = find(R.id.currentitemnumbers);
        assertEquals("99 / 100", counter.getText().toString());
        assertEquals(0xFF008000, counter.getCurrentTextColor());
        check("HomeNet");
        click(R.id.widgetconfig_testbuttonid);
        assertEquals("100 / 100", counter.getText().toString());
        assertEquals(0xFFFFFF00, counter.getCurrentTextColor());
        check("CoffeeShop");
        click(R.id.widgetconfig_testbuttonid);
        assertEquals("101 / 100", counter.getText().toString());
        assertEquals(0xFFD00000, counter.getCurrentTextColor());

        // Saving 101 networks is refused with a dialog giving the count and the limit.
        click(R.id.add_button);
        assertEquals("The widget holds 101 networks; at most 100 are allowed.",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // An empty list is refused too, with a snackbar; the activity stays open and the stored
        // count is still 99.
        click(R.id.widgetconfig_clearleftpanel);
        click(R.id.add_button);
        assertEquals("The widget has no networks.", snackbar());
        assertFalse(activity.isFinishing());
        assertEquals(99, prefs.getInt("appwidget_" + widgetId, 0));    // nothing new stored
    }

    @Test
    public void savePlacesTheWidgetWithItsNetworks() throws Exception {
        open("horizontal");
        // The grid spinner is hidden for a horizontal widget.
        assertEquals(View.GONE, find(R.id.grid_spinner).getVisibility());    // grids only
        // Networks are added in available-list order, not in the order they were checked, so
        // HomeNet is stored at index 0.
        check("Office_5G", "HomeNet");
        click(R.id.widgetconfig_testbuttonid);
        click(R.id.add_button);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(EXTRA_APPWIDGET_ID, 0));
        assertEquals(2, prefs.getInt("appwidget_" + widgetId, 0));
        assertEquals("HomeNet", prefs.getString("appwidget_" + widgetId + "_0", null));
        assertEquals("Office_5G", prefs.getString("appwidget_" + widgetId + "_1", null));
        // After the save, the widget is rendered through AppWidgetManager, and its first label
        // shows the first network.
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        assertEquals("HomeNet", ((TextView) widget.findViewById(R.id.textSwitch01)).getText().toString());
    }

    @Test
    public void gridLayoutChoiceIsStoredAsTheResourceIndex() throws Exception {
        open("grid", "HomeNet");
        Spinner grid = find(R.id.grid_spinner);
        // The spinner lists the labels sorted, so position 5 holds the sixth label in sorted
        // order. The saved value is that label's index in the unsorted resource array.
        List<String> labels = Arrays.asList(app.getResources().getStringArray(R.array.widget_grid_array));
        List<String> sorted = new ArrayList<>(labels);
        Collections.sort(sorted);
        assertEquals(sorted.get(5), grid.getItemAtPosition(5));
        grid.setSelection(5);
        idle();
        click(R.id.add_button);
        assertEquals(labels.indexOf(sorted.get(5)), prefs.getInt("gridnewtype_" + widgetId, -1));
    }

    @Test
    public void confirmWorksAgainAfterARefusedSave() throws Exception {
        open("vertical");
        // The confirm button is held across both clicks, so the test shows that the same button
        // still works after the first save was refused.
        View confirm = find(R.id.myalertdialog_confirmbutton);
        confirm.performClick();
        idle();
        assertEquals("The widget has no networks.", snackbar());
        assertFalse(activity.isFinishing());
        check("HomeNet");
        click(R.id.widgetconfig_testbuttonid);
        // No idle is needed here; the click finishes the activity at once.
        confirm.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void cancelClosesWithoutSaving() throws Exception {
        open("grid");
        check("HomeNet");
        click(R.id.widgetconfig_testbuttonid);
        // Cancel finishes without a result even after networks were added.
        click(R.id.widgetconfig_cancelbuttonid);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // A fresh start for the same widget, closed with the panel's cancel button, also cancels.
        // The stored count stays at the 0 that open wrote.
        start(widgetId);
        click(R.id.myalertdialog_cancelbutton);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(0, prefs.getInt("appwidget_" + widgetId, 0));
    }

    private String helpShown() {
        // The help dialog puts a WebView as the first child of AppCompat's custom panel. The text
        // checked is the HTML last passed to its loadDataWithBaseURL.
        ViewGroup custom = dialog().findViewById(androidx.appcompat.R.id.custom);
        return shadowOf((WebView) custom.getChildAt(0)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void helpShowsTheHelpOfEachTab() throws Exception {
        open("grid");
        String screenHelp = app.getString(R.string.WidgetConfigurationWindow);
        // The main help button and the toolbar help item both show the screen's help.
        click(R.id.help_button_main);
        assertTrue(helpShown().contains(screenHelp));
        dialog().dismiss();
        shadowOf(activity).clickMenuItem(R.id.widgethelpbutton);
        idle();
        assertTrue(helpShown().contains(screenHelp));
        dialog().dismiss();
        // The panel's help button shows the preferences help instead.
        click(R.id.myalertdialog_helpbutton);
        assertTrue(helpShown().contains(app.getString(R.string.WidgetPreferencesWindow)));
    }

    private static boolean shows(MenuItem item, int drawable) {
        // Compares the menu icon with the drawable's bitmap pixel by pixel.
        return ((BitmapDrawable) item.getIcon()).getBitmap().sameAs(
                ((BitmapDrawable) RuntimeEnvironment.getApplication().getDrawable(drawable)).getBitmap());
    }

    @Test
    public void toolbarSwitchOpensTheWifiPanelOrTogglesWifi() throws Exception {
        open("grid");
        MenuItem item = ((Toolbar) find(R.id.toolbar_config)).getMenu().findItem(R.id.wifiswitch);
        // At the test's default target level, the switch starts the Wi-Fi settings panel action
        // and does not toggle Wi-Fi itself.
        assertTrue(shows(item, R.drawable.switch_vert_on));
        shadowOf(activity).clickMenuItem(R.id.wifiswitch);
        assertEquals("android.settings.panel.action.WIFI", shadowOf(app).getNextStartedActivity().getAction());

        // At target level 28, the switch turns Wi-Fi off directly.
        app.getApplicationInfo().targetSdkVersion = 28;
        shadowOf(activity).clickMenuItem(R.id.wifiswitch);
        assertFalse(app.getSystemService(WifiManager.class).isWifiEnabled());
        // The icon changes only once the Wi-Fi state broadcast arrives and is handled.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        idle();
        assertTrue(shows(item, R.drawable.switch_vert_off));
    }

    /** Opens the style tab. */
    private void styleTab() throws Exception {
        open("grid");
        ((TabLayout) find(R.id.simpleTabLayout)).getTabAt(1).select();
        idle();
    }

    private void type(int box, String value, int next) {
        // The box takes focus, gets its text, then loses focus to the next view; the value is
        // applied when focus leaves.
        find(box).requestFocus();
        ((EditText) find(box)).setText(value);
        find(next).requestFocus();
        idle();
    }

    @Test
    public void sizeBoxesAndSlidersResizeThePreview() throws Exception {
        styleTab();
        float density = app.getResources().getDisplayMetrics().density;
        type(R.id.widgetsizebitmap, "40", R.id.widgetsizetext);
        assertEquals(40f, ((Slider) find(R.id.slider1sizebitmap)).getValue(), 0);
        // The icon width is 40 dp converted to pixels and rounded. For example, at density 2 that
        // is (int) (80 + 0.5) = 80 px.
        assertEquals((int) (40 * density + 0.5f), find(R.id.imageSwitch01).getLayoutParams().width);
        // a box left empty gets its text back
        type(R.id.widgetsizetext, "", R.id.widgetsizebitmap);
        assertEquals("0", text(R.id.widgetsizetext));
        // and one that was empty when focused stays empty
        ((EditText) find(R.id.widgetspaceitems)).setText("");
        type(R.id.widgetspaceitems, "", R.id.widgetsizebitmap);
        assertEquals("", text(R.id.widgetspaceitems));

        Slider slider = find(R.id.slider2sizetext);
        // A touch down and up at the slider's centre sets its value there. Draining the looper
        // lets the size box and the preview follow.
        long now = SystemClock.uptimeMillis();
        float x = slider.getWidth() / 2f, y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        int size = (int) slider.getValue();
        assertTrue(size > 0);
        assertEquals(String.valueOf(size), text(R.id.widgetsizetext));
        // The preview text size is the value in sp multiplied by scaledDensity.
        assertEquals(size * app.getResources().getDisplayMetrics().scaledDensity, ((TextView) find(R.id.textSwitch01)).getTextSize(), 0.01);
    }

    @Test
    public void textStyleTogglesRestyleOrHideThePreviewText() throws Exception {
        styleTab();
        click(R.id.ToggleButtonBold);
        TextView preview = find(R.id.textSwitch01);
        // Bold is applied as a single StyleSpan over the start of the preview text.
        StyleSpan[] spans = ((Spanned) preview.getText()).getSpans(0, 1, StyleSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        // The text/image toggle hides the preview text altogether.
        click(R.id.ToggleButtonTextImage);
        assertEquals(View.GONE, preview.getVisibility());
    }

    @Test
    public void switchesAreSavedWithTheWidget() throws Exception {
        styleTab();
        // The run-settings switch is saved under the widgetuseemptyareas_ key, and the hide switch
        // under hideswitch_.
        click(R.id.switchrunsettings);
        click(R.id.hideswitch);
        check("HomeNet");
        click(R.id.widgetconfig_testbuttonid);
        click(R.id.myalertdialog_confirmbutton);
        assertTrue(prefs.getBoolean("widgetuseemptyareas_" + widgetId, false));
        assertTrue(prefs.getBoolean("hideswitch_" + widgetId, false));
    }

    /** Opens the colour dialog of a swatch and sets its red, green and blue bars. */
    private AlertDialog pickColour(int swatch, int red, int green, int blue) {
        click(swatch);
        AlertDialog picker = (AlertDialog) dialog();
        List<SeekBar> bars = new ArrayList<>();
        // Seek bars are collected depth first from the dialog's views. Bars 1 to 3 take red, green
        // and blue, and bar 0 is left as it is.
        collect(picker.getWindow().getDecorView(), bars);
        bars.get(1).setProgress(red);
        bars.get(2).setProgress(green);
        bars.get(3).setProgress(blue);
        return picker;
    }

    private static void collect(View view, List<SeekBar> bars) {
        if (view instanceof SeekBar) bars.add((SeekBar) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), bars);
        }
    }

    @Test
    public void colourDialogOkCancelAndDefault() throws Exception {
        styleTab();
        // OK applies red both to the swatch and to the preview grid's background.
        pickColour(R.id.textView1, 255, 0, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0xFFFF0000, ((ColorDrawable) find(R.id.textView1).getBackground()).getColor());
        assertEquals(0xFFFF0000, ((ColorDrawable) find(R.id.gridLayout).getBackground()).getColor());

        // Cancel leaves the swatch and the preview text at their previous 0xFFCCCCCC.
        pickColour(R.id.textView2, 0, 0, 255).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0xFFCCCCCC, ((ColorDrawable) find(R.id.textView2).getBackground()).getColor());
        assertEquals(0xFFCCCCCC, ((TextView) find(R.id.textSwitch01)).getCurrentTextColor());

        AlertDialog picker = pickColour(R.id.textViewColorOn, 0, 0, 255);
        // The neutral button keeps the dialog open. OK then stores 0xFF00AE00 instead of the
        // picked blue, so the neutral button had reset the bars.
        picker.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(picker.isShowing());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0xFF00AE00, ((ColorDrawable) find(R.id.textViewColorOn).getBackground()).getColor());
    }

    private int pixels(int image, int rgb) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) find(image)).getDrawable()).getBitmap();
        int[] all = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(all, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int count = 0;
        // Alpha is masked off, so only the RGB part is compared.
        for (int pixel : all) if ((pixel & 0xFFFFFF) == rgb) count++;
        return count;
    }

    @Test
    public void colourMethodRecoloursThePreviewIcons() throws Exception {
        styleTab();
        // With a magenta base colour, colour method 0 leaves no magenta pixels in the preview
        // icon.
        pickColour(R.id.textViewColorBase, 255, 0, 255).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, pixels(R.id.imageSwitch01, 0xFF00FF));
        ((Spinner) find(R.id.grid_spinner_switchcolor)).setSelection(1);
        idle();
        assertTrue(pixels(R.id.imageSwitch01, 0xFF00FF) > 0);
    }

    @Test
    public void defaultsResetEveryStyleValue() throws Exception {
        styleTab();
        type(R.id.widgetsizebitmap, "40", R.id.widgetsizetext);
        click(R.id.ToggleButtonBold);
        click(R.id.hideswitch);
        // The defaults button puts the size box and its slider back to 0 and clears the bold
        // toggle and the hide switch.
        click(R.id.myalertdialog_defaultbutton);
        assertEquals("0", text(R.id.widgetsizebitmap));
        assertEquals(0f, ((Slider) find(R.id.slider1sizebitmap)).getValue(), 0);
        assertFalse(((MaterialButton) find(R.id.ToggleButtonBold)).isChecked());
        assertFalse(((SwitchCompat) find(R.id.hideswitch)).isChecked());
    }
}
