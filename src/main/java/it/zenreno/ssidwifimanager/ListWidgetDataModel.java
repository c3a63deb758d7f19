package it.zenreno.ssidwifimanager;

/**
 * One widget row. widgetNumStr holds the widget id as a decimal string, and index holds the same id as an
 * int.
 */
public class ListWidgetDataModel {

  public String widgetNumStr;
  public int index;
  public String typeStr;
  public int widgetype;
  public int numitems;
  public long changedate;

  public ListWidgetDataModel(String widgetNumStr, int index, int type, String typeStr, int numitems, long changedate) {
    this.widgetNumStr = widgetNumStr;
    this.index = index;
    this.widgetype = type;
    this.typeStr = typeStr;
    this.numitems = numitems;
    this.changedate = changedate;
  }

  public String getWidgetNumStr() {
    return widgetNumStr;
  }

  public int getIndex() {
    return index;
  }

  public String getTypeStr() {
    return typeStr;
  }

  public int getWidgetType() {
    return widgetype;
  }

  public int getNumitems() {
    return numitems;
  }

  public long getChangedate() {
    return changedate;
  }

}
