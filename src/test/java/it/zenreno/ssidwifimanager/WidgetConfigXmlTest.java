/*
 * Drives the widget configuration screen under Robolectric to check that a widget's network list
 * and style are exported to an XML file and read back. Each test calls open() first, which sets up
 * the device, places a grid widget and opens the screen for that widget id. The system document
 * picker is played by pick(), which answers the screen's request with a temp file made by file().
 * Two tests call WidgetConfigUtils directly to pin down which files count as valid and how values
 * fall back to defaults.
 */
package it.zenreno.ssidwifimanager;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Export and import of a widget's settings as an XML file and the file rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetConfigXmlTest {

    /**
     * Root element of a settings file; files with any other root are refused on import.
     */
    private static final String ROOT = "it.zenreno.ssidwifimanager_XMLFormatFile";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<WidgetConfigureActivity> screen;
    private WidgetConfigureActivity activity;
    private int widgetId;

    private void open() throws Exception {
        AppStart.setUpDevice(app);
        widgetId = AppStart.placeWidget(app, "grid");
        screen = Robolectric.buildActivity(WidgetConfigureActivity.class,
                new Intent(app, WidgetConfigureActivity.class).putExtra(EXTRA_APPWIDGET_ID, widgetId)).setup().visible();
        activity = screen.get();
        idle();
    }

    private static void idle() {
        // Runs queued main-looper tasks so each click's effects are visible before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The document picker that the screen started covers it and answers with the file. */
    private Intent pick(String action, File file) {
        // Takes the request the screen just made and checks it asked for the expected picker
        // action.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        // The screen is paused before the result arrives and resumed after it, as when a real
        // picker covers it and closes. The started intent is returned so callers can inspect its
        // extras.
        screen.pause();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        screen.resume().postResume();
        idle();
        return started.intent;
    }

    private File file(String content) throws Exception {
        File file = File.createTempFile("widgetcfg", ".xml");
        // Temp files are removed when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void exportThenImportRestoresTheListAndStyle() throws Exception {
        open();
        click(R.id.chk_checkbox_selectall);
        click(R.id.widgetconfig_testbuttonid);
        click(R.id.ToggleButtonBold);
        // The sorted copy gives the name expected at spinner position 5, both in the export's file
        // name and after import.
        List<String> sorted = new ArrayList<>(Arrays.asList(app.getResources().getStringArray(R.array.widget_grid_array)));
        Collections.sort(sorted);
        ((Spinner) activity.findViewById(R.id.grid_spinner)).setSelection(5);
        idle();

        click(R.id.export_button_image);
        File exported = file("");
        Intent picker = pick(Intent.ACTION_CREATE_DOCUMENT, exported);
        // The suggested file name joins the grid name, the network count of 4 and the widget id.
        assertEquals("ssid_widgetcfg_grid" + sorted.get(5) + "_4_" + widgetId + ".xml", picker.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("Settings exported.", ShadowToast.getTextOfLatestToast());
        // Carriage returns are stripped so the check holds whatever line endings the writer used.
        String xml = new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8).replace("\r", "");
        assertTrue(xml, xml.contains("<" + ROOT + ">\n  <appwidget>4</appwidget>\n  <appwidget0>CoffeeShop</appwidget0>"));

        // a list that is not empty is only replaced once the snackbar's action is taken
        click(R.id.ToggleButtonBold);
        click(R.id.widgetconfig_sort_up);
        click(R.id.import_button_image);
        assertEquals("The widget list is not empty.",
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // No picker has been started yet, because the import waits for the snackbar's action.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        click(com.google.android.material.R.id.snackbar_action);
        // Taking the action empties the list before the picker opens.
        assertEquals(0, WidgetConfigureActivity.testAdapter.getItemCount());
        pick(Intent.ACTION_OPEN_DOCUMENT, exported);
        // The names come back in the order they were exported.
        assertEquals(Arrays.asList("CoffeeShop", "HomeNet", "Neighbour", "Office_5G"), WidgetConfigureActivity.testAdapter.items);
        assertEquals(sorted.get(5), ((Spinner) activity.findViewById(R.id.grid_spinner)).getSelectedItem());
        assertTrue(((MaterialButton) activity.findViewById(R.id.ToggleButtonBold)).isChecked());
    }

    @Test
    public void exportOfAnEmptyListAndImportOfAnotherFileAreRefused() throws Exception {
        open();
        click(R.id.export_button_image);
        assertEquals("The widget has no networks.",
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        click(R.id.import_button_image);
        // The file's root is <settings> rather than ROOT, so the content is refused and the list
        // stays empty.
        pick(Intent.ACTION_OPEN_DOCUMENT, file("<settings>\n  <appwidget>1</appwidget>\n  <appwidget0>HomeNet</appwidget0>\n</settings>\n"));
        assertEquals("This is not a valid settings file.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, WidgetConfigureActivity.testAdapter.getItemCount());
    }

    @Test
    public void onlyAnIndentedSettingsFileWithItemsIsValid() throws Exception {
        // Set explicitly because these calls bypass the screen, and the validator compares against
        // this root.
        WidgetConfigUtils.XMLSTANDARDTAG = ROOT;
        assertTrue(WidgetConfigUtils.isValidXMLFile("<" + ROOT + ">\n  <appwidget>2</appwidget>\n</" + ROOT + ">"));
        // The same content without line breaks and indentation is refused, as are a foreign root,
        // a missing appwidget count, a zero count and a non-numeric count in the lines below.
        assertFalse(WidgetConfigUtils.isValidXMLFile("<" + ROOT + "><appwidget>2</appwidget></" + ROOT + ">"));
        assertFalse(WidgetConfigUtils.isValidXMLFile("<other>\n  <appwidget>2</appwidget>\n</other>"));
        assertFalse(WidgetConfigUtils.isValidXMLFile("<" + ROOT + ">\n  <widgetcolor>2</widgetcolor>\n</" + ROOT + ">"));
        assertFalse(WidgetConfigUtils.isValidXMLFile("<" + ROOT + ">\n  <appwidget>0</appwidget>\n</" + ROOT + ">"));
        assertFalse(WidgetConfigUtils.isValidXMLFile("<" + ROOT + ">\n  <appwidget>two</appwidget>\n</" + ROOT + ">"));
        try {
            // Broken XML is not answered with false; the parser's exception propagates instead.
            WidgetConfigUtils.isValidXMLFile("<" + ROOT + ">\n  <appwidget>2</widget>");
            fail("malformed XML accepted");
        } catch (XmlPullParserException expected) {
            // the caller drops the file
        }
    }

    private WidgetConfigPrefDataModel parse(String xml, int widgetType, WidgetConfigureRecyclerView list) {
        WidgetConfigPrefDataModel data = new WidgetConfigPrefDataModel();
        WidgetConfigUtils.parseXMLstring(xml, list, widgetType, app, data);
        return data;
    }

    @Test
    public void parsingFallsBackToDefaultsAndTakesTheGridOnlyForGrids() {
        WidgetConfigureRecyclerView list = new WidgetConfigureRecyclerView(app);
        // The root is never closed, so parsing fails. The data model keeps its defaults of a
        // maximum text length of 10 and the colour 0xFF1B1919.
        WidgetConfigPrefDataModel data = parse("<" + ROOT + "><appwidget>1</appwidget><appwidget0>A</appwidget0>", 0, list);
        assertEquals(0, list.getItemCount());                           // malformed: nothing taken
        assertEquals(10, data.textmaxlength);
        assertEquals(0xFF1B1919, data.currentPickerColor);

        // Declares three names, the second one empty, plus a grid type, a hide flag and a text
        // length.
        String xml = "<" + ROOT + ">\n <appwidget>3</appwidget><appwidget0>A</appwidget0><appwidget1></appwidget1>"
                + "<appwidget2>C</appwidget2><gridnewtype>7</gridnewtype><hideswitch>2</hideswitch><widgettextmaxlen>4</widgettextmaxlen></" + ROOT + ">";
        data = parse(xml, 0, list);
        assertEquals(Arrays.asList("A", "C"), list.items);              // empty names skipped
        assertEquals(7, data.enhancedSpinnerSelection);
        // A hideswitch value of 2 is read as true.
        assertTrue(data.hideSwitchItem);
        assertEquals(4, data.textmaxlength);
        assertEquals(0, parse(xml, 1, list).enhancedSpinnerSelection);  // not a grid widget
        // A gridnewtype of 999 is not kept, and the selection falls back to 0 even for a grid
        // widget.
        assertEquals(0, parse(xml.replace(">7<", ">999<"), 0, list).enhancedSpinnerSelection);
    }
}
