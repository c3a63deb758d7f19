/*
 * Renders a preview of the widget's switch icons from a preference model. setPreviewIcon gives
 * four supplied ImageViews the same square size, fills them with the antenna-off, antenna-on,
 * level-on and level-2 drawables, and recolours each bitmap according to currentSwitchColorMethod.
 * Method 0 leaves the drawables as drawn, and values outside 0 to 4 also leave them unchanged
 * because no recolouring branch matches.
 */
package it.zenreno.ssidwifimanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class WidgetConfigPreviewFrame
{
	public static void setPreviewIcon(Context context, WidgetConfigPrefDataModel aPrefs, ImageView antennaImageViewOff, ImageView antennaImageViewOn, ImageView levelImageView1, ImageView levelImageView2)
	{
		int iconsize = aPrefs.iconsize;
		// 0 means the default icon size
		if(iconsize == 0)
			iconsize = 32;

		// iconsize is converted from dp to pixels by multiplying by the density and rounding half
		// up: 25 at density 1.5 gives 37.5 + 0.5 = 38. One LayoutParams object is shared by all
		// four views.
		final float scale = context.getResources().getDisplayMetrics().density;
		int conversion = (int)(iconsize * scale + 0.5f);

		Bitmap icon = null;

		LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(conversion, conversion);

		// Every method decodes and scales the icon the same way and differs only in recolouring:
		// method 1 swaps the built-in colour paired with currentSwitchColorBase, method 2 swaps
		// the built-in off colour for currentSwitchColorOff, and methods 3 and 4 swap both.
		if(aPrefs.currentSwitchColorMethod == 0)
		{
			icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.switch_antenna_off);
			icon = Bitmap.createScaledBitmap(icon, conversion, conversion, true);
		}
		else
		{
			icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.switch_antenna_off);
			icon = Bitmap.createScaledBitmap(icon, conversion, conversion, true);
			if(aPrefs.currentSwitchColorMethod == 1)
				Utils.replaceBitmapColor(icon, Color.rgb(0, 69, 134), aPrefs.currentSwitchColorBase);
			else if(aPrefs.currentSwitchColorMethod == 2)
				Utils.replaceBitmapColor(icon, Color.rgb(128, 0, 0), aPrefs.currentSwitchColorOff);
			else if((aPrefs.currentSwitchColorMethod == 3) || (aPrefs.currentSwitchColorMethod == 4))
				Utils.replaceBitmapTwoColors(icon, Color.rgb(128, 0, 0), aPrefs.currentSwitchColorOff, Color.rgb(0, 69, 134), aPrefs.currentSwitchColorBase);
		}

		antennaImageViewOff.setImageBitmap(icon);
		antennaImageViewOff.setLayoutParams(iconParam);

		// The on-antenna follows the same pattern, but methods 2 to 4 replace the built-in on
		// colour with currentSwitchColorOn instead of the off colour.
		if(aPrefs.currentSwitchColorMethod == 0)
		{
			icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.switch_antenna_on);
			icon = Bitmap.createScaledBitmap(icon, conversion, conversion, true);
		}
		else
		{
			icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.switch_antenna_on);
			icon = Bitmap.createScaledBitmap(icon, conversion, conversion, true);
			if(aPrefs.currentSwitchColorMethod == 1)
				Utils.replaceBitmapColor(icon, Color.rgb(0, 69, 134), aPrefs.currentSwitchColorBase);
			else if(aPrefs.currentSwitchColorMethod == 2)
				Utils.replaceBitmapColor(icon, Color.rgb(0, 174, 0), aPrefs.currentSwitchColorOn);
			else if((aPrefs.currentSwitchColorMethod == 3) || (aPrefs.currentSwitchColorMethod == 4))
				Utils.replaceBitmapTwoColors(icon, Color.rgb(0, 174, 0), aPrefs.currentSwitchColorOn, Color.rgb(0, 69, 134), aPrefs.currentSwitchColorBase);
		}

		antennaImageViewOn.setImageBitmap(icon);
		antennaImageViewOn.setLayoutParams(iconParam);

		// The level-on icon only ever gets the base recolour, for methods 1, 3 and 4; method 2
		// leaves it as drawn.
		if(aPrefs.currentSwitchColorMethod == 0)
		{
			icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.switch_level_on);
			icon = Bitmap.createScaledBitmap(icon, conversion, conversion, true);
		}
		else
		{
			icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.switch_level_on);
			icon = Bitmap.createScaledBitmap(icon, conversion, conversion, true);
			if((aPrefs.currentSwitchColorMethod == 1) || (aPrefs.currentSwitchColorMethod == 3) || (aPrefs.currentSwitchColorMethod == 4))
				Utils.replaceBitmapColor(icon, Color.rgb(0, 69, 134), aPrefs.currentSwitchColorBase);
		}

		levelImageView1.setImageBitmap(icon);
		levelImageView1.setLayoutParams(iconParam);

		// The level-2 icon is recoloured like the on-antenna, using the on and base colours.
		if(aPrefs.currentSwitchColorMethod == 0)
		{
			icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.switch_level_2);
			icon = Bitmap.createScaledBitmap(icon, conversion, conversion, true);
		}
		else
		{
			icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.switch_level_2);
			icon = Bitmap.createScaledBitmap(icon, conversion, conversion, true);
			if(aPrefs.currentSwitchColorMethod == 1)
				Utils.replaceBitmapColor(icon, Color.rgb(0, 69, 134), aPrefs.currentSwitchColorBase);
			else if(aPrefs.currentSwitchColorMethod == 2)
				Utils.replaceBitmapColor(icon, Color.rgb(0, 174, 0), aPrefs.currentSwitchColorOn);
			else if((aPrefs.currentSwitchColorMethod == 3) || (aPrefs.currentSwitchColorMethod == 4))
				Utils.replaceBitmapTwoColors(icon, Color.rgb(0, 174, 0), aPrefs.currentSwitchColorOn, Color.rgb(0, 69, 134), aPrefs.currentSwitchColorBase);
		}

		levelImageView2.setImageBitmap(icon);
		levelImageView2.setLayoutParams(iconParam);
	}
}
