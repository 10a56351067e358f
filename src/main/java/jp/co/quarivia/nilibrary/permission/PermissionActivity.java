/*
 * Shows the explanation screen started by NIPermission.openPermissionActivity. It displays the
 * rationale message and, when the allow button is tapped, requests the permissions passed in the
 * Intent. It finishes with RESULT_OK and the permission and result arrays only when every one is
 * granted; a partial denial leaves the screen open so the user can tap again. Up navigation closes
 * the screen without setting a result.
 */
package jp.co.quarivia.nilibrary.permission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import icepick.Icepick;

import jp.co.quarivia.nilibrary.R;

public class PermissionActivity extends AppCompatActivity {
    /*
    Activity に渡す値
    */
    //  権限取得理由を表す 文字列
    String message;
    //requestCode 内部的に 許可取得の 一連のフローを表す
    private final int REQUEST_CODE_PERMISSION = 1;

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Copies the text currently shown into message just before Icepick writes it into
        // outState.
        message = ((TextView)findViewById(R.id.apms_tv_message)).getText().toString();
        Icepick.saveInstanceState(this,outState);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The restored message is then replaced by the Intent extra read a few lines below, so the
        // Intent's value is what gets shown.
        Icepick.restoreInstanceState(this,savedInstanceState);
        //Intentから権限を受け取る
        Intent i = getIntent();
        // Held in a final local so the click listener can capture it for each tap.
        final String[] pmsns = i.getStringArrayExtra("permissions");
        message = i.getStringExtra("message");
        ((TextView)findViewById(R.id.apms_tv_message)).setText(message);
        View allowButton = findViewById(R.id.apms_bt_allow);
        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //許可をとる
                ActivityCompat.requestPermissions(PermissionActivity.this,pmsns,REQUEST_CODE_PERMISSION);
            }
        });
    }
    //ActivityCompat.requestPermissionsの結果を受け取ります。
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //requestCode確認
        if(requestCode==REQUEST_CODE_PERMISSION){
            //すべて許可されたか確認
            if(grantResults.length==0){
                return;
            }
            for(int i=0;i<grantResults.length;i++){
                // A single denial returns early, so the caller is never told about a partial
                // grant.
                if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
                    //一つでも許可されていなければ何もしない
                    return;
                }
            }
            //すべて許可されたことを戻り先に伝える
            Intent data = new Intent();
            //権限を渡す（requestCode はこのクラス特有なので必要なし）
            //パーミッション
            data.putExtra("permissions",permissions);
            //許可結果
            data.putExtra("grantResults",grantResults);
            //呼び出し元Activityにのデータを渡す
            setResult(RESULT_OK,data);
            //終了
            finish();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Finishing without setResult gives the caller's onActivityResult RESULT_CANCELED and no
        // data.
        if(item.getItemId()==android.R.id.home){
            //finishするととりあえずコールバックが返ってくる
            finish();
            return true;
        }else{return super.onOptionsItemSelected(item);}
    }

}
