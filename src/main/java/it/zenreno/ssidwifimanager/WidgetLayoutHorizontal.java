/*
 * Drives the horizontal widget with the same lifecycle as the grid provider, but it has its own
 * static receivers and signal level, so its monitoring is independent of the other widget classes.
 * onEnabled, onUpdate and onReceive register a Wi-Fi state and connectivity receiver, plus an RSSI
 * receiver when that preference is on. onDeleted unregisters both receivers. Each receiver calls
 * WidgetUtils.forceWidgetRedraw for this class. updateAppWidget builds the views from click
 * intents and a switch image chosen by WidgetUtils.
 */
package it.zenreno.ssidwifimanager;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.RemoteViews;

public class WidgetLayoutHorizontal extends AppWidgetProvider
{
	/**
	 * Holds the last 0 to 4 signal level; -1 never equals a computed level, so the first RSSI
	 * broadcast always redraws.
	 */
	public static int mWifiLevel = -1;
	/**
	 * These are null when not registered; every register and unregister path checks and updates
	 * them, so a receiver is never added twice or removed twice.
	 */
	public static BroadcastReceiver mRssiReceiver = null, mWifiStateReceiver = null;
	
	@SuppressLint("LongLogTag")
	private void registerInternalBroadcast(final Context context, final Class myclass)
	{
		if (mWifiStateReceiver == null)
		{
			final IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

			// Creo il receiver
			mWifiStateReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive (Context context, Intent intent)
				{
					String action = intent.getAction();   
					final int idm = intent.getFlags();
					if (action == null) return;
					switch (action)
					{
						case WifiManager.WIFI_STATE_CHANGED_ACTION:
							int wifi_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
							// Only the settled DISABLED and ENABLED states redraw; the default 0
							// used for a missing extra equals neither of them.
							if ((wifi_state == WifiManager.WIFI_STATE_DISABLED) ||
								(wifi_state == WifiManager.WIFI_STATE_ENABLED))
							{
								boolean mRssi = Utils.getPreferenceWidgetRSSIValues(context.getApplicationContext());
								WidgetUtils.forceWidgetRedraw(context, myclass);
							}
							break;
						case ConnectivityManager.CONNECTIVITY_ACTION:
							// Connectivity changes redraw unconditionally, whatever the network
							// type.
							WidgetUtils.forceWidgetRedraw(context, myclass);
							break;
					}
				}
			};

			// Registro il nuovo receiver
			context.getApplicationContext().registerReceiver(mWifiStateReceiver, mIntentFilter);
		} 
		registerRSSIReceiver(context, myclass);
	}

	@SuppressLint("LongLogTag")
	public static void registerRSSIReceiver(final Context context, final Class myclass)
	{
		// The RSSI preference gates creation: with it off, no receiver is built, and an existing
		// one is left for unRegisterRSSIReceiver to remove.
		boolean mRssi = Utils.getPreferenceWidgetRSSIValues(context.getApplicationContext());
		if (mRssi && mRssiReceiver == null) 
		{
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			
			// Creo il receiver
			mRssiReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive (Context context, Intent intent)
				{
					String action = intent.getAction();   
					if (action != null && WifiManager.RSSI_CHANGED_ACTION.equals(action)) 
					{
						// extract RSSI from intent
						boolean mRssi = Utils.getPreferenceWidgetRSSIValues(context.getApplicationContext());
						// Re-reading the preference per broadcast lets an already registered
						// receiver go quiet as soon as the setting is turned off.
						if (mRssi)
						{
							int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200);
							// calculateSignalLevel with 5 levels yields 0 to 4; the fallback -200
							// for a missing extra falls into level 0.
							int level = WifiManager.calculateSignalLevel(rssi, 5);
							// Comparing against the stored level limits redraws to bucket changes
							// rather than every RSSI report.
							if (level != mWifiLevel)
							{
								mWifiLevel = level;
								WidgetUtils.forceWidgetRedraw(context, myclass);
							}
						}
					}	
				}
			};
		  
			// Registro il nuovo receiver
			context.getApplicationContext().registerReceiver(mRssiReceiver, iFilter);
		}
	}
	
	@SuppressLint("LongLogTag")
	public static void registerRSSIReceiverIfNecessary(final Context context, final Class myclass)
	{
		// The RSSI receiver is added only if the state receiver exists, so signal monitoring is
		// never started on its own for this class.
		if (mWifiStateReceiver != null)
			registerRSSIReceiver(context, myclass);
	}

	@SuppressLint("LongLogTag")
	public static void unRegisterRSSIReceiver(final Context context, final Class myclass)
	{
		// Without this check, a second unregister of the same receiver would throw
		// IllegalArgumentException.
		if (mRssiReceiver != null)
		{
			context.getApplicationContext().unregisterReceiver(mRssiReceiver);
			mRssiReceiver = null;
		}
	} 


	@SuppressLint("LongLogTag")
	private void unregisterInternalBroadcast(Context context, final Class myclass)
	{
		if (mWifiStateReceiver != null)
		{
			context.getApplicationContext().unregisterReceiver(mWifiStateReceiver);
			mWifiStateReceiver = null;
		}
		// The RSSI receiver is always cleared with the state receiver, leaving both static fields
		// null.
		unRegisterRSSIReceiver(context, myclass); 
	}
	
	@SuppressLint("LongLogTag")
	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
	{
		// Construct the RemoteViews object
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_horizontal);
		// Set the listener for click
		WidgetUtils.setClickPendingIntents(views, context, appWidgetId, WidgetLayoutHorizontal.class);
		
		// Set the image depending of Wifi state 
		WidgetUtils.setSwitchImage(views, context, appWidgetId, 1);
		
		// Instruct the widget manager to update the widget
		try
		{
			// A RuntimeException from this call is printed and stored in WidgetConfigureActivity's
			// static flag rather than propagating.
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		catch (RuntimeException exception)
		{
			exception.printStackTrace();
			WidgetConfigureActivity.isTransactionTooLargeException = true;
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		// When the user deletes the widget, delete the preference associated with it.
		for (int appWidgetId : appWidgetIds) WidgetConfigureActivity.deleteTitlePref(context, appWidgetId);
		
		// Teardown applies to the whole class; the next qualifying broadcast in onReceive
		// registers the receivers again.
		WidgetLayoutHorizontal.this.unregisterInternalBroadcast(context, WidgetLayoutHorizontal.class);
	}

	@Override
	public void onDisabled(Context context)
	{
	}

	@Override
	public void onEnabled(Context context)
	{
		// Enter relevant functionality for when the first widget is created
		WidgetLayoutHorizontal.this.registerInternalBroadcast(context, WidgetLayoutHorizontal.class);
	}

	@SuppressLint("LongLogTag")
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Runs the standard widget dispatch first, so for an update broadcast onUpdate has already
		// run before the checks below.
		super.onReceive(context, intent);
		
		final String action = intent.getAction();
		if (action == null) 
		{
			return;
		}
		
		Bundle extras = intent.getExtras();
		if (extras == null)
		{
			return;
		}
		
		// A missing widget id reads as 0 and fails the > 0 test below, so such broadcasts register
		// nothing.
		final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
		// Skipping deleted and disabled actions keeps registration from reversing the
		// unregistering just done in onDeleted.
		if  (!action.equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_DELETED) && 
			 !action.equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_DISABLED) && 
			 appWidgetId > 0)
		{
			registerInternalBroadcast(context, WidgetLayoutHorizontal.class);
		} 

		// A non-negative result is taken as the widget id to redraw; anything negative means no
		// update here.
		final int pos = WidgetUtils.handleOnReceive(context, intent);
		if (pos >= 0)
		{
			// Get the AppWidgetManager instance
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			
			updateAppWidget(context, appWidgetManager, pos);
		}
	}
 
	@Override
	public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds)
	{
		super.onRestored(context, oldWidgetIds, newWidgetIds);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// Update Alarm Service
		WidgetUtils.updateAlarmService(context);
		
		// Receivers are registered before the loop, so widgets drawn below are followed by state
		// and signal redraws.
		WidgetLayoutHorizontal.this.registerInternalBroadcast(context, WidgetLayoutHorizontal.class);
		// There may be multiple widgets active, so update all of them
		for (int appWidgetId : appWidgetIds)
		{
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}
}
