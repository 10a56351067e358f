/*
 * Detail screens built on this class ask the server for a notice's function feature as soon as
 * they are created, and show a progress view until a reply or an error arrives. The reply is
 * unwrapped and passed to the subclass's onOpenFuncFeature. Subclasses then call buildTextContents
 * and buildAttach on each data item to fill prepared views with plain text, HTML, file rows or a
 * grid of Base64 thumbnails. Every request takes one of two shapes, chosen by
 * NINoticeUtil.isSfassist: a flat map with the command flag and taskonly, or an NITelecomPayload
 * keyed by the command name. Both shapes use the same callback.
 */
package jp.co.quarivia.nilibrary.notification;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.file.FileDownloadManager;
import jp.co.quarivia.nilibrary.permission.NIPermission;
import jp.co.quarivia.nilibrary.telecom.NITelecom;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.telecom.NITelecomError;
import jp.co.quarivia.nilibrary.telecom.NITelecomPayload;
import jp.co.quarivia.nilibrary.ui.NIImagePreviewActivity;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NINoticeDetailFuncFeatureActivity extends NINoticeDetailSimpleActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Runs after super.onCreate because openFuncFeature reads mNotice and looks up
    // notice_detail_progress, so both must exist by then.
    openFuncFeature();
  }

  /**
   * Both branches show the progress view before sending, and the callback from
   * getCallbackOpenFuncFeature hides it again on success or error.
   */
  void openFuncFeature() {
    // sfassist向け処理
    if (NINoticeUtil.isSfassist(getApplication())) {
      // クライアントのライブラリのインスタンスを取得
      NITelecom telecom =
          NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
      // 送信データを作成
      Map<String, String> send = new HashMap<>();
      // sfassistに送信
      // taskonlyを指定
      send.put("openFuncFeature", "1");
      // The notice's info object goes to the server as its JSON text, and the server uses it to
      // identify the notice.
      send.put("info", mNotice.getInfo().toString());
      send.put("taskonly", "1");
      findViewById(R.id.notice_detail_progress).setVisibility(View.VISIBLE);
      // In this shape the command name travels as a "1" flag inside the same map as its
      // parameters.
      telecom.communication(send, getCallbackOpenFuncFeature());

    } else {
      // クライアントのライブラリのインスタンスを取得
      NITelecom telecom =
          NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
      // In this shape oneSet ties the command name, its parameter map and the callback together
      // into one payload.
      NITelecomPayload<String, String> json = new NITelecomPayload<String, String>();
      Map<String, String> send = new HashMap<>();
      send.put("info", mNotice.getInfo().toString());
      // title等はなし
      findViewById(R.id.notice_detail_progress).setVisibility(View.VISIBLE);
      json.oneSet("openFuncFeature", send, getCallbackOpenFuncFeature());
      telecom.communication(json);
    }
  }

  /**
   * 機能を開く要求のコールバック関数を獲得する
   *
   * @return コールバック処理
   */
  NITelecomCallBack getCallbackOpenFuncFeature() {
    // One callback handles replies in both request shapes, so it accepts the reply either wrapped
    // or flat.
    return new NITelecomCallBack() {
      @Override
      public void onTelecomCallback(JSONObject json) {
        try {
          // 送信中を消去
          findViewById(R.id.notice_detail_progress).setVisibility(View.GONE);


          // sfassistの場合。結果はopenFuncFeatureにはいっている
          if (json.has("openFuncFeature")) {
            // Replies to the flat-map request come nested under the command name. Unwrapping them
            // here means onOpenFuncFeature always sees the same structure.
            json = json.getJSONObject("openFuncFeature");
          }
          // メッセージ表示
          if (json.has("msg") && !json.getString("msg").equals("")) {
            // The toast appears only when a non-empty msg is present. A missing or empty msg shows
            // nothing.
            Toast.makeText(NINoticeDetailFuncFeatureActivity.this, json.getString("msg"),
                Toast.LENGTH_LONG).show();
          }
          // If reading the reply throws a JSONException before this line, the hook is skipped and
          // only the stack trace is printed.
          onOpenFuncFeature(json);

        } catch (JSONException e) {
          e.printStackTrace();
        }

      }

      // Errors also hide the progress view, so the screen never stays in the sending state.
      @Override
      public void onTelecomError(int statusCode, String errorMessage) {
        // 送信中を消去
        findViewById(R.id.notice_detail_progress).setVisibility(View.GONE);


        NITelecomError.showErrorMsg(NINoticeDetailFuncFeatureActivity.this, statusCode,
            errorMessage);
      }
    };
  }

  /**
   * Receives the reply after it has been unwrapped. Subclasses decide which parts of it to render.
   */
  abstract void onOpenFuncFeature(JSONObject json);


  //
  // TEXTAREA/リッチテキスト
  //
  void buildTextContents(JSONObject json) {
    // A missing "type" or "value" throws and is caught here, leaving the views unchanged. Types
    // other than textarea and richtext are ignored.
    try {
      if (json.getString("type").equals("textarea")) {
        final String value = json.getString("value");
        if (!value.equals("")) {
          // An empty value leaves the text view hidden. Otherwise the text is trimmed before it is
          // shown.
          TextView text = (TextView) findViewById(R.id.notice_text_area);
          text.setVisibility(View.VISIBLE);
          text.setText(value.trim());
        }
        // リッチテキスト対応
      } else if (json.getString("type").equals("richtext")) {
        final String html = json.getString("value");
        if (!html.equals("")) {
          LinearLayout layout = (LinearLayout) findViewById(R.id.notice_text_area_rich);
          layout.setVisibility(View.VISIBLE);
          WebView web = (WebView) findViewById(R.id.notice_text_area_rich_web_view);
          // The HTML is loaded with no base URL and no encoding, as text/html.
          web.loadDataWithBaseURL(null, html, "text/html", null, null);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }



  //
  // 添付ファイル
  //
  void buildAttach(JSONObject json) {
    try {
      if (json.getString("type").equals("attach")) {
        LinearLayout attachArea = (LinearLayout) findViewById(R.id.notice_attach);
        LinearLayout attachName = (LinearLayout) findViewById(R.id.notice_attach_link);
        LinearLayout attachResize = (LinearLayout) findViewById(R.id.notice_attach_thumbnail);

        // The attachment area becomes visible even when the value array is empty. In that case no
        // rows or thumbnails are built.
        attachArea.setVisibility(View.VISIBLE);
        final JSONArray vals = json.getJSONArray("value");
        if (vals.length() > 0) {
          // 回転時に二重に表示されないよう、既存のビューを消去する
          attachName.removeAllViews();

          final FileDownloadManager downloader = new FileDownloadManager(this);

          // Keyed by each item's index in the array, so thumbnails are laid out in their original
          // order after the file rows have been split off.
          TreeMap<Integer, JSONObject> thumbnails = new TreeMap<>();
          for (int i = 0; i < vals.length(); i++) {
            final JSONObject val = vals.getJSONObject(i);
            // Items with a non-empty thumbnail go to the grid. All other items get a text row
            // showing their filename.
            if (val.has("thumbnail") && !val.getString("thumbnail").equals("")) {
              // サムネイルの場合
              thumbnails.put(i, val);
            } else {
              final View attach = getLayoutInflater().inflate(R.layout.notification_attach_one,
                  null);
              // ファイル名等を設定
              LinearLayout linearLayout = attach.findViewById(R.id.notification_attach_area);
              TextView name = (TextView) attach.findViewById(R.id.notification_attach_name);
              name.setText(val.getString("filename"));
              // レイアウトに追加
              attachName.addView(attach);
              // ダウンロード処理~プレビュー
              linearLayout.setOnClickListener(view -> {
                // パーミッションを取得
                if (permissionOfExternalStorage()) {
                  // antiRenda runs only after permission is granted, so a tap that is refused does
                  // not block the next tap.
                  NIUIEvent.antiRenda(view);
                  try {
                    // 画像短縮版をプレビューするか
                    if (val.getInt("img") == 1) {
                      Intent intent = new Intent(this, NIImagePreviewActivity.class);
                      intent.putExtra("attach", val.toString());
                      startActivity(intent);
                    } else {
                      downloader.downloadAttach(val, null);
                    }
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }
              });
            }
          }

          // サムネイルの設定
          DisplayMetrics metrics = getResources().getDisplayMetrics();
          View emptyView = findViewById(R.id.frame_detail);
          // Thumbnails per row = floor((frame_detail width − 48dp) / 104dp). For example, at
          // density 2 and 720px wide: (720 − 96) / 208 gives 3.
          double emptyWidth = emptyView.getWidth() - Math.floor(48 * metrics.density);
          double oneWidth = Math.floor(104 * metrics.density);
          double oneLine = Math.floor(emptyWidth / oneWidth);

          LinearLayout line = new LinearLayout(this);
          // The grid is cleared before it is rebuilt, just as the file rows are, so a second call
          // does not duplicate thumbnails.
          attachResize.removeAllViews();

          // i counts thumbnails from 1, which the row-break tests below rely on.
          int i = 0;
          for (final JSONObject val : thumbnails.values()) {
            i++;
            // 1つのサムネイルを作成
            final View attach =
                getLayoutInflater().inflate(R.layout.notification_attach_thumbnail_area, null);
            ImageView thumbnail = attach.findViewById(R.id.thumbnail);
            thumbnail.setBackgroundColor(Color.BLACK);
            thumbnail.setAdjustViewBounds(true);
            thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // The thumbnail string is Base64 image data. BitmapFactory gives null for bytes it
            // cannot decode, which leaves the ImageView empty.
            final byte[] decodedString = Base64.decode(val.getString("thumbnail"), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            thumbnail.setImageBitmap(decodedByte);

            // Viewにの数枚数行が決まる
            if (((i - 1) % oneLine) == 0) {
              // A new row starts whenever i − 1 is a multiple of oneLine. With oneLine 3 that
              // happens at i = 1, 4, 7.
              line = new LinearLayout(this);
              line.setPadding(0, 16, 0, 16);
            }
            line.addView(attach);
            // A row is attached when it is full or holds the last thumbnail. Five thumbnails with
            // oneLine 3 give rows of 3 and 2.
            if (i == thumbnails.size() || i % oneLine == 0) {
              attachResize.addView(line);
            }

            // Tapping a thumbnail behaves like tapping a file row: permission check, then preview
            // when img is 1, otherwise download.
            thumbnail.setOnClickListener(view -> {
              // パーミッションを取得
              if (this.permissionOfExternalStorage()) {
                NIUIEvent.antiRenda(view);
                try {
                  // 画像短縮版をプレビューするか
                  if (val.getInt("img") == 1) {
                    Intent intent = new Intent(this, NIImagePreviewActivity.class);
                    intent.putExtra("attach", val.toString());
                    startActivity(intent);
                  } else {
                    downloader.downloadAttach(val, null);
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }

              }
            });
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  /**
   * WRITE_EXTERNAL_STORAGEの権限
   *
   * @return 権限の有無
   */
  synchronized boolean permissionOfExternalStorage() {
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    int requestCode = 0;

    // Returns NIPermission's answer for WRITE_EXTERNAL_STORAGE. The string resource is the
    // explanation passed along with the check.
    return NIPermission.checkPermission(permissions, this, requestCode,
        getString(R.string.pmsn_storage_for_download));
  }

}
