/*
 * A circleindex notice screen renders each data item's attachments and text. When btnDisp.chkmsg
 * is 1, it also shows a comment section. Its header comes from chkmsg.config.ci_note.sub_title and
 * its body from chkmsg.value.ci_note. The save button sends the trimmed comment as
 * circleindexCmtUpdate, in whichever of the two request shapes applies, and then closes the
 * screen. isAfterBuildChkMsg is kept across recreation, so a rebuilt section keeps the text the
 * user was typing.
 */
package jp.co.quarivia.nilibrary.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import icepick.Icepick;
import icepick.State;

import java.util.HashMap;
import java.util.Map;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.telecom.NITelecom;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.telecom.NITelecomError;
import jp.co.quarivia.nilibrary.telecom.NITelecomPayload;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NINoticeDetailFuncFeatureCircleindexActivity
    extends NINoticeDetailFuncFeatureActivity {

  /**
   * Becomes true after the first buildChkMsg call. It is saved with the instance state so that a
   * rebuild after rotation leaves the body text alone.
   */
  @State
  boolean isAfterBuildChkMsg = false;


  /**
   * {@inheritDoc}
   */
  @Override
  void onOpenFuncFeature(JSONObject json) {

    try {
      // For each data item, attachments are built first and then the text. A missing "data" key
      // simply renders nothing.
      if (json.has("data")) {
        final JSONArray datas = json.getJSONArray("data");
        for (int i = 0; i < datas.length(); i++) {
          JSONObject data = datas.getJSONObject(i);

          // 添付ファイル
          buildAttach(data);

          // テキストエリア
          buildTextContents(data);
        }
      }
      if (json.has("btnDisp")) {
        JSONObject btnDisp = json.getJSONObject("btnDisp");

        // チェックメッセージ
        if (btnDisp.has("chkmsg") && btnDisp.getInt("chkmsg") == 1) {
          // The comment section is built only when btnDisp contains chkmsg equal to 1. Without
          // btnDisp the section stays hidden.
          buildChkMsg(json);
        }

      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The flag is saved under an explicit key and also by Icepick. On restore, the explicit key is
    // read last, so its value is the one that remains.
    outState.putBoolean("isAfterBuildChkMsg", isAfterBuildChkMsg);
    Icepick.saveInstanceState(this, outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    Icepick.restoreInstanceState(this, savedInstanceState);
    // getBoolean returns false when the key is absent, which lets the next build fill the body
    // again.
    isAfterBuildChkMsg = savedInstanceState.getBoolean("isAfterBuildChkMsg");
  }

  /** 画面回転で入力中のコメントが消えないよう、2回目以降は本文を上書きしない */
  void buildChkMsg(JSONObject json) {
    try {
      // 見えるようにする
      View above = findViewById(R.id.notice_comment_separator);
      above.setVisibility(View.VISIBLE);
      View chkmsg = findViewById(R.id.notice_comment);
      chkmsg.setVisibility(View.VISIBLE);

      // 取得
      TextView header = (TextView) findViewById(R.id.notice_comment_t);
      EditText body = (EditText) findViewById(R.id.notice_comment_c);
      // Any missing key along the chkmsg → config/value → ci_note path throws. The exception is
      // caught below, and the flag is still set at the end.
      JSONObject config = json.getJSONObject("chkmsg");
      JSONObject config1 = config.getJSONObject("config");
      JSONObject value = config.getJSONObject("value");
      String h = config1.getJSONObject("ci_note").getString("sub_title");
      String b = value.getString("ci_note");

      // ヘッダーを設定。
      header.setText(h);

      // Only the first build writes the server's comment into the editor. Later builds keep
      // whatever the user has typed.
      if(!isAfterBuildChkMsg) {
        body.setText(b);
      }

      // 保存ボタン
      TextView btn = (TextView) findViewById(R.id.cin_note_save);
      btn.setVisibility(View.VISIBLE);
      btn.setOnClickListener(v -> {
        // 連打を禁止
        NIUIEvent.antiRenda(v);

        //ネットーワークを確認
        if (!NINoticeUtil.isConnectedNetwork(this)) return;

        // When there is no network, the click returns early: nothing is sent and the screen stays
        // open.
        if (NINoticeUtil.isSfassist(getApplication())) {
          // クライアントのライブラリのインスタンスを取得
          NITelecom telecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent()
              .getNITelecom();
          // 送信データを作成
          Map<String, String> send = new HashMap<>();
          // sfassistに送信
          // taskonlyを指定
          send.put("circleindexCmtUpdate", "1");
          send.put("info", mNotice.getInfo().toString());
          // The comment is trimmed before sending, so leading and trailing whitespace never
          // reaches the server.
          send.put("ci_note", body.getText().toString().trim());
          send.put("taskonly", "1");
          telecom.communication(send, getCallBackOnCircleindexCmtUpdate());
        } else {
          // クライアントのライブラリのインスタンスを取得
          NITelecom telecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent()
              .getNITelecom();
          NITelecomPayload<String, String> json1 = new NITelecomPayload<String, String>();
          Map<String, String> send = new HashMap<>();
          send.put("info", mNotice.getInfo().toString());
          send.put("ci_note", body.getText().toString().trim());
          // title等はなし
          json1.oneSet("circleindexCmtUpdate", send, getCallBackOnCircleindexCmtUpdate());
          telecom.communication(json1);
        }
        // The screen closes right after the request is handed to NITelecom, without waiting for
        // the reply.
        finish();
      });


    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Set after the try block, so the flag becomes true even when reading the JSON failed.
    isAfterBuildChkMsg = true;
  }

  NITelecomCallBack getCallBackOnCircleindexCmtUpdate() {
    // コメント更新のコールバック関数を獲得する
    return new NITelecomCallBack() {

      @Override
      public void onTelecomCallback(JSONObject json) {

        try {
          // sfassistの場合。結果はcircleindexCmtUpdateにはいっている
          if (json.has("circleindexCmtUpdate")) {
            // Same unwrapping as in the parent class: the flat-map request's reply arrives nested
            // under the command name.
            json = json.getJSONObject("circleindexCmtUpdate");
          }
          // メッセージ表示
          if (json.has("msg") && !json.getString("msg").equals("")) {
            // The message is shown as a short toast, and only when msg is present and non-empty.
            Toast.makeText(NINoticeDetailFuncFeatureCircleindexActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
          }

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onTelecomError(int statusCode, String errorMessage) {
        NITelecomError.showErrorMsg(NINoticeDetailFuncFeatureCircleindexActivity.this, statusCode, errorMessage);
      }
    };
  }

}
