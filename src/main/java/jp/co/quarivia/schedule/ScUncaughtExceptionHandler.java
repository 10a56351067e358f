/*
 * Handles uncaught exceptions by writing the exception's stack trace as text to private
 * SharedPreferences under the key "ScUncaughtException". It then passes the exception on to the
 * handler that was the default when this object was built.
 */
package jp.co.quarivia.schedule;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ScUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;

    public ScUncaughtExceptionHandler(Context context) {
        mContext = context;
        // Captured at construction, before this handler is installed, so the earlier handler still
        // runs after the trace is saved.
        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        String s = stringWriter.toString();

        SharedPreferences pref = mContext.getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ScUncaughtException", s);
        // commit writes synchronously, so the trace is stored before control passes to the earlier
        // handler.
        editor.commit();

        mDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
    }
}
