/*
 * Shows a horizontally scrolling row of coloured keyword labels built from one master-data record,
 * and lets each label be long-pressed to start a drag. getMasterData loads the rows for a key
 * inside a DatabaseTask, then hands them to onGetMasterData, which rebuilds the row from the first
 * record's JSON array. Each drag carries an Intent whose ukey marks a new schedule, plus the
 * label's sct_id, so a drop target can create an entry for that keyword.
 */
package jp.co.quarivia.schedule;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.quarivia.schedule.database.DatabaseTask;
import jp.co.quarivia.schedule.database.DatabaseTaskProcs;
import jp.co.quarivia.schedule.database.OrmaDatabase;
import jp.co.quarivia.schedule.database.SC_MasterData;
import jp.co.quarivia.schedule.database.SC_MasterData_Selector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DragAndDropKwdView extends HorizontalScrollView {

    Context mContext;
    Vibrator mVib;
    /**
     * Read once at construction from the "scDefaultInterval" preference (default "30"). It is
     * passed, autoboxed to Integer, as the drag's local state, which a drop target in the same app
     * can read through DragEvent.getLocalState().
     */
    int mDefaultInterval;

    public DragAndDropKwdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mVib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Integer.valueOf throws NumberFormatException if the stored preference is not a plain
        // integer string.
        mDefaultInterval = Integer.valueOf(context.getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE).getString("scDefaultInterval", "30"));
    }

    /**
     * Clears the strip first, so each call replaces the labels rather than adding to them, and an
     * empty list leaves the view blank. Only the first record is read. Its value must be a JSON
     * array of objects with md_name, app_fontColor, app_backgroundColor and fk_id.
     */
    public void onGetMasterData(List<SC_MasterData> masterdata_list, String s){

        removeAllViews();

        if(masterdata_list.size() == 0){
            return;
        }

        // Padding and margins are 8dp converted to pixels. For example, at density 2.0 this gives
        // 16 px.
        float scale = getResources().getDisplayMetrics().density;

        LinearLayout ll = new LinearLayout(mContext);
        FrameLayout.LayoutParams ll_lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_lp.gravity = Gravity.CENTER_VERTICAL;
        ll.setLayoutParams(ll_lp);

        int px = (int)(8 * scale);

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(px, px, px, px);


        SC_MasterData masterdata = masterdata_list.get(0);

        try {

            // The try covers the whole loop, so a JSON error on element k keeps the labels already
            // added for elements before k and skips the rest.
            final JSONArray json = new JSONArray(masterdata.value);

            for(int k=0; k < json.length(); k++){

                final JSONObject finalKwd = (JSONObject) json.get(k);

                TextView tv = new TextView(mContext);
                tv.setText((String)finalKwd.get("md_name"));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) 12);
                tv.setTextColor(Color.parseColor((String) finalKwd.get("app_fontColor")));
                tv.setBackgroundColor(Color.parseColor((String) finalKwd.get("app_backgroundColor")));
                tv.setPadding(px, px, px, px);
                tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

                tv.setOnLongClickListener(new View.OnLongClickListener() {
                    // Defines the one method for the interface, which is called when the View is long-clicked
                    public boolean onLongClick(View v) {

                        try {

                            // Vibrates before the drag starts, so feedback comes at the moment the
                            // long press is recognised.
                            mVib.vibrate(Constants.VIBRATION_TIME);

                            // set up intent
                            Intent intent = new Intent();

                            // The part of ukey after "::" is "0", which DropSaver.saveProc reads
                            // as a new record to register rather than an existing one to move.
                            intent.putExtra("ukey", "schedule::0");
                            intent.putExtra("sct_id", (String) finalKwd.get("fk_id"));

                            // set up clipdata
                            ClipData clipdata = ClipData.newIntent("intent", intent);



                            // startDragAndDrop exists only from API 24 (N). Older devices use
                            // startDrag, which takes the same arguments.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                v.startDragAndDrop(clipdata, new View.DragShadowBuilder(v), mDefaultInterval, 0);
                            } else {
                                v.startDrag(clipdata, new View.DragShadowBuilder(v), mDefaultInterval, 0);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Returning false reports the long click as not consumed.
                        return false;
                    }
                });


                ll.addView(tv, params);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Re-applies the pixel margins to every child's layout params after all labels are added.
        for(int j = 0; j < ll.getChildCount(); j++){
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) ll.getChildAt(j).getLayoutParams();
            params2.setMargins(px, px, px, px);
            ll.getChildAt(j).setLayoutParams(params2);
        }

        // A HorizontalScrollView may hold only one direct child, so all labels go into one
        // LinearLayout; the earlier removeAllViews keeps that true across calls.
        addView(ll);

    }

    public void getMasterData(final String key){
        new DatabaseTask(new DatabaseTaskProcs() {

            // Filled inside the background query and read later in onPostExecute, after
            // doInBackground has returned.
            private List<SC_MasterData> mKeywords = null;

            @Override
            public Integer doInBackground() {

                OrmaDatabase odb = ScheduleApplication.getScheduleApplication().getScheduleComponent().getOrmaDatabase();

                // Runs the selection for rows whose key column equals the argument inside a
                // non-exclusive Orma transaction.
                odb.transactionNonExclusiveSync(new Runnable() {
                    @Override
                    public void run() {

                        SC_MasterData_Selector selector = odb.relationOfSC_MasterData().selector()
                                .where("key = ?", key)
                                ;

                        // masterdata
                        mKeywords = selector.toList();
                    }
                });


                return DatabaseTask.DB_PROC_OK;
            }

            @Override
            public void onPostExecute(Integer result){

                // The literal "getMasterData" fills the second parameter.
                onGetMasterData(mKeywords, "getMasterData");
            }
        }).execute();
    }


}
