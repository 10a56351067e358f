/*
 * Holds app-wide constants: view type codes, preference keys, colours, timings, and form result
 * and edit-mode codes. MAX_SIZE_OF_VIEW and MEMORY_CLASS are mutable and keep their defaults until
 * initialize replaces them. initialize sets them from the device's largest EGL pbuffer width and
 * from the activity manager's memory class.
 */
package jp.co.quarivia.schedule;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public final class Constants {

    public static final String NEW_INFO_DISP_SYMBOL = "ℹ️";

    //使用メモリーサイズ
    public static int MAX_SIZE_OF_VIEW = 2048;
    /**
     * Default of 16 is used until initialize stores the memory class, which ActivityManager
     * reports in megabytes.
     */
    public static int MEMORY_CLASS = 16;

    //コンフィグ保存キー
    public static final String SCHEDULE_FORM_CONFIG = "scheduleConfig";
    public static final String ACTION_FORM_CONFIG = "actionConfig";
    public static final String SETTING_AUTO_UPDATE = "autoUpdate";
    public static final String SETTING_PRIVACY_DEFAULT = "privacyDefault";

    /**
     * Five distinct view type codes, 1 to 5.
     */
    public static final int SCHEDULE_TYPE_DAY = 1;
    public static final int SCHEDULE_TYPE_WEEK = 2;
    public static final int SCHEDULE_TYPE_MONTH = 3;
    public static final int SCHEDULE_TYPE_LISTED = 4;
    public static final int SCHEDULE_TYPE_NOAUTH = 5;
    public static final String SCT_ID_INSTA_MTG = "-2147483647";

    public static final int ANIMATION_DURATION = 300;
    public static final int DELAY_MILLIS = 500;

    // デフォルトの設定
    public static final String DEFAULT_BG_COLOR = "#FFFFEA"; //全体のバックグラウンドカラー

    // 返答必須スケジュールの色設定
    public static final String NEED_REPLY_SCHEDULE_BACK_COLOR = "#2BFFF2";
    public static final String NEED_REPLY_SCHEDULE_BACK_COLOR_STROKE = "#009188";
    public static final String NEED_REPLY_SCHEDULE_FORE_COLOR = "#000000";

    //バイブレーションタイム
    public static final int VIBRATION_TIME = 40;

    //プリファレンス保存系
    public static final String INDEPENDENT_PREF = "SCHEDULE_INDEPENDET";

    /**
     * Not instantiable; every member is static.
     */
    private Constants() { //DO NOTHING
    }

    /**
     * Overwrites the two mutable defaults. Until it runs, readers see 2048 and 16.
     */
    public static void initialize(Activity activity) {
        MAX_SIZE_OF_VIEW = getMaxTextureSize();
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        MEMORY_CLASS = activityManager.getMemoryClass();
    }

    /**
     * Initializes the default EGL display, counts its configurations, and takes the largest
     * EGL_MAX_PBUFFER_WIDTH across them all, then terminates the display. The result never drops
     * below the current MAX_SIZE_OF_VIEW: on the first call, a largest width of 1024 still yields
     * 2048.
     */
    private static int getMaxTextureSize() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(display, version);
        int[] totalConfigurations = new int[1];
        // The first call passes a null array and only fills the configuration count, which sizes
        // the array for the second call.
        egl.eglGetConfigs(display, null, 0, totalConfigurations);
        EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
        egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations);
        int[] textureSize = new int[1];
        int maximumTextureSize = 0;

        for (int i = 0; i < totalConfigurations[0]; i++) {
            egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);
            if (maximumTextureSize < textureSize[0])
                maximumTextureSize = textureSize[0];
        }

        egl.eglTerminate(display);

        return Math.max(maximumTextureSize, MAX_SIZE_OF_VIEW);
    }

    /**
     * Form detail results are 0 for undone, 1 for success and 2 for error, plus three edit-mode
     * strings.
     */
    public static class Form {
        public final static int FORM_DETAIL_UNDONE = 0;
        public final static int FORM_DETAIL_SUCCESS = 1;
        public final static int FORM_DETAIL_ERROR = 2;

        public final static String EDIT_MODE_NORMAL = "normal";
        public final static String EDIT_MODE_LOOP_ONE = "loopOne";
        public final static String EDIT_MODE_LOOP_ALL = "loopAll";
    }
}
