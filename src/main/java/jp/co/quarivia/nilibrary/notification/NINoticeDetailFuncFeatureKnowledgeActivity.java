/*
 * A knowledge notice screen renders each data item's attachments and text, then, depending on
 * btnDisp, a point-up button and a vote button. mVotePoint holds the current point. It starts from
 * voteform.value.kmp_point and is replaced by the point-up and point-save replies. mVoteBody is
 * filled only from the save reply. The vote button passes both values to
 * NINoticeKnowledgeVoteFormActivity. When that screen returns RESULT_OK, onActivityResult sends
 * knowledgePointSave with the result's info, point and body.
 */
package jp.co.quarivia.nilibrary.notification;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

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

public class NINoticeDetailFuncFeatureKnowledgeActivity extends NINoticeDetailFuncFeatureActivity {

  /**
   * Current vote point shown in the vote form. It stays 0 until the server supplies a non-empty
   * kmp_point or a reply updates it.
   */
  private Integer mVotePoint = 0;
  /**
   * Vote comment passed to the vote form. It stays null until a knowledgePointSave reply includes
   * kmp_body.
   */
  private String mVoteBody = null;
  /**
   * Marks the vote form request so onActivityResult handles only its result.
   */
  private static final int REQUEST_CODE_VOTE = 10;

