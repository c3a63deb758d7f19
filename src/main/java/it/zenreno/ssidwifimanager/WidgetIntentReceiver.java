/*
 * Handles the two widget button broadcasts: the SEND_WOL action flips Wi-Fi to the opposite of its
 * current enabled state, and the SETTINGS action passes the intent to Utils.settingsButtonListener
 * with a true flag. Any other action is only logged.
 */
package it.zenreno.ssidwifimanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WidgetIntentReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		MyDebug.Log_d("__widgetIntentReceiver_", "__widgetIntentReceiver_ - Receive Broadcast : " + intent.getAction());

		if (intent.getAction().equals("it.zenreno.ssidwifimanager.intent.action.SEND_WOL"))
		{
			MyDebug.Log_d("__widgetIntentReceiver_", "__widgetIntentReceiver_ - Clicked button 1");

			boolean mWifiEnabled = Utils.isWIFIEnabled(context);
			// Negating the current state turns an enabled radio off and a disabled one on.
			boolean mWifiState = !mWifiEnabled;
			Utils.switchWifi(context, mWifiState);
		}
		else if (intent.getAction().equals("it.zenreno.ssidwifimanager.intent.action.SETTINGS"))
		{
			MyDebug.Log_d("__widgetIntentReceiver_", "__widgetIntentReceiver_ - Clicked button 2");

			Utils.settingsButtonListener(context, intent, true);
		}
	}
}
