/*
 * Drives the first page of the widget configuration screen: it inflates the widget_configure
 * layout, forwards its button clicks to the host WidgetConfigureActivity, and fills the
 * RecyclerView, the ListView and, for widget type 0, the grid spinner. Most shared state lives in
 * static fields of WidgetConfigureActivity (adapters, the RecyclerView, counter views, the
 * preference model), which this fragment writes and the activity reads. onCreateView captures the
 * host, onViewCreated wires listeners and calls InitPanels, and each onResume reloads lists and
 * counters through updateAllObjects. The spinner shows the grid entries sorted, while the
 * preference keeps the entry's index in the unsorted resource array.
 */
package it.zenreno.ssidwifimanager;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class WidgetConfigFragmentFirst extends Fragment implements View.OnClickListener
{
	/**
	 * Host activity, captured in onCreateView and null before that, which is why the setup methods
	 * return early on null; code that casts it expects a WidgetConfigureActivity.
	 */
	public Activity mainActivity = null;
	
	/**
	 * Gives the RecyclerView a vertical list layout, a new adapter published in the static
	 * WidgetConfigureActivity.testAdapter, a divider, and the activity's drag listener and touch
	 * and animation helpers, then rewrites the item counter.
	 */
	private void setUpRecyclerView(final RecyclerView mRecyclerView)
	{
		if((mainActivity == null) || (mRecyclerView == null))
			return;
			
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false));

		WidgetConfigureActivity.testAdapter = new WidgetConfigureRecyclerView(mainActivity.getApplicationContext());
        mRecyclerView.setAdapter(WidgetConfigureActivity.testAdapter);
		
		mRecyclerView.setVerticalScrollBarEnabled(true);
		
		DividerItemDecoration divider = new DividerItemDecoration(mRecyclerView.getContext(), LinearLayoutManager.VERTICAL);

		Drawable dr = ContextCompat.getDrawable(mainActivity, R.drawable.list_divider_material);
		if(dr != null)
			divider.setDrawable(dr);

        mRecyclerView.addItemDecoration(divider);
		
		{
			// The cast needs the host to be a WidgetConfigureActivity; the null check only covers
			// a missing host.
			WidgetConfigureActivity activity = (WidgetConfigureActivity)mainActivity;
			if(activity != null)
			{
				mRecyclerView.setOnDragListener(activity.myOnDragListener);
				activity.setUpItemTouchHelper();
				activity.setUpAnimationDecoratorHelper();
			}
		}
		
		WidgetConfigureActivity.writeMaxItemsAvailable();
	}
	
	/**
	 * Attaches adapters to the recycler and list views of the inflated layout and, for a grid
	 * widget, prepares the spinner.
	 */
	private void InitPanels(View v)
	{
		MyDebug.Log_d("___FRAGMENT 1___", "InitPanels");
		if(v == null)
		return;
		
		WidgetConfigureActivity.mRecyclerView = v.findViewById(R.id.recycler_view);
		if(WidgetConfigureActivity.mRecyclerView != null)
			setUpRecyclerView(WidgetConfigureActivity.mRecyclerView);
			
		// Without a host, the static widgetAdapter keeps any earlier instance, and that one is
		// attached below.
		if(mainActivity != null)
			WidgetConfigureActivity.widgetAdapter = new WidgetConfigureListView(mainActivity);
			
		ListView wolListView = v.findViewById(R.id.wol_listview);
		if(wolListView != null)
			if(WidgetConfigureActivity.widgetAdapter != null)
				wolListView.setAdapter(WidgetConfigureActivity.widgetAdapter);
			
		// The grid spinner is only set up for a grid widget (widgetType 0). Otherwise
		// it keeps its layout state.
		if(WidgetConfigureActivity.widgetType == 0)
			initSpinnerControl(v);
	}
	
	/**
	 * Maps aID, an index into the unsorted widget_grid_array resource, to the position of the same
	 * string in the sorted list aArray, or in a freshly sorted copy of the resource when aArray is
	 * null. With a resource of {C, A, B}, aID 0 names C, found at sorted position 2. Returns -1
	 * when nothing matches; an aID outside the resource range makes ArrayList.get throw, and
	 * aArray must hold at least as many entries as the resource.
	 */
	private int getSpinnerPositionFromInt(ArrayList<String> aArray, int aID)
	{
		ArrayList<String> sorted;
		
		if(aArray != null)
			sorted = aArray;
		else
		{
			sorted = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.widget_grid_array)));
			Collections.sort(sorted); // sort the string array
		}
			
        // Get string description from the unsorted resource array
        ArrayList<String> unsorted = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.widget_grid_array)));
        String description = unsorted.get(aID);
           
        int position = -1;
        // Loop through each sorted item and get the position based on the original description
        for(int i=0; i<unsorted.size(); i++)
            if(sorted.get(i).compareTo(description) == 0)
            {
                position = i;
                break;
            }
		
		return position;
	}
    
    /**
     * Inverse of getSpinnerPositionFromInt: returns the index of aString in the unsorted resource,
     * or -1 if absent; with {C, A, B}, the string A gives 1 wherever it sits in the sorted
     * spinner.
     */
    private int getSpinnerPositionFromString(String aString)
    {
        ArrayList<String> original = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.widget_grid_array)));
        
        int position = -1;
        for(int i=0; i<original.size(); i++)
        {
            String entry = original.get(i);
            if(entry.compareTo(aString) == 0)
            {
                position = i;
                break;
            }
        }
        
        return position;
    }
	
	/**
	 * Rebinds activity.spinner to this view, compacts the layout on narrow screens, shows the
	 * spinner and its divider, loads the sorted entries and installs the selection listener.
	 */
	private void initSpinnerControl(View v)
	{
		// Re-initialize the spinner object
		WidgetConfigureActivity activity = (WidgetConfigureActivity)mainActivity;
		if((activity == null)|| (v == null))
			return;
		
		activity.spinner = v.findViewById(R.id.grid_spinner);
		MyDebug.Log_d("___FRAGMENT 1__InitSpinnerControl__", "Spinner = " + activity.spinner);
		if(activity.spinner == null)
			return;
		
        // At 360 dp or less the add and import buttons lose their end margins and the spinner
        // wraps its content with a small left padding.
        if(Utils.GetDeviceDPWidth(mainActivity) <= 360)
        {
            Button addButton = v.findViewById(R.id.add_button);
            Button importButton = v.findViewById(R.id.import_button_image);
			
            if((addButton != null) && (importButton != null))
            {
                RelativeLayout.LayoutParams paramsAdd = (RelativeLayout.LayoutParams)addButton.getLayoutParams();
                RelativeLayout.LayoutParams paramsImport = (RelativeLayout.LayoutParams)importButton.getLayoutParams();
				
				// setMarginEnd exists only from API 17, so older devices keep the margins.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					paramsAdd.setMarginEnd(0);
					paramsImport.setMarginEnd(0);
				}
            }
			
            RelativeLayout.LayoutParams paramsSpinner = (RelativeLayout.LayoutParams)activity.spinner.getLayoutParams();
            activity.spinner.setPadding(5, 0, 0, 0);
            paramsSpinner.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            paramsSpinner.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            activity.spinner.setLayoutParams(paramsSpinner);
        }
                
        View divider = v.findViewById(R.id.widgetconfig_divider3);
        if(divider != null)
            divider.setVisibility(View.VISIBLE);
		
		activity.spinner.setVisibility(View.VISIBLE);

        updateSpinnerPosition();

		// Each pick is stored as the unsorted resource index of the chosen string, the form
		// updateSpinnerPosition reads back when restoring the selection.
		activity.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				String item = (String)parent.getItemAtPosition(pos);
				
				MyDebug.Log_d("Spinner item string", (String)parent.getItemAtPosition(pos));
				MyDebug.Log_d("Spinner item index", String.valueOf(pos));
				MyDebug.Log_d("Spinner item id", String.valueOf(id));
				MyDebug.Log_d("Spinner item countrySpinner", String.valueOf(item));
				
                WidgetConfigureActivity.widgetConfigPrefDataModel.enhancedSpinnerSelection = getSpinnerPositionFromString(item);
				
				MyDebug.Log_d("enhancedSpinnerSelection", String.valueOf(WidgetConfigureActivity.widgetConfigPrefDataModel.enhancedSpinnerSelection));
				MyDebug.Log_d("currentSpinnerSelection", String.valueOf(WidgetConfigureActivity.currentSpinnerSelection));
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
    }
	
	private void updateSpinnerPosition()
	{
		WidgetConfigureActivity activity = (WidgetConfigureActivity)mainActivity;
        if((activity == null) || (activity.spinner == null))
            return;

		// A negative value, such as the model's initial -1, means nothing chosen yet and becomes
		// the first entry of the unsorted resource.
		if(WidgetConfigureActivity.widgetConfigPrefDataModel.enhancedSpinnerSelection < 0)
			WidgetConfigureActivity.widgetConfigPrefDataModel.enhancedSpinnerSelection = 0; // fall back to the first entry
			
        ArrayList<String> itemsMenu = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.widget_grid_array)));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_dropdown_item, itemsMenu);
		
		// The adapter holds itemsMenu itself, so sorting the list after building the adapter makes
		// the spinner show the sorted order.
		Collections.sort(itemsMenu); // sort the string array
        
        // spinnerSelection contains the position in the sorted array
        int spinnerSelection = getSpinnerPositionFromInt(itemsMenu, WidgetConfigureActivity.widgetConfigPrefDataModel.enhancedSpinnerSelection);
		
		MyDebug.Log_d("first spinnerSelection", String.valueOf(spinnerSelection));
		MyDebug.Log_d("first enhancedSpinnerSelection", String.valueOf(WidgetConfigureActivity.widgetConfigPrefDataModel.enhancedSpinnerSelection));
		MyDebug.Log_d("first currentSpinnerSelection", String.valueOf(WidgetConfigureActivity.currentSpinnerSelection));

        activity.spinner.setAdapter(spinnerArrayAdapter);
        // With a resource of {C, A, B} and a stored index of 0, the spinner lists A, B, C and
        // selects position 2.
        activity.spinner.setSelection(spinnerSelection);
	}
	
	/**
	 * Clicks on the buttons wired in onViewCreated are handled by the host; without a host they
	 * are ignored.
	 */
	@Override
	public void onClick(View v)
	{
		WidgetConfigureActivity activity = (WidgetConfigureActivity)mainActivity;
		if(activity != null)
			activity.onClick(v);
	}

	/**
	 * If inflation throws, the stack trace is printed and no view is returned, so onViewCreated is
	 * not called.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mainActivity = getActivity();
		
		try
		{
			return inflater.inflate(R.layout.widget_configure, container, false);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			return null;
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume()
	{
		 MyDebug.Log_d("___firstFragment____", "onResume");
		 super.onResume();
		
		updateAllObjects();
	}
	
	/**
	* Set up the listeners and panels of the inflated view
	*/
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		MyDebug.Log_d("___FRAGMENT ONE___", "onViewCreated -> " + view.getId() + " - savedInstanceState = " + savedInstanceState);

        view.findViewById(R.id.add_button).setOnClickListener(this);
        view.findViewById(R.id.widgetconfig_testbuttonid).setOnClickListener(this);
        view.findViewById(R.id.widgetconfig_cancelbuttonid).setOnClickListener(this);
        view.findViewById(R.id.widgetconfig_clearleftpanel).setOnClickListener(this);
        view.findViewById(R.id.widgetconfig_sort_down).setOnClickListener(this);
        view.findViewById(R.id.widgetconfig_sort_up).setOnClickListener(this);
        view.findViewById(R.id.help_button_main).setOnClickListener(this);
        view.findViewById(R.id.ssid_list_refresh).setOnClickListener(this);
			
		Button importBtn = view.findViewById(R.id.import_button_image);
		Button exportBtn = view.findViewById(R.id.export_button_image);
		
		// Below API 19 import and export are disabled and get no listener.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
		{
			importBtn.setEnabled(false);
			exportBtn.setEnabled(false);
		}
		else
		{
			importBtn.setOnClickListener(this);
			exportBtn.setOnClickListener(this);
		}
		
		final CheckBox chkSelectAll = view.findViewById(R.id.chk_checkbox_selectall);
		if(chkSelectAll != null)
			chkSelectAll.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					WidgetConfigureActivity.selectAllSSIDList(chkSelectAll.isChecked(), false);
				}
			});
		
		// The spinner and counter views are published to the activity for every widget type before
		// InitPanels runs; initSpinnerControl rebinds the spinner only for type 0.
		WidgetConfigureActivity activity = (WidgetConfigureActivity)mainActivity;
		if(activity != null)
		{
			activity.spinner = view.findViewById(R.id.grid_spinner);

			WidgetConfigureActivity.textViewAvailable = view.findViewById(R.id.totalitemnumbers);
			WidgetConfigureActivity.textViewAvailLeft = view.findViewById(R.id.currentitemnumbers);
		}
		
		// Init widgets fields according to current status
		InitPanels(view);
	}
	
	/**
	 * The RecyclerView is filled from saved preferences only while it is empty, so items already
	 * shown are not loaded again, whereas the ListView is reloaded from the database on every
	 * call; the counters are then rewritten and, for a grid widget, the spinner refreshed.
	 */
	public void updateAllObjects()
	{
		// Update RecyclerView
		{
			if((WidgetConfigureActivity.testAdapter != null) && (WidgetConfigureActivity.testAdapter.getItemCount() == 0))
			{
				WidgetConfigUtils.loadTitlePref(mainActivity, WidgetConfigureActivity.mAppWidgetId, WidgetConfigureActivity.testAdapter, WidgetConfigureActivity.widgetConfigPrefDataModel);
				WidgetConfigureActivity.testAdapter.notifyDataSetChanged();
			}
		}
			
		// Update Listview
		{
			if(WidgetConfigureActivity.widgetAdapter != null)
			{
				WidgetConfigureActivity.widgetAdapter.getAllItemsfromDB();
				WidgetConfigureActivity.widgetAdapter.notifyDataSetChanged();
			}
		}
			
		WidgetConfigureActivity.writeMaxItemsAvailable();
		WidgetConfigureActivity.writeMaxOpStringsAvailable();
		
		if(WidgetConfigureActivity.widgetType == 0)
			updateSpinnerPosition();
	}
	
	/**
	 * Posts with no time delay: the Handler is bound to the calling thread's Looper, so
	 * updateAllObjects runs once the current message has been handled.
	 */
	public void updateAllObjectsWithDelay()
	{
		Handler handler = new Handler();
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				MyDebug.Log_d("___FRAGMENT 1___", "updateAllObjectsWithDelay");
				updateAllObjects();
			}
		});
	}
}
