/*
 * Shows the bundled licenses.html asset in a WebView, under the open-source menu title.
 */
package jp.co.quarivia.schedule.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.quarivia.schedule.R;

public class LicenseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        setTitle(R.string.menu_open_source);

        WebView wv = (WebView)findViewById(R.id.actlic_web);
        wv.loadUrl("file:///android_asset/licenses.html");

    }
}
