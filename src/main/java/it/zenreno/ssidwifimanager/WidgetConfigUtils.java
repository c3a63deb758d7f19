/*
 * Persists, restores, exports and imports one widget's configuration: a list of strings plus
 * color, size, grid and flag settings. In SharedPreferences each setting is keyed by a prefix
 * constant followed by the widget id, the list count sits under appwidget_<id> and item i under
 * appwidget_<id>_<i>. In XML the same prefixes with underscores removed become element names, so
 * item 0 is <appwidget0>. saveTitlePref and writeFileContent read from a
 * WidgetConfigureRecyclerView and a WidgetConfigPrefDataModel, while loadTitlePref and
 * parseXMLstring append items to the view and fill the model. The list count gates storing,
 * erasing and loading settings in SharedPreferences.
 */
package it.zenreno.ssidwifimanager;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Xml;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds only static helpers; the one mutable shared state is XMLSTANDARDTAG, which writing and
 * validation both read.
 */
public class WidgetConfigUtils {

    /**
     * Prefs name
     */
    public static final String SSID_PREFS_NAME = "ssid_widget_list";
    /**
     * Under prefix plus widget id this key stores the item count, and with a further "_" and index
     * it stores each item, e.g. "appwidget_7_2" for item 2 of widget 7; in XML it is the
     * <appwidget> count element.
     */
    public static final String PREF_PREFIX_KEY = "appwidget_";
    /**
     * Each prefix below gets the widget id appended for SharedPreferences, e.g. "widgetcolor_"
     * with id 5 gives "widgetcolor_5", and has its underscores stripped to form the XML tag,
     * giving <widgetcolor>.
     */
    public static final String PREF_WIDGET_COLOR = "widgetcolor_";
    public static final String PREF_WIDGET_ICONSIZE = "widgeticonsize_";
    public static final String PREF_WIDGET_TEXTSIZE = "widgettextsize_";
    public static final String PREF_WIDGET_TEXTWIDTH = "widgettextwidth_";
    public static final String PREF_WIDGET_TEXTFLAGS = "widgettextflags_";
    public static final String PREF_WIDGET_TEXTMAXLEN = "widgettextmaxlen_";
    public static final String PREF_WIDGET_SPACEITEMS = "widgetspaceitems_";
    public static final String PREF_WIDGET_USEEMPTYAREAS = "widgetuseemptyareas_";
    public static final String PREF_WIDGET_TEXTHIDDEN = "widgettexthidden_";
    public static final String PREF_WIDGET_TEXTFORE = "widgettextfore_";
    public static final String PREF_WIDGET_TEXTBACK = "widgettextback_";
    public static final String PREF_WIDGET_SWITCHCOLORBASE = "widgetswitchcolorbase_";
    public static final String PREF_WIDGET_SWITCHCOLORON = "widgetswitchcoloron_";
    public static final String PREF_WIDGET_SWITCHCOLOROFF = "widgetswitchcoloroff_";
    public static final String PREF_WIDGET_SWITCHCOLORMATH = "widgetswitchcolormethod_";
    public static final String PREF_GRID_TYPE = "gridtype_";
    /**
     * When this holds a value of 0 or more it overrides PREF_GRID_TYPE on load; saving always
     * writes 0 to PREF_GRID_TYPE and the spinner selection here.
     */
    public static final String PREF_GRID_NEWTYPE = "gridnewtype_";
    public static final String PREF_HIDE_SWITCH = "hideswitch_";
    /**
     * Holds the save time in epoch milliseconds; it is written by saveTitlePref and removed by
     * eraseTitlePref but not read by any method here.
     */
    public static final String PREF_WIDGET_CHANGEDDATE = "widgetchangeddate_";
    /**
     * Root element name for exported files and the name isValidXMLFile demands of the first tag;
     * being non-final, a change at runtime alters both the same way.
     */
    public static String XMLSTANDARDTAG = "";

