/*
 * Checks Android runtime permissions and, when some are missing, starts a request either directly
 * through the system dialog or through PermissionActivity, which first shows an explanation. All
 * checkPermission overloads end in the five-argument version. It returns true only when every
 * listed permission is already granted. Otherwise it returns false, and any result comes back
 * later to the calling Activity under the caller's requestCode: through onRequestPermissionsResult
 * for a direct request, or through onActivityResult for the explanation screen. isGranted and
 * isDenied read the result arrays that onRequestPermissionsResult delivers.
 */
package jp.co.quarivia.nilibrary.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class NIPermission {
    //Debug用のTAGです。
    final String TAG="NIPermission";

    public NIPermission() {
    }

    /**
     *パーミッションのチェックを行います。
     *
     *@param permissions : パーミッションの配列
     *@param context : コンテキスト
     *@param activity : 権限チェックを呼び出した　Activity
     *@param requestCode :　チェックする パーミッションのID （複数のパーミッションをチェックする場合 同じIDで可）
     *@param rationaleExplanation :　ユーザが同意してくれなかった場合に表示するメッセージ
     *@return ： true はパーミッションがすでに許可されている場合、false はパーミッションが許可されていない場合
     */

    synchronized public static boolean checkPermission ( String[] permissions , Context context ,
                                                         Activity activity , int requestCode ,
                                                         String rationaleExplanation ) {
        // denied collects every ungranted permission in input order, and rationalePermission
        // collects the subset for which the system wants an explanation shown first.
        ArrayList< String > denied = new ArrayList <> ();
        ArrayList< String > rationalePermission = new ArrayList <> ();

        
        //パーミッションのチェックを行う。許可されていないものをdefineされているリストに追加していく。
        for ( int i = 0 ; i < permissions.length ; i++ ) {
            // An empty permissions array leaves denied empty, so the method returns true without
            // checking anything.
            if ( ContextCompat.checkSelfPermission ( context , permissions[ i ] )
                    != PackageManager.PERMISSION_GRANTED )
            {
                denied.add ( permissions[ i ] );
            }
        }
        //denied が空の場合、すべてのパーミッションが許可されている
        if ( denied.size () == 0 ) {
            // Nothing is started here, so the caller gets no later callback for this requestCode.
            return true;
        }
        //shouldShowRequestPermissionRationale を使用して説明が必要かチェックし、リストに追加する
        for ( String permission : denied ) {
            //shouldShowRequestPermissionRationale ユーザーがこの権限を過去に許可を拒否した場合に true を返します。
            if ( ActivityCompat.shouldShowRequestPermissionRationale ( activity , permission ) ) {
                // This list only decides which route is taken; the request made below always
                // carries every denied permission, not just these.
                rationalePermission.add ( permission );
            }
        }
        //ArrayList で定義されたパーミッションを、配列に変更
        String[] requestPermission = new String[ denied.size () ];
        denied.toArray ( requestPermission );

        //説明が必要とリクエストされる場合の設定
        if ( rationalePermission.size () > 0 ) {   //説明が必要なパーミッションが含まれる場合
            // Because at least one permission needs a rationale but none was given, the method
            // returns false without starting any request or screen.
            if ( rationaleExplanation == null ) { //説明が無い場合 許可を取らずに戻す
                return false;
            }
            //説明用のActivityを起動して許可を求める
            openPermissionActivity ( requestPermission , activity , requestCode , rationaleExplanation );
        }
        //通常要求
        else {
            // The system dialog's outcome arrives at the activity's onRequestPermissionsResult
            // with this requestCode.
            ActivityCompat.requestPermissions ( activity , requestPermission , requestCode );
        }
        // Here false means a request is pending or was not started, not that the user refused.
        return false;
    }

    /**
     * 内部でコンテキストをActivityで設定し、メイン関数を実行
     */
    synchronized public static boolean checkPermission ( String[] permission ,
                                                         Activity activity , int requestCode ,
                                                         String rationaleExplanation ) {
        // An Activity is a Context, so the same object serves both parameters.
        return checkPermission ( permission , activity , activity , requestCode , rationaleExplanation );
    }

    /**
     * 一つのパーミッションのみのチェック
     */
    synchronized public static boolean checkPermission(String permission, Context context,Activity activity,int requestCode,String rationaleExplantion){
        // Wraps the single permission in a one-element array so the array version does the work.
        return checkPermission(new String[]{permission},context,activity,requestCode,rationaleExplantion);
    }
    synchronized public static boolean checkPermission(String permission,Activity activity,int requestCode,String rationaleExplantion){
        return checkPermission(new String[]{permission},activity,activity,requestCode,rationaleExplantion);
    }


    /**
     * The "message" and "permissions" extras are read back under the same keys in
     * PermissionActivity.onCreate. The caller's onActivityResult gets RequestCode, with RESULT_OK
     * and the result arrays only when every permission was granted.
     */
    public static void openPermissionActivity ( String[] permissions , Activity activity , int RequestCode , String rationaleExplanation ) {
        Intent intent = new Intent ( activity , PermissionActivity.class );
        //説明メッセージを送る
        intent.putExtra ( "message" , rationaleExplanation );
        //要求を出したいパーミッションを送る
        intent.putExtra ( "permissions" , permissions );
        //呼び出し元ActivityにrequestCode付きで起動
        activity.startActivityForResult ( intent , RequestCode );
    }


    /**
     *onRequestPermissionsResultから直接呼び出すように設計
     */
    public static boolean isGranted(int[] grantResult){
        // A null or empty array, as from an interrupted request, counts as not granted; for
        // {GRANTED, DENIED} the loop returns false at the second element.
        if(grantResult==null || grantResult.length==0){return false;}
        for(int i:grantResult){
            if(i!= PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    //指定されたパーミッションが許可された場合、trueを返す
    public static boolean isGranted(String[] permissions,int[] grantResult,String checkPermission){
        // permissions and grantResult are parallel arrays indexed together; a permission absent
        // from the array yields false, and if it appears twice, any granted entry is enough.
        boolean isPermitted = false;
        for(int i=0;i<permissions.length;i++){
            if(checkPermission.equals(permissions[i])){
                if(grantResult[i]==PackageManager.PERMISSION_GRANTED){
                    isPermitted = true;
                    break;
                }
            }
        }
        return isPermitted;
    }
    //指定されたパーミッションが拒否された場合、trueを返す
    public static boolean isDenied(String[] permissions,int[] grantResult,String checkPermission){
        // An absent permission also yields false here, so isGranted and isDenied can both be false
        // for a permission that is not in the arrays.
        boolean isNotPermitted=false;
        for(int i=0;i<permissions.length;i++){
            if(checkPermission.equals(permissions[i])){
                if(grantResult[i]==PackageManager.PERMISSION_DENIED){
                    isNotPermitted = true;
                    break;
                }
            }
        }
        return isNotPermitted;
    }
}
