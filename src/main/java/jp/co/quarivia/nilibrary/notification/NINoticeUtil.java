/*
 * Helpers for the notice screens. The is* checks tell the host app apart by words in its package
 * name. isConnectedNetwork tests the active network and shows a toast when offline.
 * getDefaultShainIconBitmap draws a drawable into a new bitmap. None of the methods keep state.
 */
package jp.co.quarivia.nilibrary.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.Locale;

import jp.co.quarivia.nilibrary.R;

/**
 * 通知画面まわりの共通処理
 * どのアプリから使われているかは、アプリのパッケージ名で判定する
 */
public class NINoticeUtil {
    // アイコンサイズが取れないDrawableの場合の大きさ(px)
    private static final int DEFAULT_ICON_SIZE = 96;

    private static boolean packageHas(Context context, String... words) {
        // Lower-casing with Locale.ROOT makes the match case-insensitive, so a package ending in
        // ".MapAssist" contains "mapassist"; the words are plain substrings, so one package can
        // pass several checks.
        String name = context.getPackageName().toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (name.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /** 営業支援アシスタントアプリか */
    public static boolean isSfassist(Context context) {
        return packageHas(context, "sfassist");
    }

    /** スケジュール(カレンダー)アプリか */
    public static boolean isNICalendar(Context context) {
        // Either word is enough: a package containing "calendar" passes without "schedule".
        return packageHas(context, "schedule", "calendar");
    }

    /** NI Nowアプリか */
    public static boolean isNINow(Context context) {
        return packageHas(context, "ninow");
    }

    /** 地図アシストアプリか */
    public static boolean isMapAssist(Context context) {
        return packageHas(context, "mapassist");
    }

    /** 交通費読み取りアプリか */
    public static boolean isExpenseReader(Context context) {
        return packageHas(context, "expense");
    }

    /**
     * ネットワークに接続しているか調べる 未接続ならその旨をトースト表示する
     *
     * @return 接続していればtrue
     */
    public static boolean isConnectedNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // A missing ConnectivityManager or no active network counts as offline and shows the
        // toast.
        if (info != null && info.isConnected()) {
            return true;
        }
        Toast.makeText(context, context.getString(R.string.telecom_faild_to_connect), Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * 社員アイコンが無い場合に表示するBitmapを作る
     *
     * @param drawable 既定アイコン
     */
    public static Bitmap getDefaultShainIconBitmap(Drawable drawable) {
        // Drawables without an intrinsic size, such as a plain colour, report -1, so that side
        // uses the 96-pixel default.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_ICON_SIZE;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_ICON_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds equal to the bitmap make the drawable fill it exactly instead of drawing into
        // whatever bounds it had.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
