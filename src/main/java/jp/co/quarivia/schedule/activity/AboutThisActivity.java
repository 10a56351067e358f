/*
 * Builds the about screen. It sets the title, formats the build's version name into the version
 * text, and opens LicenseActivity when the licence row is tapped. The action bar's up arrow closes
 * the screen.
 */
package jp.co.quarivia.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.quarivia.nilibrary.ui.NIUIEvent;
import jp.co.quarivia.schedule.BuildConfig;
import jp.co.quarivia.schedule.R;

/**
 * About screen: the app's name and version, and the way to the open-source licence list.
 */
public class AboutThisActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_this);
        setTitle(R.string.menu_about_this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.word_version, BuildConfig.VERSION_NAME));
        findViewById(R.id.about_license).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NIUIEvent.antiRenda gets the tapped view before the licence screen is started.
                NIUIEvent.antiRenda(v);
                startActivity(new Intent(AboutThisActivity.this, LicenseActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home, and finishing returns to
        // whichever screen opened this one. Every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
