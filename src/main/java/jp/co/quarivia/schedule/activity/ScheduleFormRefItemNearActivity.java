/*
 * Sends the openNearItemsDlg command for the ukey passed in the intent and shows the result.
 * Server messages appear as a long toast, returned HTML is rendered in a WebView, and a returned
 * URL enables a menu item that opens it in the browser. The request starts in onCreate, while
 * onCreateOptionsMenu stores the menu in mMenu so the response callback can reveal that item.
 */
package jp.co.quarivia.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.telecom.NITelecom;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.telecom.NITelecomError;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;
import jp.co.quarivia.schedule.R;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFormRefItemNearActivity extends AppCompatActivity {


	Menu mMenu;
	/**
	 * URL from the response, empty until one arrives; the web-version menu item hands it to the
	 * browser.
	 */
	String mUriString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_near);
		setTitle(R.string.word_schedule_near);

		Intent intent = getIntent();
		String ukey = intent.getStringExtra("ukey");
		openNearItem(ukey);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.form_ref_item_near, menu);
		// Kept so the response callback can show the web-version item; the callback needs this to
		// have run before the response arrives.
		mMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		// 連打対策チェック
		NIUIEvent.antiRenda(item);
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		if (id == R.id.menu_open_webversion) {
			// Opens mUriString; the item is made visible only after a non-empty url has been
			// stored.
			NIUIEvent.openBrowserWithAbToken(this, mUriString);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 近傍品目の取得
	 *
	 * @param ukey UKEY
	 */
	private void openNearItem(String ukey) {

		NITelecom ni = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
		Map<String, String> requestMap = new HashMap<>();
		// The command name is also the key under which the response data is read.
		requestMap.put("command", "openNearItemsDlg");
		requestMap.put("ukey", ukey);

		final ProgressBar progress = (ProgressBar) findViewById(R.id.item_near_progress);
		progress.setVisibility(View.VISIBLE);
		final WebView webV = (WebView) findViewById(R.id.item_near_web_view);
		ni.communication(requestMap, new NITelecomCallBack() {
			@Override
			public void onTelecomCallback(JSONObject json) {
				progress.setVisibility(View.GONE);
				try {
					// Responses without an object under the command key are ignored, and only the
					// hidden progress bar changes.
					if (!json.has("openNearItemsDlg") || !(json.get("openNearItemsDlg") instanceof JSONObject)) {
						return;
					}
					JSONObject data = json.getJSONObject("openNearItemsDlg");
					// Messages are read only when the array is non-empty and are joined with
					// newlines, e.g. ["a","b"] shows as two lines; the "error" status is checked
					// only inside this branch.
					if (data.has("message") && data.getJSONArray("message").length() > 0) {
						JSONArray messages = data.getJSONArray("message");
						String[] strAry = new String[messages.length()];
						for (int i = 0; i < messages.length(); i++)
							strAry[i] = (String) messages.get(i);

						String messageStr = StringUtils.join(strAry, "\n");
						Toast.makeText(ScheduleFormRefItemNearActivity.this, messageStr, Toast.LENGTH_LONG).show();
						// finish does not end this method, so the url and html below are still
						// processed.
						if (data.has("status") && data.getString("status").equals("error"))
							finish();
					}

					if (data.has("url") && !data.getString("url").equals("")) {
						mUriString = data.getString("url");
						mMenu.findItem(R.id.menu_open_webversion).setVisible(true);
					}

					if (data.has("html") && !data.getString("html").equals("")) {
						webV.setVisibility(View.VISIBLE);
						webV.getSettings().setJavaScriptEnabled(true);
						// JavaScript is enabled first, and the HTML is loaded with no base URL.
						webV.loadDataWithBaseURL(null, data.getString("html"), "text/html", null, null);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onTelecomError(int errCode, String errMsg) {
				progress.setVisibility(View.GONE);
				// Errors are shown through NITelecomError with this activity as context, and the
				// activity stays open.
				NITelecomError.showErrorMsg(ScheduleFormRefItemNearActivity.this, errCode, errMsg);
			}
		});

	}
}
