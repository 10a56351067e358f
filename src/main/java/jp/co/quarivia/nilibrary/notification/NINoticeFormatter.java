package jp.co.quarivia.nilibrary.notification;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.quarivia.nilibrary.R;

/**
 * 通知詳細画面の表示用の文字列を作る
 */
public class NINoticeFormatter {
    // 受け取る日時の書式(先に一致したもので読む)
    private static final String[] DATE_INPUTS = {"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm"};
    private static final String DATE_OUTPUT = "yyyy/MM/dd HH:mm";

    /**
     * チーム便の件名の先頭に宛先を付ける
     *
     * @param label 件名
     * @param tocc  宛先(空なら件名のみ)
     */
    public static String formatMailTitle(Context context, String label, String tocc) {
        if (tocc == null || tocc.equals("")) {
            return label;
        }
        return context.getString(R.string.notice_mail_title, tocc, label);
    }

    /**
     * 通知日時を表示用の書式にする 読めない値はそのまま返す
     *
     * @param date 日時文字列、またはUNIX時間(秒/ミリ秒)
     */
    public static String formatDateOfNotice(String date) {
        if (date == null || date.equals("")) {
            return "";
        }
        SimpleDateFormat out = new SimpleDateFormat(DATE_OUTPUT, Locale.JAPAN);
        if (date.matches("\\d{10}|\\d{13}")) {
            long time = Long.parseLong(date);
            return out.format(new Date(date.length() == 10 ? time * 1000L : time));
        }
        for (String pattern : DATE_INPUTS) {
            SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.JAPAN);
            in.setLenient(false);
            try {
                if (date.length() == pattern.length()) {
                    return out.format(in.parse(date));
                }
            } catch (ParseException e) {
                // 次の書式を試す
            }
        }
        return date;
    }
}
