/*
 * Static helpers for home-screen widgets that show saved Wi-Fi network names as tappable items,
 * each with a signal icon, next to an on/off switch. Per-widget settings live in the
 * ssid_widget_list preferences, each under a key prefix plus the widget id. setClickPendingIntents
 * fills RemoteViews from those settings through parallel 100-entry id arrays, and setGridLayout
 * picks a grid layout, then places and draws the switch. Icons go through setImageResource to one
 * of five drawing methods. Clicks come back as broadcasts whose action encodes the widget id and
 * item tag, which handleOnReceive decodes to toggle Wi-Fi or connect.
 */
package it.zenreno.ssidwifimanager;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Holds only static members. The one mutable static field is service; the id arrays are public,
 * and callers read them with a shared item index.
 */
@SuppressWarnings({"AccessStaticViaInstance", "FieldCanBeLocal"})
public class WidgetUtils {

    // Maps item index 0..99 to the label view in each layout. textViewIDS, imageViewIDS,
    // layoutViewIDS and clickIDS each hold 100 entries and are read with the same index, so item i
    // uses the i-th entry of every one. Adding or reordering an entry in one array without the
    // others mismatches labels, icons, containers and click tags.
    public final static int[] textViewIDS = {R.id.textSwitch01, R.id.textSwitch02, R.id.textSwitch03, R.id.textSwitch04,
                                             R.id.textSwitch05, R.id.textSwitch06, R.id.textSwitch07, R.id.textSwitch08,
                                             R.id.textSwitch09, R.id.textSwitch10, R.id.textSwitch11, R.id.textSwitch12,
                                             R.id.textSwitch13, R.id.textSwitch14, R.id.textSwitch15, R.id.textSwitch16,
                                             R.id.textSwitch17, R.id.textSwitch18, R.id.textSwitch19, R.id.textSwitch20,
                                             R.id.textSwitch21, R.id.textSwitch22, R.id.textSwitch23, R.id.textSwitch24,
                                             R.id.textSwitch25, R.id.textSwitch26, R.id.textSwitch27, R.id.textSwitch28,
                                             R.id.textSwitch29, R.id.textSwitch30, R.id.textSwitch31, R.id.textSwitch32,
                                             R.id.textSwitch33, R.id.textSwitch34, R.id.textSwitch35, R.id.textSwitch36,
                                             R.id.textSwitch37, R.id.textSwitch38, R.id.textSwitch39, R.id.textSwitch40,
                                             R.id.textSwitch41, R.id.textSwitch42, R.id.textSwitch43, R.id.textSwitch44,
                                             R.id.textSwitch45, R.id.textSwitch46, R.id.textSwitch47, R.id.textSwitch48,
                                             R.id.textSwitch49, R.id.textSwitch50, R.id.textSwitch51, R.id.textSwitch52,
                                             R.id.textSwitch53, R.id.textSwitch54, R.id.textSwitch55, R.id.textSwitch56,
                                             R.id.textSwitch57, R.id.textSwitch58, R.id.textSwitch59, R.id.textSwitch60,
                                             R.id.textSwitch61, R.id.textSwitch62, R.id.textSwitch63, R.id.textSwitch64,
                                             R.id.textSwitch65, R.id.textSwitch66, R.id.textSwitch67, R.id.textSwitch68,
                                             R.id.textSwitch69, R.id.textSwitch70, R.id.textSwitch71, R.id.textSwitch72,
                                             R.id.textSwitch73, R.id.textSwitch74, R.id.textSwitch75, R.id.textSwitch76,
                                             R.id.textSwitch77, R.id.textSwitch78, R.id.textSwitch79, R.id.textSwitch80,
                                             R.id.textSwitch81, R.id.textSwitch82, R.id.textSwitch83, R.id.textSwitch84,
                                             R.id.textSwitch85, R.id.textSwitch86, R.id.textSwitch87, R.id.textSwitch88,
                                             R.id.textSwitch89, R.id.textSwitch90, R.id.textSwitch91, R.id.textSwitch92,
                                             R.id.textSwitch93, R.id.textSwitch94, R.id.textSwitch95, R.id.textSwitch96,
                                             R.id.textSwitch97, R.id.textSwitch98, R.id.textSwitch99, R.id.textSwitch100
    };

    // Icon view per item. setClickPendingIntents attaches the item's click intent here and draws
    // the icon into it, and setSwitchPosition hides the one in the cell that receives the switch.
    public final static int[] imageViewIDS = {R.id.imageSwitch01, R.id.imageSwitch02, R.id.imageSwitch03, R.id.imageSwitch04,
                                              R.id.imageSwitch05, R.id.imageSwitch06, R.id.imageSwitch07, R.id.imageSwitch08,
                                              R.id.imageSwitch09, R.id.imageSwitch10, R.id.imageSwitch11, R.id.imageSwitch12,
                                              R.id.imageSwitch13, R.id.imageSwitch14, R.id.imageSwitch15, R.id.imageSwitch16,
                                              R.id.imageSwitch17, R.id.imageSwitch18, R.id.imageSwitch19, R.id.imageSwitch20,
                                              R.id.imageSwitch21, R.id.imageSwitch22, R.id.imageSwitch23, R.id.imageSwitch24,
                                              R.id.imageSwitch25, R.id.imageSwitch26, R.id.imageSwitch27, R.id.imageSwitch28,
                                              R.id.imageSwitch29, R.id.imageSwitch30, R.id.imageSwitch31, R.id.imageSwitch32,
                                              R.id.imageSwitch33, R.id.imageSwitch34, R.id.imageSwitch35, R.id.imageSwitch36,
                                              R.id.imageSwitch37, R.id.imageSwitch38, R.id.imageSwitch39, R.id.imageSwitch40,
                                              R.id.imageSwitch41, R.id.imageSwitch42, R.id.imageSwitch43, R.id.imageSwitch44,
                                              R.id.imageSwitch45, R.id.imageSwitch46, R.id.imageSwitch47, R.id.imageSwitch48,
                                              R.id.imageSwitch49, R.id.imageSwitch50, R.id.imageSwitch51, R.id.imageSwitch52,
                                              R.id.imageSwitch53, R.id.imageSwitch54, R.id.imageSwitch55, R.id.imageSwitch56,
                                              R.id.imageSwitch57, R.id.imageSwitch58, R.id.imageSwitch59, R.id.imageSwitch60,
                                              R.id.imageSwitch61, R.id.imageSwitch62, R.id.imageSwitch63, R.id.imageSwitch64,
                                              R.id.imageSwitch65, R.id.imageSwitch66, R.id.imageSwitch67, R.id.imageSwitch68,
                                              R.id.imageSwitch69, R.id.imageSwitch70, R.id.imageSwitch71, R.id.imageSwitch72,
                                              R.id.imageSwitch73, R.id.imageSwitch74, R.id.imageSwitch75, R.id.imageSwitch76,
                                              R.id.imageSwitch77, R.id.imageSwitch78, R.id.imageSwitch79, R.id.imageSwitch80,
                                              R.id.imageSwitch81, R.id.imageSwitch82, R.id.imageSwitch83, R.id.imageSwitch84,
                                              R.id.imageSwitch85, R.id.imageSwitch86, R.id.imageSwitch87, R.id.imageSwitch88,
                                              R.id.imageSwitch89, R.id.imageSwitch90, R.id.imageSwitch91, R.id.imageSwitch92,
                                              R.id.imageSwitch93, R.id.imageSwitch94, R.id.imageSwitch95, R.id.imageSwitch96,
                                              R.id.imageSwitch97, R.id.imageSwitch98, R.id.imageSwitch99, R.id.imageSwitch100
    };

    // Container view per item. Its length is the item limit returned by
    // getMaxWidgetItemsAvailable, so every loop that walks items or clamps a count is bounded by
    // 100 from here. setClickPendingIntents shows and pads the first n containers and, outside the
    // grid provider, hides the rest.
    public final static int[] layoutViewIDS = {R.id.linearLayoutSwitch01, R.id.linearLayoutSwitch02, R.id.linearLayoutSwitch03,
                                               R.id.linearLayoutSwitch04, R.id.linearLayoutSwitch05, R.id.linearLayoutSwitch06,
                                               R.id.linearLayoutSwitch07, R.id.linearLayoutSwitch08, R.id.linearLayoutSwitch09,
                                               R.id.linearLayoutSwitch10, R.id.linearLayoutSwitch11, R.id.linearLayoutSwitch12,
                                               R.id.linearLayoutSwitch13, R.id.linearLayoutSwitch14, R.id.linearLayoutSwitch15,
                                               R.id.linearLayoutSwitch16, R.id.linearLayoutSwitch17, R.id.linearLayoutSwitch18,
                                               R.id.linearLayoutSwitch19, R.id.linearLayoutSwitch20, R.id.linearLayoutSwitch21,
                                               R.id.linearLayoutSwitch22, R.id.linearLayoutSwitch23, R.id.linearLayoutSwitch24,
                                               R.id.linearLayoutSwitch25, R.id.linearLayoutSwitch26, R.id.linearLayoutSwitch27,
                                               R.id.linearLayoutSwitch28, R.id.linearLayoutSwitch29, R.id.linearLayoutSwitch30,
                                               R.id.linearLayoutSwitch31, R.id.linearLayoutSwitch32, R.id.linearLayoutSwitch33,
                                               R.id.linearLayoutSwitch34, R.id.linearLayoutSwitch35, R.id.linearLayoutSwitch36,
                                               R.id.linearLayoutSwitch37, R.id.linearLayoutSwitch38, R.id.linearLayoutSwitch39,
                                               R.id.linearLayoutSwitch40, R.id.linearLayoutSwitch41, R.id.linearLayoutSwitch42,
                                               R.id.linearLayoutSwitch43, R.id.linearLayoutSwitch44, R.id.linearLayoutSwitch45,
                                               R.id.linearLayoutSwitch46, R.id.linearLayoutSwitch47, R.id.linearLayoutSwitch48,
                                               R.id.linearLayoutSwitch49, R.id.linearLayoutSwitch50, R.id.linearLayoutSwitch51,
                                               R.id.linearLayoutSwitch52, R.id.linearLayoutSwitch53, R.id.linearLayoutSwitch54,
                                               R.id.linearLayoutSwitch55, R.id.linearLayoutSwitch56, R.id.linearLayoutSwitch57,
                                               R.id.linearLayoutSwitch58, R.id.linearLayoutSwitch59, R.id.linearLayoutSwitch60,
                                               R.id.linearLayoutSwitch61, R.id.linearLayoutSwitch62, R.id.linearLayoutSwitch63,
                                               R.id.linearLayoutSwitch64, R.id.linearLayoutSwitch65, R.id.linearLayoutSwitch66,
                                               R.id.linearLayoutSwitch67, R.id.linearLayoutSwitch68, R.id.linearLayoutSwitch69,
                                               R.id.linearLayoutSwitch70, R.id.linearLayoutSwitch71, R.id.linearLayoutSwitch72,
                                               R.id.linearLayoutSwitch73, R.id.linearLayoutSwitch74, R.id.linearLayoutSwitch75,
                                               R.id.linearLayoutSwitch76, R.id.linearLayoutSwitch77, R.id.linearLayoutSwitch78,
                                               R.id.linearLayoutSwitch79, R.id.linearLayoutSwitch80, R.id.linearLayoutSwitch81,
                                               R.id.linearLayoutSwitch82, R.id.linearLayoutSwitch83, R.id.linearLayoutSwitch84,
                                               R.id.linearLayoutSwitch85, R.id.linearLayoutSwitch86, R.id.linearLayoutSwitch87,
                                               R.id.linearLayoutSwitch88, R.id.linearLayoutSwitch89, R.id.linearLayoutSwitch90,
                                               R.id.linearLayoutSwitch91, R.id.linearLayoutSwitch92, R.id.linearLayoutSwitch93,
                                               R.id.linearLayoutSwitch94, R.id.linearLayoutSwitch95, R.id.linearLayoutSwitch96,
                                               R.id.linearLayoutSwitch97, R.id.linearLayoutSwitch98, R.id.linearLayoutSwitch99,
                                               R.id.linearLayoutSwitch100
    };

