/*
 * Fills the point field from votePoint (0 when absent). The comment comes from voteBody, else from
 * the value object of the voteform JSON. Save puts the notice info text, the parsed point and the
 * comment into the result and closes. The up button closes with RESULT_CANCELED and no data.
 */
package jp.co.quarivia.nilibrary.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.mdl.NINoticeData;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ナレッジの投票フォーム
 * 入力されたポイント(kmp_point)とコメント(kmp_body)を、通知のinfoと共にRESULT_OKで返す
 * 保存の送信は呼び出し元(NINoticeDetailFuncFeatureKnowledgeActivity)が行う
 */
public class NINoticeKnowledgeVoteFormActivity extends AppCompatActivity {
    private NINoticeData mNotice;
    private int mVotePoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_knowledge_vote_form);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setTitle(title != null ? title : " ");
        mNotice = (NINoticeData) intent.getSerializableExtra("notice");
        mVotePoint = intent.getIntExtra("votePoint", 0);
        String body = intent.getStringExtra("voteBody");
        // 前回保存したコメントが無ければ、フォームの初期値を使う
        if (body == null && intent.getStringExtra("voteform") != null) {
            try {
                JSONObject value = new JSONObject(intent.getStringExtra("voteform")).optJSONObject("value");
                if (value != null) {
                    // optString with a null default gives null when kmp_body is absent, and
                    // setText(null) then shows an empty field.
                    body = value.optString("kmp_body", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final EditText pointV = findViewById(R.id.vote_form_point);
        final EditText bodyV = findViewById(R.id.vote_form_body);
        pointV.setText(String.valueOf(mVotePoint));
        bodyV.setText(body);

        findViewById(R.id.vote_form_save).setOnClickListener(v -> {
            NIUIEvent.antiRenda(v);
            Intent result = new Intent();
            // The info goes back as JSON text, or as an empty string when the notice has none.
            result.putExtra("info", mNotice.getInfo() != null ? mNotice.getInfo().toString() : "");
            try {
                // The text is trimmed first, so " 5 " gives 5, while "" or "5.5" throw and skip
                // the extra.
                result.putExtra("kmp_point", Integer.parseInt(pointV.getText().toString().trim()));
            } catch (NumberFormatException e) {
                // 数値でなければポイントは返さない(呼び出し元が現在値を使う)
            }
            // The comment is returned as typed: untrimmed and possibly empty.
            result.putExtra("kmp_body", bodyV.getText().toString());
            setResult(RESULT_OK, result);
            finish();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
