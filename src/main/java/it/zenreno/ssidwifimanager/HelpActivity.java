/*
 * Shows the app's help as HTML in a WebView built at runtime. A navigation drawer leads to the
 * other screens, and text size changes three ways: the zoom buttons, a pinch gesture and a double
 * tap. All three update the static zoomindex (a text zoom percent) and mScaleFactor (ten times
 * zoomindex) before calling setTextZoom. onCreate must run first, because it creates webSet and
 * both gesture detectors that onClick and the touch callbacks rely on. Links tapped in the page
 * are not loaded in place but handed out through an ACTION_VIEW intent.
 */
package it.zenreno.ssidwifimanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;

/**
 * 
 * @category Main Help activity
 */
@SuppressWarnings("deprecation")
public class HelpActivity extends AppCompatActivity implements View.OnTouchListener, NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
	
	public Activity helpactivity;
	public GestureDetector gestureDetector;
	public ScaleGestureDetector mScaleDetector;
	public WebSettings webSet;
	/**
	 * Pinch scale in tenths of a zoom percent. onCreate replaces this starting value with
	 * zoomindex / mScaleIndex, so a zoom of 100 gives 100 / 0.1 = 1000.
	 */
	public float mScaleFactor = 3.5f;
	public final float mScaleIndex = 0.1f;
    /**
     * Text zoom percent the WebView reports when onCreate runs; the double tap and the default
     * button return to it. It is static and is reset by each onCreate.
     */
    public static int zoomdefaultindex = 100;
	public static int zoomindex = zoomdefaultindex;
	public ActionBarDrawerToggle actionBarDrawerToggle;

	public HelpActivity() {
		actionBarDrawerToggle = null;
	}
	
	/**
	 * 
	 * @category Close the navigation drawer if open, otherwise dispatch the back event
	 */
	@Override
	@SuppressWarnings("EmptyMethod")
	public void onBackPressed() {
		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout_help);
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			super.onBackPressed();
		}
	}

	
	/**
	 * 
	 * @category Dispatch onClick events conditionally to the clicked view
	 * 
	 * @see View.OnClickListener
	 */
	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View v) {
		// Only the three zoom buttons change the zoom; any other view returns before the pinch
		// scale or the settings are touched.
		switch(v.getId()) {
		case R.id.fabZoomIn:
			// Buttons step the text zoom by 5 points; zoom-out stops at 35, the lower limit that
			// onScale keeps too.
			zoomindex += 5;
			break;
		case R.id.fabZoomOut:
			zoomindex = Math.max(35, zoomindex - 5);
			break;
		case R.id.fabZoomDefault:
			zoomindex = zoomdefaultindex;
			break;
		default: return;
		}

		// Keeps the pinch scale in step with the new zoom, so the next pinch starts from it: a
		// zoom of 105 gives 105 / 0.1 = 1050.
		mScaleFactor = zoomindex / mScaleIndex;
		webSet.setTextZoom(zoomindex);
	}

	
	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle stays null until onCreate builds it, so a configuration change before then
		// only reaches super.
		if (actionBarDrawerToggle != null) {
			actionBarDrawerToggle.onConfigurationChanged(newConfig);
		}
	}
	

	/**
	 * 
	 * @category Create Help activity's view, showing the help content in a WebView
	 *
	 * @param savedInstanceState Saved Bundle of Activity instance
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.SetActivityTheme(this);
		setContentView(R.layout.navbar_activity_help);
		// Reference to this instance; the ScaleGestureDetector below takes it as its context.
		helpactivity = this;

        Toolbar toolbar = findViewById(R.id.toolbar_config);
        setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setSubtitle(getString(R.string.ActionBarSubtitle_HelpWindow));
		}

		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout_help);
		NavigationView navView = findViewById(R.id.nav_view_help);

		// Ties the drawer to the toolbar's home button. syncState draws the indicator for the
		// drawer's current state, and onPostCreate syncs it again once any saved state is
		// restored.
		actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
		drawerLayout.addDrawerListener(actionBarDrawerToggle);
		actionBarDrawerToggle.syncState();
		navView.setNavigationItemSelectedListener(this);

		findViewById(R.id.fabZoomIn).setOnClickListener(this);
		findViewById(R.id.fabZoomOut).setOnClickListener(this);
		findViewById(R.id.fabZoomDefault).setOnClickListener(this);

		LinearLayout mainHelpLayout = findViewById(R.id.mainHelpLayout);
		
		// The WebView is built from the application context and added to the layout in code. That
		// context is why the link handlers below set FLAG_ACTIVITY_NEW_TASK before starting an
		// activity.
		WebView webView = new WebView(getApplicationContext()); 
	    webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));		
	    mainHelpLayout.addView(webView);

	    webSet = webView.getSettings();
	    // The default is the text zoom the WebView starts with, not a fixed number; zoomindex and
	    // the pinch scale both start from it.
	    zoomdefaultindex = webSet.getTextZoom();
		zoomindex = zoomdefaultindex;
		mScaleFactor = zoomindex / mScaleIndex;
		
		// Script, file and content access, caching, geolocation and network loads are all turned
		// off, so the page is drawn only from the local HTML string.
		webSet.setJavaScriptEnabled(false);
		webSet.setUseWideViewPort(false);
		webSet.setAllowContentAccess(false);
		webSet.setAllowFileAccess(false);
		webSet.setAppCacheEnabled(false);
		webSet.setBlockNetworkLoads(true);
		webSet.setGeolocationEnabled(false);
		
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setScrollbarFadingEnabled(false);
		webView.clearCache(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Every link navigation is caught here. Returning true stops the WebView from loading the
		// URL itself, and the ACTION_VIEW intent passes it to whichever app handles it.
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView wView, WebResourceRequest request) {
        		// Below Lollipop this overload opens nothing but still returns true, so the link
        		// is dropped.
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        			MyDebug.Log_d("__shouldOverrideUrlLoading request__", wView + " - " + request.getUrl());
			        final Intent i = new Intent(Intent.ACTION_VIEW, request.getUrl());
			        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        wView.getContext().startActivity(i);
        		}
        		return true;
			}
			
			@Override
			@SuppressWarnings("deprecation")
		    public boolean shouldOverrideUrlLoading(WebView wView, String url) {
				MyDebug.Log_d("__shouldOverrideUrlLoading url__", wView + " - " + url);
		        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url) );
		        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        wView.getContext().startActivity(i);
		        return true;
		    }
		});		
		
		// The HTML comes from WebviewDialog.getStringStr. The base URL makes relative image paths
		// resolve against the app's drawable resources.
		String myHtmlString = WebviewDialog.getStringStr(this, getString(R.string.mywebsite), new Object[][] {null});
		webView.loadDataWithBaseURL("file:///android_res/drawable/", myHtmlString, "text/html", "utf-8", null);
		// Routes the WebView's touches through onTouch, so both gesture detectors see them.
		webView.setOnTouchListener(this);
		
	    // Each pinch step multiplies the scale and then derives the text zoom from it.
	    mScaleDetector = new ScaleGestureDetector(helpactivity, new ScaleGestureDetector.OnScaleGestureListener() {

			public void onScaleEnd(ScaleGestureDetector detector) {}

			public boolean onScaleBegin(ScaleGestureDetector detector) {
			   return true;
			}

			public boolean onScale(ScaleGestureDetector detector) {
                  mScaleFactor *= detector.getScaleFactor();
                  // Don't let the object get too small or too large.
                  mScaleFactor = Math.max(350.0f, Math.min(mScaleFactor, 3050.0f));
                  // The clamp of 350 to 3050 maps to a text zoom of 35 to 305. For example, a
                  // scale of 1000 times a pinch factor of 1.2 gives 1200, which is a zoom of 120.
                  zoomindex = (int) (mScaleFactor * mScaleIndex);
                  webSet.setTextZoom(zoomindex);
                  return true;
			}
	    });
	    
	    gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

	        @Override
	        public boolean onDoubleTap(MotionEvent e) {
	        	// A double tap restores the starting zoom and the matching pinch scale.
	        	zoomindex = zoomdefaultindex;
	        	mScaleFactor = zoomindex / mScaleIndex;
	        	webSet.setTextZoom(zoomindex);
	            return true;
	        }
	    });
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
        
        // Opens the chosen screen and then closes the drawer. Help returns at once because it is
        // the current screen, and exit returns without closing the drawer.
        switch (Resourceid) {
	        case R.id.nav_home:
	        	intent = new Intent(this, MainActivity.class);
	    		startActivity(intent);
	            break;
	        case R.id.menu_listwidget:
	    		intent = new Intent(this, ListWidgetActivity.class);
	    		startActivity(intent);
	            break;
	        case R.id.menu_settings:
	        	intent = new Intent(this, SettingsActivity.class);
	    		startActivity(intent);
	            break;
	        case R.id.menu_about:
	        	intent = new Intent(this, AboutActivity.class);
	    		startActivity(intent);
	            break;
	        case R.id.menu_help:
	            return true;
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
		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout_help);
    	drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's home button acts as back: it closes an open drawer, and otherwise leaves
		// the screen.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
	    return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	    if (actionBarDrawerToggle != null) {
	    	actionBarDrawerToggle.syncState();
	    }
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
        // Marks the help entry as checked in the drawer each time the screen resumes.
        Utils.setNavigationBarChecked(this, R.id.menu_help, R.id.nav_view_help);
	}
	
	
	/**
	 * 
	 * @category Detects onTouch events on this activity view
	 *           Needed for capture touch events (containers, components, etc.) to activate specific methods
	 *           
	 * @param view MotionEvent View
	 * @param event Touch event
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
        mScaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
     
		// Returning false lets the WebView still receive the event and scroll; the detectors only
		// watch it.
		return false;
	}
	
	
	/**
	 * 
	 * @category Retrieve touch events of the activity for scale
	 * 
	 * @param event Touch event
	 * @return boolean If touch event is consumed
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
        // Touches that reach the activity rather than a view feed only the pinch detector, and
        // returning true marks them consumed.
        mScaleDetector.onTouchEvent(event);
     
		return true;
	}
	

}
