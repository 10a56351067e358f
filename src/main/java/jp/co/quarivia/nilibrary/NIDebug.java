/*
 * Debug switches fixed at false and empty strings, plus a method d whose body is empty.
 */
package jp.co.quarivia.nilibrary;

public class NIDebug {
    public static final boolean isDebug = false;
    public static final String debugLid = "";
    public static final String debugLid2 = "";

    public static void d(String TAG, String text) {
    }
}
