/*
 * Uploads locally stored unsaved schedule and action form records one at a time, through a chain
 * of asynchronous callbacks. start loads the pending rows, and exec resets the index. uploadOne
 * then walks the list by uploadNum. For each row, uploadOne builds a form model from the ukey
 * prefix, loads that model's data, reads the row again, and calls save or delete. A successful
 * save moves on to the next row, and a failed save ends the run. The static isActing flag makes a
 * second start return at once while a run is active; end clears the flag and fires the completion
 * callback.
 */
package jp.co.quarivia.schedule;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.List;

import jp.co.quarivia.schedule.database.DatabaseTask;
import jp.co.quarivia.schedule.database.DatabaseTaskProcs;
import jp.co.quarivia.schedule.database.OrmaDatabase;
import jp.co.quarivia.schedule.database.SC_ScheduleData;
import jp.co.quarivia.schedule.database.SC_UnsavedFormData;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoUploadUnsaved {
    private static final String TAG = "AutoUploadUnsaved";
    /**
     * Static, so the guard holds across every instance. start sets it and end clears it.
     */
    public static Boolean isActing = false;
    /**
     * Index into unsavedList of the row being uploaded. Every path that finishes a row adds one
     * before calling uploadOne again.
     */
    private int uploadNum = 0;
    /**
     * Model for the current row. uploadOne reassigns it, and the nested callbacks that follow read
     * it.
     */
    private FormMdl formMdl;
    private Context mContext;
    private SharedPreferences mPrefSC;
    private Resources mResources;
    /**
     * Taken once in start and read by index. The list is not reloaded during the run; only single
     * rows are re-queried.
     */
    private List<SC_UnsavedFormData> unsavedList;
    /**
     * Assigned only when there is work. If the first query comes back empty on a fresh instance,
     * end finds it null and no completion is reported.
     */
    private AutoUploadUnsavedCallback callback;

    /**
     * Caches the resources and the private preferences file named by Constants.INDEPENDENT_PREF,
     * so each form model can be handed them.
     */
    public AutoUploadUnsaved(Context context) {
        mContext = context;
        mResources = mContext.getResources();
        mPrefSC = mContext.getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Empty strings for sid and ukey make the query return every pending row, not a single record.
     */
    public void start(final AutoUploadUnsavedCallback completionCallback) {
        if (isActing) {
            return;
        }
        isActing = true;
        getUnsavedDataForAutoSave(new GetUnsavedFormData() {
            @Override
            public void onGetUnsavedFormData(List<SC_UnsavedFormData> unsavedFormData) {
                unsavedList = unsavedFormData;
                // With no rows, the run ends immediately and the flag is cleared.
                if (unsavedList.size() == 0) {
                    end();
                } else {
                    //処理開始
                    callback = completionCallback;
                    exec();
                }
            }
        }, "", "");

    }

    private void exec() {
        // Row 0 is the newest, because the query orders by recordRegdate descending.
        uploadNum = 0;
        uploadOne();
    }

    private void uploadOne() {
        // Ends the run once the index passes the last row; the first test also covers an empty
        // list.
        if (unsavedList.size() <= 0 || unsavedList.size() <= uploadNum) {
            //すべてのアップロードが完了した場合
            end();
            return;
        }
        String sid = unsavedList.get(uploadNum).sid;
        String ukey = unsavedList.get(uploadNum).ukey;
        // StringUtils.split treats each ':' as a separator and merges adjacent ones, so
        // "schedule::15" gives ["schedule", "15"]. The first part picks the model type, and the
        // second is parsed as the record key.
        final String[] splitUkey = StringUtils.split(ukey, "::");
        if (splitUkey[0].equals("schedule")) {
            formMdl = new ScheduleFormMdl();
        } else if (splitUkey[0].equals("action")) {
            formMdl = new ActionFormMdl();
        }
        // 例外処理としてnullチェック
        if (formMdl == null) {
            return;
        }
        //初期設定
        //ukeyからkeyを分割
        Long okey = Long.parseLong(splitUkey[1]);
        // A positive key marks an existing record; zero or negative is treated as new. For
        // example, "action::-3" parses to -3 and sets isNew to true.
        if (okey > 0) {
            formMdl.isNew = false;
        } else {
            formMdl.isNew = true;
        }

        // Gives the model the same ukey and sid that the later re-query filters on.
        formMdl.setContext(mContext);
        formMdl.setCommand();
        formMdl.setUkeyDispsid(ukey, sid);
        formMdl.setResources(mResources);
        formMdl.setPrefSC(mPrefSC);
        formMdl.getScheduleData(new GetDataCallback() {
            @Override
            public void onGetSchedule(List<SC_ScheduleData> scheduleData, List<SC_UnsavedFormData> unsavedFormData, String errorMessage) {
                // When unsaved data exists, the first row's JSON is applied to the model with the
                // unsaved flag, and its errorType and registration date are restored. A JSON parse
                // error is only logged, and processing continues.
                if (unsavedFormData.size() > 0) {
                    Boolean isUnsaved = true;
                    formMdl.isUnsaved = isUnsaved;
                    SC_UnsavedFormData mUnsavedFormData = unsavedFormData.get(0);
                    try {
                        JSONObject jsonData = new JSONObject(mUnsavedFormData.formData);
                        formMdl.setDataFromServer(jsonData, isUnsaved);
                        //errorTypeの復元
                        formMdl.unsavedErrorType = mUnsavedFormData.errorType;
                        formMdl.appliUpddt = mUnsavedFormData.recordRegdate;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // No unsaved data for this record means nothing to upload, so the chain skips
                    // to the next row.
                    uploadNum += 1;
                    uploadOne();
                    return;
                }

                //unSavedData再取得
                getUnsavedDataForAutoSave(new GetUnsavedFormData() {
                    @Override
                    public void onGetUnsavedFormData(List<SC_UnsavedFormData> reUnsavedFormData) {
                        if (reUnsavedFormData.size() == 0) {
                            //データが無くなればアップロードと判断
                            uploadNum += 1;
                            uploadOne();
                            return;
                        } else if (reUnsavedFormData.size() > 0) {
                            //データがありerrorTypeがprocessingであれば、処理開始されたと判断
                            if (reUnsavedFormData.get(0).errorType.equals("processing")) {
                                uploadNum += 1;
                                uploadOne();
                                return;
                            }
                        }
                        // Marks the save as automatic. The row's command then picks delete or
                        // save, and both use the callback that advances or ends the run.
                        formMdl.isAutoUpload = true;
                        switch (splitUkey[0]) {
                            case "schedule":
                                if (reUnsavedFormData.get(0).command.equals("delete")) formMdl.delete(getFormMdlSaveCallback());
                                else formMdl.save(getFormMdlSaveCallback());
                                break;
                            case "action":
                                if (reUnsavedFormData.get(0).command.equals("delete")) formMdl.delete(getFormMdlSaveCallback());
                                else formMdl.save(getFormMdlSaveCallback());
                                break;
                        }
                    }
                }, sid, ukey);

            }

            @Override
            public void onGetExistIsUnsaved(boolean isExist) {
            }
        });
    }

    /**
     * Clears the flag before notifying, so a completion handler can start a new run.
     */
    private void end() {
        isActing = false;
        if (callback != null) callback.completion();
    }

    /**
     * Only success and failure drive the chain. Success moves to the next row; failure ends the
     * whole run without trying later rows. The other outcomes are left empty.
     */
    private FormMdlSaveCallback getFormMdlSaveCallback() {
        return new FormMdlSaveCallback() {
            @Override
            public void onSaveSuccess() {
                uploadNum += 1;
                uploadOne();
            }

            @Override
            public void onSaveLocalSuccess() {

            }

            @Override
            public void onSaveFail(String message) {
                end(); //処理中に失敗した場合は、処理終了にする
            }

            @Override
            public void onSaveConfirm(String message, String errorType) {

            }

            @Override
            public void onSaveCaution(String message) {

            }

            @Override
            public void onRollbackUnsaved() {

            }

            @Override
            public void onRollbackUnsavedFail(String message) {

            }
        };
    }

    /**
     * Queries SC_UnsavedFormData on a background DatabaseTask and passes the list to the callback
     * in onPostExecute. Rows whose errorType is "processing" or "input" are excluded, newest
     * recordRegdate first. If either sid or ukey is empty, all such rows are returned.
     */
    private void getUnsavedDataForAutoSave(final GetUnsavedFormData callback, final String sid, final String ukey) {
        DatabaseTask databaseTask = new DatabaseTask(new DatabaseTaskProcs() {
            List<SC_UnsavedFormData> mUnsavedFormData = null;

            @Override
            public Integer doInBackground() {
                ScheduleComponent component = ((ScheduleApplication) ScheduleApplication.getNILibraryApplication()).getScheduleComponent();
                final OrmaDatabase odb = component.getOrmaDatabase();
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {
                        if (sid.equals("") || ukey.equals("")) {
                            mUnsavedFormData = odb.relationOfSC_UnsavedFormData().selector()
                                    .where("errorType != ?", "processing")
                                    .where("errorType != ?", "input")
                                    .orderBy("recordRegdate DESC").toList();
                        } else {
                            mUnsavedFormData = odb.relationOfSC_UnsavedFormData().selector()
                                    .where("sid = ?", sid)
                                    .where("ukey = ?", ukey)
                                    .where("errorType != ?", "processing")
                                    .where("errorType != ?", "input")
                                    .orderBy("recordRegdate DESC").toList();
                        }
                    }
                });
                // Always reports OK; onPostExecute ignores the code and forwards the list.
                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(final Integer ret) {
                callback.onGetUnsavedFormData(mUnsavedFormData);
            }
        });
        databaseTask.execute();
    }
}