    // Grid layouts selectable by index. setGridLayout clamps the stored index into 0..49 and reads
    // this array together with switchDirection and switchItems at the same index. For example,
    // index 0 pairs with direction 0 and 2 items, index 11 with direction 1 and 2 items, index 22
    // with direction 0 and 1 item, and index 49 with direction 1 and 25 items, so all three arrays
    // need 50 entries in matching order.
    public final static int[] layoutGridIDS = {R.layout.widget_xml_grid_02xn, R.layout.widget_xml_grid_03xn,
                                               R.layout.widget_xml_grid_04xn, R.layout.widget_xml_grid_05xn,
                                               R.layout.widget_xml_grid_06xn, R.layout.widget_xml_grid_07xn,
                                               R.layout.widget_xml_grid_08xn, R.layout.widget_xml_grid_09xn,
                                               R.layout.widget_xml_grid_10xn, R.layout.widget_xml_grid_11xn,
                                               R.layout.widget_xml_grid_12xn, R.layout.widget_xml_grid_nx02,
                                               R.layout.widget_xml_grid_nx03, R.layout.widget_xml_grid_nx04,
                                               R.layout.widget_xml_grid_nx05, R.layout.widget_xml_grid_nx06,
                                               R.layout.widget_xml_grid_nx07, R.layout.widget_xml_grid_nx08,
                                               R.layout.widget_xml_grid_nx09, R.layout.widget_xml_grid_nx10,
                                               R.layout.widget_xml_grid_nx11, R.layout.widget_xml_grid_nx12,
                                               R.layout.widget_xml_grid_01xn, R.layout.widget_xml_grid_13xn,
                                               R.layout.widget_xml_grid_14xn, R.layout.widget_xml_grid_15xn,
                                               R.layout.widget_xml_grid_16xn, R.layout.widget_xml_grid_17xn,
                                               R.layout.widget_xml_grid_18xn, R.layout.widget_xml_grid_19xn,
                                               R.layout.widget_xml_grid_20xn, R.layout.widget_xml_grid_21xn,
                                               R.layout.widget_xml_grid_22xn, R.layout.widget_xml_grid_23xn,
                                               R.layout.widget_xml_grid_24xn, R.layout.widget_xml_grid_nx01,
                                               R.layout.widget_xml_grid_nx13, R.layout.widget_xml_grid_nx14,
                                               R.layout.widget_xml_grid_nx15, R.layout.widget_xml_grid_nx16,
                                               R.layout.widget_xml_grid_nx17, R.layout.widget_xml_grid_nx18,
                                               R.layout.widget_xml_grid_nx19, R.layout.widget_xml_grid_nx20,
                                               R.layout.widget_xml_grid_nx21, R.layout.widget_xml_grid_nx22,
                                               R.layout.widget_xml_grid_nx23, R.layout.widget_xml_grid_nx24,
                                               R.layout.widget_xml_grid_25xn, R.layout.widget_xml_grid_nx25
    };
//
//  All those values are filled as follows:
//  0 - Vertical (column)
//  1 - Horizontal (row)
//
    public final static int[] switchDirection = {0,0,0,0,0,0,0,0,0,0,0,
                                                 1,1,1,1,1,1,1,1,1,1,1,
                                                 0,0,0,0,0,0,0,0,0,0,0,0,0,
                                                 1,1,1,1,1,1,1,1,1,1,1,1,1,
                                                 0,1
    };
//
//  All those values are filled with number of items
//  to use for a particular direction
//
    public final static int[] switchItems = {2,3,4,5,6,7,8,9,10,11,12,
                                             2,3,4,5,6,7,8,9,10,11,12,
                                             1,13,14,15,16,17,18,19,20,21,22,23,24,
                                             1,13,14,15,16,17,18,19,20,21,22,23,24,
                                             25, 25
    };

    // Cached PendingIntent for WidgetUpdaterService, shared across the process. setAlarmService
    // creates it only while it is null, and updateAlarmService and cancelAlarmService both hand
    // this same object to AlarmManager. It starts out null in each new process and is then rebuilt
    // with FLAG_CANCEL_CURRENT.
    public static PendingIntent service = null;

    // Used twice per widget: "appwidget_<id>" holds the number of saved entries and
    // "appwidget_<id>_<i>" holds entry i, as loadSSIDPreferences reads them. For widget 7 with two
    // entries the keys are appwidget_7, appwidget_7_0 and appwidget_7_1.
    public static final String PREF_PREFIX_KEY = "appwidget_";
    // Name of the single SharedPreferences file, opened in private mode, that holds every
    // per-widget setting read in this class.
    public static final String SSID_PREFS_NAME = "ssid_widget_list";
    // This and the PREF_ keys below are prefixes: each read appends the widget id, so widget 12
    // keeps its background colour under widgetcolor_12 and settings of different widgets never
    // collide.
    public static final String PREF_WIDGET_COLOR = "widgetcolor_";

    public static final String PREF_WIDGET_TEXTFORE = "widgettextfore_";
    public static final String PREF_WIDGET_TEXTBACK = "widgettextback_";
    public static final String PREF_WIDGET_TEXTSIZE = "widgettextsize_";
    public static final String PREF_WIDGET_TEXTMAXLEN = "widgettextmaxlen_";
    public static final String PREF_WIDGET_TEXTWIDTH = "widgettextwidth_";

    public static final String PREF_WIDGET_ICONSIZE = "widgeticonsize_";
    public static final String PREF_HIDE_SWITCH = "hideswitch_";

    public static final String PREF_WIDGET_SPACEITEMS = "widgetspaceitems_";
    public static final String PREF_WIDGET_TEXTHIDDEN = "widgettexthidden_";

    public static final String PREF_WIDGET_TEXTFLAGS = "widgettextflags_";

    public static final String PREF_WIDGET_SWITCHCOLORON = "widgetswitchcoloron_";
    public static final String PREF_WIDGET_SWITCHCOLOROFF = "widgetswitchcoloroff_";
    public static final String PREF_WIDGET_SWITCHCOLORBASE = "widgetswitchcolorbase_";
    public static final String PREF_WIDGET_SWITCHCOLORMATH = "widgetswitchcolormethod_";

    // getPendingSelfIntent appends "<widgetId>_<tag>" to this prefix, and handleOnReceive
    // recognises item clicks by it. The prefix contains exactly one underscore and the tags
    // contain none, so splitting the full action on "_" yields three parts.
    public static final String ACTION_CLICKED = "it.zenreno.ssidwifimanager.CLICKED_";
    // Action attached to the on/off switch view; handleOnReceive answers it by flipping the Wi-Fi
    // state.
    public static final String ACTION_WIDGET_WOL = "it.zenreno.ssidwifimanager.intent.action.SEND_WOL";
    // Attached to the whole widget layout only when the empty-areas flag is set, and
    // handleOnReceive checks the flag again before opening settings.
    public static final String ACTION_WIDGET_SETTINGS = "it.zenreno.ssidwifimanager.intent.action.SETTINGS";

    // Per-widget boolean, false when unset, read by getWidgetRunSettings; it decides whether taps
    // on the widget body send ACTION_WIDGET_SETTINGS.
    public static final String PREF_WIDGET_USEEMPTYAREAS = "widgetuseemptyareas_";

    // All those click ids are associated to the text and images view
    public final static String[] clickIDS = {"myOnClick01Tag", "myOnClick02Tag", "myOnClick03Tag", "myOnClick04Tag",
                                              "myOnClick05Tag", "myOnClick06Tag", "myOnClick07Tag", "myOnClick08Tag",
                                              "myOnClick09Tag", "myOnClick10Tag", "myOnClick11Tag", "myOnClick12Tag",
                                              "myOnClick13Tag", "myOnClick14Tag", "myOnClick15Tag", "myOnClick16Tag",
                                              "myOnClick17Tag", "myOnClick18Tag", "myOnClick19Tag", "myOnClick20Tag",
                                              "myOnClick21Tag", "myOnClick22Tag", "myOnClick23Tag", "myOnClick24Tag",
                                              "myOnClick25Tag", "myOnClick26Tag", "myOnClick27Tag", "myOnClick28Tag",
                                              "myOnClick29Tag", "myOnClick30Tag", "myOnClick31Tag", "myOnClick32Tag",
                                              "myOnClick33Tag", "myOnClick34Tag", "myOnClick35Tag", "myOnClick36Tag",
                                              "myOnClick37Tag", "myOnClick38Tag", "myOnClick39Tag", "myOnClick40Tag",
                                              "myOnClick41Tag", "myOnClick42Tag", "myOnClick43Tag", "myOnClick44Tag",
                                              "myOnClick45Tag", "myOnClick46Tag", "myOnClick47Tag", "myOnClick48Tag",
                                              "myOnClick49Tag", "myOnClick50Tag", "myOnClick51Tag", "myOnClick52Tag",
                                              "myOnClick53Tag", "myOnClick54Tag", "myOnClick55Tag", "myOnClick56Tag",
                                              "myOnClick57Tag", "myOnClick58Tag", "myOnClick59Tag", "myOnClick60Tag",
                                              "myOnClick61Tag", "myOnClick62Tag", "myOnClick63Tag", "myOnClick64Tag",
                                              "myOnClick65Tag", "myOnClick66Tag", "myOnClick67Tag", "myOnClick68Tag",
                                              "myOnClick69Tag", "myOnClick70Tag", "myOnClick71Tag", "myOnClick72Tag",
                                              "myOnClick73Tag", "myOnClick74Tag", "myOnClick75Tag", "myOnClick76Tag",
                                              "myOnClick77Tag", "myOnClick78Tag", "myOnClick79Tag", "myOnClick80Tag",
                                              "myOnClick81Tag", "myOnClick82Tag", "myOnClick83Tag", "myOnClick84Tag",
                                              "myOnClick85Tag", "myOnClick86Tag", "myOnClick87Tag", "myOnClick88Tag",
                                              "myOnClick89Tag", "myOnClick90Tag", "myOnClick91Tag", "myOnClick92Tag",
                                              "myOnClick93Tag", "myOnClick94Tag", "myOnClick95Tag", "myOnClick96Tag",
                                              "myOnClick97Tag", "myOnClick98Tag", "myOnClick99Tag", "myOnClick100Tag"
    };

