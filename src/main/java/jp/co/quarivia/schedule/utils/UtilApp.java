/*
 * Static helpers for display and housekeeping. They choose a year-month date format from a stored
 * preference, map icon keys in a JSON object to drawables, turn drawables into bitmaps, and pick
 * border and text colors for a background color. They also show confirmation and error dialogs and
 * wipe all data. The methods share no state; each works only from its arguments, the app-private
 * preferences, resources, or the database held by the application. deleteAll cancels notifications
 * before it creates the database task, and reports back only through an optional callback.
 */
package jp.co.quarivia.schedule.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.quarivia.schedule.AllDeleteCallback;
import jp.co.quarivia.schedule.Constants;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.ScheduleApplication;
import jp.co.quarivia.schedule.database.DatabaseTask;
import jp.co.quarivia.schedule.database.DatabaseTaskProcs;
import jp.co.quarivia.schedule.database.OrmaDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilApp {

    /**
     * Builds a new formatter for month headings from the "dayFormat" entry of the app-private
     * INDEPENDENT_PREF preferences. Only the exact string "1" selects the English full-month-name
     * pattern "MMMM, yyyy". A missing key reads as "0", and any value other than "1" gets the
     * Japanese year-month pattern. Each call returns its own instance, so a caller can keep or
     * change it without affecting other callers.
     */
    public static SimpleDateFormat getSdfForYM(Context context){
        SharedPreferences pref = context.getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE);

        SimpleDateFormat sdf;
        String dateType = pref.getString("dayFormat", "0");
        if(dateType.equals("1")){
            sdf = new SimpleDateFormat("MMMM, yyyy", Locale.ENGLISH);
        } else {
            sdf = new SimpleDateFormat("yyyy年M月", Locale.JAPAN);
        }

        return sdf;
    }

    /**
     * Returns the drawable for the first key found in the object; only the presence of a key is
     * tested, never its value. Keys are tried in the fixed order below, so an object holding both
     * "birthday" and "task-done" yields the birthday icon. Each "_w" key is a separate exact key
     * with its own resource, not a suffix match. A null object, or one with none of these keys,
     * returns 0.
     */
    public static int convertIconToResId(JSONObject jo){
        int resId = 0;

        if(jo != null){
            if(jo.has("birthday")){
                resId = R.drawable.ic_birthday;
            } else if(jo.has("sharegroup")){
                resId = R.drawable.ic_group;
            } else if(jo.has("sharegroup_w")){
                resId = R.drawable.ic_group_w;
            } else if(jo.has("business-cancel")){
                resId = R.drawable.ic_business_cancel;
            } else if(jo.has("business-cancel_w")){
                resId = R.drawable.ic_business_cancel_w;
            } else if(jo.has("business-done")){
                resId = R.drawable.ic_business_done;
            } else if(jo.has("business-done_w")){
                resId = R.drawable.ic_business_done_w;
            } else if(jo.has("business-plan")){
                resId = R.drawable.ic_business_plan;
            } else if(jo.has("business-plan_w")){
                resId = R.drawable.ic_business_plan_w;
            } else if(jo.has("business-scheduled")){
                resId = R.drawable.ic_business_scheduled;
            } else if(jo.has("business-scheduled_w")){
                resId = R.drawable.ic_business_scheduled_w;
            } else if(jo.has("task-cancel")){
                resId = R.drawable.ic_task_cancel;
            } else if(jo.has("task-cancel_w")){
                resId = R.drawable.ic_task_cancel_w;
            } else if(jo.has("task-done")){
                resId = R.drawable.ic_task_done;
            } else if(jo.has("task-done_w")){
                resId = R.drawable.ic_task_done_w;
            } else if(jo.has("task-plan")){
                resId = R.drawable.ic_task_plan;
            } else if(jo.has("task-plan_w")){
                resId = R.drawable.ic_task_plan_w;
            } else if(jo.has("task-scheduled")){
                resId = R.drawable.ic_task_scheduled;
            } else if(jo.has("task-scheduled_w")){
                resId = R.drawable.ic_task_scheduled_w;
            }
        }

        return resId;
    }

    /**
     * A BitmapDrawable returns the bitmap it holds, while either vector class is drawn into a new
     * ARGB_8888 bitmap by the overloads below. The compat vector type is checked before the
     * platform one. Any other drawable type ends in IllegalArgumentException. So does a null
     * result from ContextCompat.getDrawable, because null fails every instanceof test.
     */
    public static Bitmap getBitmapFromVector(Context context, @DrawableRes int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawableCompat) {
            return getBitmap((VectorDrawableCompat) drawable);
        } else if (drawable instanceof VectorDrawable) {
            return getBitmap((VectorDrawable) drawable);
        } else {
            throw new IllegalArgumentException("Unsupported drawable type");
        }
    }

    /**
     * Renders at the drawable's intrinsic pixel size. setBounds to the full canvas is required
     * because a drawable paints only inside its bounds, which start as an empty rectangle; without
     * it nothing would appear. The platform overload below repeats the same steps.
     */
    private static Bitmap getBitmap(VectorDrawableCompat vectorDrawable) {
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    private static Bitmap getBitmap(VectorDrawable vectorDrawable) {
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns a JSONObject with exactly the keys "border" and "font", both "#RRGGBB" strings, for
     * the given background color. Matching goes through the switch, so it is exact and
     * case-sensitive: every case key is uppercase, and "#e01010" matches nothing.
     */
    public static JSONObject getBorderFontColor(String colorStr){
        JSONObject jo;

        try{
            jo = new JSONObject();

            switch (colorStr){
                case "#663300" :
                    jo.put("border", "#502E0C").put("font", "#FFFFFF");
                    break;

                case "#D11147" :
                    jo.put("border", "#9A0E36").put("font", "#FFFFFF");
                    break;

                case "#E01010" : // レッド
                    jo.put("border", "#A70D0D").put("font", "#FFFFFF");
                    break;

                case "#F07000" :
                    jo.put("border", "#B35401").put("font", "#FFFFFF");
                    break;

                case "#B56719" :
                    jo.put("border", "#8A4F14").put("font", "#FFFFFF");
                    break;

                case "#FA8072" :
                    jo.put("border", "#D87266").put("font", "#000000");
                    break;

                case "#FFCC00" : // ゴールド
                    jo.put("border", "#D2A908").put("font", "#000000");
                    break;

                case "#FCFC25" : // イエロー
                    jo.put("border", "#BBBB00").put("font", "#000000");
                    break;

                case "#FFFACD" :
                    jo.put("border", "#D8CF7C").put("font", "#000000");
                    break;

                case "#CCCC99" :
                    jo.put("border", "#A9A980").put("font", "#000000");
                    break;

                case "#808000" : // オリーブ
                    jo.put("border", "#636301").put("font", "#FFFFFF");
                    break;

                case "#ADFF2F" :
                    jo.put("border", "#80BB24").put("font", "#000000");
                    break;

                case "#CCFFCC" :
                    jo.put("border", "#97BB97").put("font", "#000000");
                    break;

                case "#7FFF00" :
                    jo.put("border", "#5FBF00").put("font", "#000000");
                    break;

                case "#0FBA0F" : // グリーン
                    jo.put("border", "#0C900C").put("font", "#FFFFFF");
                    break;

                case "#8AC75A" :
                    jo.put("border", "#5F8A3E").put("font", "#000000");
                    break;

                case "#006600" : // インディゴグリーン・エメラルドグリーン
                    jo.put("border", "#024802").put("font", "#FFFFFF");
                    break;

                case "#00A855" :
                    jo.put("border", "#04713B").put("font", "#FFFFFF");
                    break;

                case "#17BED1" :
                    jo.put("border", "#158F9C").put("font", "#000000");
                    break;

                case "#41F0F0" :
                    jo.put("border", "#2EA7A7").put("font", "#000000");
                    break;

                case "#1954C2" : // シアン
                    jo.put("border", "#12336F").put("font", "#FFFFFF");
                    break;

                case "#0000FF" : // ブルー
                    jo.put("border", "#000096").put("font", "#FFFFFF");
                    break;

                case "#000066" : // インディゴ
                    jo.put("border", "#000033").put("font", "#FFFFFF");
                    break;

                case "#9715ED" : // バイオレット
                    jo.put("border", "#671A9A").put("font", "#FFFFFF");
                    break;

                case "#DAB1FA" :
                    jo.put("border", "#A77BCA").put("font", "#000000");
                    break;

                case "#8750D9" : // パープル
                    jo.put("border", "#5D3796").put("font", "#FFFFFF");
                    break;

                case "#F7A3AE" :
                    jo.put("border", "#B97C84").put("font", "#000000");
                    break;

                case "#FA5597" :// ピンク
                    jo.put("border", "#BF4274").put("font", "#000000");
                    break;

                case "#E619BD" :// マゼンタ
                    jo.put("border", "#98117D").put("font", "#FFFFFF");
                    break;

                case "#CCCCCC" : // デイリー基本枠
                    jo.put("border", "#969696").put("font", "#000000");
                    break;

                case "#606070" : // 裏面の網掛け
                    jo.put("border", "#606070").put("font", "#FFFFFF");
                    break;

                case "#000000" :// 黒字
                    jo.put("border", "#000000").put("font", "#FFFFFF");
                    break;

                case "#F5C1B9" :// 小枠　ピンク
                    jo.put("border", "#DCACA5").put("font", "#000000");
                    break;

                case "#FBD7B3" : // 小枠　オレンジ
                    jo.put("border", "#E2C1A1").put("font", "#000000");
                    break;

                case "#FCE48A" :// 小枠　イエロー
                    jo.put("border", "#D8C479").put("font", "#000000");
                    break;

                case "#C2E4A6" :// 小枠　グリーン
                    jo.put("border", "#ABCA93").put("font", "#000000");
                    break;

                case "#A0E4BD" :// 小枠　ライムグリーン
                    jo.put("border", "#8ECEA9").put("font", "#000000");
                    break;

                case "#9DDFEC" :// 小枠　ターコイズ
                    jo.put("border", "#8EC7D2").put("font", "#000000");
                    break;

                case "#B2D4F5" :// 小枠　ブルー
                    jo.put("border", "#9FBFDE").put("font", "#000000");
                    break;

                case "#CDB1DE" :// 小枠　パープル
                    jo.put("border", "#AF97BD").put("font", "#000000");
                    break;

                case "#FCC1E1" :// 小枠　ピンク
                    jo.put("border", "#D8A5C1").put("font", "#000000");
                    break;

                case "#F9E1EB" : // 小枠　ピンク
                    jo.put("border", "#CCC5C5").put("font", "#000000");
                    break;
            }

            // Falls back to the default pair when no case matched, which leaves jo empty, or when
            // the input is empty, DEFAULT_BG_COLOR or "#FFFFFF". Because this check runs after the
            // switch, it overrides a case match if DEFAULT_BG_COLOR equals one of the case keys.
            // "#F9E1EB" maps to the same pair as this default.
            if(jo.length() == 0 ||
                    colorStr.equals("") || colorStr.equals(Constants.DEFAULT_BG_COLOR)
                        || colorStr.equals("#FFFFFF")){
                jo = new JSONObject();
                jo.put("border", "#CCC5C5").put("font", "#000000");
            }

        } catch(JSONException e){
            // JSONObject.put throws only for a null key or a non-finite number, neither of which
            // the string puts above can produce. Even so, this path rebuilds the default pair, so
            // the caller still receives both keys.
            e.printStackTrace();
            jo = new JSONObject();
            try {
                jo.put("border", "#CCC5C5").put("font", "#000000");
            } catch (JSONException e1){
                e1.printStackTrace();
            }
        }
        return jo;
    }

    /**
     * The dialog is not cancelable, so back press and outside touch leave it open and only the
     * buttons close it. An empty title or message leaves that part unset. OK runs the supplied
     * listener; the localized cancel button has no listener and simply dismisses.
     */
    public static void makeOkCancelDlg(Context activity, String title, String message, DialogInterface.OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if(!title.equals("")) builder.setTitle(title);
        if(!message.equals("")) builder.setMessage(message);
        builder.setPositiveButton("OK", listener);
        builder.setNegativeButton(activity.getString(R.string.common_cancel), null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * エラーダイアログを出す
     */
    public static void makeErrorDlg(Context activity, String message, DialogInterface.OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.common_error_title));
        builder.setMessage(message);
        // When no listener is given, OK gets an empty one, so pressing it only dismisses the
        // dialog. Since the dialog is not cancelable, that button is its only way out.
        if(listener == null){
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            builder.setPositiveButton("OK", listener);
        }
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * ALL　DELETE
     */
    public static void deleteAll(Context context, AllDeleteCallback callback){
        // Notifications are cancelled on the calling thread before the database task is even
        // created. The context is set on the new ScNotification before cancelAll, which is the
        // only call made on it.
        ScNotification scn = new ScNotification();
        scn.setAppContext(context);
        scn.cancelAll(null);

        // doInBackground fetches the Orma database from the application's component, clears it,
        // and returns DB_PROC_OK with no failure path of its own. onPostExecute forwards the
        // result it receives to the callback; a null callback is allowed and simply skipped.
        DatabaseTask t = new DatabaseTask(new DatabaseTaskProcs() {
            @Override
            public Integer doInBackground() {
                OrmaDatabase odb = ((ScheduleApplication) ScheduleApplication.getNILibraryApplication()).
                        getScheduleComponent().getOrmaDatabase();

                Runnable r =  new Runnable() {
                    @Override
                    public void run() {
                        //All Clear
                        odb.deleteAll();
                    }
                };
                // transactionNonExclusiveSync runs the Runnable holding odb.deleteAll() inside a
                // single database transaction rather than as loose statements.
                odb.transactionNonExclusiveSync(r);

                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer result) {
                if(callback != null) callback.onAfterDelete(result);
            }
        });

        t.execute();
    }

}
