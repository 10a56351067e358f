/*
 * Handles the intent fired when a notification is touched and opens the matching schedule entry.
 * onHandleIntent looks the entry up by sid and ukey through FormMdl.getScData. When nothing is
 * found, it fetches that one entry from the server with ScheduleLoader and then repeats the
 * lookup. openFromNotification then either hands the entry to the running MainActivity, finishing
 * any open FormActivity first, or starts MainActivity with the keys so that it can load the entry
 * itself.
 */
package jp.co.quarivia.schedule;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.co.quarivia.nilibrary.telecom.NITelecomError;
import jp.co.quarivia.schedule.activity.FormActivity;
import jp.co.quarivia.schedule.activity.MainActivity;
import jp.co.quarivia.schedule.database.SC_ScheduleData;
import jp.co.quarivia.schedule.database.SC_UnsavedFormData;
import jp.co.quarivia.schedule.database.ScheduleLoader;

public class AlarmService extends IntentService {

    private static final String TAG = "AlarmService";

    public AlarmService(String name) {
        super(name);
    }

    public AlarmService() {
        super("AlermService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent == null) return;
        int reqCode = intent.getIntExtra("reqCode", -1);
        String ukey = intent.getStringExtra("ukey");
        String sid = intent.getStringExtra("sid");

        // reqCode defaults to -1, so an intent that lacks it, or lacks ukey or sid, is ignored.
        if(reqCode > -1 && ukey!= null && sid!= null){
            //通知文言をタッチしたら該当フォームを開く
            FormMdl.getScData(new GetDataCallback() {
                @Override
                public void onGetSchedule(List<SC_ScheduleData> targetSchedules, List<SC_UnsavedFormData> unsavedList, String errorMessage) {
                    // On an empty result the ukey is split on "::" into its two parts for the
                    // server request; after a successful fetch the lookup is repeated, so the
                    // stored copy is the one opened, and a failure only shows the error message.
                    if (targetSchedules != null && targetSchedules.size() > 0) {
                        openFromNotification(targetSchedules, sid, ukey);
                    } else {
                        //ローカルにない場合はサーバから1件取得してから開く
                        new ScheduleLoader().getScheduleOneServerOnly(ukey.split("::")[0], ukey.split("::")[1], sid, true,
                                //正常処理
                                (result) -> {
                                    FormMdl.getScData(new GetDataCallback() {
                                        @Override
                                        public void onGetSchedule(List<SC_ScheduleData> targetSchedules, List<SC_UnsavedFormData> unsavedList, String errorMessage) {
                                            openFromNotification(targetSchedules, sid, ukey);
                                        }
                                        @Override
                                        public void onGetExistIsUnsaved(boolean exist) {
                                            //ここは外部の通知の場合は使わない
                                        }
                                    }, sid, ukey);
                                },
                                //エラー時
                                (code, message) -> NITelecomError.showErrorMsg(getApplicationContext(), code, message)
                        );
                    }
                }

                @Override
                public void onGetExistIsUnsaved(boolean exist) {
                    //ここは外部の通知の場合は使わない
                }
            }, sid, ukey);

        }
    }

    /**
     * 通知のタッチイベントのクリック後、どのActivityにいるかを判断して画面を開く　＆　エラーの判定、通知
     * @param targetSchedules ターゲット日程
     * @param sid sid
     * @param ukey ukey
     */
    private void openFromNotification(List<SC_ScheduleData> targetSchedules, String sid, String ukey) {
        // Only the first match is used, and parseRaw is called on it before it is opened.
        SC_ScheduleData targetSchedule = null;
        if(targetSchedules != null && targetSchedules.size() > 0){
            targetSchedule = targetSchedules.get(0);
            targetSchedule.parseRaw();
        }
        // The last activity recorded by ScheduleLifecycleHandler decides the path: MainActivity
        // opens the entry in place, and any other activity causes a fresh start of MainActivity.
        Activity currentActivity = ScheduleLifecycleHandler.getLastActivity();
        if(currentActivity instanceof MainActivity){
            //すでに開いている
            if(targetSchedule == null){
                // With MainActivity showing but no entry found, only a toast is shown and nothing
                // opens.
                Toast.makeText(getApplicationContext(), getString(R.string.msg_not_found_data_in_appli), Toast.LENGTH_LONG).show();
            }else{
                //フォームが開いていれば閉じてからMainで開く
                ArrayList<FormActivity> stateFormActivityStacks = ScheduleLifecycleHandler.getStateFormActivityStacks();
                if(stateFormActivityStacks.size() > 0){
                    //フォームが開いているとき
                    for(FormActivity activity : stateFormActivityStacks){
                        activity.finish();
                    }
                }
                MainActivity mainActivity = (MainActivity)currentActivity;
                mainActivity.openFormFromAlerm(targetSchedule);
            }
        }else{
                Intent intent =  new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("fromAlerm", "1");
                intent.putExtra("sid", sid);
                intent.putExtra("ukey", ukey);
                // NEW_TASK is needed because the start comes from a service rather than an
                // activity; the entry itself is not passed, so MainActivity must use fromAlerm,
                // sid and ukey to find it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
        }
    }
}
