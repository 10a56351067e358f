/*
 * Declares the Activity calls AbToken needs (a context, the application and both
 * startActivityForResult forms), so an adapter class can stand in for a plain Activity.
 */
package jp.co.quarivia.nilibrary.abtoken;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * AbTokenがブラウザを開くために使う、Activity相当の窓口
 * AbTokenRealActivityが普通のActivityをこれに合わせる
 */
public interface AbTokenActivity {
    Context getContext();

    Application getApplication();

    void startActivityForResult(Intent intent, int requestCode);

    void startActivityForResult(Intent intent, int requestCode, Bundle options);
}
