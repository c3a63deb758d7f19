/*
 * Shows the about screen: it applies the stored night mode, sets up the toolbar with an up arrow
 * and the app name, and fills the version line from the installed package. The update button hands
 * this activity to UpdateAppClass.updateAppProcedure, which does the check and the download.
 */
package it.zenreno.ssidwifimanager;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * About screen: the app's name and version, and the button that checks for an update and
 * downloads it.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.SetActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);

        Toolbar toolbar = findViewById(R.id.toolbar_config);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.app_name));
        }

        // Stays empty when the package lookup fails, so the version line still appears, formatted
        // with an empty version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MyDebug.Log_e("__AboutActivity__", e.getMessage());
        }
        TextView versionText = findViewById(R.id.about_version);
        versionText.setText(getString(R.string.about_version, version));

        // Passes the activity itself, not the application context.
        findViewById(R.id.about_update_button).setOnClickListener(v -> UpdateAppClass.updateAppProcedure(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes back to the screen that opened this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
