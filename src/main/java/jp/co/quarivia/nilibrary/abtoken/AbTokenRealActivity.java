/*
 * Adapts a plain Activity to the AbTokenActivity interface by passing each call through to it, so
 * AbToken can launch browsers from any Activity.
 */
package jp.co.quarivia.nilibrary.abtoken;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AbTokenRealActivity implements AbTokenActivity {
  private Activity activity;

  public AbTokenRealActivity(Activity activity){
    this.activity = activity;
  }

  @Override
  public Context getContext(){
    // The Activity itself serves as the Context, so toasts shown by AbToken use the activity's
    // context.
    return activity;
  }

  @Override
  public Application getApplication(){
    return activity.getApplication();
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode){
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode, Bundle options){
    activity.startActivityForResult(intent, requestCode, options);
  }


}
