/*
 * Robolectric tests for the screen that lists configured widgets. Each test places widgets through
 * AppStart and writes their settings into the "ssid_widget_list" preferences, under keys ending in
 * the widget id. It then opens ListWidgetActivity and reads back what the screen shows. rows()
 * turns every adapter row into one "id|type|items|date" line, so a single string comparison checks
 * both the content and the order. setUp clears the static adapter first, so no test sees rows left
 * by an earlier test's activity.
 */
package it.zenreno.ssidwifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;

/** The list of placed widgets. */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One day in milliseconds, used to spread the stored dates so that sorting by date has a fixed
     * order.
     */
    private static final long DAY = 86400000L;
    /**
     * A fixed timestamp, so the expected date text can be built with date() rather than depending
     * on the clock.
     */
    private static final long DATE = 1700000000000L;

    @Before
    public void setUp() {
        AppStart.setUpDevice(app);
        // Runs after the device setup, so each test's first open builds a new adapter.
        ListWidgetActivity.widgetAdapter = null;   // static, kept from an earlier test's activity
    }

    /** Places a widget and stores a configuration for it, as the configure screen saves one. */
    private int widget(String type, int items, long date, int gridLayout) throws Exception {
        // placeWidget returns the new widget id, which is then used as the suffix of each
        // preference key.
        int id = AppStart.placeWidget(app, type);
        // Writes the item count, the change date and the grid layout index, which together are
        // what a row shows; the first test shows that a placed widget without these keys gets no
        // row.
        app.getSharedPreferences("ssid_widget_list", 0).edit().putInt("appwidget_" + id, items)
                .putLong("widgetchangeddate_" + id, date).putInt("gridnewtype_" + id, gridLayout).commit();
        return id;
    }

    private ListWidgetActivity open() {
        // setup() takes the activity to resumed, and visible() attaches its window so the ListView
        // lays out child views, which the row-tap test reaches with getChildAt.
        return Robolectric.buildActivity(ListWidgetActivity.class).setup().visible().get();
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The rows as shown: "id|type|items|date". */
    private static String rows(ListWidgetActivity activity) {
        ListView list = activity.findViewById(R.id.widgetlist_data);
        StringBuilder out = new StringBuilder();
        // The adapter null check is made on every pass, so a screen with no adapter yields ""
        // instead of failing; each row is built fresh with a null convertView, so no recycled view
        // is read.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(text(row, R.id.tv_string_data_1_2)).append('|').append(text(row, R.id.tv_string_data_2_2)).append('|')
                    .append(text(row, R.id.tv_string_data_3_2)).append('|').append(text(row, R.id.tv_string_data_4_2)).append('\n');
        }
        return out.toString();
    }

    private static String date(long millis) {
        // Must match the format the screen uses (medium date, short time, default locale),
        // otherwise every date assertion fails.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
    }

    @Test
    public void showsEachConfiguredWidgetOrTheNoItemsText() throws Exception {
        // With nothing configured, only the no-items text shows; the list and its header row are
        // GONE.
        ListWidgetActivity empty = open();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.textview_noitems).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.widgetlist_data).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.linearLayout1).getVisibility());

        // Grid layout index 2, which the row shows as "Grid (" plus entry 2 of widget_grid_array.
        int grid = widget("grid", 3, DATE, 2);
        AppStart.placeWidget(app, "vertical");            // placed, never configured: no row
        // a horizontal widget saved through the configuration screen, with all four networks
        int horizontal = AppStart.placeWidget(app, "horizontal");
        Intent configure = new Intent(app, WidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, horizontal);
        ActivityController<WidgetConfigureActivity> config = Robolectric.buildActivity(WidgetConfigureActivity.class, configure).setup().visible();
        AppStart.settle();
        // The order matters: select every network, press the test button, then save; settle()
        // after each click lets posted work finish before the next step.
        for (int id : new int[] {R.id.chk_checkbox_selectall, R.id.widgetconfig_testbuttonid, R.id.add_button}) {
            config.get().findViewById(id).performClick();
            AppStart.settle();
        }
        // The saved date is the current time, so it is read back and only checked to lie within a
        // minute of now.
        long saved = app.getSharedPreferences("ssid_widget_list", 0).getLong("widgetchangeddate_" + horizontal, 0);
        assertTrue(Math.abs(saved - System.currentTimeMillis()) < 60000);

        ListWidgetActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.textview_noitems).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.widgetlist_data).getVisibility());
        String[] gridLayouts = app.getResources().getStringArray(R.array.widget_grid_array);
        // The unconfigured vertical widget is absent, and the horizontal one counts 4 items
        // because all networks were selected.
        assertEquals(grid + "|Grid (" + gridLayouts[2] + ")|3|" + date(DATE) + "\n"
                + horizontal + "|Horizontal|4|" + date(saved) + "\n", rows(activity));
    }

    @Test
    public void eachHeaderSortsTheListAndIsHighlighted() throws Exception {
        // Items and dates are chosen so every column gives a different order: items are v 5, g 3,
        // h 1, and dates are v DATE, h DATE + DAY, g DATE + 2 DAY.
        int v = widget("vertical", 5, DATE, 0);
        int g = widget("grid", 3, DATE + 2 * DAY, 0);
        int h = widget("horizontal", 1, DATE + DAY, 0);
        ListWidgetActivity activity = open();
        int[] headers = {R.id.tv_header_1, R.id.tv_header_2, R.id.tv_header_3, R.id.tv_header_4};
        // Indexed by header: by id in placing order v, g, h; by type name Grid, Horizontal,
        // Vertical; by items ascending 1, 3, 5 (h, g, v); by date ascending (v, h, g).
        int[][] orders = {{v, g, h}, {g, h, v}, {h, g, v}, {v, h, g}};   // id, type, items, date
        // The id header is clicked last, so the test also checks that the list returns to its
        // first order after other sorts.
        for (int seq : new int[] {1, 2, 3, 0}) {
            activity.findViewById(headers[seq]).performClick();
            StringBuilder shown = new StringBuilder();
            // Keeps only the text before the first '|', which is the widget id.
            for (String row : rows(activity).split("\n")) shown.append(row, 0, row.indexOf('|')).append(' ');
            assertEquals(orders[seq][0] + " " + orders[seq][1] + " " + orders[seq][2] + " ", shown.toString());
            for (int i = 0; i < 4; i++) {
                // Exactly one header, the one just clicked, has the selected frame.
                assertEquals(i == seq ? R.drawable.silverframe_rect_nopad_sel : R.drawable.silverframe_rect_nopad_nosel,
                        shadowOf(activity.findViewById(headers[i]).getBackground()).getCreatedFromResId());
            }
            // The chosen header index is stored as the sort order preference.
            assertEquals(seq, Utils.getPreferenceSortOrder(app));
        }
    }

    @Test
    public void refreshShowsWidgetsConfiguredMeanwhile() throws Exception {
        widget("grid", 2, DATE, 0);
        ListWidgetActivity activity = open();
        // One configured widget gives one line.
        assertEquals(1, rows(activity).split("\n").length);
        int added = widget("vertical", 7, DATE, 0);
        // The refresh item reloads from the preferences; with the default id order, the newer
        // widget ends up last.
        shadowOf(activity).clickMenuItem(R.id.listwidgetrefresh);
        assertTrue(rows(activity), rows(activity).endsWith(added + "|Vertical|7|" + date(DATE) + "\n"));
    }

    @Test
    public void tappingARowOpensTheConfigurationOfThatWidget() throws Exception {
        widget("grid", 2, DATE, 0);
        int second = widget("horizontal", 4, DATE, 0);
        // after a list screen was closed, the new one's rows are built on the new screen
        Robolectric.buildActivity(ListWidgetActivity.class).setup().pause().stop().destroy();
        ListWidgetActivity activity = open();
        assertSame(activity, ListWidgetAdapter.context);
        ListView list = activity.findViewById(R.id.widgetlist_data);
        // Child 1 is the second widget, because the rows are in id order.
        list.getChildAt(1).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetConfigureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(second, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void drawerItemsAndUpButton() {
        ListWidgetActivity activity = open();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout_listwidget);
        NavigationView nav = activity.findViewById(R.id.nav_view_listwidget);
        // The drawer marks this screen's own item as checked.
        assertTrue(nav.getMenu().findItem(R.id.menu_listwidget).isChecked());
        int[] items = {R.id.nav_home, R.id.menu_tutorial, R.id.menu_settings, R.id.menu_help, R.id.menu_about, R.id.menu_exit};
        Class<?>[] screens = {MainActivity.class, TutorialActivity.class, SettingsActivity.class, HelpActivity.class,
                AboutActivity.class, ExitActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Each drawer item starts its screen, which the test checks in the order of the
            // arrays.
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        drawer.openDrawer(Gravity.START, false);
        nav.getMenu().performIdentifierAction(R.id.menu_listwidget, 0);   // this screen: the drawer stays open
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        shadowOf(activity).clickMenuItem(android.R.id.home);             // up first closes the drawer
        // At most 40 steps of 20 ms; Robolectric draws no frames, so computeScroll is called by
        // hand to move the closing drawer.
        for (int frame = 0; frame < 40 && drawer.isDrawerOpen(Gravity.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();                                       // a drawn frame moves the drawer
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // The first up press only closed the drawer; the screen is still open.
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(android.R.id.home);             // then leaves the screen
        assertTrue(activity.isFinishing());
    }
}