    /**
     * Removes every key of one widget, but only when its stored count is above 0; with no count
     * (-1) or 0 nothing is removed, settings keys included.
     */
    public static void eraseTitlePref(Context context, int appWidgetId) {
        if (context == null) return;

        int tot;
        SharedPreferences.Editor prefs;
        // The count is read first because the item keys to remove are derived from it, e.g. count
        // 3 removes appwidget_<id>_0 to _2.
        tot = context.getSharedPreferences(SSID_PREFS_NAME, Context.MODE_PRIVATE).getInt(PREF_PREFIX_KEY + appWidgetId, -1);
        prefs = context.getSharedPreferences(SSID_PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (tot > 0) {
            for (int i = 0; i < tot; i++)
                prefs.remove(PREF_PREFIX_KEY + appWidgetId + "_" + i);
            prefs.remove(PREF_PREFIX_KEY + appWidgetId);
            prefs.remove(PREF_WIDGET_COLOR + appWidgetId);
            prefs.remove(PREF_WIDGET_TEXTFORE + appWidgetId);
            prefs.remove(PREF_WIDGET_TEXTBACK + appWidgetId);
            prefs.remove(PREF_WIDGET_SWITCHCOLORBASE + appWidgetId);
            prefs.remove(PREF_WIDGET_SWITCHCOLORON + appWidgetId);
            prefs.remove(PREF_WIDGET_SWITCHCOLOROFF + appWidgetId);
            prefs.remove(PREF_WIDGET_SWITCHCOLORMATH + appWidgetId);
            prefs.remove(PREF_GRID_TYPE + appWidgetId);
            prefs.remove(PREF_GRID_NEWTYPE + appWidgetId);
            prefs.remove(PREF_HIDE_SWITCH + appWidgetId);
            prefs.remove(PREF_WIDGET_ICONSIZE + appWidgetId);
            prefs.remove(PREF_WIDGET_TEXTSIZE + appWidgetId);
            prefs.remove(PREF_WIDGET_TEXTWIDTH + appWidgetId);
            prefs.remove(PREF_WIDGET_TEXTFLAGS + appWidgetId);
            prefs.remove(PREF_WIDGET_TEXTMAXLEN + appWidgetId);
            prefs.remove(PREF_WIDGET_SPACEITEMS + appWidgetId);
            prefs.remove(PREF_WIDGET_USEEMPTYAREAS + appWidgetId);
            prefs.remove(PREF_WIDGET_TEXTHIDDEN + appWidgetId);
            prefs.remove(PREF_WIDGET_CHANGEDDATE + appWidgetId);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a following edit, as in saveTitlePref, sees the removals.
            prefs.apply();
        }
    }

    /**
     * Collects the text of every element whose name is the key without underscores and parses it
     * only when exactly one such element exists with non-empty text. A missing element, a
     * duplicate element, empty text or a null document all yield def. Text that is not an integer
     * makes Integer.parseInt throw NumberFormatException to the caller, e.g.
     * <widgetcolor>abc</widgetcolor>.
     */
    public static int getXMLint(Document doc, String key, int def) {
        List<String> bufOut = new ArrayList<>();
        int out;
        if (doc != null) {
            // normalize merges adjacent text nodes so getTextContent returns one joined string; it
            // is repeated on every lookup of the same document.
            doc.getDocumentElement().normalize();
            NodeList nList = doc.getElementsByTagName(key.replace("_", ""));
            for (int i = 0; i < nList.getLength(); i++)
                bufOut.add(nList.item(i).getTextContent());
        }
        if ((bufOut.size() == 1) && (bufOut.get(0).length() > 0))
            out = Integer.parseInt(bufOut.get(0));
        else
            out = def;
        return out;
    }

    /**
     * Same lookup rule as getXMLint but returns the raw text; it yields "" for a missing,
     * duplicated or empty element, so callers receive either "" or a non-empty string.
     */
    public static String getXMLstring(Document doc, String key) {
        List<String> bufOut = new ArrayList<>();
        String out;
        if (doc != null) {
            doc.getDocumentElement().normalize();
            NodeList nList = doc.getElementsByTagName(key.replace("_", ""));
            for (int i = 0; i < nList.getLength(); i++)
                bufOut.add(nList.item(i).getTextContent());
        }
        if ((bufOut.size() == 1) && (bufOut.get(0).length() > 0))
            out = bufOut.get(0);
        else
            out = "";
        return out;
    }

    /**
     * Walks only the first few pull-parser events: document start, root start tag, a text event, a
     * child start tag, its text and its end tag. Returns true only if the root is named
     * XMLSTANDARDTAG, that child is <appwidget> and its text is an integer above 0. The text event
     * between root and child is the indentation writeFileContent emits, so a file with <appwidget>
     * directly after the root tag, without whitespace, fails. Malformed XML throws
     * XmlPullParserException.
     */
    public static boolean isValidXMLFile(String xmlText) throws IOException, XmlPullParserException {
        boolean retVal = false;
        XmlPullParserFactory xmlFactoryObject;
        XmlPullParser myParser;
        String tag1, tag2, valueStr;
        int event;
        int txtNumValue;

        xmlFactoryObject = XmlPullParserFactory.newInstance();
        xmlFactoryObject.setNamespaceAware(true);
        myParser = xmlFactoryObject.newPullParser();
        myParser.setInput(new StringReader(xmlText));
        // A freshly fed parser reports START_DOCUMENT before any next call.
        event = myParser.getEventType();
        // Expected layout: <root> text <appwidget>count</appwidget> ...
        if (event == XmlPullParser.START_DOCUMENT) {
            MyDebug.println("Start document");
            if (myParser.next() == XmlPullParser.START_TAG) {
                MyDebug.println("Start tag");
                tag1 = myParser.getName();
                MyDebug.println(tag1);
                event = myParser.next();
                MyDebug.println(String.valueOf(event));
                if (event == XmlPullParser.TEXT) {
                    MyDebug.println("Text tag");
                    if (myParser.next() == XmlPullParser.START_TAG) {
                        MyDebug.println("Start tag");
                        tag2 = myParser.getName();
                        MyDebug.println(tag2);
                        if (myParser.next() == XmlPullParser.TEXT) {
                            MyDebug.println("Text tag");
                            valueStr = myParser.getText();
                            MyDebug.println(valueStr);
                            if (myParser.next() == XmlPullParser.END_TAG) {
                                MyDebug.println("End tag");
                                // compareTo returning 0 means exact, case-sensitive equality of
                                // the tag names.
                                if (tag1.compareTo(XMLSTANDARDTAG) == 0
                                        && tag2.compareTo(PREF_PREFIX_KEY.replace("_", "")) == 0) {
                                    try {
                                        // Text such as "abc" or "3.5" lands in the catch and
                                        // leaves the result false, as does a count of 0 or below.
                                        txtNumValue = Integer.parseInt(valueStr);
                                        MyDebug.println(String.valueOf(txtNumValue));
                                        if (txtNumValue > 0) {
                                            MyDebug.println("__It is a valid XML file__");
                                            retVal = true;
                                        }
                                    } catch (NumberFormatException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Starts every setting from Utils.getDefaultWidgetValues and overrides from SharedPreferences
     * only when appWidgetId is 0 or more and a count above 0 is stored; any single key still
     * missing keeps its default. Items are appended after whatever tWidget already holds, and
     * empty stored strings are skipped, so fewer than count may be added. Returns at once,
     * touching nothing, if any reference argument is null.
     */
    public static void loadTitlePref(Context context, int appWidgetId, WidgetConfigureRecyclerView tWidget, WidgetConfigPrefDataModel data) {
        if (context == null || tWidget == null || data == null) return;

        int tot = 0;
        int bufStrColor = 0, bufTextForeColor = 0, bufTextBackColor = 0, bufIconSize = 0, bufTextSize = 0, bufTextWidth = 0, bufTextFlags = 0,
                bufTextMaxLength = 0, bufSpaceItems = 0, bufSwitchBaseColor = 0, bufSwitchOnColor = 0, bufSwitchOffColor = 0, bufSwitchColorMethod = 0;
        String bufStr;
        boolean bufUseEmptyAreas = false, bufHideText = false;
        int bufGridType = 0, bufNewGridType = -1;
        boolean bufHideSwitch = false;
        boolean found = false;
        SharedPreferences prefs;

        // default values
        bufStrColor = Utils.getDefaultWidgetValues(0);
        bufTextForeColor = Utils.getDefaultWidgetValues(1);
        bufTextBackColor = Utils.getDefaultWidgetValues(2);
        bufIconSize = Utils.getDefaultWidgetValues(7);
        bufTextSize = Utils.getDefaultWidgetValues(8);
        bufTextWidth = Utils.getDefaultWidgetValues(11);
        bufTextFlags = Utils.getDefaultWidgetValues(12);
        bufTextMaxLength = Utils.getDefaultWidgetValues(9);
        bufSpaceItems = Utils.getDefaultWidgetValues(10);
        bufSwitchBaseColor = Utils.getDefaultWidgetValues(3);
        bufSwitchOnColor = Utils.getDefaultWidgetValues(5);
        bufSwitchOffColor = Utils.getDefaultWidgetValues(4);
        bufSwitchColorMethod = Utils.getDefaultWidgetValues(6);
        data.enhancedSpinnerSelection = -1;
        // A negative id skips SharedPreferences entirely, leaving defaults and no added items.
        if (appWidgetId >= 0) {
            prefs = context.getSharedPreferences(SSID_PREFS_NAME, Context.MODE_PRIVATE);
            tot = prefs.getInt(PREF_PREFIX_KEY + appWidgetId, -1);
            if (tot > 0) {
                for (int i = 0; i < tot; i++) {
                    bufStr = prefs.getString(PREF_PREFIX_KEY + appWidgetId + "_" + i, "");
                    if ((bufStr != null) && (!bufStr.isEmpty())) {
                        tWidget.addItem(bufStr);
                    }
                }
                bufStrColor = prefs.getInt(PREF_WIDGET_COLOR + appWidgetId, bufStrColor);
                bufTextForeColor = prefs.getInt(PREF_WIDGET_TEXTFORE + appWidgetId, bufTextForeColor);
                bufTextBackColor = prefs.getInt(PREF_WIDGET_TEXTBACK + appWidgetId, bufTextBackColor);
                bufSwitchBaseColor = prefs.getInt(PREF_WIDGET_SWITCHCOLORBASE + appWidgetId, bufSwitchBaseColor);
                bufSwitchOnColor = prefs.getInt(PREF_WIDGET_SWITCHCOLORON + appWidgetId, bufSwitchOnColor);
                bufSwitchOffColor = prefs.getInt(PREF_WIDGET_SWITCHCOLOROFF + appWidgetId, bufSwitchOffColor);
                bufSwitchColorMethod = prefs.getInt(PREF_WIDGET_SWITCHCOLORMATH + appWidgetId, bufSwitchColorMethod);
                // Grid type and the boolean flags fall back to fixed literals rather than to Utils
                // defaults.
                bufGridType = prefs.getInt(PREF_GRID_TYPE + appWidgetId, 0);
                bufNewGridType = prefs.getInt(PREF_GRID_NEWTYPE + appWidgetId, -1);
                bufHideSwitch = prefs.getBoolean(PREF_HIDE_SWITCH + appWidgetId, false);
                bufIconSize = prefs.getInt(PREF_WIDGET_ICONSIZE + appWidgetId, bufIconSize);
                bufTextSize = prefs.getInt(PREF_WIDGET_TEXTSIZE + appWidgetId, bufTextSize);
                bufTextWidth = prefs.getInt(PREF_WIDGET_TEXTWIDTH + appWidgetId, bufTextWidth);
                bufTextFlags = prefs.getInt(PREF_WIDGET_TEXTFLAGS + appWidgetId, bufTextFlags);
                bufTextMaxLength = prefs.getInt(PREF_WIDGET_TEXTMAXLEN + appWidgetId, bufTextMaxLength);
                bufSpaceItems = prefs.getInt(PREF_WIDGET_SPACEITEMS + appWidgetId, bufSpaceItems);
                bufUseEmptyAreas = prefs.getBoolean(PREF_WIDGET_USEEMPTYAREAS + appWidgetId, false);
                bufHideText = prefs.getBoolean(PREF_WIDGET_TEXTHIDDEN + appWidgetId, false);
                found = true;
            }
        }
        // Without a stored configuration the grid type and flags are set to their baseline values
        // explicitly.
        if (!found) {
            bufGridType = 0;
            bufUseEmptyAreas = false;
            bufHideSwitch = false;
            bufHideText = false;
        }

        // The newer grid key wins when 0 or more; e.g. gridtype 2 with gridnewtype -1 gives 2,
        // while gridnewtype 3 gives 3.
        if (bufNewGridType < 0)
            data.enhancedSpinnerSelection = bufGridType;
        else
            data.enhancedSpinnerSelection = bufNewGridType;
        // Increase the max list of spinner values here:
        if (data.enhancedSpinnerSelection >= Utils.getMaxSpinnerItems(context))
            data.enhancedSpinnerSelection = 0;

        // Copies the resolved values into the model, which is the only output besides items added
        // to tWidget.
        data.currentTextForeColor = bufTextForeColor;
        data.currentTextBackColor = bufTextBackColor;
        data.currentPickerColor = bufStrColor;
        data.currentSwitchColorBase = bufSwitchBaseColor;
        data.currentSwitchColorOn = bufSwitchOnColor;
        data.currentSwitchColorOff = bufSwitchOffColor;
        data.currentSwitchColorMethod = bufSwitchColorMethod;
        data.hideSwitchItem = bufHideSwitch;
        data.iconsize = bufIconSize;
        data.textsize = bufTextSize;
        data.textwidth = bufTextWidth;
        data.textflags = bufTextFlags;
        data.textmaxlength = bufTextMaxLength;
        data.spaceitems = bufSpaceItems;
        data.emptyareascallsettings = bufUseEmptyAreas;
        data.hideTextFlag = bufHideText;
    }

    /**
     * Parses the XML text into a DOM, appends the listed items to tWidget and fills data, using
     * fixed defaults for absent settings. If parsing fails the exception is printed and doc stays
     * null, so every getXMLint call returns its default and no item is added. Grid values come
     * from the file only when appWidgetId is INVALID_APPWIDGET_ID; for a real widget the grid
     * selection resets to 0.
     */
    public static void parseXMLstring(String xmlText, WidgetConfigureRecyclerView tWidget, int appWidgetId, Context context, WidgetConfigPrefDataModel data) {
        int tot;
        InputStream is = null;
        String bufStr;
        int bufStrColor, bufTextForeColor, bufTextBackColor, bufIconSize, bufTextSize, bufTextWidth, bufTextFlags,
                bufTextMaxLength, bufSpaceItems, bufSwitchBaseColor, bufSwitchOnColor, bufSwitchOffColor, bufSwitchColorMethod;
        int bufUseEmptyAreas, bufHideText, bufHideSwitch;
        int bufGridType = 0, bufNewGridType = -1;
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document doc = null;

        // StandardCharsets is available from API 19, which is why the byte stream is built only
        // under this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            is = new ByteArrayInputStream(xmlText.getBytes(StandardCharsets.UTF_8));
        }
        dbf = DocumentBuilderFactory.newInstance();
        // Exported config files carry no DOCTYPE: refuse DTDs to block external entities
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        // Entity references are kept as nodes instead of being replaced by their expansion.
        dbf.setExpandEntityReferences(false);
        try {
            db = dbf.newDocumentBuilder();
            try {
                doc = db.parse(is);
            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        // The count names how many <appwidgetN> elements to read, from appwidget0 to
        // appwidget(count-1); a count larger than the items present just skips the missing ones,
        // which read as "".
        tot = getXMLint(doc, PREF_PREFIX_KEY, -1);
        if (tot > 0) {
            for (int i = 0; i < tot; i++) {
                bufStr = getXMLstring(doc, PREF_PREFIX_KEY + i);
                if ((bufStr != null) && (!bufStr.isEmpty())) {
                    tWidget.addItem(bufStr);
                }
            }
        }

        // default values
        bufStrColor = -15001319;
        bufTextForeColor = -3355444;
        bufTextBackColor = 4210752;
        bufSwitchBaseColor = Color.rgb(0, 69, 134);
        bufSwitchOnColor = Color.rgb(0, 174, 0);
        bufSwitchOffColor = Color.rgb(128, 0, 0);
        bufSwitchColorMethod = 0;
        bufStrColor = getXMLint(doc, PREF_WIDGET_COLOR, bufStrColor);
        bufTextForeColor = getXMLint(doc, PREF_WIDGET_TEXTFORE, bufTextForeColor);
        bufTextBackColor = getXMLint(doc, PREF_WIDGET_TEXTBACK, bufTextBackColor);
        bufSwitchBaseColor = getXMLint(doc, PREF_WIDGET_SWITCHCOLORBASE, bufSwitchBaseColor);
        bufSwitchOnColor = getXMLint(doc, PREF_WIDGET_SWITCHCOLORON, bufSwitchOnColor);
        bufSwitchOffColor = getXMLint(doc, PREF_WIDGET_SWITCHCOLOROFF, bufSwitchOffColor);
        bufSwitchColorMethod = getXMLint(doc, PREF_WIDGET_SWITCHCOLORMATH, bufSwitchColorMethod);
        // An invalid id marks a configuration not tied to a placed widget, and only then is the
        // stored grid selection taken over.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            bufGridType = getXMLint(doc, PREF_GRID_TYPE, 0);
            bufNewGridType = getXMLint(doc, PREF_GRID_NEWTYPE, -1);
        } else {
            bufGridType = 0;
            bufNewGridType = -1;
        }
        // Booleans travel in XML as integers; any value other than 0 becomes true when copied into
        // data below.
        bufHideSwitch = getXMLint(doc, PREF_HIDE_SWITCH, 0);

        bufIconSize = getXMLint(doc, PREF_WIDGET_ICONSIZE, 0);
        bufTextSize = getXMLint(doc, PREF_WIDGET_TEXTSIZE, 0);
        bufTextWidth = getXMLint(doc, PREF_WIDGET_TEXTWIDTH, 0);
        bufTextFlags = getXMLint(doc, PREF_WIDGET_TEXTFLAGS, 0);
        // Text max length defaults to 10 when absent, while the other sizes default to 0.
        bufTextMaxLength = getXMLint(doc, PREF_WIDGET_TEXTMAXLEN, 10);
        bufSpaceItems = getXMLint(doc, PREF_WIDGET_SPACEITEMS, 0);
        bufUseEmptyAreas = getXMLint(doc, PREF_WIDGET_USEEMPTYAREAS, 0);
        bufHideText = getXMLint(doc, PREF_WIDGET_TEXTHIDDEN, 0);

        // Same precedence and range fallback as in loadTitlePref, e.g. gridnewtype -1 with
        // gridtype 1 selects 1.
        if (bufNewGridType < 0)
            data.enhancedSpinnerSelection = bufGridType;
        else
            data.enhancedSpinnerSelection = bufNewGridType;
        // Increase the max list of spinner values here:
        if (data.enhancedSpinnerSelection >= Utils.getMaxSpinnerItems(context))
            data.enhancedSpinnerSelection = 0;

        data.currentTextForeColor = bufTextForeColor;
        data.currentTextBackColor = bufTextBackColor;
        data.currentPickerColor = bufStrColor;
        data.currentSwitchColorBase = bufSwitchBaseColor;
        data.currentSwitchColorOn = bufSwitchOnColor;
        data.currentSwitchColorOff = bufSwitchOffColor;
        data.currentSwitchColorMethod = bufSwitchColorMethod;
        data.iconsize = bufIconSize;
        data.textsize = bufTextSize;
        data.textwidth = bufTextWidth;
        data.textflags = bufTextFlags;
        data.textmaxlength = bufTextMaxLength;
        data.spaceitems = bufSpaceItems;
        data.emptyareascallsettings = bufUseEmptyAreas != 0;
        data.hideTextFlag = bufHideText != 0;
        data.hideSwitchItem = bufHideSwitch != 0;
    }

    /**
     * Reads the whole document behind the Uri through the ContentResolver, one line at a time,
     * appending "\n" after each line. Thus "\r\n" endings become "\n" and a last line without a
     * terminator gains one. A null stream yields "". The reader decodes with the platform default
     * charset, which on Android is UTF-8.
     */
    public static String readFileContent(Uri uri, Context context) throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        BufferedReader reader = null;
        if (inputStream != null) {
            reader = new BufferedReader(new InputStreamReader(inputStream));
        }
        String line;
        StringBuilder stringBuilder = new StringBuilder();

        if (reader != null) {
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
        }
        if (inputStream != null) inputStream.close();

        return stringBuilder.toString();
    }

    /**
     * Rewrites one widget's configuration: erases the old keys, then stores the items and every
     * setting from data. When tWidget holds no items, nothing is written after the erase, so a
     * previous configuration is left removed. Returns without change if any reference argument is
     * null.
     */
    public static void saveTitlePref(Context context, int appWidgetId, WidgetConfigureRecyclerView tWidget, WidgetConfigPrefDataModel data) {
        if (context == null || tWidget == null || data == null) return;

        int tot;
        Date now;
        SharedPreferences.Editor prefs;
        int bufStrColor, bufIconSize, bufTextSize, bufTextWidth, bufTextFlags, bufTextMaxLength, bufSpaceItems;
        int bufTextForeColor, bufTextBackColor, bufSwitchBaseColor, bufSwitchOnColor, bufSwitchOffColor, bufSwitchColorMethod;

        // Erasing first drops item keys beyond the new count, e.g. a list shrinking from 5 to 3
        // loses keys _3 and _4.
        eraseTitlePref(context, appWidgetId);
        prefs = context.getSharedPreferences(SSID_PREFS_NAME, Context.MODE_PRIVATE).edit();
        tot = tWidget.getItemCount();
        if (tot > 0) {
            prefs.putInt(PREF_PREFIX_KEY + appWidgetId, tot);
            for (int i = 0; i < tot; i++)
                prefs.putString(PREF_PREFIX_KEY + appWidgetId + "_" + i, tWidget.getStrItem(i));
            bufStrColor = data.currentPickerColor;
            prefs.putInt(PREF_WIDGET_COLOR + appWidgetId, bufStrColor);

            bufTextForeColor = data.currentTextForeColor;
            prefs.putInt(PREF_WIDGET_TEXTFORE + appWidgetId, bufTextForeColor);
            bufTextBackColor = data.currentTextBackColor;
            prefs.putInt(PREF_WIDGET_TEXTBACK + appWidgetId, bufTextBackColor);
            bufSwitchBaseColor = data.currentSwitchColorBase;
            prefs.putInt(PREF_WIDGET_SWITCHCOLORBASE + appWidgetId, bufSwitchBaseColor);
            bufSwitchOnColor = data.currentSwitchColorOn;
            prefs.putInt(PREF_WIDGET_SWITCHCOLORON + appWidgetId, bufSwitchOnColor);
            bufSwitchOffColor = data.currentSwitchColorOff;
            prefs.putInt(PREF_WIDGET_SWITCHCOLOROFF + appWidgetId, bufSwitchOffColor);
            bufSwitchColorMethod = data.currentSwitchColorMethod;
            prefs.putInt(PREF_WIDGET_SWITCHCOLORMATH + appWidgetId, bufSwitchColorMethod);
            // Writing 0 to the older grid key and the selection to the newer one makes
            // loadTitlePref pick the newer value whenever the selection is 0 or more.
            prefs.putInt(PREF_GRID_TYPE + appWidgetId, 0);
            prefs.putInt(PREF_GRID_NEWTYPE + appWidgetId, data.enhancedSpinnerSelection);
            prefs.putBoolean(PREF_HIDE_SWITCH + appWidgetId, data.hideSwitchItem);
            bufIconSize = data.iconsize;
            prefs.putInt(PREF_WIDGET_ICONSIZE + appWidgetId, bufIconSize);
            bufTextSize = data.textsize;
            prefs.putInt(PREF_WIDGET_TEXTSIZE + appWidgetId, bufTextSize);
            bufTextWidth = data.textwidth;
            prefs.putInt(PREF_WIDGET_TEXTWIDTH + appWidgetId, bufTextWidth);
            bufTextFlags = data.textflags;
            prefs.putInt(PREF_WIDGET_TEXTFLAGS + appWidgetId, bufTextFlags);
            bufTextMaxLength = data.textmaxlength;
            prefs.putInt(PREF_WIDGET_TEXTMAXLEN + appWidgetId, bufTextMaxLength);
            bufSpaceItems = data.spaceitems;
            prefs.putInt(PREF_WIDGET_SPACEITEMS + appWidgetId, bufSpaceItems);
            prefs.putBoolean(PREF_WIDGET_USEEMPTYAREAS + appWidgetId, data.emptyareascallsettings);
            prefs.putBoolean(PREF_WIDGET_TEXTHIDDEN + appWidgetId, data.hideTextFlag);

            now = new Date();
            // Stored as milliseconds since the epoch from Date.getTime.
            prefs.putLong(PREF_WIDGET_CHANGEDDATE + appWidgetId, now.getTime());
            prefs.apply();
        }
    }

    /**
     * Shows the on or off switch icon on the menu item according to isWifiEnabled. Does nothing if
     * either argument is null.
     */
    public static void setMainMenuItemDrawable(boolean isWifiEnabled, MenuItem menuItem, Context context) {
        if (menuItem == null || context == null) return;

        if (isWifiEnabled)
            menuItem.setIcon(context.getResources().getDrawable(R.drawable.switch_vert_on));
        else
            menuItem.setIcon(context.getResources().getDrawable(R.drawable.switch_vert_off));
    }

    /**
     * Writes <tag>value</tag> with the tag taken from the key without underscores, e.g.
     * "widgettextsize_" and 14 give <widgettextsize>14</widgettextsize>. Negative color ints are
     * written with a minus sign, which Integer.parseInt in getXMLint reads back.
     */
    public static void writeXMLint(XmlSerializer serializer, String key, int value) throws IOException {
        try {
            String tag = key.replace("_", "");
            serializer.startTag(null, tag);
            serializer.text(String.valueOf(value));
            serializer.endTag(null, tag);
        } catch (IOException e) {
            e.printStackTrace();
            // passed on, so writeFileContent reports the export as failed
            throw e;
        }
    }

    /**
     * Same element form as writeXMLint; String.valueOf turns a null value into the text "null",
     * and the serializer escapes characters such as < and &.
     */
    public static void writeXMLstring(XmlSerializer serializer, String key, String value) throws IOException {
        try {
            String tag = key.replace("_", "");
            serializer.startTag(null, tag);
            serializer.text(String.valueOf(value));
            serializer.endTag(null, tag);
        } catch (IOException e) {
            e.printStackTrace();
            // passed on, so writeFileContent reports the export as failed
            throw e;
        }
    }

    /**
     * Exports the configuration to the Uri as XML under a root named XMLSTANDARDTAG. The
     * <appwidget> count is written first and the items follow, which is the order isValidXMLFile
     * checks; the settings after them are read back by tag name, so their order does not matter to
     * parseXMLstring. An empty list produces only the root element, which isValidXMLFile rejects.
     * A Toast reports success or the caught IO failure.
     */
    public static void writeFileContent(Uri uri, WidgetConfigureRecyclerView tWidget, Context context, WidgetConfigPrefDataModel data) {
        int bufStrColor, bufIconSize, bufTextSize, bufTextWidth, bufTextFlags, bufTextMaxLength, bufSpaceItems, tot;
        int bufTextForeColor, bufTextBackColor, bufSwitchBaseColor, bufSwitchOnColor, bufSwitchOffColor, bufSwitchColorMethod;
        boolean isFileWrited = false;

        try {
            // Mode "w" opens the target for writing; a null descriptor skips writing and leaves
            // the result false.
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "w");
            if (pfd != null) {
                pfd.getFileDescriptor();
                FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(fos, "UTF-8");
                serializer.startDocument(null, Boolean.TRUE);
                // Indentation inserts whitespace text between the root and its first child, the
                // text event isValidXMLFile expects after the root tag.
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                serializer.startTag(null, XMLSTANDARDTAG);
                tot = tWidget.getItemCount();
                if (tot > 0) {
                    writeXMLint(serializer, PREF_PREFIX_KEY, tot);
                    for (int i = 0; i < tot; i++)
                        writeXMLstring(serializer, PREF_PREFIX_KEY + i, tWidget.getStrItem(i));
                    bufStrColor = data.currentPickerColor;
                    writeXMLint(serializer, PREF_WIDGET_COLOR, bufStrColor);

                    bufTextForeColor = data.currentTextForeColor;
                    writeXMLint(serializer, PREF_WIDGET_TEXTFORE, bufTextForeColor);
                    bufTextBackColor = data.currentTextBackColor;
                    writeXMLint(serializer, PREF_WIDGET_TEXTBACK, bufTextBackColor);
                    bufSwitchBaseColor = data.currentSwitchColorBase;
                    writeXMLint(serializer, PREF_WIDGET_SWITCHCOLORBASE, bufSwitchBaseColor);
                    bufSwitchOnColor = data.currentSwitchColorOn;
                    writeXMLint(serializer, PREF_WIDGET_SWITCHCOLORON, bufSwitchOnColor);
                    bufSwitchOffColor = data.currentSwitchColorOff;
                    writeXMLint(serializer, PREF_WIDGET_SWITCHCOLOROFF, bufSwitchOffColor);
                    bufSwitchColorMethod = data.currentSwitchColorMethod;
                    writeXMLint(serializer, PREF_WIDGET_SWITCHCOLORMATH, bufSwitchColorMethod);
                    // Mirrors saveTitlePref: the older grid key gets 0 and the newer one carries
                    // the real selection.
                    writeXMLint(serializer, PREF_GRID_TYPE, 0);
                    writeXMLint(serializer, PREF_GRID_NEWTYPE, data.enhancedSpinnerSelection);

                    bufIconSize = data.iconsize;
                    writeXMLint(serializer, PREF_WIDGET_ICONSIZE, bufIconSize);
                    bufTextSize = data.textsize;
                    writeXMLint(serializer, PREF_WIDGET_TEXTSIZE, bufTextSize);
                    bufTextWidth = data.textwidth;
                    writeXMLint(serializer, PREF_WIDGET_TEXTWIDTH, bufTextWidth);
                    bufTextFlags = data.textflags;
                    writeXMLint(serializer, PREF_WIDGET_TEXTFLAGS, bufTextFlags);
                    bufTextMaxLength = data.textmaxlength;
                    writeXMLint(serializer, PREF_WIDGET_TEXTMAXLEN, bufTextMaxLength);
                    bufSpaceItems = data.spaceitems;
                    writeXMLint(serializer, PREF_WIDGET_SPACEITEMS, bufSpaceItems);
                    // Booleans are written as 1 or 0, matching the != 0 test in parseXMLstring.
                    if (data.emptyareascallsettings)
                        writeXMLint(serializer, PREF_WIDGET_USEEMPTYAREAS, 1);
                    else
                        writeXMLint(serializer, PREF_WIDGET_USEEMPTYAREAS, 0);

                    if (data.hideTextFlag)
                        writeXMLint(serializer, PREF_WIDGET_TEXTHIDDEN, 1);
                    else
                        writeXMLint(serializer, PREF_WIDGET_TEXTHIDDEN, 0);

                    if (data.hideSwitchItem)
                        writeXMLint(serializer, PREF_HIDE_SWITCH, 1);
                    else
                        writeXMLint(serializer, PREF_HIDE_SWITCH, 0);

                }
                // Closing the root, ending the document and flushing must happen before the
                // streams close, or buffered output would be lost.
                serializer.endTag(null, XMLSTANDARDTAG);
                serializer.endDocument();
                serializer.flush();
                fos.close();
                pfd.close();
                // Success is recorded only after every write and close has returned without an
                // exception.
                isFileWrited = true;
            }
        } catch (FileNotFoundException ex) {
            isFileWrited = false;
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
            isFileWrited = false;
        }
        // The application context is used for the Toast, and the message is chosen from the single
        // success flag.
        Toast.makeText(context.getApplicationContext(),
                (isFileWrited ? context.getString(R.string.widgetconfig_exportxmlfilesuccess) : context.getString(R.string.widgetconfig_exportxmlfileioerror)),
                Toast.LENGTH_LONG).show();
    }
}
