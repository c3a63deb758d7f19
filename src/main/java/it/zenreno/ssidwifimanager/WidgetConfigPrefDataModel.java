/*
 * Holds one widget's appearance settings (sizes, colours, the switch recolouring mode, the grid
 * spinner choice and a few flags), each numeric field starting from Utils.getDefaultWidgetValues
 * for its own slot. The configuration screen and the preview read and write the fields directly,
 * and convertToString renders them as name : value lines.
 */
package it.zenreno.ssidwifimanager;

public class WidgetConfigPrefDataModel
{
    /**
     * The preview scales iconsize by screen density and treats 0 as 32.
     */
    public int iconsize = Utils.getDefaultWidgetValues(7);
    public int textsize = Utils.getDefaultWidgetValues(8);
	public int textwidth = Utils.getDefaultWidgetValues(11);
    public int textflags = Utils.getDefaultWidgetValues(12);
    public int textmaxlength = Utils.getDefaultWidgetValues(9);
    public int spaceitems = Utils.getDefaultWidgetValues(10);
	
	public int currentPickerColor = Utils.getDefaultWidgetValues(0);
    public int currentTextForeColor = Utils.getDefaultWidgetValues(1);
    public int currentTextBackColor = Utils.getDefaultWidgetValues(2);
    public int currentSwitchColorBase = Utils.getDefaultWidgetValues(3);
    public int currentSwitchColorOn = Utils.getDefaultWidgetValues(5);
    public int currentSwitchColorOff = Utils.getDefaultWidgetValues(4);
    public int currentSwitchColorMethod = Utils.getDefaultWidgetValues(6); // 0: no recoloring, 1: Base, 2: On/Off, 3 and 4: Base and On/Off.
	
	/**
	 * Index into the unsorted widget_grid_array resource; -1 means no choice yet, which the
	 * configuration fragment turns into 0 before selecting a spinner entry.
	 */
	public int enhancedSpinnerSelection = -1;
    public boolean emptyareascallsettings = false;
    
    public boolean hideSwitchItem = false;
    public boolean hideTextFlag = false;

    /**
     * Builds one name : value line per field, each ending in a newline; enhancedSpinnerSelection
     * is not included.
     */
    public String convertToString()
    {
        String result = "";
        result += "iconsize : " + iconsize                  + "\n";
        result += "textsize : " + textsize                  + "\n";
        result += "textwidth : " + textwidth                  + "\n";
        result += "textflags : " + textflags                + "\n";
        result += "textmaxlength : " + textmaxlength       + "\n";
        result += "spaceitems : " + spaceitems              + "\n";
            
        result += "currentPickerColor : " + currentPickerColor             + "\n";
        result += "currentTextForeColor : " + currentTextForeColor         + "\n";
        result += "currentTextBackColor : " + currentTextBackColor         + "\n";
        result += "currentSwitchColorBase : " + currentSwitchColorBase     + "\n";
        result += "currentSwitchColorOn : " + currentSwitchColorOn         + "\n";
        result += "currentSwitchColorOff : " + currentSwitchColorOff       + "\n";
        
        result += "currentSwitchColorMethod : " + currentSwitchColorMethod         + "\n";
        
        result += "emptyareascallsettings : " + emptyareascallsettings     + "\n";
        
        result += "hideSwitchItem : " + hideSwitchItem + "\n";
        result += "hideTextFlag : " + hideTextFlag + "\n";
        
        return result;
    }
}
