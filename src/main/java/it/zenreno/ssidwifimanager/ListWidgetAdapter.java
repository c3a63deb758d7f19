/*
 * Builds and shows the list of placed home-screen widgets for the three widget provider classes.
 * getAllItemsfromWidgets asks AppWidgetManager for each provider's ids. setWidgetInfoIntoArray
 * adds a row only for ids that have a stored item count in the "ssid_widget_list" preferences, and
 * the rows are then sorted by a preference-chosen key. getView binds each row, and tapping a row
 * sends that widget's settings intent through Utils. The list and context are static, so every
 * instance shares them, and each constructor call replaces both.
 */
package it.zenreno.ssidwifimanager;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class ListWidgetAdapter extends BaseAdapter {

  /**
   * Shared by every adapter instance; constructing a new adapter swaps in an empty list, dropping
   * rows any earlier instance had added.
   */
  public static ArrayList<ListWidgetDataModel> listwidgetArray;

  @SuppressLint("StaticFieldLeak")
  public static Context context;

  public ListWidgetAdapter(Context ctx) {
    context = ctx;
    listwidgetArray = new ArrayList<>();
  }

  private void callConfiguratorWindow(final int position) {
    ListWidgetDataModel listwidgetData = (ListWidgetDataModel)getItem(position);
    int appWidgetId = listwidgetData.getIndex();
    int type = listwidgetData.getWidgetType();

    Intent configIntent = null;

    // Type codes match getAllItemsfromWidgets: 0 grid, 1 horizontal, 2 vertical; any other code
    // leaves the intent null and the tap does nothing.
    if (type == 0) configIntent = new Intent(context, WidgetLayoutGrid.class);
    else if (type == 1) configIntent = new Intent(context, WidgetLayoutHorizontal.class);
    else if (type == 2) configIntent = new Intent(context, WidgetLayoutVertical.class);

    if (configIntent != null) {
      configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
      configIntent.setAction("it.zenreno.ssidwifimanager.intent.action.SETTINGS");
      Utils.settingsButtonListener(context, configIntent, false);
    }
  }

  private void setWidgetInfoIntoArray(int appWidgetId, int widgetype) {
    if (appWidgetId >= 0) {
      SharedPreferences listprefs = context.getSharedPreferences("ssid_widget_list", Context.MODE_PRIVATE);

      // The -1 default marks ids with no stored entry, and those are skipped; a stored count of 0
      // still produces a row.
      int numitems = listprefs.getInt("appwidget_" + appWidgetId, -1);

      if (numitems >= 0) {
        String widgetNumStr = String.valueOf(appWidgetId);
        String widgetTypeStr = Utils.getWidgetTypeString(context, widgetype);
        // Defaults to 0 when no date was stored, so such rows sort first under date order.
        long changedate = listprefs.getLong("widgetchangeddate_" + appWidgetId, 0);

        // Retrieve layout grid name
        if (widgetype == 0) {
          int layoutid = Utils.getGridLayoutNewTypeInteger(context, appWidgetId);
          String[] layoutidArray = context.getResources().getStringArray(R.array.widget_grid_array);
          // The layout value indexes the resource array directly, so it must lie within that
          // array's bounds.
          widgetTypeStr += " (" + layoutidArray[layoutid] + ")";
        }

        listwidgetArray.add(new ListWidgetDataModel(widgetNumStr, appWidgetId, widgetype, widgetTypeStr, numitems, changedate));
      }
    }
  }

  /**
   * Rebuilds from scratch and then notifies the list view to redraw; clearWidgetListArray only
   * empties the list without refilling or notifying.
   */
  public void EraseWidgetListArray() {
    if (listwidgetArray != null) listwidgetArray.clear();
    getAllItemsfromWidgets(context);
    notifyDataSetChanged();
  }

  public void clearWidgetListArray() {
    if (listwidgetArray != null) listwidgetArray.clear();
  }

  // This function fill all items in list widget array
  public void getAllItemsfromWidgets(Context contx) {
    // Appends to whatever the list already holds, so callers clear it first, as
    // EraseWidgetListArray does, or every widget would appear twice.
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(contx);
    int numWidgets = 0;

    int[] appWidgetIds_grid = appWidgetManager.getAppWidgetIds(new ComponentName(contx, WidgetLayoutGrid.class));
    int[] appWidgetIds_horiz = appWidgetManager.getAppWidgetIds(new ComponentName(contx, WidgetLayoutHorizontal.class));
    int[] appWidgetIds_vert = appWidgetManager.getAppWidgetIds(new ComponentName(contx, WidgetLayoutVertical.class));

    // numWidgets counts every id returned, including ids skipped for lacking stored data.
    if (appWidgetIds_grid.length > 0) {
      for (int appWidgetId : appWidgetIds_grid) {
        setWidgetInfoIntoArray(appWidgetId, 0);
        numWidgets++;
      }
    }

    if (appWidgetIds_horiz.length > 0) {
      for (int appWidgetId : appWidgetIds_horiz) {
        setWidgetInfoIntoArray(appWidgetId, 1);
        numWidgets++;
      }
    }

    if (appWidgetIds_vert.length > 0) {
      for (int  appWidgetId : appWidgetIds_vert) {
        setWidgetInfoIntoArray(appWidgetId, 2);
        numWidgets++;
      }
    }

    // Sorting is skipped when fewer than two ids were found.
    if (numWidgets > 1) {
      Collections.sort(listwidgetArray, (myDataVal1, myDataVal2) -> {
        // The preference is read on every comparison: 0 sorts by widget id, 1 by type label, 2 by
        // item count, and any other value by change date, all ascending.
        int sortType = Utils.getPreferenceSortOrder(contx);

        // The widget number is always String.valueOf of a non-negative id, so parseInt succeeds. The
        // difference of two non-negative ints cannot overflow.
        if (sortType == 0) return Integer.parseInt(myDataVal1.getWidgetNumStr()) - Integer.parseInt(myDataVal2.getWidgetNumStr());
        else if (sortType == 1) {
          // Sort widget type (grid, horizontal, vertical)
          return myDataVal1.getTypeStr().compareToIgnoreCase(myDataVal2.getTypeStr());
        } else if (sortType == 2) {
          // Counts are at least 0 (rows with negative counts are never added), so this subtraction
          // cannot overflow.
          return (myDataVal1.getNumitems() - myDataVal2.getNumitems());
        } else {
          long widgetdate1 = myDataVal1.getChangedate();
          long widgetdate2 = myDataVal2.getChangedate();
          // The dates are compared rather than subtracted because a long difference does not fit
          // the int result.
          if (widgetdate1 < widgetdate2) return -1;
          else if (widgetdate1 > widgetdate2) return 1;
          else return 0;
        }
      });
    }
  }

  @Override
  public int getCount() {
    return listwidgetArray.size();
  }

  @Override
  public Object getItem(int position) {
    return listwidgetArray.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The row position serves as id, so ids change whenever the list is re-sorted.
    return (long) position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // A recycled row view is reused; a new one is inflated only when none is passed in.
    if (convertView == null) convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_widget_single_line, parent, false);

    ListWidgetDataModel listwidgetData = listwidgetArray.get(position);

    TextView header_string1 = convertView.findViewById(R.id.tv_string_data_1_2);
    header_string1.setText(listwidgetData.getWidgetNumStr());

    TextView header_string2 = convertView.findViewById(R.id.tv_string_data_2_2);
    header_string2.setText(listwidgetData.getTypeStr());

    TextView header_string3 = convertView.findViewById(R.id.tv_string_data_3_2);
    header_string3.setText(String.valueOf(listwidgetData.getNumitems()));

    TextView header_string4 = convertView.findViewById(R.id.tv_string_data_4_2);
    String dateStr = Utils.getCurrentDateFormat(listwidgetData.getChangedate());
    header_string4.setText(dateStr);

    // The listener is replaced on every bind, so a recycled view opens the widget now at this
    // position.
    convertView.setOnClickListener(view -> callConfiguratorWindow(position));

    return convertView;
  }

}
