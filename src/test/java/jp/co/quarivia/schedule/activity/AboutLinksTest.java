/*
 * Opens the about screen from the navigation drawer and checks that it shows the build's version
 * name. It follows the licence button to LicenseActivity and checks that the WebView loads the
 * bundled licenses.html, which must name each library with its version. The second test checks the
 * drawer links. The manual is a VIEW of a PDF. With no browser offering Custom Tabs, the terms
 * link is a VIEW with no package but with the Custom Tabs session extra. Once a browser with a
 * Custom Tabs service is registered, the policy link is pinned to that browser's package.
 */
package jp.co.quarivia.schedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import jp.co.quarivia.schedule.AppDriver;
import jp.co.quarivia.schedule.BuildConfig;
import jp.co.quarivia.schedule.R;

/** The drawer's about screen with the licence list, and its links. */
@RunWith(RobolectricTestRunner.class)
public class AboutLinksTest {

    @Test
    public void aboutShowsVersionAndLicencesListTheBuildsLibraries() throws Exception {
        MainActivity main = AppDriver.openMain().get();
        AboutThisActivity about = Robolectric.buildActivity(AboutThisActivity.class,
                AppDriver.drawer(main, R.id.nav_about_this)).setup().get();
        // The version name only has to appear somewhere in the label's text.
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().contains(BuildConfig.VERSION_NAME));
        about.findViewById(R.id.about_license).performClick();
        LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class,
                AppDriver.started(about, LicenseActivity.class)).setup().get();
        String url = shadowOf((WebView) licence.findViewById(R.id.actlic_web)).getLastLoadedUrl();
        assertEquals("file:///android_asset/licenses.html", url);
        // The asset is read directly, so each asserted name and version must match the file text
        // exactly; a changed dependency version breaks its entry here.
        try (InputStream in = licence.getAssets().open("licenses.html")) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String lib : new String[]{"appcompat 1.3.1", "Material Components for Android 1.4.0", "ZXing core 3.4.1",
                    "OkHttp 3.14.9", "RxJava 2.2.21", "Dagger 2.61", "Apache Commons Lang 2.6", "firebase-messaging 22.0.0"})
                assertTrue(lib, html.contains(lib));
        }
    }

    @Test
    public void linksOpenInTheCustomTabsBrowserOrAnyWithoutOne() {
        MainActivity main = AppDriver.openMain().get();
        Intent manual = AppDriver.drawer(main, R.id.nav_manual);
        assertEquals(Intent.ACTION_VIEW, manual.getAction());
        assertTrue(manual.getDataString().endsWith(".pdf"));
        Intent terms = AppDriver.drawer(main, R.id.nav_consent);   // no browser offers Custom Tabs
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // With no package set, the system is left to choose any handler for the URL.
        assertNull(terms.getPackage());
        assertTrue(terms.hasExtra("android.support.customtabs.extra.SESSION"));

        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        // An activity that handles http VIEW intents plus a service that answers the Custom Tabs
        // service action, both in one package, make that package a Custom Tabs capable browser to
        // the package manager.
        pm.addActivityIfNotPresent(browser);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        pm.addIntentFilterForActivity(browser, view);
        ComponentName tabs = new ComponentName("org.example.browser", "org.example.browser.Tabs");
        pm.addServiceIfNotPresent(tabs);
        pm.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        Intent policy = AppDriver.drawer(main, R.id.nav_policy);
        assertEquals("org.example.browser", policy.getPackage());
        assertTrue(policy.getDataString().startsWith("http"));
    }
}