    // Scanline flood fill that repaints, in place, the 4-connected region of pixels exactly equal
    // to targetColor that contains pt. Each pass walks left from a seed to the start of its run
    // and paints the run rightwards. Along the way it queues at most one seed per run in the rows
    // above and below, so the queue grows with runs rather than pixels. Matching is exact, so edge
    // pixels of a slightly different value stop the fill. pt must lie inside the bitmap, as
    // getPixel throws otherwise, and setPixel needs a mutable bitmap.
    public static void FloodFill(Bitmap bitmap, Point pt, int targetColor, int replaceColor) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // With equal colours, painted pixels would still match targetColor and keep being queued
        // forever, so the call does nothing in that case.
        if (targetColor != replaceColor) {
            boolean scanAboveArea;
            boolean scanBelowArea;
            Queue<Point> queue = new LinkedList<>();
            do {
                int x = pt.x;
                int y = pt.y;

                while (x > 0 && bitmap.getPixel(x - 1, y) == targetColor) x--;
                // scanAboveArea tracks the row above (y - 1) and scanBelowArea the row below
                // (y + 1). Each flag stays true while the pixels above or below
                // continue a run that is already queued. This queues one seed per contiguous run
                // rather than one per pixel.
                scanAboveArea = scanBelowArea = false;
                // If the seed itself is not targetColor, the left walk does not move and this loop
                // ends at once, so that seed paints nothing. The same happens for a queued seed
                // whose run was already painted from another seed, which absorbs duplicate seeds.
                for (; x < width && bitmap.getPixel(x, y) == targetColor; x++) {
                    bitmap.setPixel(x, y, replaceColor);
                    if (!scanAboveArea && y > 0 && bitmap.getPixel(x, y - 1) == targetColor) {
                        queue.add(new Point(x, y - 1));
                        scanAboveArea = true;
                    } else if (scanAboveArea && y > 0 && bitmap.getPixel(x, y - 1) != targetColor) {
                        scanAboveArea = false;
                    }
                    if (!scanBelowArea && y < height - 1 && bitmap.getPixel(x, y + 1) == targetColor) {
                        queue.add(new Point(x, y + 1));
                        scanBelowArea = true;
                    } else if (scanBelowArea && y < height - 1 && bitmap.getPixel(x, y + 1) != targetColor) {
                        scanBelowArea = false;
                    }
                }
                // poll returns null once the queue is empty, which ends the loop; the parameter pt
                // is reused as the current seed.
                pt = queue.poll();
            } while (pt != null);
        }
    }

    // Shortens original to at most maxDesiredLength characters by cutting at the end, the start or
    // both, marking each cut with mark; position is where the kept window should begin. Take mark
    // "..." and limit 10 on a 20-character string A..T. Position 0 gives "ABCDEFG...". Position 10
    // gives "...KLMN..." through the recursive call. Position 15 is pulled back to 13 and gives
    // "...NOPQRST". Each result is exactly 10 characters long.
    public static String abbreviateString(String original, String mark, int position, int maxDesiredLength) {

        // An empty string or an empty mark is returned unchanged; a null for either throws here.
        if (original.isEmpty() || mark.isEmpty()) {
            return original;
        }

        int markLength = mark.length();

        int difference = markLength + 1;

        int difference2x = markLength + markLength + 1;

        // A limit shorter than the mark plus one character cannot keep any text, so original is
        // returned whole. With "..." that covers limits 3 and below, including 0 and negative
        // values.
        if (maxDesiredLength < difference) return original;

        if (original.length() <= maxDesiredLength) return original;

        // A position past the end is clamped to the length, so any large value selects the tail.
        if (position > original.length()) position = original.length();

        int offset = original.length() - position;

        // When fewer than maxDesiredLength - markLength characters remain after position, the
        // window is pulled left to keep exactly that many characters up to the end. For 20
        // characters, limit 10 and mark length 3, position 15 becomes 20 - 7 = 13.
        if (offset < maxDesiredLength - markLength) { position = original.length() - (maxDesiredLength - markLength); }

        // A window starting within markLength + 1 characters of the start gets no leading mark, so
        // only the end is cut: the first maxDesiredLength - markLength characters plus mark.
        // Position 0, which setTextViewData passes, ends here whenever the earlier checks let the
        // string through.
        if (position <= difference) {
            return original.substring(0, maxDesiredLength - markLength) + mark;
        }

        // Cutting both ends needs room for two marks and one character, so limits below 2 *
        // markLength + 1 (7 with "...") return the untouched string.
        if (maxDesiredLength < difference2x) return original;

        // If text still remains after the window, the tail from position is abbreviated again with
        // the limit reduced by the leading mark. That inner call starts at position 0 and so cuts
        // only its end. Otherwise the window already reaches the end and only the leading mark is
        // added.
        if (position + maxDesiredLength - markLength < original.length()) {
            return mark + abbreviateString(original.substring(position), mark, 0, maxDesiredLength - markLength);
        } else {
            return mark + original.substring(original.length() - (maxDesiredLength - markLength));
        }
    }

    // Schedules nothing itself. It calls Utils.startBindService and makes sure service holds a
    // PendingIntent that starts WidgetUpdaterService: a foreground-service PendingIntent from
    // Android 8.0 (API 26) on, a plain service one below. Scheduling is left to
    // updateAlarmService.
    public static void setAlarmService(Context context) {

        Utils.startBindService();

        Intent alarmService;
        alarmService = new Intent(context, WidgetUpdaterService.class);

        // Only the first call in a process builds the PendingIntent; later calls reuse it, so
        // requestCode 0 and the flag chosen here apply to every alarm set or cancelled through
        // service.
        if (service == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                service = PendingIntent.getForegroundService(context, 0, alarmService, PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                service = PendingIntent.getService(context, 0, alarmService, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            MyDebug.Log_d("", "____WidgetUpdaterService created_____ = " + service);
        }
    }

    // Stops the repeating update alarm. setAlarmService runs first, so service is non-null even
    // when this is the first call in the process; that call also triggers Utils.startBindService.
    public static void cancelAlarmService(Context context) {

        setAlarmService(context);

        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        MyDebug.Log_d("", "____CANCEL WidgetUpdaterService__- manager = " + manager);
        MyDebug.Log_d("", "____CANCEL WidgetUpdaterService__- service = " + service);

        if (manager != null && service != null) {
            manager.cancel(service);
            MyDebug.Log_d("", "____WidgetUpdaterService cancelled_____");
        }
    }

    // The keep-alive value is in minutes. Above 0 it schedules a repeating alarm; 0 or less
    // cancels it. Example: 15 gives 15 * 1000 * 60 = 900000 ms.
    public static void updateAlarmService(Context context) {

        MyDebug.Log_d("", "____WidgetUpdaterService updateAlarmService_____ = " + service);

        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // The keep-alive interval is read from the application context with no widget id, so one
        // value and one alarm serve all widgets.
        int alive = Utils.getPreferenceWidgetKeepAlive(context.getApplicationContext());

        if (alive > 0) {
            setAlarmService(context);

            if (manager != null) {
                // With a first trigger of the current elapsed time, the alarm fires at once and
                // then once per interval; ELAPSED_REALTIME alarms do not wake a sleeping device.
                // The 1000L makes the product a long: 40000 minutes gives 2,400,000,000 ms, which
                // would overflow an int.
                manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), alive * 1000L * 60, service);
            }

            MyDebug.Log_d("", "____WidgetUpdaterService setRepeating Alarm_____ = " + service);
        } else {
            cancelAlarmService(context);
        }
    }

    // Re-renders every placed instance of one provider class by calling that class's
    // updateAppWidget for each id. Only WidgetLayoutHorizontal, WidgetLayoutVertical and
    // WidgetLayoutGrid are handled; for any other class the ids are fetched and logged but nothing
    // is redrawn. With no placed widgets the loop does nothing.
    public static void forceWidgetRedraw(Context context, Class myClass) {
        ComponentName cm = new ComponentName(context.getApplicationContext(), myClass);
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(cm);

        MyDebug.Log_d("", "___forcedWidgetRedraw__IDS____ = " + Arrays.toString(appWidgetIds) + " Context = " + context + " myclass = " + myClass);

        for (int appWidgetID : appWidgetIds) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            if (myClass == WidgetLayoutHorizontal.class) {
                WidgetLayoutHorizontal.updateAppWidget(context, widgetManager, appWidgetID);
            } else if (myClass == WidgetLayoutVertical.class) {
                WidgetLayoutVertical.updateAppWidget(context, widgetManager, appWidgetID);
            } else if (myClass == WidgetLayoutGrid.class) {
                WidgetLayoutGrid.updateAppWidget(context, widgetManager, appWidgetID);
            }
        }
    }

    // True when the widget has the empty-areas option set; an unset key counts as false.
    public static boolean getWidgetRunSettings(Context context, int widgetId) {
        SharedPreferences ssidPrefs = context.getSharedPreferences(SSID_PREFS_NAME, Context.MODE_PRIVATE);
        return ssidPrefs.getBoolean(PREF_WIDGET_USEEMPTYAREAS + widgetId, false);
    }

    // Returns one widget's saved names in stored order, or an empty list for a null context or a
    // widget with nothing saved. Missing or empty entries are skipped without leaving a gap: with
    // a stored count of 3 and entry 1 empty, the list holds entries 0 and 2 at positions 0 and 1.
    // Item positions everywhere else in this class are positions in this list. That keeps the
    // views built by setClickPendingIntents and the lookup in handleOnReceive in step, as long as
    // the stored data does not change between them.
    public static ArrayList<String> loadSSIDPreferences(Context context, int widgetId) {

        ArrayList<String> listElements = new ArrayList<>();
        String SSIDPrefName;

        if (context == null) return listElements;

        SharedPreferences ssidPrefs = context.getSharedPreferences(SSID_PREFS_NAME, Context.MODE_PRIVATE);

        // Gives -1 when the count key is absent; a count of 0 or any negative count yields an
        // empty list.
        int k = ssidPrefs.getInt(PREF_PREFIX_KEY + widgetId, -1);

        if (k > 0) {
            for (int i = 0; i < k; i++) {
                SSIDPrefName = ssidPrefs.getString(PREF_PREFIX_KEY + widgetId + "_" + i, "");
                if (SSIDPrefName != null && !SSIDPrefName.isEmpty()) {
                    listElements.add(SSIDPrefName);
                }
            }
        }
        return listElements;
    }

    // Delegates to each of the three layout provider classes, so all of them get their
    // signal-strength receiver registered in one call; clearRSSIReceivers below mirrors it with
    // unregistration.
    public static void setRSSIReceivers(Context context) {
        WidgetLayoutHorizontal.registerRSSIReceiverIfNecessary(context, WidgetLayoutHorizontal.class);
        WidgetLayoutVertical.registerRSSIReceiverIfNecessary(context, WidgetLayoutVertical.class);
        WidgetLayoutGrid.registerRSSIReceiverIfNecessary(context, WidgetLayoutGrid.class);
    }

    public static void clearRSSIReceivers(Context context) {
        WidgetLayoutHorizontal.unRegisterRSSIReceiver(context, WidgetLayoutHorizontal.class);
        WidgetLayoutVertical.unRegisterRSSIReceiver(context, WidgetLayoutVertical.class);
        WidgetLayoutGrid.unRegisterRSSIReceiver(context, WidgetLayoutGrid.class);
    }

    // -1 is the value setClickPendingIntents treats as no level received. It then queries
    // WifiManager on target SDK 29, or otherwise draws the generic connected icon.
    public static void clearRSSILevels() {
        WidgetLayoutHorizontal.mWifiLevel = -1;
        WidgetLayoutVertical.mWifiLevel = -1;
        WidgetLayoutGrid.mWifiLevel = -1;
    }

    // 100 with the arrays above; callers clamp name counts to this before indexing the view id
    // arrays.
    public static int getMaxWidgetItemsAvailable() {
        return layoutViewIDS.length;
    }

    // Reports the Wi-Fi radio state, or false when the system returns no WifiManager.
    public static boolean isWifiEnabled(Context context) {

        boolean returnValue = false;

        WifiManager wifi = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifi != null) {
            returnValue = wifi.isWifiEnabled();
        }

        return returnValue;
    }

    // Only checks that a WifiManager service object exists; it does not tell whether Wi-Fi is on.
    public static boolean isWIFIAvailable(Context context) {

        boolean returnValue = true;

        WifiManager wifi = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifi == null) {
            returnValue = false;
        }

        return returnValue;
    }

    /////////////////////////////////////////////////////////////
    //
    // This function will return an intent with the click action
    // that I will use in the button screen
    //
    /////////////////////////////////////////////////////////////
    public static PendingIntent getPendingSelfIntent(Context context, String myID, int appWidgetId, Class className) {
        // Explicit intent to className, so the broadcast goes to that provider, with the widget id
        // as extra.
        Intent intent = new Intent(context, className);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The action encodes widget id and tag: id 42 and item 0 give
        // it.zenreno.ssidwifimanager.CLICKED_42_myOnClick01Tag. All items share requestCode
        // appWidgetId, so the differing actions are what give each item its own PendingIntent
        // rather than one shared by all.
        intent.setAction(ACTION_CLICKED + appWidgetId + "_" + myID);
        return PendingIntent.getBroadcast(context, appWidgetId, intent, 0);
    }

    // Configures the label of one item. When the label is hidden, only visibility is set and every
    // other argument is ignored. Otherwise the method applies colours, a maximum width, optional
    // shortening through abbreviateString, optional bold, italic and underline spans over the
    // whole text, and a font size in sp. myClass appears only in the log line.
    public static void setTextViewData(RemoteViews views, Context context, int item, Class myClass, boolean hideSwitch, String ssidLabel,
                                        int ssidLabelWidth, int ssidLabelFontSize, int ssidLabelMaxLength, int ssidLabelTextFlags,
                                        int textForeColor, int textBackColor) {

        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;

        //The flags will be managed as a bitset
        //bit 0 - Bold - 0000 0001 = 1
        //bit 1 - Italic - 0000 0010 = 2
        //bit 2 - Underline - 0000 0100 = 4

        if (hideSwitch) {
            views.setViewVisibility(textViewIDS[item], View.GONE);
        } else {
            views.setViewVisibility(textViewIDS[item], View.VISIBLE);

            views.setTextColor(textViewIDS[item], textForeColor);

            views.setInt(WidgetUtils.textViewIDS[item], "setBackgroundColor", textBackColor);

            if (ssidLabelWidth > 0) {
                // Width is given in dp and converted to pixels with rounding: 100 dp at density
                // 2.0 gives (int)(200 + 0.5) = 200 pixels.
                int widthPixels = (int)((float)ssidLabelWidth * scale + 0.5f);

                MyDebug.Log_d("___________setWidth Pixels_______________", widthPixels + " -> " + myClass);

                views.setInt(textViewIDS[item], "setMaxWidth", widthPixels);
            } else {
                // A width of 0 or less removes the limit by setting the largest int value.
                views.setInt(textViewIDS[item], "setMaxWidth", Integer.MAX_VALUE);
            }

            // Any non-zero length shortens from the end with "...": limit 10 turns a 13-character
            // name into its first 7 characters plus "...". Limits from 1 to 3 and negative limits
            // leave the name unchanged, because abbreviateString returns it whole.
            if (ssidLabelMaxLength != 0) {
                ssidLabel = abbreviateString(ssidLabel, "...", 0, ssidLabelMaxLength);
            }

            // A SpannableString is built only for positive flags; 0 or negative flags send the
            // plain string. Each span covers the whole label.
            if (ssidLabelTextFlags > 0) {

                SpannableString spannString = new SpannableString(ssidLabel);

                if (Utils.getBitBooleanValue(ssidLabelTextFlags, 0)) {
                    spannString.setSpan(new StyleSpan(Typeface.BOLD), 0, ssidLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (Utils.getBitBooleanValue(ssidLabelTextFlags, 1)) {
                    spannString.setSpan(new StyleSpan(Typeface.ITALIC), 0, ssidLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (Utils.getBitBooleanValue(ssidLabelTextFlags, 2)) {
                    spannString.setSpan(new UnderlineSpan(), 0, ssidLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                views.setTextViewText(textViewIDS[item], spannString);
            } else {
                views.setTextViewText(textViewIDS[item], ssidLabel);
            }

            // The size is in sp, so it follows the user's font scale; 0 or less falls back to 12
            // sp.
            if (ssidLabelFontSize > 0) {
                views.setTextViewTextSize(textViewIDS[item], TypedValue.COMPLEX_UNIT_SP, (float)ssidLabelFontSize);
            } else {
                views.setTextViewTextSize(textViewIDS[item], TypedValue.COMPLEX_UNIT_SP, 12f);
            }
        }
    }

    // Draws the resource unchanged into a square bitmap of imageSizeValue dp. Example: 32 dp at
    // density 1.5 gives (int)(48 + 0.5) = 48 pixels. When ContextCompat.getDrawable returns null, nothing is set.
    public static void drawBitmapMethod0(int imageViewID, int drawable, Context context, RemoteViews views, int imageSizeValue) {
        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;
        int pixels = (int)((float)imageSizeValue * scale + 0.5f);
        Drawable mDrawable = ContextCompat.getDrawable(context, drawable);

        if (mDrawable != null) {
            // Drawing through the Drawable's bounds stretches it to fill the square whatever its
            // own size.
            Bitmap bitmap = Bitmap.createBitmap(pixels, pixels, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            mDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            mDrawable.draw(canvas); // Draw  in canvas
            views.setImageViewBitmap(imageViewID, bitmap);
        }
    }

    // Colour method 1 decodes the resource as a raster bitmap and scales it to a square of
    // imageSizeValue dp. It then passes the scaled bitmap to Utils.replaceBitmapColor with
    // getDefaultWidgetValues(3), the default of the base-colour preference, and fillColor.
    // BitmapFactory gives null for resources it cannot decode, such as XML drawables, and the view
    // is then left untouched.
    public static void drawBitmapMethod1(int imageViewID, int drawable, Context context, RemoteViews views, int imageSizeValue, int fillColor) {
        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;
        int pixels = (int)((float)imageSizeValue * scale + 0.5f);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
        if (bitmap != null) {
            Bitmap dstBitmap = Bitmap.createScaledBitmap(bitmap, pixels, pixels, true);
            Utils.replaceBitmapColor(dstBitmap, Utils.getDefaultWidgetValues(3), fillColor);
            views.setImageViewBitmap(imageViewID, dstBitmap);
        }
    }

    // Colour method 2 scales the icon like method 1. For selectColor 2 it passes
    // Utils.replaceBitmapColor the default of the on-colour preference and colorIfSignal; for 1,
    // the default of the off-colour preference and colorIfNotSignal. Any other selectColor, such
    // as the 0 used for the generic connected icon, leaves the scaled image as decoded.
    public static void drawBitmapMethod2(int imageViewID, int drawable, Context context, RemoteViews views, int imageSizeValue,
                                         int colorIfSignal, int colorIfNotSignal, int selectColor) {
        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;
        int pixels = (int)((float)imageSizeValue * scale + 0.5f);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
        if (bitmap != null) {
            Bitmap dstBitmap = Bitmap.createScaledBitmap(bitmap, pixels, pixels, true);
            if (selectColor == 2) {
                Utils.replaceBitmapColor(dstBitmap, Utils.getDefaultWidgetValues(5), colorIfSignal);
            } else if (selectColor == 1) {
                Utils.replaceBitmapColor(dstBitmap, Utils.getDefaultWidgetValues(4), colorIfNotSignal);
            }
            views.setImageViewBitmap(imageViewID, dstBitmap);
        }
    }

    // Colour method 3 extends method 2 with the base-colour default and fillColor. For selectColor
    // 2 or 1 it hands both pairs to one Utils.replaceBitmapTwoColors call; any other value hands
    // over only the base pair.
    public static void drawBitmapMethod3(int imageViewID, int drawable, Context context, RemoteViews views, int imageSizeValue,
                                         int colorIfSignal, int colorIfNotSignal, int fillColor, int selectColor) {
        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;
        int pixels = (int)((float)imageSizeValue * scale + 0.5f);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
        if (bitmap != null) {
            Bitmap dstBitmap = Bitmap.createScaledBitmap(bitmap, pixels, pixels, true);
            if (selectColor == 2) {
                Utils.replaceBitmapTwoColors(dstBitmap, Utils.getDefaultWidgetValues(5), colorIfSignal, Utils.getDefaultWidgetValues(3),
                                             fillColor);
            } else if (selectColor == 1) {
                Utils.replaceBitmapTwoColors(dstBitmap, Utils.getDefaultWidgetValues(4), colorIfNotSignal, Utils.getDefaultWidgetValues(3),
                                             fillColor);
            } else {
                Utils.replaceBitmapColor(dstBitmap, Utils.getDefaultWidgetValues(3), fillColor);
            }
            views.setImageViewBitmap(imageViewID, dstBitmap);
        }
    }

    // Colour method 4 ignores the icon resource the caller picked and always renders ic_antenna_2.
    // The picture therefore depends only on selectColor, which setImageResource fills with its
    // indexDrawable. That index is 0 to 4 for signal levels, 5 for a current network with no known
    // level, 6 for Wi-Fi off or another network, and 7 for a current network with level display
    // off. The drawable is tinted, rasterised, recoloured by flood fills from fixed seed points
    // and finally scaled to a square of imageSizeValue dp.
    public static void drawBitmapMethod4(int imageViewID, Context context, RemoteViews views, int imageSizeValue, int colorIfSignal,
                                          int colorIfNotSignal, int fillColor, int selectColor) {

        Bitmap bitmap;

        // ContextCompat.getDrawable can return null; bitmap then stays null and nothing is set on
        // the view.
        Drawable mDrawable = ContextCompat.getDrawable(context, R.drawable.ic_antenna_2);

        if (mDrawable != null) {
            // wrap returns a drawable that DrawableCompat.setTint can tint on older API levels as
            // well.
            mDrawable = DrawableCompat.wrap(mDrawable);
            // For each index, the colour handed to DrawableCompat.setTint is the same colour the flood fill below
            // uses as its target: fillColor for 0, 1 and 2, colorIfSignal for 3 and 7,
            // colorIfNotSignal for 6. Indexes 4 and 5 get no fill. Values outside 0..7 skip this
            // step.
            switch (selectColor) {
                case 0:
                case 1:
                case 2:
                case 5:
                    DrawableCompat.setTint(mDrawable, fillColor);
                    break;
                case 3:
                case 4:
                case 7:
                    DrawableCompat.setTint(mDrawable, colorIfSignal);
                    break;
                case 6:
                    DrawableCompat.setTint(mDrawable, colorIfNotSignal);
                    break;
            }
        }

        if (mDrawable != null) {
            // Intrinsic sizes are in pixels for the current density. The fixed seed points below
            // only work if the rendered bitmap contains them, because getPixel throws for points
            // outside it.
            int mDrawableIntrisincWidth = mDrawable.getIntrinsicWidth();
            int mDrawableIntrisincHeight = mDrawable.getIntrinsicHeight();
            MyDebug.Log_d("___ANTENNA DRAWABLE___", mDrawableIntrisincHeight + " x " + mDrawableIntrisincWidth);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bitmap = Bitmap.createBitmap(mDrawableIntrisincHeight, mDrawableIntrisincWidth, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(mDrawableIntrisincHeight, mDrawableIntrisincWidth, Bitmap.Config.ARGB_8888);
                // Below API 21 the still empty bitmap is resized to 512 x 512 before drawing, so
                // the drawable is rendered at that size there.
                bitmap = Bitmap.createScaledBitmap(bitmap, 512, 512, true);
            }

            Canvas canvas = new Canvas(bitmap);

            MyDebug.Log_d("___CANVAS DRAWABLE___", canvas.getWidth() + " x " + canvas.getHeight());

            mDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            mDrawable.draw(canvas); // Draw  in canvas
        } else {
            bitmap = null;
        }

        // A second Canvas over the same bitmap draws the extra line for index 0; the flood fills
        // write pixels directly.
        if (bitmap != null) {
            Canvas mCanvas = new Canvas(bitmap);
            Paint paint = new Paint();
            Point myPoint;

            // Fill the antenna areas according to the drawable index
            switch (selectColor) {

                // Index 0 first strokes a 1-pixel horizontal line in colorIfSignal at fixed
                // coordinates, then fills from a seed below it. Those line pixels are not
                // fillColor, so the fill cannot spread through them.
                case 0:
                {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(1f);
                    paint.setColor(colorIfSignal);
                    mCanvas.drawLine(240f, 442f, 272f, 442f, paint);

                    myPoint = new Point(256, 477);
                    FloodFill(bitmap, myPoint, fillColor, colorIfSignal);
                } break;

                // Indexes 1 and 2 repaint the fillColor regions at one or three seeds with
                // colorIfSignal. Each fill spreads only over pixels exactly equal to the tint
                // colour.
                case 1:
                {
                    myPoint = new Point(255, 200);
                    FloodFill(bitmap, myPoint, fillColor, colorIfSignal);
                } break;

                case 2:
                {
                    myPoint = new Point(160, 200);
                    FloodFill(bitmap, myPoint, fillColor, colorIfSignal);

                    myPoint = new Point(255, 200);
                    FloodFill(bitmap, myPoint, fillColor, colorIfSignal);

                    myPoint = new Point(350, 200);
                    FloodFill(bitmap, myPoint, fillColor, colorIfSignal);
                } break;

                // Index 3 works the other way round: the colorIfSignal regions at two seeds are
                // repainted with fillColor.
                case 3: {
                    myPoint = new Point(32, 200);
                    FloodFill(bitmap, myPoint, colorIfSignal, fillColor);

                    myPoint = new Point(480, 200);
                    FloodFill(bitmap, myPoint, colorIfSignal, fillColor);

                } break;
            }

            // Indexes 6 and 7 are handled after the switch. Each repaints the region at one
            // central seed from its tint colour to fillColor, unless the two colours are equal, in
            // which case FloodFill does nothing.
            if (selectColor == 6) {
                myPoint = new Point(255, 200);
                FloodFill(bitmap, myPoint, colorIfNotSignal, fillColor);
            } else if (selectColor == 7) {
                myPoint = new Point(255, 200);
                FloodFill(bitmap, myPoint, colorIfSignal, fillColor);
            }

            // Scaling to dp happens last, after the fills, so the seed coordinates refer to the
            // unscaled bitmap.
            Resources resources = context.getResources();
            float scale = resources.getDisplayMetrics().density;
            int pixels = (int)((float)imageSizeValue * scale + 0.5f);
            Bitmap dstBitmap = Bitmap.createScaledBitmap(bitmap, pixels, pixels, true);
            views.setImageViewBitmap(imageViewID, dstBitmap);
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // This function sets the click intents and the item views
    //
    //////////////////////////////////////////////////////////////////////////
    @SuppressLint("LongLogTag")
    @SuppressWarnings("SameParameterValue")
    public static void setClickPendingIntents(RemoteViews views, Context context, int appWidgetId, Class myClass) {

        // Send WOL events when clicking onto the switch ON/OFF imagebutton view
        Intent intent1 = new Intent(context, myClass);
        // One full widget update happens here, in this order: switch click, optional settings
        // click, then for each item its click intents, label, container and icon. After that,
        // unused containers are hidden and the background is applied. The switch view gets the WOL
        // action, which handleOnReceive treats as a Wi-Fi toggle.
        intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent1.setAction(ACTION_WIDGET_WOL);
        // This intent and the settings intent both use requestCode appWidgetId; their different
        // actions keep them separate PendingIntents.
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, appWidgetId, intent1, 0);
        views.setOnClickPendingIntent(R.id.imageSwitch, pendingIntent1);

        // Send ACTION SETTINGS to the main layout view
        if (getWidgetRunSettings(context, appWidgetId)) {
            // Attached only when the empty-areas flag is on, and the receiver checks the same flag
            // again on click.
            Intent intent2 = new Intent(context, myClass);
            intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent2.setAction(ACTION_WIDGET_SETTINGS);
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, appWidgetId, intent2, 0);
            views.setOnClickPendingIntent(R.id.relativeLayout, pendingIntent2);
        }

        // Fill all switch textview on button with SSID text
        ArrayList<String> ssids = loadSSIDPreferences(context, appWidgetId);

        // More than 100 saved names are cut to the first 100, the number of item views in the
        // layouts.
        int numButton = ssids.size();

        if (numButton > getMaxWidgetItemsAvailable()) {
            numButton = getMaxWidgetItemsAvailable();
        }

        // Read once per update; a null result matches no item, so every icon then takes the
        // not-current branch.
        String currentSSID = Utils.getCurrentSsid(context);

        SharedPreferences ssidPrefs = context.getSharedPreferences(SSID_PREFS_NAME, Context.MODE_PRIVATE);

        // Every style value is per widget and falls back to a Utils.getDefaultWidgetValues entry
        // when its key is unset.
        int textForeColor = ssidPrefs.getInt(PREF_WIDGET_TEXTFORE + appWidgetId, Utils.getDefaultWidgetValues(1));
        int textBackColor = ssidPrefs.getInt(PREF_WIDGET_TEXTBACK + appWidgetId, Utils.getDefaultWidgetValues(2));
        int spaceItems = ssidPrefs.getInt(PREF_WIDGET_SPACEITEMS + appWidgetId, Utils.getDefaultWidgetValues(10));
        int textSizeTypeValue = ssidPrefs.getInt(PREF_WIDGET_TEXTSIZE + appWidgetId, Utils.getDefaultWidgetValues(8));
        int textSizeMaxLength = ssidPrefs.getInt(PREF_WIDGET_TEXTMAXLEN + appWidgetId, Utils.getDefaultWidgetValues(9));
        int switchColorIfOn = ssidPrefs.getInt(PREF_WIDGET_SWITCHCOLORON + appWidgetId, Utils.getDefaultWidgetValues(5));
        int switchColorIfOff = ssidPrefs.getInt(PREF_WIDGET_SWITCHCOLOROFF + appWidgetId, Utils.getDefaultWidgetValues(4));
        int switchColorIfBase = ssidPrefs.getInt(PREF_WIDGET_SWITCHCOLORBASE + appWidgetId, Utils.getDefaultWidgetValues(3));
        int switchColorMethod = ssidPrefs.getInt(PREF_WIDGET_SWITCHCOLORMATH + appWidgetId, Utils.getDefaultWidgetValues(6));

        int textWidthSize = ssidPrefs.getInt(PREF_WIDGET_TEXTWIDTH + appWidgetId, Utils.getDefaultWidgetValues(11));

        int ssidLabelTextFlags = ssidPrefs.getInt(PREF_WIDGET_TEXTFLAGS + appWidgetId, Utils.getDefaultWidgetValues(12));

        boolean hideTextView = ssidPrefs.getBoolean(PREF_WIDGET_TEXTHIDDEN + appWidgetId, false);

        int imageSizeValue = ssidPrefs.getInt(PREF_WIDGET_ICONSIZE + appWidgetId, Utils.getDefaultWidgetValues(7));

        // An icon size outside 1..256 dp, including a stored 0, falls back to 32 dp;
        // setSwitchImage applies the same rule.
        if (imageSizeValue <= 0 || imageSizeValue > 256) imageSizeValue = 32;

        for (int i = 0; i < numButton; i++) {

            // The icon and, unless labels are hidden, the label of item i share a PendingIntent
            // carrying clickIDS[i], so both report the same item to handleOnReceive.
            views.setOnClickPendingIntent(imageViewIDS[i], getPendingSelfIntent(context, clickIDS[i], appWidgetId, myClass));

            if (!hideTextView) {
                views.setOnClickPendingIntent(textViewIDS[i], getPendingSelfIntent(context, clickIDS[i], appWidgetId, myClass));
            }

            // ssids.get(i) stays in range because numButton never exceeds the list size.
            setTextViewData(views, context, i, myClass, hideTextView, ssids.get(i), textWidthSize, textSizeTypeValue, textSizeMaxLength,
                    ssidLabelTextFlags, textForeColor, textBackColor);

            // Padding takes the stored value as pixels on all four sides. The container is made
            // visible here because an earlier update with fewer items may have hidden it.
            views.setViewVisibility(layoutViewIDS[i], View.VISIBLE);
            views.setViewPadding(layoutViewIDS[i], spaceItems, spaceItems, spaceItems, spaceItems);

            // Names are compared to the current SSID ignoring case, so a saved "Home" matches
            // "HOME".
            if (currentSSID != null && currentSSID.compareToIgnoreCase(ssids.get(i)) == 0) {
                if (Utils.getPreferenceWidgetRSSIValues(context)) {
                    // Without a WifiManager the icon of the current network is left as the layout
                    // has it and the loop moves on. By then the label, click intents and container
                    // are already set.
                    if (!isWIFIAvailable(context)) {
                        continue;
                    }
                    // With the radio off, the off-level icon is drawn with index 6 and selectColor
                    // 1, the not-signal colour.
                    if (!isWifiEnabled(context)) {
                        setImageResource(imageViewIDS[i], R.drawable.switch_level_off, context, views, imageSizeValue, switchColorIfOn,
                                         switchColorIfOff, switchColorIfBase, 6, 1, switchColorMethod);
                    } else {
                        // Draw the RSSI level value if enabled
                        MyDebug.Log_d("", "__getWIFIStatus__ ok - SSID = " + currentSSID);
                        // Each provider class keeps its own last received level, so the value
                        // comes from the class being rendered; an unknown class leaves -1.
                        int drawingRSSIlevel = -1;
                        if (myClass == WidgetLayoutHorizontal.class) {
                            drawingRSSIlevel = WidgetLayoutHorizontal.mWifiLevel;
                        } else if (myClass == WidgetLayoutVertical.class) {
                            drawingRSSIlevel = WidgetLayoutVertical.mWifiLevel;
                        } else if (myClass == WidgetLayoutGrid.class) {
                            drawingRSSIlevel = WidgetLayoutGrid.mWifiLevel;
                        }
                        MyDebug.Log_d("", "__drawimageRSSIlevel " + drawingRSSIlevel + "  " + myClass);
                        // With no level received yet, apps targeting SDK 29 ask WifiManager
                        // directly, and calculateSignalLevel with 5 levels maps the RSSI to 0..4.
                        // Other targets keep -1 and fall through to the generic icon.
                        if (drawingRSSIlevel < 0) {   //We use Android 10
                            if (Utils.isTargetSdk29(context)) {
                                WifiManager wifi = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                if (wifi != null) {
                                    int rssi = wifi.getConnectionInfo().getRssi();
                                    drawingRSSIlevel = WifiManager.calculateSignalLevel(rssi, 5);
                                }
                            }
                        }
                        // Levels 0..4 pick the matching level icon and pass the level itself as
                        // indexDrawable, with selectColor 2, the signal colour.
                        if (drawingRSSIlevel >= 0 && drawingRSSIlevel <= 4) {
                            switch (drawingRSSIlevel) {
                                case 0: {
                                    setImageResource(imageViewIDS[i], R.drawable.switch_level_0, context, views, imageSizeValue, switchColorIfOn,
                                                     switchColorIfOff, switchColorIfBase, 0, 2, switchColorMethod);
                                }
                                break;
                                case 1:  {
                                    setImageResource(imageViewIDS[i], R.drawable.switch_level_1, context, views, imageSizeValue, switchColorIfOn,
                                                     switchColorIfOff, switchColorIfBase, 1, 2, switchColorMethod);
                                }
                                break;
                                case 2:  {
                                    setImageResource(imageViewIDS[i], R.drawable.switch_level_2, context, views, imageSizeValue, switchColorIfOn,
                                                     switchColorIfOff, switchColorIfBase, 2, 2, switchColorMethod);
                                }
                                break;
                                case 3:  {
                                    setImageResource(imageViewIDS[i], R.drawable.switch_level_3, context, views, imageSizeValue, switchColorIfOn,
                                                     switchColorIfOff, switchColorIfBase, 3, 2, switchColorMethod);
                                }
                                break;
                                case 4: {
                                    setImageResource(imageViewIDS[i], R.drawable.switch_level_4, context, views, imageSizeValue, switchColorIfOn,
                                                     switchColorIfOff, switchColorIfBase, 4, 2, switchColorMethod);
                                }
                                break;
                                default:
                                    break;
                            }
                        } else {    // We did not receive a valid drawingRSSIlevel from BroadcastReceiver
                            // Any other level, such as -1, shows the generic connected icon with
                            // index 5 and selectColor 0. Method 2 then leaves the icon
                            // unrecoloured, and method 3 recolours only the base.
                            setImageResource(imageViewIDS[i], R.drawable.switch_level_on, context, views, imageSizeValue, switchColorIfOn,
                                             switchColorIfOff, switchColorIfBase, 5, 0, switchColorMethod);
                        }
                    }
                } else {
                    // With level display off, the current network shows the connected antenna
                    // icon, with index 7 and selectColor 2.
                    setImageResource(imageViewIDS[i], R.drawable.switch_antenna_on, context, views, imageSizeValue, switchColorIfOn,
                                    switchColorIfOff, switchColorIfBase, 7, 2, switchColorMethod);
                }
            } else {
                // For any other network, the antenna-off or level-off icon is drawn depending on
                // the level option. Both use index 6 and selectColor 1, so method 4 draws the same
                // picture for either.
                if (!Utils.getPreferenceWidgetRSSIValues(context)) {
                    setImageResource(imageViewIDS[i], R.drawable.switch_antenna_off, context, views, imageSizeValue, switchColorIfOn,
                                     switchColorIfOff, switchColorIfBase, 6, 1, switchColorMethod);
                } else {
                    setImageResource(imageViewIDS[i], R.drawable.switch_level_off, context, views, imageSizeValue, switchColorIfOn,
                                     switchColorIfOff, switchColorIfBase, 6, 1, switchColorMethod);
                }
            }
        }

        // Only the horizontal and vertical providers hide the containers from numButton up to 99.
        // The grid provider leaves the grid layout's cells alone, and setSwitchPosition may reuse
        // one of them for the switch.
        if (myClass != WidgetLayoutGrid.class) {
            for (int i = numButton; i < layoutViewIDS.length; i++) {
                views.setViewVisibility(layoutViewIDS[i], View.GONE);
            }
        }

        // The background is applied last, on every update.
        setWidgetColorPreferences(views, context, appWidgetId);
    }

    // Places the on/off switch inside the grid or after it, and returns the orientation that
    // setGridLayout passes on to setSwitchImage. defaultPosition arrives as the grid direction
    // from switchDirection. With a partly filled last line and fewer than 100 names, the last cell
    // of that line loses its label and icon and receives switchImage, and 1 is returned. Otherwise
    // the switch is added to the outer layout myID, after the grid, and the direction comes back
    // unchanged.
    public static int setSwitchPosition(RemoteViews views, Context context, RemoteViews gridItems, RemoteViews linearLayoutAllSwitches,
                                         RemoteViews switchImage, int myID, int appWidgetId, int indexIDS, int defaultPosition) {

        SharedPreferences ssidPrefs = context.getSharedPreferences(SSID_PREFS_NAME, Context.MODE_PRIVATE);

        // A hidden switch is hidden in the outer views, no switch layout is added anywhere, and
        // the direction is returned unchanged.
        boolean hideSwitchView = ssidPrefs.getBoolean(PREF_HIDE_SWITCH + appWidgetId, false);

        if (hideSwitchView) {
            views.setViewVisibility(R.id.imageSwitch, View.GONE);
            return defaultPosition;
        }

        // switchItems entries are all at least 1, so the division below never divides by zero.
        int mySwitchItems = switchItems[indexIDS];

        ArrayList<String> ssids = loadSSIDPreferences(context, appWidgetId);

        int numButton = ssids.size();

        // Take 4 names and 3 items per line: gridRows = 1, buttonIndex = 4 - 3 = 1 and
        // numberOfGridRowElements = 2 * 3 = 6, so the switch goes into cell index 5. With 6 names,
        // or with none, buttonIndex is 0 and the switch goes after the grid.
        int gridRows = numButton / mySwitchItems;

        int buttonIndex = numButton - (gridRows * mySwitchItems);

        // Clamped to 100 so the cell index stays inside the id arrays: 98 names at 12 per line
        // give 9 * 12 = 108, which becomes 100, and the switch takes cell 99.
        int numberOfGridRowElements = (gridRows + 1) * mySwitchItems;

        if (numberOfGridRowElements > layoutViewIDS.length) {
            numberOfGridRowElements = layoutViewIDS.length;
        }

        if (buttonIndex != 0 && numButton < layoutViewIDS.length) {
            // This is the case where you have less SSID to show than
            // the real grid size - So I have to shift the position of
            // On/Off switch on the right

            // The switch is placed in the last cell of the incomplete row
            // For example with 4 items in a grid of 3 items per row:
            //
            // +-----+-----+-----+
            // | 01  | 02  | 03  |
            // +-----+-----+-----+
            // | 04  | *   | *   |
            // +-----+-----+-----+
            //
            // * = unavailable button for SSID

            gridItems.setViewVisibility(layoutViewIDS[numberOfGridRowElements - 1], View.VISIBLE);
            gridItems.setViewVisibility(textViewIDS[numberOfGridRowElements - 1], View.GONE);
            gridItems.setViewVisibility(imageViewIDS[numberOfGridRowElements - 1], View.GONE);

            gridItems.addView(layoutViewIDS[numberOfGridRowElements - 1], switchImage);
            switchImage.setViewPadding(R.id.imageSwitch, 10, 10, 10, 10);

            // Returning 1 makes setSwitchImage draw the vertical switch images for an in-cell
            // switch, whatever the grid direction.
            defaultPosition = 1;
        } else {
            // Both case:
            // - You have selected exact size as grid size - OK I put regardless the switch at bottom/right
            // - You have selected different number of items but grid will be overflow - I put the switch at
            //   bottom/right of grid
            linearLayoutAllSwitches.addView(myID, switchImage);
        }

        return defaultPosition;
    }

    // Shows or hides the on/off switch view and draws its picture for the current Wi-Fi state.
    // switchDirection 0 uses the horizontal switch resources with a fixed width, and 1 uses the
    // vertical ones with a fixed height. Any other value leaves the view visible with no new
    // picture. Utils.isWIFIEnabled picks between the on and off resources, and the colour method
    // decides whether they are tinted.
    @SuppressWarnings("UnusedParameters")
    public static void setSwitchImage(RemoteViews view, Context context, int appWidgetId, int switchDirection) {

        SharedPreferences ssidPrefs = context.getSharedPreferences(SSID_PREFS_NAME, Context.MODE_PRIVATE);

        int switchColorIfOff = ssidPrefs.getInt(PREF_WIDGET_SWITCHCOLOROFF + appWidgetId, Utils.getDefaultWidgetValues(4));
        int switchColorIfOn = ssidPrefs.getInt(PREF_WIDGET_SWITCHCOLORON + appWidgetId, Utils.getDefaultWidgetValues(5));
        int switchColorMethod = ssidPrefs.getInt(PREF_WIDGET_SWITCHCOLORMATH + appWidgetId, Utils.getDefaultWidgetValues(6));

        int imageSizeValue = ssidPrefs.getInt(PREF_WIDGET_ICONSIZE + appWidgetId, Utils.getDefaultWidgetValues(7));

        // Same 1..256 dp fallback to 32 as in setClickPendingIntents.
        if (imageSizeValue <= 0 || imageSizeValue > 256) imageSizeValue = 32;

        boolean hideSwitchView = ssidPrefs.getBoolean(PREF_HIDE_SWITCH + appWidgetId, false);

        if (hideSwitchView) {
            view.setViewVisibility(R.id.imageSwitch, View.GONE);
        } else {

            view.setViewVisibility(R.id.imageSwitch, View.VISIBLE);

            // setGridLayout passes 0 only for column grids whose switch sits after the grid, so
            // only those get the horizontal images. Row grids and in-cell switches arrive as 1.
            if (switchDirection == 0) {
                int myDrawable, myDrawableBase;
                boolean iamOn = true;

                if (Utils.isWIFIEnabled(context)) {
                    myDrawable = R.drawable.switch_horiz_on;
                    myDrawableBase = R.drawable.switch_horiz_on_base;
                    iamOn = true;
                } else {
                    myDrawable = R.drawable.switch_horiz_off;
                    myDrawableBase = R.drawable.switch_horiz_off_base;
                    iamOn = false;
                }

                // Set the Image to button view
                drawHorizontalSwitch(myDrawableBase, myDrawable, context, view, imageSizeValue, switchColorIfOn, switchColorIfOff,
                        switchColorMethod, iamOn);

            } else if (switchDirection == 1) {
                int myDrawable, myDrawableBase;
                boolean iamOn = true;

                if (Utils.isWIFIEnabled(context)) {
                    myDrawable = R.drawable.switch_vert_on;
                    myDrawableBase = R.drawable.switch_vert_on_base;
                    iamOn = true;
                } else {
                    myDrawable = R.drawable.switch_vert_off;
                    myDrawableBase = R.drawable.switch_vert_off_base;
                    iamOn = false;
                }

                // Set the Image to button view
                drawVerticalSwitch(myDrawableBase, myDrawable, context, view, imageSizeValue, switchColorIfOn, switchColorIfOff, switchColorMethod,
                        iamOn);
            }
        }
    }

    // Rebuilds the grid widget's content. It clears linearLayoutAllSwitches and picks the grid
    // layout by the stored index, then wraps it in a vertical container for direction 0 or a
    // horizontal one otherwise. setSwitchPosition then places the switch, the result is added to
    // views, and the switch picture is drawn last. A null context or null views returns without
    // changes.
    public static void setGridLayout(Context context, int appWidgetId, RemoteViews views) {

        if (context == null || views == null) return;

        int myGridNewPosition = Utils.getGridLayoutNewTypeInteger(context, appWidgetId);

        int numberOfGridIds = layoutGridIDS.length;

        MyDebug.Log_d("", "___IDS__MAXINDEX 1_____ " +  myGridNewPosition);

        // Protect values array...
        if (myGridNewPosition < 0) {
            // Out-of-range stored indexes are clamped, so -3 becomes 0 and 60 becomes 49, the last
            // layout.
            myGridNewPosition = 0;
        }

        if (myGridNewPosition >= numberOfGridIds) {
            myGridNewPosition = numberOfGridIds - 1;
        }

        int myGridMaxIndexItems = myGridNewPosition;
        int mySwitchDirection;

        MyDebug.Log_d("", "___IDS__LENGTH_________ " +  numberOfGridIds);
        MyDebug.Log_d("", "___IDS__MAXINDEX 2_____ " +  myGridMaxIndexItems);
        MyDebug.Log_d("", "___IDS__IDS VALUE______ " +  layoutGridIDS[myGridMaxIndexItems]);
        MyDebug.Log_d("", "___SWITCH DIRECTION____ " +  switchDirection[myGridMaxIndexItems]);
        MyDebug.Log_d("", "___SWITCH ITEMS________ " +  switchItems[myGridMaxIndexItems]);

        // Cleared first so each update replaces the previous container instead of adding another
        // one beside it.
        views.removeAllViews(R.id.linearLayoutAllSwitches);

        int mySwitchItem;

        // Both branches build the same three RemoteViews; only the container layout and the parent
        // id handed to setSwitchPosition differ.
        if (switchDirection[myGridMaxIndexItems] == 0) {

            mySwitchDirection = 0;

            RemoteViews linearLayoutAllSwitches = new RemoteViews(context.getPackageName(), R.layout.widget_xml_linearlayout_vertical);
            RemoteViews imageSwitch = new RemoteViews(context.getPackageName(), R.layout.widget_xml_switch_on_off);
            RemoteViews gridItems = new RemoteViews(context.getPackageName(), layoutGridIDS[myGridMaxIndexItems]);

            // The grid is appended first, so when the switch goes into the outer layout it comes
            // after the grid, at the bottom (right in the horizontal layout).
            linearLayoutAllSwitches.addView(R.id.linearLayoutVertical, gridItems);
            mySwitchItem = setSwitchPosition(views, context, gridItems, linearLayoutAllSwitches, imageSwitch, R.id.linearLayoutVertical,
                                             appWidgetId, myGridMaxIndexItems, mySwitchDirection);
            views.addView(R.id.linearLayoutAllSwitches, linearLayoutAllSwitches);

        } else {

            mySwitchDirection = 1;

            RemoteViews linearLayoutAllSwitches = new RemoteViews(context.getPackageName(), R.layout.widget_xml_linearlayout_horizontal);
            RemoteViews imageSwitch = new RemoteViews(context.getPackageName(), R.layout.widget_xml_switch_on_off);
            RemoteViews gridItems = new RemoteViews(context.getPackageName(), layoutGridIDS[myGridMaxIndexItems]);

            linearLayoutAllSwitches.addView(R.id.linearLayoutHorizontal, gridItems);
            mySwitchItem = setSwitchPosition(views, context, gridItems, linearLayoutAllSwitches, imageSwitch, R.id.linearLayoutHorizontal,
                                             appWidgetId, myGridMaxIndexItems, mySwitchDirection);
            views.addView(R.id.linearLayoutAllSwitches, linearLayoutAllSwitches);
        }

        // mySwitchItem is the direction, or 1 for an in-cell switch, as returned by
        // setSwitchPosition, and it selects the switch picture.
        setSwitchImage(views, context, appWidgetId, mySwitchItem);
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // This function applies the widget background color preferences
    //
    //////////////////////////////////////////////////////////////////////////
    public static void setWidgetColorPreferences(RemoteViews views, Context context, int appWidgetId) {

        // Reads one packed colour per widget, 0 when unset, and splits it with the Utils helpers
        // into alpha and RGB parts. Color.rgb yields a fully opaque colour for the filter, so the
        // background's transparency comes only from the separate setAlpha call.
        SharedPreferences ssidPrefs = context.getSharedPreferences(SSID_PREFS_NAME, Context.MODE_PRIVATE);

        // Load background color
        int widget_backcolor = ssidPrefs.getInt(PREF_WIDGET_COLOR + appWidgetId, 0);

        int myAlpha = Utils.getColorAlphaValuefromInteger(widget_backcolor);

        int RGBColor = Color.rgb(Utils.getColorREDValuefromInteger(widget_backcolor),
                Utils.getColorGREENValuefromInteger(widget_backcolor),
                Utils.getColorBLUEValuefromInteger(widget_backcolor));

        // Update the WiDGET

        views.setInt(R.id.BackgroundImageView, "setColorFilter", RGBColor);
        views.setInt(R.id.BackgroundImageView, "setAlpha", myAlpha);
    }

    // switchColorMethod below 2 draws imageResource unchanged. 2 or more draws imageResourceBase
    // after DrawableCompat.wrap, then passes it to DrawableCompat.setTint with the on or off colour chosen by iamOn. Width is
    // imageIconSize dp, and height keeps the proportions of imageResource even when the base is
    // drawn, so both images must share their proportions.
    public static void drawHorizontalSwitch(int imageResourceBase, int imageResource, Context context, RemoteViews view, int imageIconSize,
                                            int switchColorIfOn, int switchColorIfOff, int switchColorMethod, boolean iamOn) {

        Drawable mDrawable;
        int myDrawable = imageResourceBase;

        if (switchColorMethod < 2) {
            myDrawable = imageResource;
        }

        mDrawable = ContextCompat.getDrawable(context, myDrawable);

        if (mDrawable != null) {
            // inJustDecodeBounds reads only the size of imageResource without allocating pixels.
            // If the size cannot be read, outWidth and outHeight are -1, the factor becomes 1 and
            // the image comes out square.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), imageResource, options);

            int imageSizeHeight = options.outHeight;
            int imageSizeWidth = options.outWidth;

            Resources resources = context.getResources();
            float scale = resources.getDisplayMetrics().density;

            int ValueWidth = (int)((float)imageIconSize * scale + 0.5f);

            float factor = (float)imageSizeHeight / (float)imageSizeWidth;

            // For example, 32 dp at density 2.0 with a 200 x 100 source gives a width of (int)(64
            // + 0.5) = 64 and a factor of 0.5, so the height is (int)(32 * 0.5 * 2 + 0.5) = 32.
            int ValueHeight = (int)((float)imageIconSize * factor * scale + 0.5f);  //Original image proportions

            MyDebug.Log_d("___HORIZ-PIXELS-DPI___", "DP = " + imageIconSize + " - Target = " + ValueWidth + " x " + ValueHeight + " --> Source = " + imageSizeWidth + " x " + imageSizeHeight + " - Factor = " + factor);

            Bitmap bitmap = Bitmap.createBitmap(ValueWidth, ValueHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // With setTint every drawn pixel takes the chosen colour while keeping its own alpha,
            // so the drawn image appears as a one-colour shape.
            if (switchColorMethod >= 2) {
                mDrawable = DrawableCompat.wrap(mDrawable);
                if (!iamOn) DrawableCompat.setTint(mDrawable, switchColorIfOff);
                else DrawableCompat.setTint(mDrawable, switchColorIfOn);
            }

            mDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            mDrawable.draw(canvas); // Draw in canvas
            view.setImageViewBitmap(R.id.imageSwitch, bitmap);
        }
    }

    // Mirror of drawHorizontalSwitch: the height is fixed at imageIconSize dp and the width
    // follows the proportions of imageResource. The choice of base image and the tinting work the
    // same way.
    public static void drawVerticalSwitch(int imageResourceBase, int imageResource, Context context, RemoteViews view, int imageIconSize,
                                          int switchColorIfOn, int switchColorIfOff, int switchColorMethod, boolean iamOn) {

        Drawable mDrawable;
        int myDrawable = imageResourceBase;

        if (switchColorMethod < 2) {
            myDrawable = imageResource;
        }

        mDrawable = ContextCompat.getDrawable(context, myDrawable);

        if (mDrawable != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), imageResource, options);

            int imageSizeHeight = options.outHeight;
            int imageSizeWidth = options.outWidth;

            Resources resources = context.getResources();
            float scale = resources.getDisplayMetrics().density;

            int ValueHeight = (int)((float)imageIconSize * scale + 0.5f);

            float factor = (float)imageSizeWidth / (float)imageSizeHeight;

            // For example, 32 dp at density 2.0 with a 100 x 200 source gives a height of 64, a
            // factor of 0.5 and a width of (int)(32 * 0.5 * 2 + 0.5) = 32.
            int ValueWidth = (int)((float)imageIconSize * factor * scale + 0.5f);  //Original image proportions

            MyDebug.Log_d("___VERT-PIXELS-DPI___", "DP = " + imageIconSize + " - Target = " + ValueWidth + " x " + ValueHeight + " --> Source = " + imageSizeWidth + " x " + imageSizeHeight + " - Factor = " + factor);

            Bitmap bitmap = Bitmap.createBitmap(ValueWidth, ValueHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            if (switchColorMethod >= 2) {
                mDrawable = DrawableCompat.wrap(mDrawable);
                if (!iamOn) DrawableCompat.setTint(mDrawable, switchColorIfOff);
                else DrawableCompat.setTint(mDrawable, switchColorIfOn);
            }

            mDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            mDrawable.draw(canvas); // Draw in canvas
            view.setImageViewBitmap(R.id.imageSwitch, bitmap);
        }
    }

//////////////////////////////////////////////////////////////////////////
//
// This function is called in OnReceive() to properly switch ON/OFF
// wi-fi if clicked on the application running into background
//
//////////////////////////////////////////////////////////////////////////

    public static int handleOnReceive(Context context, Intent intent) {

        // This will be used to know
        // which widget take the intent
        int widgetID = -1;

        // Check for IDs Clicked
        if (intent.getAction() != null) {
            // Handles item clicks, the switch toggle and the settings action. It returns the
            // widget id only for an item click that matched an item; every other outcome,
            // including WOL and settings, returns -1.
            String action = intent.getAction();
            if (action.startsWith(ACTION_CLICKED)) {
                // it.zenreno.ssidwifimanager.CLICKED_42_myOnClick03Tag splits into the prefix,
                // "42" and "myOnClick03Tag"; any other part count leaves the click unhandled. The
                // middle part goes to Integer.parseInt, which throws on non-numeric text.
                String[] actionParts = action.split("_");
                if (actionParts.length == 3) {
                    widgetID = Integer.parseInt(actionParts[1]);
                    ArrayList<String> SSIDVector = loadSSIDPreferences(context, widgetID);

                    int mylen = SSIDVector.size();

                    if (mylen > layoutViewIDS.length) {
                        mylen = layoutViewIDS.length;
                    }

                    // The tag is matched only against the first mylen tags, so a click on an item
                    // beyond the current list is ignored.
                    for (int i = 0; i < mylen; i++) {
                        if (actionParts[2].equalsIgnoreCase(clickIDS[i])) {
                            String currentSSID = Utils.getCurrentSsid(context);
                            if (currentSSID != null) {
                                // Tapping the network already connected turns Wi-Fi off; tapping
                                // any other saved name, or any name while no SSID is reported,
                                // starts a connection to it.
                                if (currentSSID.compareToIgnoreCase(SSIDVector.get(i)) == 0) {
                                    Utils.switchWifi(context, false);
                                    return widgetID;
                                }
                            }
                            MyDebug.Log_d("___ONRECEIVE____","___ONRECEIVE____- We connect to SSID : " + SSIDVector.get(i));
                            connectSSID(SSIDVector.get(i), context);
                            return widgetID;
                        }
                    }
                }
                // Reached when the part count or the tag did not match.
                widgetID = -1;
            } else if (ACTION_WIDGET_WOL.equals(intent.getAction())) {
                MyDebug.Log_d("WidgetUtils", "WidgetUtils - Clicked button 1");
                // Sets Wi-Fi to the opposite of its current state.
                Utils.switchWifi(context, !Utils.isWIFIEnabled(context));
            } else if (ACTION_WIDGET_SETTINGS.equals(intent.getAction())) {
                MyDebug.Log_d("WidgetUtils", "WidgetUtils - Clicked button 2");
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // getInt gives 0 when the extra is missing. The empty-areas flag is read again
                    // at click time, so turning it off also stops intents already attached from
                    // opening settings.
                    int myWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                    if (getWidgetRunSettings(context, myWidgetId)) {
                        Utils.settingsButtonListener(context, intent, true);
                    }
                }
            }
        }
        return widgetID;
    }

    // Chooses the drawing method by the per-widget colour method 0..4; any other value draws
    // nothing and keeps the view's current image. indexDrawable reaches only method 4, selectColor
    // only methods 2 and 3, and method 4 ignores drawable.
    public static void setImageResource(int imageViewID, int drawable, Context context, RemoteViews views, int imageSizeValue,
                                        int colorIfSignal, int colorIfNotSignal, int fillColor, int indexDrawable, int selectColor,
                                        int colorMethod) {
        switch (colorMethod) {
            case 0: {
                drawBitmapMethod0(imageViewID, drawable, context, views, imageSizeValue);
            } break;
            case 1: {
                drawBitmapMethod1(imageViewID, drawable, context, views, imageSizeValue, fillColor);
            } break;
            case 2: {
                drawBitmapMethod2(imageViewID, drawable, context, views, imageSizeValue, colorIfSignal, colorIfNotSignal, selectColor);
            } break;
            case 3: {
                drawBitmapMethod3(imageViewID, drawable, context, views, imageSizeValue, colorIfSignal, colorIfNotSignal, fillColor, selectColor);
            } break;
            case 4: {
                drawBitmapMethod4(imageViewID, context, views, imageSizeValue, colorIfSignal, colorIfNotSignal, fillColor, indexDrawable);
            } break;
        }
    }

    // For apps targeting SDK 29, the connection is handed to WidgetExecActivity, started with the
    // name in the "ssid" extra. Other targets call Utils.connectSSID directly.
    public static void connectSSID(String WifiId, Context context) {
        if (Utils.isTargetSdk29(context)) {

            Intent intent = new Intent();
            intent.setClassName("it.zenreno.ssidwifimanager", "it.zenreno.ssidwifimanager.WidgetExecActivity");
            // NEW_TASK is required to start an activity from a non-activity context such as a
            // broadcast receiver, and CLEAR_TASK starts it in a fresh task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Pass data in bundle to new Activity
            Bundle bundle = new Bundle();

            bundle.putString("ssid", WifiId);

            intent.putExtras(bundle);                   // attach bundle to intent

            // Try to create the New activity
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Utils.connectSSID(WifiId, context);
        }
    }
}
