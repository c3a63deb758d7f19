/*
 * Lists the connections saved by widgets through a ListWidgetAdapter held in a static field,
 * sorted by one of four column headers. onResume rebuilds the list each time the screen comes back
 * and shows either the list or a no-items text. Header taps, the refresh menu item and the swipe
 * gesture all call the adapter's EraseWidgetListArray. The sort order is kept in a preference, and
 * drawSortOrder highlights the matching header. onDestroy clears the shared array and releases the
 * adapter only when the adapter belongs to this instance.
 */
package it.zenreno.ssidwifimanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;

/**
 * 
 * @category List to show saved connections by widgets
 */
public class ListWidgetActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    
	/**
	 * Static adapter, built for the showing instance of this activity and dropped when it is destroyed.
	 */
	public static @SuppressLint("StaticFieldLeak") ListWidgetAdapter widgetAdapter;
	/**
	 * True from onCreate until onDestroy.
	 */
	public static boolean activityState;
	public SwipeRefreshLayout mSwipeRefreshLayout;
	public ActionBarDrawerToggle actionBarDrawerToggle = null;
	public Activity listWidgetActivity;
	public TextView header1txt;
	public TextView header2txt;
	public TextView header3txt;
	public TextView header4txt;

	
	/**
	 * 
	 * @category Handle upbutton and refresh events of action bar
	 * 
	 * @see MenuItem
	 */
	@Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
        
		switch (item.getItemId()) {
		    case android.R.id.home:
		        onBackPressed();
		        return true;
		    case R.id.listwidgetrefresh:
		    	// Skips the refresh while a swipe refresh is already showing. After the break the
		    	// item falls through to super, and its result is returned.
		    	if (!mSwipeRefreshLayout.isRefreshing()) {
		    		mSwipeRefreshLayout.setRefreshing(true);
		    		widgetAdapter.EraseWidgetListArray();
		    		mSwipeRefreshLayout.setRefreshing(false);
		    	}
		        break;
	    }
	    
	    return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Stores a new sort order only when seq differs from the saved one, so tapping the header that
	 * is already highlighted does nothing. seq runs from 0 for the first header to 3 for the
	 * fourth.
	 */
	private void ExecuteClickOnHeader(int seq) {
		
        if (Utils.getPreferenceSortOrder(listWidgetActivity) != seq) {
        	Utils.SetPreferenceSortOrder(listWidgetActivity, seq);
        	drawSortOrder();
    		widgetAdapter.EraseWidgetListArray();
        }
    }

	
	/**
	 * 
	 * @category Initialize the listview of ListWidgetAdapter, or show the no-items text if there are no items
	 */
	private void InitDirectoryList() {

        // The adapter is rebuilt when it was made for another instance, so rows never use a
        // destroyed activity as their context.
        if (widgetAdapter == null || ListWidgetAdapter.context != this) {
            widgetAdapter = new ListWidgetAdapter(this);
        }

		// Empties the adapter's array, then refills it from the widgets with this activity as the
		// context.
		widgetAdapter.clearWidgetListArray();
		widgetAdapter.getAllItemsfromWidgets(this);
		
		LinearLayout linearLayout1 = findViewById(R.id.linearLayout1);
		TextView textview_noitems = findViewById(R.id.textview_noitems);
		ListView widgetlist_data = findViewById(R.id.widgetlist_data);

		// If any of the three views is missing from the layout, the visibility stays as inflated.
		if (linearLayout1 != null && textview_noitems != null && widgetlist_data != null) {
			
			int numItems = widgetAdapter.getCount();
			if (numItems > 0) {
				linearLayout1.setVisibility(View.VISIBLE);
				widgetlist_data.setVisibility(View.VISIBLE);
				textview_noitems.setVisibility(View.GONE);
				// The adapter is attached only when there are rows; with none, the header row and
				// the list are hidden and the no-items text is shown.
				widgetlist_data.setAdapter(widgetAdapter);
			} else {
				linearLayout1.setVisibility(View.GONE);
				widgetlist_data.setVisibility(View.GONE);
				textview_noitems.setVisibility(View.VISIBLE);
			}
		}
	}


	private void drawSortOrder() {

		// Exactly one header gets the selected frame. A stored value outside 0 to 3 leaves all
		// four backgrounds as they were.
		int sortOrder = Utils.getPreferenceSortOrder(listWidgetActivity);

		// Highlight the header of the current sort order
		switch (sortOrder) {
			case 0:
				header1txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_sel);
				header2txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
				header3txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
				header4txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
				break;
			case 1:
				header1txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
				header2txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_sel);
				header3txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
				header4txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
				break;
			case 2:
				header1txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
				header2txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
				header3txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_sel);
				header4txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
				break;
			case 3:
				header1txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
				header2txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
				header3txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
				header4txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_sel);
				break;
		}
	}

	
	/**
	 * 
	 * @category Close the navigation drawer if open, otherwise dispatch the back event
	 */
	@Override
	@SuppressWarnings("EmptyMethod")
	public void onBackPressed() {
		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout_listwidget);
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			super.onBackPressed();
		}
	}

	
	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (actionBarDrawerToggle != null) {
			actionBarDrawerToggle.onConfigurationChanged(newConfig);
		}
	}
	

	/**
	 * 
	 * @category Create List Widgets activity's view
	 *
	 * @param savedInstanceState Saved Bundle of Activity instance
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        // Set before anything else in onCreate and cleared in onDestroy, so it reports whether an
        // instance is alive.
        activityState = true;
        Utils.SetActivityTheme(this);
        
		setContentView(R.layout.navbar_activity_listwidget);
		
		listWidgetActivity = this;
		
        Toolbar toolbar = findViewById(R.id.toolbar_config);
        setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setSubtitle(getString(R.string.ActionBarSubtitle_ListWidgetWindow));
		}
		
		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout_listwidget);
		NavigationView navView = findViewById(R.id.nav_view_listwidget);

		actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
		drawerLayout.addDrawerListener(actionBarDrawerToggle);
		actionBarDrawerToggle.syncState();
		navView.setNavigationItemSelectedListener(this);
		
        // Each header is wired only if it exists in the layout, and a tap chooses sort order 0, 1,
        // 2 or 3 in turn.
        header1txt = findViewById(R.id.tv_header_1);
        if (header1txt != null)
        	header1txt.setOnClickListener(v -> ExecuteClickOnHeader(0));
        header2txt = findViewById(R.id.tv_header_2);
        if (header2txt != null)
        	header2txt.setOnClickListener(v -> ExecuteClickOnHeader(1));
        header3txt = findViewById(R.id.tv_header_3);
        if (header3txt != null)
        	header3txt.setOnClickListener(v -> ExecuteClickOnHeader(2));
        header4txt = findViewById(R.id.tv_header_4);
        if (header4txt != null)
        	header4txt.setOnClickListener(v -> ExecuteClickOnHeader(3));
        // Highlights the saved order straight away, before onResume fills the list.
        drawSortOrder();

		mSwipeRefreshLayout = findViewById(R.id.swiperefresh);
		// A swipe asks the adapter to erase its list and then stops the spinner at once.
		mSwipeRefreshLayout.setOnRefreshListener(() -> {
			widgetAdapter.EraseWidgetListArray();
			mSwipeRefreshLayout.setRefreshing(false);
		});
	}
		
	@Override
	public boolean onCreateOptionsMenu(@NonNull Menu menu) {
		
	    // Inflate the menu; this adds items to the action bar if it is present.
		super.onCreateOptionsMenu(menu);
	    // Adds the refresh item that onOptionsItemSelected handles.
	    getMenuInflater().inflate(R.menu.list_widget_menu, menu);
	    return true;
	}
    
    @Override
	public void onDestroy() {
	
		super.onDestroy();
		activityState = false;
        // The static array is cleared on every destroy, even when the adapter belongs to another
        // instance.
        ListWidgetAdapter.listwidgetArray.clear();
        // Drops the adapter built for this instance and its context, so they do not keep the
        // activity alive.
        if (ListWidgetAdapter.context == this) {
            widgetAdapter = null;
            ListWidgetAdapter.context = null;
        }
	}

	
	/**
	 * 
	 * @category Handles Navigation Bar item clicks, conditionally launching activities
	 * 
	 * @see NavigationView onItemSelectedListener
	 */
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
    	
        Intent intent;
        int Resourceid = item.getItemId();
        
        // Opens the chosen screen and then closes the drawer. The list entry returns at once
        // because it is the current screen, and exit returns without closing the drawer.
        switch (Resourceid) {
	        case R.id.nav_home:
	        	intent = new Intent(this, MainActivity.class);
	    		startActivity(intent);
	            break;
	        case R.id.menu_listwidget:
	            return true;
	        case R.id.menu_settings:
	        	intent = new Intent(this, SettingsActivity.class);
	    		startActivity(intent);
	            break;
	        case R.id.menu_about:
	        	intent = new Intent(this, AboutActivity.class);
	    		startActivity(intent);
	            break;
	        case R.id.menu_help:
	        	intent = new Intent(this, HelpActivity.class);
	    		startActivity(intent);
	            break;
	        case R.id.menu_tutorial:
				// Start application tutorial
	        	Utils.runTutorial(this);
	            break;
	        case R.id.menu_exit:
				ExitActivity.exit(this);
	        	return true;
	        default:
	        	break;
        }
		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout_listwidget);
    	drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	    // The toggle is null until onCreate builds it; otherwise the indicator is synced with any
	    // restored drawer state.
	    if (actionBarDrawerToggle != null) {
	    	actionBarDrawerToggle.syncState();
	    }
	}

	
	@Override
	public void onResume() {
		
		super.onResume();
		
        // Rebuilds the list on every resume, so changes made while another screen was in front
        // show up here.
        InitDirectoryList();

        // Marks the list entry as checked in the drawer.
        Utils.setNavigationBarChecked(this, R.id.menu_listwidget, R.id.nav_view_listwidget);
	}
}
