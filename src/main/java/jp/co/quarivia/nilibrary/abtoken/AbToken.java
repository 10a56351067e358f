/*
 * Opens a URL in a browser with an ACTION_VIEW intent, first asking the server for a token to
 * append to it when the stored server system version is recent enough. openBrowserWithAbToken
 * picks a branch by which app hosts the library, reads that app's stored version from the
 * independent preferences, and then either launches the plain URL at once or sends a makeAbToken
 * request through NITelecom. The callback built by getCallBackOnMakeAbToken launches the browser
 * in every outcome: with the token appended, with the plain URL when the token or JSON is missing,
 * or after an error toast.
 */
package jp.co.quarivia.nilibrary.abtoken;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.HashMap;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.notification.NINoticeUtil;
import jp.co.quarivia.nilibrary.telecom.NITelecom;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.telecom.NITelecomError;
import jp.co.quarivia.nilibrary.telecom.NITelecomPayload;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class AbToken {

  /**
   * Versions below this open the URL without a token: a stored 11002051 launches directly, while
   * 11002052 or an empty value sends a token request.
   */
  final private static long MIN_SYS_VER_USE_AB_TOKEN = 11002052;

  /**
   * The branches are tested in order and only the first match runs, so sfassist wins over the
   * later app checks.
   */
  public static void openBrowserWithAbToken(AbTokenActivity abTokenActivity, String url){
    Context context = NILibraryApplication.getNILibraryApplication().getApplicationContext();
    String independentPrefName = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNIAuth().getIndependentPrefName();

    if( NINoticeUtil.isSfassist(abTokenActivity.getApplication())){
      String systemVersion;

      // With an empty preference name the version check is skipped and a token is always
      // requested.
      if( !independentPrefName.equals("") ){
        //システムバージョン取得
        systemVersion = context.getSharedPreferences(independentPrefName, Context.MODE_PRIVATE).getString("serverversion", "");
        // A non-empty stored version must parse as a long, or Long.parseLong throws before any
        // browser opens.
        if(!systemVersion.equals("") && Long.parseLong(systemVersion) < MIN_SYS_VER_USE_AB_TOKEN){
          // Every browser launch here uses REQUEST_CODE_MAKE_AB_TOKEN, so the caller sees the same code
          // with or without a token.
          abTokenActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
              , NIUIEvent.REQUEST_CODE_MAKE_AB_TOKEN
          );
          return;
        }
      }
      NITelecom niTelecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
      HashMap<String, String> param = new HashMap<>();
      // This app sends the request as flat parameters through the map form of communication,
      // marked with makeAbToken=1 and taskonly=1.
      param.put("makeAbToken", "1");
      param.put("taskonly", "1");
      niTelecom.communication(param, getCallBackOnMakeAbToken(abTokenActivity, url));

    }else if(NINoticeUtil.isNICalendar(abTokenActivity.getApplication()) || NINoticeUtil.isNINow(abTokenActivity.getApplication()) ){
      String systemVersion;

      //システムバージョン取得
      systemVersion = context.getSharedPreferences( independentPrefName, Context.MODE_PRIVATE).getString("NI_SYS_VER", "");
      if( !systemVersion.equals("") && Long.parseLong(systemVersion) < MIN_SYS_VER_USE_AB_TOKEN){
        abTokenActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
            , NIUIEvent.REQUEST_CODE_MAKE_AB_TOKEN
        );
        return;
      }

      NITelecom niTelecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
      HashMap<String, String> param = new HashMap<>();
      // Here the request is named by a command entry instead of a makeAbToken flag.
      param.put("command","makeAbToken");
      niTelecom.communication(param, getCallBackOnMakeAbToken(abTokenActivity, url));

    }else if(NINoticeUtil.isMapAssist(context)){
      String systemVersion;

      if( !independentPrefName.equals("") ){
        systemVersion = context.getSharedPreferences(independentPrefName, Context.MODE_PRIVATE).getString("system_version", "");
        if(!systemVersion.equals("") && Long.parseLong(systemVersion) < MIN_SYS_VER_USE_AB_TOKEN){
          abTokenActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
              , NIUIEvent.REQUEST_CODE_MAKE_AB_TOKEN
          );
          return;
        }
      }
      NITelecom niTelecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
      NITelecomPayload<String, String> payload = new NITelecomPayload<>();
      HashMap<String, String> param = new HashMap<>();
      // The payload built above is not sent; only the flag map goes out.
      param.put("makeAbToken", "1");
      niTelecom.communication(param, getCallBackOnMakeAbToken(abTokenActivity, url));

    }else if( NINoticeUtil.isExpenseReader(context) ){

      //交通費NICROの場合は11002067にあげる
      String systemVersion;

      if( !independentPrefName.equals("") ){
        systemVersion = context.getSharedPreferences(independentPrefName, Context.MODE_PRIVATE).getString("system_version", "");
        // This app needs a higher version, so a stored 11002060 opens the plain URL here but would
        // request a token in the other branches.
        if(!systemVersion.equals("") && Long.parseLong(systemVersion) < 11002067){
          abTokenActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
              , NIUIEvent.REQUEST_CODE_MAKE_AB_TOKEN
          );
          return;
        }
      }
      NITelecom niTelecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
      NITelecomPayload<String, String> payload = new NITelecomPayload<>();
      HashMap<String, String> param = new HashMap<>();
      // The payload form names the command makeAbToken with an empty parameter map and carries the
      // callback with it.
      payload.oneSet("makeAbToken", param, getCallBackOnMakeAbToken(abTokenActivity, url));
      niTelecom.communication(payload);
    }
    else{
      String systemVersion;

      if( !independentPrefName.equals("") ){
        systemVersion = context.getSharedPreferences(independentPrefName, Context.MODE_PRIVATE).getString("system_version", "");
        if(!systemVersion.equals("") && Long.parseLong(systemVersion) < MIN_SYS_VER_USE_AB_TOKEN){
          abTokenActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
              , NIUIEvent.REQUEST_CODE_MAKE_AB_TOKEN
          );
          return;
        }
      }
      NITelecom niTelecom = NILibraryApplication.getNILibraryApplication().getLibraryComponent().getNITelecom();
      NITelecomPayload<String, String> payload = new NITelecomPayload<>();
      HashMap<String, String> param = new HashMap<>();
      payload.oneSet("makeAbToken", param, getCallBackOnMakeAbToken(abTokenActivity, url));
      niTelecom.communication(payload);
    }
  }

  public static void openBrowserWithAbToken(Activity activity, String url){
    openBrowserWithAbToken(new AbTokenRealActivity(activity), url);
  }

  /**
   * The returned callback keeps the activity and the original URL so it can launch the browser
   * after the server replies.
   */
  private static NITelecomCallBack getCallBackOnMakeAbToken(final AbTokenActivity act, final String uriString){

    NITelecomCallBack m = new NITelecomCallBack(){

      @Override
      public void onTelecomCallback(JSONObject body) {

        Uri redirectUri;
        try{
          // The token may come nested under makeAbToken or directly in the body; both shapes are
          // read the same way.
          if(body.has("makeAbToken"))
          {
            body = body.getJSONObject("makeAbToken");
          }

          // The separator keeps existing query parameters: "/page" becomes "/page?abtoken=T" and
          // "/page?a=1" becomes "/page?a=1&abtoken=T".
          if(body.has("abToken") && !body.getString("abToken").equals("")){
            String tempUriString = uriString;
            if(uriString.contains("?")){
              tempUriString += "&";
            }else{
              tempUriString += "?";
            }
            redirectUri = Uri.parse(tempUriString + "abtoken=" + body.getString("abToken"));
          }else{
            redirectUri = Uri.parse(uriString);
          }
        }catch (JSONException e){
          e.printStackTrace();
          redirectUri = Uri.parse(uriString);
        }

        act.startActivityForResult(new Intent(Intent.ACTION_VIEW, redirectUri)
            , NIUIEvent.REQUEST_CODE_MAKE_AB_TOKEN
        );
      }

      @Override
      public void onTelecomError(int statusCode,  String errorCode) {
        // The toast text comes from the HTTP status code; the errorCode argument is not used.
        String errorMessage = NITelecomError.getFormalMessage(act.getContext(), statusCode);
        Toast.makeText(act.getContext(),
            errorMessage,
            Toast.LENGTH_LONG)
            .show();

        act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(uriString))
            , NIUIEvent.REQUEST_CODE_MAKE_AB_TOKEN
        );
      }
    };
    return m;
  }
}
