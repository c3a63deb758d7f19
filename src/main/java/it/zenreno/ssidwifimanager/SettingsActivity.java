package it.zenreno.ssidwifimanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

/**
 * Activity class managing the SettingActivity Fragment panel
 * SettingsActivity() Constructor
 */
public class SettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate to the latest instance. The reset dialog, the reset itself and the help
     * dialog all use it as their context.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity settingsactivity = null;
    public static final String TITLE_TAG = "settingsActivityTitle";
    public ActionBarDrawerToggle actionBarDrawerToggle = null;

    /**
     * Atempt a reset of all the preferences of this activity class
     */
    private void runResetAllButton(){
        // Entry confirmation necessary here
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(settingsactivity);
        String mystring = getString(R.string.settingsreset_delete_entry);
        builder.setTitle(mystring);
        mystring = getString(R.string.settingsreset_delete_sure);
        builder.setMessage(mystring);

        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
            // User clicked OK button, remove the entry
            // on the widget manager and its preferences
            Utils.ResetAllOptions(settingsactivity);
            // The keep-alive is back at its default 0: cancel its alarm and unbind the service.
            WidgetUtils.updateAlarmService(settingsactivity);
            Utils.stopBindService();
            Toast.makeText(settingsactivity, getString(R.string.settingsreset_delete_confirm), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(settingsactivity, SettingsActivity.class);
            // NEW_TASK together with CLEAR_TASK clears the existing task, so the restarted
            // activity is the only one left in it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(intent);
        });
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> {
            // User clicked No button, do not remove the entry
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    /**
     * Initialize activity method where the layout get set
     *
     * @param savedInstanceState Input bundle variable saving info on the state of Activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme must be applied before super.onCreate and setContentView, or views inflated
        // during creation keep the default theme.
        Utils.SetActivityTheme(this);
        super.onCreate(savedInstanceState);

        // Set the layout for the activity
        setContentView(R.layout.navbar_activity_settings);
        final Toolbar toolbar = findViewById(R.id.toolbar_config);
        setSupportActionBar(toolbar);

        // Set the subtitle on the action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setSubtitle(getString(R.string.ActionBarSubtitle_SettingsWindow));
        }

        settingsactivity = this;
        final DrawerLayout drawer = findViewById(R.id.drawer_layout_settings);

        final NavigationView navigationView = findViewById(R.id.nav_view_settings);

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0,0);
        drawer.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        // The main fragment is added only on first creation. After recreation the fragment manager
        // restores the fragments itself, and the title comes from the bundle written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.settings, new SettingsFragmentMain());
            fragmentTransaction.commit();
        } else {
            // Restore the last title
            setTitle(savedInstanceState.getCharSequence(TITLE_TAG));
        }

        // Monitor back stacks
        FragmentManager mgr = getSupportFragmentManager();
        // When the back stack becomes empty, the title is reset to the app name. A missing list
        // counts as zero entries.
        FragmentManager.OnBackStackChangedListener listener = () -> {
            // update the title when back stack changes
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                MyDebug.Log_d("___onBackStackChanged___", "onBackStackChanged");
                setTitle(R.string.app_name);
            }
        };
        mgr.addOnBackStackChangedListener(listener);

        final FloatingActionButton myfab = findViewById(R.id.fab_settings);
        // The reset button is wired only if the layout contains it.
        if (myfab != null) {
            myfab.setOnClickListener(view -> runResetAllButton());
        }
    }

    /**
     * Preference start fragment settings method
     *
     * @param caller Target Fragment variable
     * @param pref Preference pointer variable
     * @return TRUE Call Succesful, FALSE Call Failed
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {

        // Instantiate the new Fragment
        Bundle args = pref.getExtras();
        // Opens the fragment named by the tapped preference in place of the current one, with the
        // preference's extras as its arguments. Returns true so no default handling follows.
        MyDebug.Log_d("__BUNDLE ARGS__", String.valueOf(args));
        MyDebug.Log_d("__onPreferenceStartFragment caller__", String.valueOf(caller));
        final ClassLoader cl = getClassLoader();
        // The fragment is created from pref.getFragment() using this activity's class loader.
        final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(cl, pref.getFragment());
        fragment.setArguments(args);
        // Set the caller as target fragment
        fragment.setTargetFragment(caller, 0);

        // Replace the existing Fragment with the new Fragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.settings, fragment);
        // Add the transaction to the back stack
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // Set the title of the parent Activity
        setTitle(pref.getTitle());
        MyDebug.Log_d("__onPreferenceStartFragment__", String.valueOf(pref.getTitle()));

        return true;
    }

    /**
     * Monitoring display metrics method
     */
    private void displayMetrics() {

        // Logs the screen size and density and shows a summary in the action bar subtitle.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        MyDebug.Log_d("___Width___", width+"");
        MyDebug.Log_d("___Height___", height+"");

        int WIDTH_DP = 0;
        int HEIGHT_DP = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        int density = metrics.densityDpi;
        float densityX = metrics.xdpi;
        float densityY = metrics.ydpi;
        MyDebug.Log_d("___METRICS___", "widthPixels  = " + widthPixels);
        MyDebug.Log_d("___METRICS___", "heightPixels = " + heightPixels);
        MyDebug.Log_d("___METRICS___", "densityDpi   = " + density);
        MyDebug.Log_d("___METRICS___", "xdpi         = " + densityX);
        MyDebug.Log_d("___METRICS___", "ydpi         = " + densityY);

        // LOW ldpi ~ 120
        // MEDIUM mdpi ~ 160
        // HIGH hdpi ~ 240
        // XHIGH xhdpi ~ 320
        // XXHIGH xxhdpi ~ 480
        // XXXHIGH xxxhdpi ~ 640
        WIDTH_DP = (int) (widthPixels / (float) density * DisplayMetrics.DENSITY_DEFAULT);
        // dp = px / densityDpi * 160. For example, 1080 px at 480 dpi gives 360 dp.
        HEIGHT_DP = (int) (heightPixels / (float) density * DisplayMetrics.DENSITY_DEFAULT);
        MyDebug.Log_d("___METRICS___", "WIDTH_DP     = " + WIDTH_DP);
        MyDebug.Log_d("___METRICS___", "HEIGHT_DP    = " + HEIGHT_DP);

        String screenlayout = getSizeName();
        String densityName = getDensityDpi();
        // Gives a subtitle such as "Dp360,Dpi480,normal,xxhdpi". The density name is appended only
        // when non-empty.
        String display_txt = "Dp"+WIDTH_DP+",Dpi"+density+","+screenlayout;
        if (densityName.length()>0) {
            display_txt = display_txt+","+densityName;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(display_txt);
        }
    }

    /**
     * Get the Density Dpi value method
     *
     * @return String holding a representative text of the Dpi value
     */
    private String getDensityDpi() {

        // dpi information
        String result = "";
        // Returns "" below API 17 or when the density is undefined. Values without a bucket are
        // shown as the number plus "dpi", for example "420dpi".
        Configuration conf = getResources().getConfiguration();
        ArrayList<String> listResults = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (conf.densityDpi != Configuration.DENSITY_DPI_UNDEFINED) {
                String tempDensityValue = "";
                switch (conf.densityDpi) {
                    case DisplayMetrics.DENSITY_LOW:
                        tempDensityValue = "ldpi";
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM:
                        tempDensityValue = "mdpi";
                        break;
                    case DisplayMetrics.DENSITY_TV:
                        tempDensityValue = "tvdpi";
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        tempDensityValue = "hdpi";
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        tempDensityValue = "xhdpi";
                        break;
                    case DisplayMetrics.DENSITY_XXHIGH:
                        tempDensityValue = "xxhdpi";
                        break;
                    case DisplayMetrics.DENSITY_XXXHIGH:
                        tempDensityValue = "xxxhdpi";
                        break;
                    case 0xffff: // DENSITY_NONE
                        tempDensityValue = "nodpi";
                        break;
                    case 0xfffe: // DENSITY_ANY
                        tempDensityValue = "anydpi";
                        break;
                    default:
                        tempDensityValue = conf.densityDpi+"dpi";
                }
                listResults.add(tempDensityValue);
            }
        }
        // The list holds at most one entry, so result stays "" unless a density was found.
        if (listResults.size() == 1) {
            result = listResults.get(0);
        }

        return result;
    }

    /**
     * Get the size of the display which this activity is residing
     *
     * @return String holding a representative text of the SIZE value
     */
    private String getSizeName() {

        int screenLayout = 0;
        String Size_Name = "";
        screenLayout = getResources().getConfiguration().screenLayout;
        // The mask keeps only the size bits of screenLayout, so the other layout flags cannot
        // change the match. Unknown sizes fall through as their number.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                Size_Name = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                Size_Name = "undefined";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                Size_Name = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                Size_Name = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                Size_Name = "xlarge";
                break;
            default:
                Size_Name = String.valueOf(screenLayout);
        }

        return Size_Name;
    }

    /**
     * Log the fragment attached to this activity
     *
     * @param fragment Fragment
     */
    @Override
    public void onAttachFragment(  Fragment fragment) {
        super.onAttachFragment(fragment);

        MyDebug.Log_d("__onAttachFragment____", fragment + " - " + fragment.getId());
    }

    /**
     * Close the navbar on Back button actioned, perform default action if navbar is closed
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout_settings);
        // With the drawer open, Back only closes it. The activity handles Back normally once the
        // drawer is closed.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Initialize variable actionBarDrawerToggle passing in a new configuration initializer
     *
     * @param newConfig New configuration variable to pass into the actionBarDrawerToggle variable
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Guarded because the toggle is only created in onCreate.
        if (actionBarDrawerToggle != null) {
            actionBarDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Created options menu
     *
     * @param menu Menu variable
     * @return Always true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.settings_activity_menu, menu);

        return true;
    }

    /**
     * Navbar menu item selected triggered method {nav_home,menu_about,menu_exit,
     * menu_help,menu_listwidget,menu_settings,menu_tutorial}
     *
     * @param menuItem Menu items of Navbar object
     * @return Boolean true if successful or false if failed
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handle navigation view item clicks here.
        Intent intent;
        int id = menuItem.getItemId();
        // Items that start another screen or run the tutorial fall through and close the drawer.
        // Settings is already shown, and exit leaves the app, so both return without closing it.
        // Unlisted ids also just close the drawer.
        switch (id) {
            case R.id.nav_home:
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_about:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_settings:
                return true;
            case R.id.menu_help:
                intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_tutorial:
                Utils.runTutorial(this);
                break;
            case R.id.menu_listwidget:
                intent = new Intent(this, ListWidgetActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_exit:
                ExitActivity.exit(this);
                return true;
        }

        final DrawerLayout drawer = findViewById(R.id.drawer_layout_settings);
        drawer.closeDrawer(Gravity.START);

        return true;
    }

    /**
     * Handle the action bar items: home and help
     *
     * @param item MenuItem variable previously passed
     * @return True if the item was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (item.getItemId() == R.id.menu_help) {
            WebviewDialog webviewdialog = new WebviewDialog();
            // Help opens in a web view dialog on the stored activity, titled with the settings
            // subtitle.
            webviewdialog.performAlertDialogMessageWebview(settingsactivity, getString(R.string.Helpwidgetcontexthelpsettingswidgetfragment), getString(R.string.ActionBarSubtitle_SettingsWindow));
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * onPostCreate method residing the parent object
     *
     * @param savedInstanceState App saved data
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (actionBarDrawerToggle != null) {
            actionBarDrawerToggle.syncState();
        }
    }

    /**
     * Resume method of SettingsActivity
     */
    @Override
    public void onResume() {
        super.onResume();
        // Check the highlight menu item on the navbar
        Utils.setNavigationBarChecked(this, R.id.menu_settings, R.id.nav_view_settings);
    }

    /**
     * Override method for saving the instance state
     *
     * @param outState Bundle to be transmitted
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current title so onCreate can restore it after recreation, for example after a
        // rotation.
        outState.putCharSequence(TITLE_TAG, getTitle());
    }

    /**
     * Override method of support ActionBar navigate up method
     *
     * @return True if everything is OK, False if anything failed
     */
    @Override
    public boolean onSupportNavigateUp() {
        MyDebug.Log_d("___onSupportNavigateUp___", "onSupportNavigateUp");
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return true;
        }

        return super.onSupportNavigateUp();
    }
}
