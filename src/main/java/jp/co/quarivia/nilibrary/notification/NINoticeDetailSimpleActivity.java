/*
 * Shows the detail screen for one notification, passed in the launching intent as a serialized
 * NINoticeData under the extra "notice". onCreate reads that notice, and buildForm then fills the
 * function name and icon, title, sender, date and extra rows from the notice's info JSON. When
 * NINoticeUtil.isSfassist is true, it also wires assistant buttons whose clicks either post to the
 * server through NITelecom or only show a local Snackbar. Which of the two happens depends on
 * counters kept as strings in the ASSISTANT_DATA shared preferences. Function and sender icons
 * come from an asynchronous icon cache, with bundled drawables used when the cache has no entry.
 */
package jp.co.quarivia.nilibrary.notification;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.R;
import jp.co.quarivia.nilibrary.database.IconCache;
import jp.co.quarivia.nilibrary.mdl.NIIconCacheMdl;
import jp.co.quarivia.nilibrary.mdl.NINoticeData;
import jp.co.quarivia.nilibrary.telecom.NITelecom;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.telecom.NITelecomError;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NINoticeDetailSimpleActivity extends AppCompatActivity {
    /**
     * Preference file shared by both button builders and sendThanks. Every value in it is stored
     * as a string and read back through Integer.parseInt, so each stored value must be a decimal
     * integer.
     */
    private static final String ASSISTANT_DATA_PREF = "ASSISTANT_DATA";
    /**
     * Must be non-null before buildForm or onCreateOptionsMenu runs, because both dereference it
     * without a check.
     */
    NINoticeData mNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        setTitle(getString(R.string.common_detail));
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intt = getIntent();

        // Read before buildForm, because every builder it calls reads mNotice rather than the
        // intent.
        mNotice = (NINoticeData) intt.getSerializableExtra("notice");

        buildForm(intt);
    }

    /**
     * Order matters: buildAdd appends rows to notice_add_area before buildWhereContents inserts
     * its row at index 0, so the remind row ends up above the extra rows. Of the builders, only
     * buildWhereContents reads the intent, for its "fragment" extra.
     */
    void buildForm(Intent intt){

        // The call is limited to API 23 and above, and is skipped when the layout has no
        // nl_line_frame.
        if (Build.VERSION.SDK_INT >= 23) {
            // フレームの前景を外す
            FrameLayout boader = findViewById(R.id.nl_line_frame);
            if (boader != null) {
                boader.setForeground(null);
            }
        }

        JSONObject objJson = mNotice.getInfo();

        buildFunc(intt,objJson);
        buildTitle(intt,objJson);
        buildFrom(intt,objJson);
        buildDate(intt, objJson);
        buildAdd(intt, objJson);

        // アシスタント機能
        if(NINoticeUtil.isSfassist(this)){
            // Both button builders make astBtns visible; for "sai" notices, buildSaiContents hides
            // it again straight afterwards. getType must be non-null for the comparisons below.
            createGoodjobBtn();
            createThanksBtn();
            if(mNotice.getType().equals("sai")){
                buildSaiContents();
            }
            else if(mNotice.getType().equals("watch")){
                buildWhereContents(intt);
            }
        }
    }

    /**
     * メニューを作る(メニューファイルを使う)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // メニューリソースを取得
        getMenuInflater().inflate(R.menu.notice_detail, menu);

        // The link must be non-null; an empty string hides the browser item, so the handler for it
        // below only runs when a link exists.
        String link = mNotice.getLink();
        MenuItem btnOpenBrowser = menu.findItem(R.id.action_open_in_browser);

        btnOpenBrowser.setVisible(!link.equals(""));

        return true;
    }

    /**
     * 選択したメニューで分岐
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item, including home, goes through NIUIEvent.antiRenda before any branch
        // is taken.
        NIUIEvent.antiRenda(item);

        int id = item.getItemId();

        // home＝戻るボタン
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        else if(id == R.id.action_open_in_browser){
            NIUIEvent.openBrowserWithAbToken(this, mNotice.getLink());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void buildTitle(Intent intt, JSONObject objJson){
        TextView itemTile = findViewById(R.id.nl_item_title);
        // With "tocc" present, the title is built by NINoticeFormatter.formatMailTitle from the
        // label and that value. If reading "tocc" fails, the title keeps its layout text.
        if (objJson.has("tocc")) {
            // チーム便>件名先頭に宛先を表示
            try {
                itemTile.setText(NINoticeFormatter.formatMailTitle(this, mNotice.getLabel(), objJson.getString("tocc")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            itemTile.setText(mNotice.getLabel());
        }

        try {
            // The priority icon is looked up by drawable name, so priority "p1" resolves to
            // "ic_p1". getIdentifier returns 0 when no such drawable exists, and the image is then
            // hidden. When priority is absent or empty, the image view's visibility is not
            // touched.
            if(objJson.has("priority") && !objJson.getString("priority").equals("")){
                String sPriority = objJson.getString("priority");
                ImageView itemTitleImg = findViewById(R.id.nl_item_title_img);
                itemTitleImg.setVisibility(View.VISIBLE);
                // 優先度に対応するアイコンをセット
                int priorityImgId = getResources().getIdentifier("ic_" + sPriority, "drawable", getPackageName());
                if(priorityImgId != 0){
                    itemTitleImg.setImageDrawable(getDrawable(priorityImgId));
                }
                else {
                    itemTitleImg.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the function name and its main and sub icons. An icon string containing "ufuserimg_"
     * is served from the icon cache under "uf_" plus the rest of the string, so "ufuserimg_42"
     * becomes "uf_42". Any other icon string goes straight to setFuncIcon2ImgView. If "icon" is
     * missing, getString throws after the name is set, and the icon keeps its layout default.
     */
    void buildFunc(Intent intt, JSONObject objJson) {
        TextView funcName = findViewById(R.id.nl_item_func_name);
        ImageView funcIcon = findViewById(R.id.nl_item_func_icon);
        ImageView funcIconSub = findViewById(R.id.nl_item_func_icon_sub);
        NILibraryApplication instance = NILibraryApplication.getNILibraryApplication();
        if (objJson.has("func_name")) {
            // 通知種別名
            try {
                funcName.setText(objJson.getString("func_name"));

                // contains, not startsWith, so the marker may sit anywhere in the string. replace
                // below removes every occurrence of it.
                if(objJson.getString("icon").contains("ufuserimg_")) {

                    String keyForImg = "uf_" + objJson.getString("icon").replace("ufuserimg_", "");

                    HashSet<String> conditions = new HashSet<>();
                    conditions.add(keyForImg);

                    NIIconCacheMdl iconCacheMdl = new NIIconCacheMdl();

                    // The request asks for a single key. Only onLoadSuccess is implemented here,
                    // so the icon is set only when that method is invoked.
                    iconCacheMdl.loadIconCache(new NIIconCacheMdl.LoadIconCacheCallBack() {
                        @Override
                        public void onLoadSuccess(List<IconCache> list) {
                            try {
                                Map<String, String> data = new HashMap<>();

                                // Entries are collapsed into a map, so when keys are duplicated
                                // the last entry wins.
                                for (IconCache iconCache : list) {
                                    data.put(iconCache.key, iconCache.data);
                                }

                                if (data.containsKey(keyForImg)) {

                                    String base64 = data.get(keyForImg);
                                    byte[] imgByte = Base64.decode(base64, Base64.DEFAULT);

                                    // decodeByteArray returns null for bytes that are not an
                                    // image, and setImageBitmap(null) then shows no image.
                                    Bitmap imgBmp = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                                    funcIcon.setImageBitmap(imgBmp);
                                } else {
                                    // On a cache miss, the full icon string including "ufuserimg_"
                                    // is passed on. The main drawable is therefore looked up as
                                    // "ic_" plus that string, and ic_newinfo is used when none
                                    // exists.
                                    setFuncIcon2ImgView(funcIcon, funcIconSub, objJson.getString("icon"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, conditions);
                }
                else {
                    setFuncIcon2ImgView(funcIcon, funcIconSub, objJson.getString("icon"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Only the name is hidden; both icon views keep their layout state.
            funcName.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the sender name and avatar. An avatar is looked up only for a non-empty "s_id", under
     * the cache key "sl_" plus that id, so s_id "7" becomes "sl_7". A cache miss shows the
     * ic_nobody default, and a missing "from" or "s_id" hides the avatar.
     */
    void buildFrom(Intent intt, JSONObject objJson){
        TextView itemfrom = findViewById(R.id.nl_item_from);
        ImageView iv = findViewById(R.id.nl_item_from_img);
        if (objJson.has("from")) {
            try {
                // 送信者名
                itemfrom.setText(objJson.getString("from"));
                // 送信者アイコン
                if (objJson.has("s_id") && !objJson.getString("s_id").equals("")) {
                    // キャッシュからアイコンを取得する

                    HashSet<String> conditions = new HashSet<>();
                    final String keyForImg = "sl_" + objJson.getString("s_id");
                    conditions.add(keyForImg);

                    // Captured outside the callback, because inside the anonymous class "this" is
                    // the callback, not the activity.
                    final Context appContext = this;

                    NIIconCacheMdl iconCacheMdl = new NIIconCacheMdl();

                    iconCacheMdl.loadIconCache(new NIIconCacheMdl.LoadIconCacheCallBack() {
                        @Override
                        public void onLoadSuccess(List<IconCache> list) {

                            Map<String, String> data = new HashMap<>();

                            for(IconCache iconCache: list){
                                data.put(iconCache.key, iconCache.data);
                            }

                            if (data.containsKey(keyForImg)) {

                                String base64 = data.get(keyForImg);
                                byte[] imgByte = Base64.decode(base64, Base64.DEFAULT);

                                Bitmap imgBmp = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                                iv.setImageBitmap(imgBmp);
                            } else {
                                //画像はnobodyアイコン
                                Bitmap shainIconBmp = NINoticeUtil.getDefaultShainIconBitmap(appContext.getDrawable(R.drawable.ic_nobody));

                                iv.setImageBitmap(shainIconBmp);
                            }
                        }
                    }, conditions);

                } else {
                    iv.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            iv.setVisibility(View.GONE);
        }
    }

    /**
     * The date text is produced by NINoticeFormatter.formatDateOfNotice. Without "date", the view
     * keeps its layout text.
     */
    void buildDate(Intent intt, JSONObject objJson){
        // 通知タイミング
        TextView itemDate = findViewById(R.id.nl_item_date);
        if (objJson.has("date")) {

            try {
                itemDate.setText(NINoticeFormatter.formatDateOfNotice(objJson.getString("date")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Adds one inflated row per element of the notice's add data, labelled from "label", with a
     * link icon when "link" is non-empty. A JSONException on any element stops the loop, but rows
     * already added stay visible. A null array leaves the area at its layout visibility.
     */
    void buildAdd(Intent intt,  JSONObject objJson){
        JSONArray addArray;
        try {
            addArray = mNotice.getAddData();
            if (addArray !=null) {
                LinearLayout addArea = findViewById(R.id.notice_add_area);
                addArea.setVisibility(View.VISIBLE);
                for (int i = 0; i < addArray.length(); i++) {
                    final JSONObject addObj = addArray.getJSONObject(i);
                    LayoutInflater inflater = getLayoutInflater();
                    // The row is inflated with a null parent, so the root's layout_ attributes are
                    // not applied. addView gives it the container's default parameters.
                    View oneAddArea = inflater.inflate(R.layout.notification_add_data_one, null);
                    TextView lbl = oneAddArea.findViewById(R.id.notification_add_label);
                    lbl.setText(addObj.getString("label"));
                    if (addObj.has("link") && !addObj.getString("link").equals("")) {
                        // リンクがある場合は、リンクアイコンを表示してリンクとする
                        ImageView imgView = oneAddArea.findViewById(R.id.notification_add_link);
                        imgView.setVisibility(View.VISIBLE);
                        // addObj is a fresh final variable each iteration, so each icon opens its
                        // own row's link.
                        imgView.setOnClickListener(view -> {
                            // 連打チェック
                            NIUIEvent.antiRenda(view);
                            try {
                                NIUIEvent.openBrowserWithAbToken(NINoticeDetailSimpleActivity.this, addObj.getString("link"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                    // 追加情報出力
                    addArea.addView(oneAddArea);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //                          アシスタント機能メソッド系
    ///////////////////////////////////////////////////////////////////////////
    protected void createGoodjobBtn() {
        // If either view is missing, no listener is set and astBtns keeps its layout visibility.
        Button btnGoodjob = findViewById(R.id.goodjob);
        LinearLayout astBtns = findViewById(R.id.astBtns);
        if (btnGoodjob != null && astBtns != null) {
            astBtns.setVisibility(View.VISIBLE);
            btnGoodjob.setOnClickListener(new View.OnClickListener() {
                // These fields are initialised once, when the listener is created during
                // buildForm, not on each click. Stored values written later are therefore not seen
                // until the activity is built again. For example, with alstcnt stored as "3",
                // every click writes "4" again.
                SharedPreferences.Editor editor = getSharedPreferences(ASSISTANT_DATA_PREF, Context.MODE_PRIVATE)
                                                         .edit();
                int alevel = Integer.parseInt(getSharedPreferences(ASSISTANT_DATA_PREF, Context.MODE_PRIVATE)
                                                      .getString("alevel", "1"));
                int alstcnt = Integer.parseInt(getSharedPreferences(ASSISTANT_DATA_PREF, Context.MODE_PRIVATE).getString("alstcnt","0"));

                @Override
                public void onClick(View v) {
                    astBtns.setVisibility(View.GONE);
                    LinearLayout con = findViewById(R.id.notice_detail_form);
                    if(con == null){
                        con = findViewById(R.id.notice_detail_thread);
                    }
                    String msg="";
                    // From the fourth use on, meaning alstcnt of 3 or more, only a local Snackbar
                    // is shown and the count is bumped. Below that, the server is asked through
                    // sendThanks. alevel 0 selects the "rk" message variant on both paths.
                    if(alstcnt >= 3){
                        editor.putString("alstcnt", String.valueOf(alstcnt + 1));
                        editor.apply();
                        if(alevel == 0){
                            // レベル1の場合
                            msg = getString(R.string.notice_gjreactrk);
                        }
                        else {
                            msg = getString(R.string.notice_gjreact);
                        }
                        Snackbar.make(con, msg, Snackbar.LENGTH_SHORT).show();
                    }
                    else {
                        // sendThanks hides this spinner again in both its success and error
                        // callbacks.
                        findViewById(R.id.notice_detail_progress).setVisibility(View.VISIBLE);
                        if(alevel == 0){
                            // msg is a string resource name, not text. sendThanks turns it into a
                            // resource id with getIdentifier.
                            msg = "ast_gjreactrk";
                        }
                        else {
                            msg = "ast_gjreact";
                        }
                        sendThanks("goodjob", msg);
                    }
                }
            });
        }
    }

    /**
     * ありがとうボタンを作成する
     */
    protected void createThanksBtn() {

        // The four preference values are read once when the listener is set. Their defaults are
        // alevel 1, alstcnt 0, ene 10 and damathanks 0.
        Button btnThanks = findViewById(R.id.thanks);
        LinearLayout astBtns = findViewById(R.id.astBtns);

        if(btnThanks != null && astBtns != null){

            astBtns.setVisibility(View.VISIBLE);

            SharedPreferences sp = getSharedPreferences(ASSISTANT_DATA_PREF, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sp.edit();

            int alevel =  Integer.parseInt(sp.getString("alevel","1"));
            int alstcnt = Integer.parseInt(sp.getString("alstcnt","0"));
            int ene =     Integer.parseInt(sp.getString("ene",     "10"));
            int damathanks = Integer.parseInt(getSharedPreferences(ASSISTANT_DATA_PREF, Context.MODE_PRIVATE).getString("damathanks","0"));

            btnThanks.setOnClickListener(view -> {

                NIUIEvent.antiRenda(view);

                LinearLayout con = findViewById(R.id.notice_detail_form);
                if(con == null){
                    con = findViewById(R.id.notice_detail_thread);
                }

                astBtns.setVisibility(View.GONE);

                // The count is written on every click before any branching. When the click also
                // reaches sendThanks, that method re-reads the stored value and adds one more on
                // success. For example, stored "0" becomes "1" here, then "2" after the server
                // answers.
                editor.putString("alstcnt", String.valueOf(alstcnt + 1));
                editor.apply();

                // Decision table. With alevel 3 or more, ene below 10 or a non-zero damathanks
                // shows a Snackbar, and otherwise a confirmation dialog opens. With lower levels,
                // the server is called only when alstcnt is under 3 and ene is at least 10; for
                // example, alevel 1, alstcnt 2, ene 10 sends, while alstcnt 3 does not. Every
                // other case shows a Snackbar, with the "rk" variant at alevel 0.
                if(alevel >= 3){
                    if(ene < 10){
                        Snackbar.make(con, getString(R.string.notice_thxreact), Snackbar.LENGTH_SHORT).show();
                    }
                    else if (damathanks == 0) {
                        Dialog thxconf = createThanksDialog();
                        thxconf.show();
                    }
                    else {
                        Snackbar.make(con, getString(R.string.notice_thxreact), Snackbar.LENGTH_SHORT).show();
                    }
                }
                else if(alstcnt < 3 && ene >= 10){
                    String msg = "";
                    if (alevel == 0) {
                        msg = "ast_thxreactrk";
                    }
                    else {
                        msg = "ast_thxreact";
                    }

                    findViewById(R.id.notice_detail_progress).setVisibility(View.VISIBLE);
                    // The request type sent here is "goodjob"; only the dialog's OK path sends
                    // "thanks".
                    sendThanks("goodjob", msg);
                }
                else {
                    if(alevel == 0) {
                        Snackbar.make(con, getString(R.string.notice_thxreactrk), Snackbar.LENGTH_SHORT).show();
                    }
                    else {
                        Snackbar.make(con, getString(R.string.notice_thxreact), Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * ありがとうの確認ダイアログを作成する
     */
    protected Dialog createThanksDialog() {
        // Returns the dialog without showing it; the caller shows it. astBtns is made visible
        // again while the dialog is up. OK hides the buttons and sends "thanks", and Cancel leaves
        // them visible.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.notice_gratitude) + "\n" + getString(R.string.notice_eneconfirm));
        LinearLayout astBtns = findViewById(R.id.astBtns);
        astBtns.setVisibility(View.VISIBLE);

        builder.setPositiveButton(getString(R.string.common_ok), (dialog, which) -> {
            astBtns.setVisibility(View.GONE);
            findViewById(R.id.notice_detail_progress).setVisibility(View.VISIBLE);
            sendThanks("thanks", "ast_thxreact");
        });
        builder.setNegativeButton(getString(R.string.common_cancel), (dialog, i) -> {
            dialog.dismiss();
            astBtns.setVisibility(View.VISIBLE);
        });

        return builder.create();
    }

    /**
     * サーバーに結果を送る
     */
    protected void sendThanks(String thanksType, String msg) {
        // Posts a map holding only "thanks" set to thanksType. alstcnt is read here at call time,
        // so it includes any increment the caller just applied. On success, the stored count
        // becomes that value plus one.
        SharedPreferences sp = getSharedPreferences(ASSISTANT_DATA_PREF, Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = sp.edit();
        final int alstcnt = Integer.parseInt(sp.getString("alstcnt","0"));
        LinearLayout formLayout = findViewById(R.id.notice_detail_form);
        ProgressBar spinner = findViewById(R.id.notice_detail_progress);
        Map<String, String> mailData = new HashMap<>();
        mailData.put("thanks", thanksType);
        NITelecom nts = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
        nts.communication(mailData, new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(JSONObject rsJson) {
                // 回数を加算する
                editor.putString("alstcnt", String.valueOf(alstcnt + 1));
                editor.apply();

                // The spinner is hidden before any parsing, so it goes away even when the response
                // has no "notice" array. Display priority: the "label" of the first notice entry,
                // then the msg resource if msg is non-empty. The Snackbar is anchored on
                // notice_detail_form, or on notice_detail_thread when the form is absent.
                try {
                    // スピナー非表示
                    spinner.setVisibility(View.GONE);
                    // 返ってきたお礼メッセージがあるなら表示
                    JSONArray noticeArray = rsJson.getJSONArray("notice");
                    if(noticeArray.length() > 0) {
                        // Each array entry is parsed again as JSON text before its "label" is
                        // read.
                        String noticeStr = noticeArray.getString(0);
                        JSONObject noticeJson = new JSONObject(noticeStr);
                        String noticeMsg = noticeJson.getString("label");
                        if(formLayout == null){
                            LinearLayout threadLayout = findViewById(R.id.notice_detail_thread);
                            if(threadLayout != null){
                                Snackbar.make(threadLayout, noticeMsg, Snackbar.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            Snackbar.make(formLayout, noticeMsg, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                    else if(!msg.equals("")){
                        if (formLayout == null) {
                            LinearLayout threadLayout = findViewById(R.id.notice_detail_thread);
                            if (threadLayout != null) {
                                // msg is converted from a resource name to an id here, in this
                                // package.
                                Snackbar.make(threadLayout, getResources().getIdentifier(msg, "string", getPackageName()), Snackbar.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            Snackbar.make(formLayout, getResources().getIdentifier(msg, "string", getPackageName()), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTelecomError(int i, String str) {
                // The error path hides the spinner and shows the error, but leaves astBtns hidden.
                spinner.setVisibility(View.GONE);
                NITelecomError.showErrorMsg(NINoticeDetailSimpleActivity.this, i, str);
            }

        });
    }

    ///////////////////////////////////////////////////////////////////////////
    //                          アシスタント機能：saiコンテンツ系
    ///////////////////////////////////////////////////////////////////////////
    private void buildSaiContents(){
        // Each of the four buttons sends a fixed score: good "1", exactly "2", neither "-1",
        // disagree "-2". The generic assistant buttons are hidden for this notice type.
        Button btnGood = findViewById(R.id.goodBtn);
        Button btnExactly = findViewById(R.id.exactlyBtn);
        Button btnNeither = findViewById(R.id.neitherBtn);
        Button btnDisAgree = findViewById(R.id.disagreeBtn);

        LinearLayout conPositive = findViewById(R.id.saiPositiveBtns);
        LinearLayout conNegative = findViewById(R.id.saiNegativeBtns);
        LinearLayout astBtns = findViewById(R.id.astBtns);
        astBtns.setVisibility(View.GONE);

        // ボタンを表示
        conPositive.setVisibility(View.VISIBLE);
        conNegative.setVisibility(View.VISIBLE);

        btnGood.setOnClickListener(view -> saiFeedBack("1"));
        btnExactly.setOnClickListener(view -> saiFeedBack("2"));
        btnNeither.setOnClickListener(view -> saiFeedBack("-1"));
        btnDisAgree.setOnClickListener(view -> saiFeedBack("-2"));
    }

    /**
     * Both button rows are hidden first, so one score is sent per screen. The request carries
     * taskonly=1 and saifeedback holding JSON of the notice's "adddata" key and the score; for
     * example, good sends {"key":"k","score":"1"}. If getData returns null, org.json's put drops
     * "key" from the JSON.
     */
    protected void saiFeedBack(String feed){
        LinearLayout conPositive = findViewById(R.id.saiPositiveBtns);
        LinearLayout conNegative = findViewById(R.id.saiNegativeBtns);
        conPositive.setVisibility(View.GONE);
        conNegative.setVisibility(View.GONE);
        String key = mNotice.getData("adddata");

        Map<String, String> saiFeed = new HashMap<>();
        JSONObject feedback = new JSONObject();
        // タスク実行限定サービス
        saiFeed.put("taskonly", "1");

        try {
            feedback.put("key", key);
            feedback.put("score", feed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saiFeed.put("saifeedback", feedback.toString());

        // 反応メッセージ用
        final LinearLayout formLayout = findViewById(R.id.notice_detail_form);

        NITelecom nts = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
        nts.communication(saiFeed, new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(JSONObject rsJson) {
                try {
                    // The reaction is anchored only on notice_detail_form, with no thread-layout
                    // fallback as in sendThanks.
                    Snackbar.make(formLayout, rsJson.getString("reaction"), Snackbar.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTelecomError(int i, String str) {
                NITelecomError.showErrorMsg(NINoticeDetailSimpleActivity.this, i, str);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    //                          アシスタント機能：どこまで見てたっけ系
    ///////////////////////////////////////////////////////////////////////////
    private void buildWhereContents(Intent intt){
        // The new row is inserted at index 0 of notice_add_area. The activity-wide lookup of
        // notification_add_label below relies on this row coming first in that container.
        LinearLayout con = findViewById(R.id.notice_add_area);
        con.setVisibility(View.VISIBLE);
        // 1行イメージ作成
        LayoutInflater inflater = getLayoutInflater();
        View oneAddArea = inflater.inflate(R.layout.notification_add_data_one, null);
        con.addView(oneAddArea, 0);

        final TextView lbl = findViewById(R.id.notification_add_label);
        lbl.setText(getString(R.string.notice_remindagainw));

        Button yesbtn = findViewById(R.id.yesBtn);
        Button nobtn = findViewById(R.id.noBtn);

        final LinearLayout statusBtns = findViewById(R.id.statusBtns);
        final LinearLayout astBtns = findViewById(R.id.astBtns);

        final Intent whereIntent = new Intent();

        astBtns.setVisibility(View.VISIBLE);

        String key = mNotice.getData("adddata");

        final String fkey = key;

        try {
            // isFirst is "1" when the notice JSON contains the key "isFirst". When it is absent,
            // the intent must carry a "fragment" extra, which is compared to "notices". Only that
            // case shows the status buttons and fills whereIntent; otherwise the area, buttons and
            // label are hidden and the returned intent stays empty.
            String isFirst = new JSONObject(mNotice.json).has("isFirst") ? "1":"0";
            if(!isFirst.equals("1") && intt.getStringExtra("fragment").equals("notices")){
                con.setVisibility(View.VISIBLE);
                statusBtns.setVisibility(View.VISIBLE);
                astBtns.setPadding(0, 0, 0, 0);
                whereIntent.putExtra("isFirst", 0);
                whereIntent.putExtra("notice", mNotice.json);
            }
            else {
                con.setVisibility(View.GONE);
                statusBtns.setVisibility(View.GONE);
                lbl.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The map is created once and reused. Each Yes click puts "changewatch" with the notice
        // key before sending.
        Map<String, String> startBtnForm = new HashMap<>();
        // タスク実行限定サービス
        startBtnForm.put("taskonly", "1");

        yesbtn.setOnClickListener(view -> {
            NIUIEvent.antiRenda(view);

            startBtnForm.put("changewatch", fkey);
            NILibraryApplication instance = NILibraryApplication.getNILibraryApplication();
            NITelecom nts = instance.getLibraryComponent().getNITelecom();

            nts.communication(startBtnForm, new NITelecomCallBack() {
                @Override
                public void onTelecomCallback(JSONObject resJson) {
                    statusBtns.setVisibility(View.GONE);
                    lbl.setVisibility(View.GONE);

                    // The screen closes with RESULT_OK only after the server succeeds. On error,
                    // it stays open with its buttons.
                    NINoticeDetailSimpleActivity.this.setResult(Activity.RESULT_OK, whereIntent);
                    NINoticeDetailSimpleActivity.this.finish();
                    Toast.makeText(NINoticeDetailSimpleActivity.this, getString(R.string.common_saved_setting), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTelecomError(int i, String str) {
                    NITelecomError.showErrorMsg(NINoticeDetailSimpleActivity.this, i, str);
                }
            });
        });

        // No returns the same result as Yes, but makes no server call.
        nobtn.setOnClickListener(view -> {
            NIUIEvent.antiRenda(view);

            statusBtns.setVisibility(View.GONE);
            lbl.setVisibility(View.GONE);

            NINoticeDetailSimpleActivity.this.setResult(Activity.RESULT_OK, whereIntent);
            NINoticeDetailSimpleActivity.this.finish();
            Toast.makeText(NINoticeDetailSimpleActivity.this, getString(R.string.common_saved_setting), Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * ImageViewを差し込む
     *
     * @param imgView  メイン画像
     * @param imgViewSub サブ画像
     * @param icon     先頭がメイン画像、後ろがサブ画像
     */
    private void setFuncIcon2ImgView(ImageView imgView, ImageView imgViewSub, String icon) {

        // Splits the icon string at the first colon only. "a" gives a main icon alone, while
        // "a:b:c" gives main "a" and sub "b:c". "a:" yields an empty sub tag, because split with a
        // positive limit keeps trailing empty strings. Both images are tinted with
        // colorPrimaryFixed.
        NILibraryApplication instance = NILibraryApplication.getNILibraryApplication();

        String[] icons = icon.split(":", 2);

        int iconTagId = getFuncIconDrawableId(icons[0], false);

        imgView.setImageResource(iconTagId);

        ColorStateList colorStateList = AppCompatResources.getColorStateList(instance, R.color.colorPrimaryFixed);

        imgView.setImageTintList(colorStateList);

        if (icons.length == 1) {
            imgViewSub.setVisibility(View.GONE);
        } else {
            imgViewSub.setVisibility(View.VISIBLE);
            iconTagId = getFuncIconDrawableId(icons[1], true);

            imgViewSub.setImageResource(iconTagId);
            imgViewSub.setImageTintList(colorStateList);
        }
    }

    /**
     * 通知種別のアイコンがついている画像idを返す
     * @param tag       接頭辞なしのアイコン名
     * @param subTag    trueならサブアイコン
     * @return  メインアイコンがみつからなかった場合は情報のアイコンimgIDを返す
     */
    private int getFuncIconDrawableId(String tag, boolean subTag){

        // Looks up a drawable by name, using the prefix "ic_" for the main icon and "icds_" for
        // the sub icon, so tag "x" resolves to "ic_x" or "icds_x". A missing main icon falls back
        // to ic_newinfo. A missing sub icon returns 0, and setImageResource(0) then leaves that
        // view without an image.
        Context context = NILibraryApplication.getNILibraryApplication();

        String positionTag = subTag ? "icds_" : "ic_";
        int targetIconTagId = context.getResources().getIdentifier(positionTag + tag, "drawable", context.getPackageName());
        if(!subTag && targetIconTagId == 0){
            targetIconTagId = R.drawable.ic_newinfo;
        }
        return targetIconTagId;
    }

}
