/*
 * Builds display strings for the notice detail screen: a team mail subject with its recipients put
 * in front through a string resource, and a server timestamp rewritten in a shorter form. Both
 * methods are static and keep no state.
 */
package jp.co.quarivia.nilibrary.notification;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.quarivia.nilibrary.R;

/**
 * 通知詳細画面の表示用の文字列を作る
 */
public class NINoticeFormatter {
    // 受け取る日時の書式(サーバの日時)
    private static final String DATE_INPUT = "yyyyMMddHHmmss";
    /**
     * Keeps hours and minutes but drops the seconds of the input.
     */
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
     * @param date 日時文字列(yyyyMMddHHmmss)
     */
    public static String formatDateOfNotice(String date) {
        if (date == null || date.equals("")) {
            return "";
        }
        SimpleDateFormat in = new SimpleDateFormat(DATE_INPUT, Locale.JAPAN);
        // Strict parsing rejects values such as month 13 instead of rolling them into the next
        // year, so such input is returned unchanged.
        in.setLenient(false);
        try {
            return new SimpleDateFormat(DATE_OUTPUT, Locale.JAPAN).format(in.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
