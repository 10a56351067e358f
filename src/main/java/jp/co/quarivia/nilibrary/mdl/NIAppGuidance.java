/*
 * Keeps two integer dates in a private preferences file named after the package with a _GUIDANCE
 * suffix: the guidance date last received from the server, and the server date that was current
 * when guidance was last shown.
 */
package jp.co.quarivia.nilibrary.mdl;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.quarivia.nilibrary.NILibraryApplication;

public class NIAppGuidance {

    //ガイダンス画面更新情報　JSONキー
    public final String KEY_SERVER_GUIDANCE_VER_DATE = "server_guidance_ver_date";
    private final SharedPreferences guidancePref;
    private final String GUIDANCE_SHOWED_DATE_KEY = "showed_date_verup_guide";

    public NIAppGuidance (){
        NILibraryApplication nina = NILibraryApplication.getNILibraryApplication();
        guidancePref = nina.getSharedPreferences(nina.getPackageName() + "_GUIDANCE", Context.MODE_PRIVATE);
    }


    /**
     * Integer.parseInt throws NumberFormatException on a non-numeric string, and nothing is stored
     * then.
     */
    public void saveServerGuidanceVerDate(String guidanceVerDate) {
        guidancePref.edit().putInt(KEY_SERVER_GUIDANCE_VER_DATE, Integer.parseInt(guidanceVerDate)).apply();
    }
    /**
     * Both loaders return 0 until a value has been saved.
     */
    public int loadServerGuidanceVerDate() {
        return guidancePref.getInt(KEY_SERVER_GUIDANCE_VER_DATE, 0);
    }

    public void saveGuidanceShowedDate() {
        //ガイダンスを表示した際の日付は、その時に読み込んだサーバーのガイダンス日付
        guidancePref.edit().putInt(GUIDANCE_SHOWED_DATE_KEY, loadServerGuidanceVerDate()).apply();
    }
    public int loadGuidanceShowedDate(){
        return guidancePref.getInt(GUIDANCE_SHOWED_DATE_KEY, 0);
    }

}