  @Override
  void onOpenFuncFeature(JSONObject json) {
    try {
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
        // Whenever btnDisp exists, voteform and its value are required. If either is missing, the
        // JSONException skips both buttons.
        JSONObject voteform = json.getJSONObject("voteform");
        JSONObject voteformValue = voteform.getJSONObject("value");

        // An empty kmp_point keeps the current value. Otherwise getInt converts it, for example
        // "5" → 5.
        if (!voteformValue.getString("kmp_point").equals("")) {
          mVotePoint = voteformValue.getInt("kmp_point");
        }

        // ポイント
        if (btnDisp.has("pointup") && btnDisp.getInt("pointup") == 1) {
          JSONObject config = json.getJSONObject("config");
          JSONObject pointup = config.getJSONObject("pointup");
          // The config object is read only when a button needs it, so a reply with no buttons does
          // not require it.
          buildPoint(pointup);
        }

        // 投票
        if (btnDisp.has("vote") && btnDisp.getInt("vote") == 1) {
          JSONObject config = json.getJSONObject("config");
          JSONObject vote = config.getJSONObject("vote");
          // The whole voteform object is passed on and later sent to the form activity as its JSON
          // text.
          buildVote(json.getJSONObject("voteform"), vote);
        }
      }


    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  void buildPoint(JSONObject json) {
    TextView button = (TextView) findViewById(R.id.notice_vote_1_point);
    button.setVisibility(View.VISIBLE);

    try {
      // The button label comes from the pointup config's sub_title.
      button.setText(json.getString("sub_title"));
      button.setOnClickListener(v -> {
        // 連打を禁止
        NIUIEvent.antiRenda(v);

        if (NINoticeUtil.isSfassist(getApplication())) {
          // クライアントのライブラリのインスタンスを取得
          NITelecom telecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent()
              .getNITelecom();
          // 送信データを作成
          Map<String, String> send = new HashMap<>();
          // sfassistに送信
          // taskonlyを指定
          send.put("knowledgePointUp", "1");
          send.put("info", mNotice.getInfo().toString());
          send.put("taskonly", "1");
          // The point-up request carries only the notice info; the server replies with the new
          // point.
          telecom.communication(send, getCallbackOnPointUp());
        } else {
          // クライアントのライブラリのインスタンスを取得
          NITelecom telecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent()
              .getNITelecom();
          NITelecomPayload<String, String> json1 = new NITelecomPayload<String, String>();
          Map<String, String> send = new HashMap<>();
          send.put("info", mNotice.getInfo().toString());
          // title等はなし
          json1.oneSet("knowledgePointUp", send, getCallbackOnPointUp());
          telecom.communication(json1);
        }

      });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * ポイントアップ要求のコールバック関数を獲得する
   *
   * @return コールバック処理
   */
  NITelecomCallBack getCallbackOnPointUp() {
    return new NITelecomCallBack() {

      @Override
      public void onTelecomCallback(JSONObject json) {
        try {
          // sfassistの場合。結果はknowledgePointUpにはいっている
          if (json.has("knowledgePointUp")) {
            json = json.getJSONObject("knowledgePointUp");
          }
          // メッセージ表示
          if (json.has("msg") && !json.getString("msg").equals("") && (LinearLayout) findViewById(R.id.notice_detail_form) != null) {
            // The Snackbar is anchored on notice_detail_form, and only when that view exists and
            // msg is non-empty.
            Snackbar.make(findViewById(R.id.notice_detail_form), json.getString("msg"), Snackbar.LENGTH_SHORT).show();
          }

          if (json.has("point")) {
            // The server's new point replaces mVotePoint, so the next vote form opens showing it.
            mVotePoint = json.getInt("point");
          }

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onTelecomError(int statusCode, String errorMessage) {
        NITelecomError.showErrorMsg(NINoticeDetailFuncFeatureKnowledgeActivity.this, statusCode, errorMessage);
      }
    };
  }

  void buildVote(final JSONObject json, JSONObject config) {

    TextView button = (TextView) findViewById(R.id.notice_vote);
    button.setVisibility(View.VISIBLE);

    try {
      String title = config.getString("sub_title");
      button.setText(title);
      // mVotePoint and mVoteBody are read when the button is tapped, so the form gets the latest
      // values from any replies received since the button was built.
      button.setOnClickListener(view -> {
        // 連打を禁止
        NIUIEvent.antiRenda(view);

        Intent intent = new Intent(this, NINoticeKnowledgeVoteFormActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("voteform", json.toString());
        intent.putExtra("notice", mNotice);
        intent.putExtra("votePoint", mVotePoint);
        intent.putExtra("voteBody", mVoteBody);
        // The form's result returns to onActivityResult under REQUEST_CODE_VOTE.
        startActivityForResult(intent, REQUEST_CODE_VOTE);
      });
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only an OK result with data sends anything. Cancelling the form sends no request.
    if (requestCode == REQUEST_CODE_VOTE && resultCode == Activity.RESULT_OK && data != null) {
      // クライアントのライブラリのインスタンスを取得
      NITelecom telecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent()
          .getNITelecom();

      String info = data.getStringExtra("info");
      // If the form returned no kmp_point, the current mVotePoint is sent instead.
      int kmpPoint = data.getIntExtra("kmp_point", mVotePoint);
      String kmpBody = data.getStringExtra("kmp_body");

      if (NINoticeUtil.isSfassist(getApplication())) {
        // 送信データを作成
        Map<String, String> send = new HashMap<>();
        // sfassistに送信
        // taskonlyを指定
        send.put("knowledgePointSave", "1");
        // The info sent here comes from the form's result intent, not from mNotice.
        send.put("info", info);
        send.put("kmp_point", String.valueOf(kmpPoint));
        send.put("kmp_body", kmpBody);
        send.put("taskonly", "1");
        telecom.communication(send, getCallBackOnKnowledgePointSave());

      } else {
        NITelecomPayload<String, String> json1 = new NITelecomPayload<String, String>();
        Map<String, String> send = new HashMap<>();
        send.put("info", info);
        send.put("kmp_point", String.valueOf(kmpPoint));
        send.put("kmp_body", kmpBody);
        // title等はなし
        json1.oneSet("knowledgePointSave", send, getCallBackOnKnowledgePointSave());
        telecom.communication(json1);
      }
    }
  }

  /**
   * ポイント保存要求のコールバック関数を獲得する
   *
   * @return コールバック処理
   */
  NITelecomCallBack getCallBackOnKnowledgePointSave() {
    return new NITelecomCallBack() {

      @Override
      public void onTelecomCallback(JSONObject json) {
        try {
          // sfassistの場合。結果はknowledgePointSaveにはいっている
          if (json.has("knowledgePointSave")) {
            json = json.getJSONObject("knowledgePointSave");
          }
          // メッセージ表示
          if (json.has("msg") && !json.getString("msg").equals("") && (LinearLayout) findViewById(R.id.notice_detail_form) != null) {
            Snackbar.make(findViewById(R.id.notice_detail_form), json.getString("msg"), Snackbar.LENGTH_SHORT).show();
          }
          if (json.has("kmp_point")) {
            // Storing the saved point and body means that reopening the vote form shows what was
            // just saved.
            mVotePoint = json.getInt("kmp_point");
          }
          if (json.has("kmp_body")) {
            mVoteBody = json.getString("kmp_body");
          }

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onTelecomError(int statusCode, String errorMessage) {
        NITelecomError.showErrorMsg(NINoticeDetailFuncFeatureKnowledgeActivity.this, statusCode, errorMessage);
      }
    };
  }
}
