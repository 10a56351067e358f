/*
 * Main screen of the schedule app: it shows one calendar view at a time (day, week, month, list,
 * or a no-permission screen) in R.id.container, switched from the bottom navigation bar. At start
 * it reads the first account of the app's account type from AccountManager, registers periodic
 * sync for it, and asks the server for basic data through NITelecom. saveBasicData stores that
 * data in two SharedPreferences files: "DATA" (names shown in the drawer header) and
 * Constants.INDEPENDENT_PREF (mPrefSC: rights, labels, calendar settings). The drawer, the
 * floating buttons and the rights checks all read from those files. The fields basis (date in
 * view), sid (user in view), mySid (own user) and scheduleType are shared by the navigation
 * handlers, the fragments (through the CalendarControl methods) and onActivityResult, which saves
 * or deletes forms through FormRegister and then redraws through commandRedraw.
 */
package jp.co.quarivia.schedule.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.quarivia.nilibrary.NILibraryApplication;
import jp.co.quarivia.nilibrary.auth.AuthChangeCallback;
import jp.co.quarivia.nilibrary.auth.NIAuth;
import jp.co.quarivia.nilibrary.permission.NIPermission;
import jp.co.quarivia.nilibrary.telecom.NITelecom;
import jp.co.quarivia.nilibrary.telecom.NITelecomCallBack;
import jp.co.quarivia.nilibrary.telecom.NITelecomError;
import jp.co.quarivia.nilibrary.ui.NIUIEvent;
import jp.co.quarivia.schedule.AutoUploadUnsaved;
import jp.co.quarivia.schedule.AutoUploadUnsavedCallback;
import jp.co.quarivia.schedule.Constants;
import jp.co.quarivia.schedule.DragAndDropKwdView;
import jp.co.quarivia.schedule.FormMdl;
import jp.co.quarivia.schedule.FormMdlSaveCallback;
import jp.co.quarivia.schedule.FormOpener;
import jp.co.quarivia.schedule.FormRegister;
import jp.co.quarivia.schedule.GetDataCallback;
import jp.co.quarivia.schedule.ListedFragment;
import jp.co.quarivia.schedule.R;
import jp.co.quarivia.schedule.ReloadCallback;
import jp.co.quarivia.schedule.ScheduleApplication;
import jp.co.quarivia.schedule.TelecomError;
import jp.co.quarivia.schedule.TelecomErrorCallback;
import jp.co.quarivia.schedule.calen.CalendarControl;
import jp.co.quarivia.schedule.calen.CalendarControlCallback;
import jp.co.quarivia.schedule.calen.CalendarRemote;
import jp.co.quarivia.schedule.calen.DailyFragment;
import jp.co.quarivia.schedule.calen.MonthlyFragment;
import jp.co.quarivia.schedule.calen.MonthlyFragmentPage;
import jp.co.quarivia.schedule.calen.NoAuthFragment;
import jp.co.quarivia.schedule.calen.SCCalendar;
import jp.co.quarivia.schedule.calen.WeeklyFragment;
import jp.co.quarivia.schedule.calen.WeeklyFragmentPage;
import jp.co.quarivia.schedule.database.SC_Notification;
import jp.co.quarivia.schedule.database.SC_ScheduleData;
import jp.co.quarivia.schedule.database.SC_UnsavedFormData;
import jp.co.quarivia.schedule.database.ScheduleLoadCallback;
import jp.co.quarivia.schedule.database.ScheduleLoader;
import jp.co.quarivia.schedule.utils.ScNotification;
import jp.co.quarivia.schedule.utils.UtilApp;
import jp.co.quarivia.schedule.utils.UtilDatePicker;

import org.chromium.customtabsclient.shared.CustomTabsHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the calendar fragments and serves as their CalendarControl: fragments call back into
 * getSchedule, changeViewScope, openScheduleForm, hasRightForNew and saveMdl, so the loaders and
 * the form flow stay in one place. It also receives login changes as AuthChangeCallback and reload
 * results as ReloadCallback.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AuthChangeCallback, CalendarControl, ReloadCallback {

    private static final String TAG = "MainActivity";


    /**
     * 出力内容
     *
     *   日間
     *   週間
     *   月間
     *   リスト
     *   権限なし
     *
     */
    private int scheduleType = 0;

    /** 現在日付 */
    private SCCalendar basis;
    /** ユーザーID */
    private String sid = "";
    /** 表示しているユーザーの名前 */
    private String sname = "";
    /** 自身のID */
    private String mySid = "";

    /** privateData */
    private SharedPreferences mPrefSC;

    /** QRコード読み込みしたかどうか。trueのときにcolaboで登録したSCHEDULEアプリのアカウントがある証拠 */
    private Boolean mIsReadQr;

    /**
     * Other request codes are the constants of the screens they open:
     * FormActivity.REQUEST_CODE_FORM (100, schedule form), SearchActivity.REQUEST_CODE_SEARCH
     * (500, search), SettingActivity.REQUEST_CODE_SETTING (600, settings),
     * ShainSelectActivity.REQUEST_CODE_SHAIN_SELECT (700, staff select) and
     * UnsavedDataActivity.REQUEST_CODE_UNSAVED (900, unsaved data). Request code 0 is used only by
     * saveMdl to call onActivityResult directly.
     */
    private static final int REQUEST_CODE_AUTHENTICATION = 1;
    /**
     * Request code passed to NIPermission for the INTERNET and GET_ACCOUNTS check.
     * onRequestPermissionsResult matches on it to retry the basic-data reload or reopen the
     * permission screen.
     */
    private static final int REQUEST_CODE_PERMISSION_TELECOM = 2;

    /** スケジュール同期間隔 */
    public static final long SYNC_INTERVAL = 3 * 60 * 60; //現状3時間

    /**
     * Holds the options menu once onCreateOptionsMenu has inflated it. It stays null before that,
     * so setOverflowIconByUnsaved leaves the toolbar untouched until a menu exists.
     */
    private Menu mMenu   = null;

    /**
     * Set from item.isNewInfo each time openScheduleForm launches a form. When the form returns
     * with result 0, onActivityResult redraws the list view only if this flag is true, so the
     * new-info mark can disappear. The value stays until the next form is opened.
     */
    private boolean isNewInfoFormOpened = false;

    // @formatter:off

    private TelecomError telecomError = null;

    /** BottomNavigationのイベントリスナー */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            NIUIEvent.antiRenda(item);

            // Unknown item ids, navigation_monthly among them, fall to the default and map to the
            // monthly type.
            int newScopeType = getScheduleTypeFromScheduleSelectItemId(item.getItemId());

            // With ignoreModeSame set to true, moveFragment returns false when the tapped type
            // equals scheduleType. Returning false here tells BottomNavigationView not to mark the
            // item as selected, so tapping the current tab again does nothing.
            boolean isClickable = MainActivity.this.moveFragment(newScopeType, true);

            if(isClickable) {
                // scheduleType still holds the old value here, because moveFragment never changes
                // it. Leaving the no-permission screen therefore resets the type to 0 and does not
                // store the tapped type. onAuthChange relies on this and sets the real type itself
                // afterwards.
                if(scheduleType == Constants.SCHEDULE_TYPE_NOAUTH) { //権限なし画面のときはリセット
                    scheduleType = 0;
                } else {
                    scheduleType = newScopeType;
                    // Stored under "scheduleType" so onCreate, the "first" menu item and
                    // onAuthChange can return to the same view later.
                    mPrefSC.edit().putInt("scheduleType", scheduleType).apply();
                }
            }

            return isClickable;
        }
    };

    /**
     * The order matters. Constants must be initialised before any preference or view work. The
     * account and its ids are read before setContentView. The layout must exist before
     * reCreationMenuAndFab and the navigation setup look up their views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // シングルトンを初期化
        Constants.initialize(this);

        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType("jp.co.quarivia");

        mPrefSC = getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE);
        // True only when the private preferences already hold a non-empty "sid" and at least one
        // account of the app's type exists. When false, the activity shows the no-permission
        // fragment and hides the bottom bar.
        mIsReadQr = !mPrefSC.getString("sid", "").equals("") && accounts.length > 0;

        // sid is still its initial "" during onCreate, so this branch runs whenever permission is
        // granted and an account exists. The account's "s_id" becomes both mySid and the displayed
        // sid, so the calendar first shows the own user.
        if(permissionOfTelecom() && sid.equals("") && accounts.length > 0) {

            // Only the first account of the type is used. Any further accounts are ignored here
            // and in onAuthChange.
            Account account = accounts[0];
            mySid = accountManager.getUserData(account, "s_id");
            sid   = accountManager.getUserData(account, "s_id");
            sname = accountManager.getUserData(account, "s_name");

            // 同期
            Bundle settingsBundle = new Bundle();
            // The poll period is given in seconds: SYNC_INTERVAL = 3 × 60 × 60 = 10800 seconds,
            // which is three hours. The sync authority is the same string as the account type, and
            // the extras bundle is empty.
            ContentResolver.addPeriodicSync(
                    account,
                    "jp.co.quarivia",
                    settingsBundle,
                    SYNC_INTERVAL);
            // Marks the account as syncable (1) for that authority and enables automatic sync, so
            // the periodic sync registered above can actually run.
            ContentResolver.setIsSyncable(account, "jp.co.quarivia", 1);
            ContentResolver.setSyncAutomatically(account, "jp.co.quarivia", true);
        }

        // The screen starts on the current date. Later, changeViewScope and the date pickers
        // replace basis, sometimes with a calendar object shared with a fragment.
        basis = SCCalendar.getInstance();

        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.app_navigation_drawer_open, R.string.app_navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Fills the drawer header and the floating-button labels from values already stored, so
        // the screen has content before the basic-data request in onStart answers.
        reCreationMenuAndFab();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        BottomNavigationView navView = findViewById(R.id.bottom_navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        navView.setVisibility(View.VISIBLE);

        // Falls back to the monthly view when no type has been stored yet.
        int sType = mPrefSC.getInt("scheduleType", Constants.SCHEDULE_TYPE_MONTH);
        if(!mIsReadQr) {
            moveFragment(Constants.SCHEDULE_TYPE_NOAUTH, false);
            navView.setVisibility(View.INVISIBLE);
        } else {
            // findViewById with a menu item id finds the item view inside BottomNavigationView.
            // Clicking it goes through mOnNavigationItemSelectedListener, which builds the
            // fragment, instead of calling moveFragment here directly. changeViewScope then sets
            // the toolbar date for the stored type.
            findViewById(getScheduleSelectItemIdFromScheduleType(sType)).performClick();
            changeViewScope(basis, sType);
        }

        // 非同期で未保存データのForMdl再生成
        FormMdl.unsavedDataForceKilled();


        Intent intent = getIntent();
        // A launch from an alarm notification carries extras that open the related schedule's
        // form.
        openFormFromAlerm(intent);

    }

    /**
     * Acts only when the extra "fromAlerm" is exactly "1" and both "ukey" and "sid" are present.
     * FormMdl.getScData looks the schedule up. The first match is parsed and opened; a null or
     * empty result shows a long toast instead.
     */
    private void openFormFromAlerm(Intent intent) {
        String fromAlerm = intent.getStringExtra("fromAlerm");
        if(fromAlerm != null && fromAlerm.equals("1")) {
            String ukey = intent.getStringExtra("ukey");
            String sid  = intent.getStringExtra("sid");
            if(ukey != null && sid != null) {
                FormMdl.getScData(new GetDataCallback() {
                    @Override
                    public void onGetSchedule(List<SC_ScheduleData> scList, List<SC_UnsavedFormData> usList, String errorMsg) {
                        if(scList != null && scList.size() > 0) {
                            SC_ScheduleData data = scList.get(0);
                            data.parseRaw();
                            MainActivity.this.openFormFromAlerm(data);
                        } else {
                            Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getString(R.string.msg_not_found_data_in_appli), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onGetExistIsUnsaved(boolean isExist) {

                    }
                }, sid, ukey);
            }
        }
    }

    /**
     * Moves the calendar to the schedule's start date, then opens its form. The monthly list area
     * is hidden when the month changes, so it does not keep showing the old month. basis takes the
     * schedule's own calSdate object, not a copy.
     */
    public void openFormFromAlerm(SC_ScheduleData data) {
        if(basis.get(Calendar.MONTH) != data.calSdate.get(Calendar.MONTH)) {
            this.hideMonthListArea();
        }
        basis = data.calSdate;
        // Rebuilds a week or month fragment around the new basis (or notifies other views).
        // doUpdate then clears and reloads the three months around that date from the server.
        commandRedrawSAB(false);
        this.doUpdate();

        // The form opens 2000 ms later, posted through a Handler on the current thread's looper,
        // after the redraw and reload above have started.
        new Handler().postDelayed(() -> MainActivity.this.openScheduleForm(data), 2000);
    }

    @Override
    protected void onStart() {
        // Each time the activity becomes visible with permission granted, basic data is fetched
        // again, so rights and labels changed on the server take effect.
        super.onStart();

        if(permissionOfTelecom()) {
            onReloadRequest(null);
        }

        // 現在の日時を設定
        SCCalendar.getInstance().trunk();


        // The click listeners are installed on every onStart. The main button toggles the
        // sub-buttons depending on whether fab_schedule_layout is GONE.
        findViewById(R.id.fab_main).setOnClickListener(getFabClickListener());

        findViewById(R.id.fab_schedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NIUIEvent.antiRenda(view);
                // Becomes "schedule::0" in onNewSchedule and goes to the current fragment when it
                // is a CalendarRemote.
                MainActivity.this.onNewSchedule("schedule");
            }
        });
        findViewById(R.id.fab_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NIUIEvent.antiRenda(view);
                // Same as the schedule button, but sends "action::0".
                MainActivity.this.onNewSchedule("action");
            }
        });

    }

    private View.OnClickListener getFabClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout scheduleLayout = (LinearLayout)MainActivity.this.findViewById(R.id.fab_schedule_layout);
                if(scheduleLayout.getVisibility() == View.GONE) {
                    MainActivity.this.fabOpen();
                } else {
                    MainActivity.this.fabClose();
                }

            }
        };
    }



    /**
     * Shows both sub-button rows and slides them up from the main button at the same time. It also
     * swaps the main icon to a close icon and, when allowed, replaces the bottom bar with the
     * drag-and-drop keyword view.
     */
    private void fabOpen() {
        FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.fab_main);

        fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_close));

        AnimatorSet animatorSet = new AnimatorSet();

        LinearLayout scheduleLayout = (LinearLayout)findViewById(R.id.fab_schedule_layout);
        scheduleLayout.setVisibility(View.VISIBLE);
        // One step is 56dp, turned into pixels for the screen density. The schedule row rises two
        // steps when the action button is visible and one step when it is GONE, taking the action
        // row's place. For example, at density 3.0 one step is 168px, so the schedule row moves to
        // −336px or −168px.
        float height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        ObjectAnimator scheduleAnimator = ObjectAnimator.ofFloat(scheduleLayout, "translationY", -height * (findViewById(R.id.fab_action).getVisibility() == View.GONE ? 1 : 2));
        scheduleAnimator.setDuration(Constants.ANIMATION_DURATION);


        LinearLayout actionLayout = (LinearLayout)findViewById(R.id.fab_action_layout);
        actionLayout.setVisibility(View.VISIBLE);
        // The action row always rises one step. Its layout is made VISIBLE even when
        // visibilityControlFab has set the action button inside it to GONE.
        ObjectAnimator actionAnimator = ObjectAnimator.ofFloat(actionLayout, "translationY", -height * 1);
        actionAnimator.setDuration(Constants.ANIMATION_DURATION);

        animatorSet.playTogether(scheduleAnimator, actionAnimator);
        animatorSet.start();

        BottomNavigationView navView = (BottomNavigationView)findViewById(R.id.bottom_navigation);
        // The keyword view is offered only outside the list view, and only when
        // visibilityControlDDView allows it. That call also sets the view's visibility itself, so
        // the check must run before the slide animation.
        if(scheduleType != Constants.SCHEDULE_TYPE_LISTED && //リスト形式のときは表示しない
                visibilityControlDDView()) { //ドラッグアンドドロップ画面が出せるときだけバーを表示する

            DragAndDropKwdView ddView = (DragAndDropKwdView)findViewById(R.id.drag_and_drop_view);

            /** カテゴリー取得 */
            ddView.getMasterData("sct_id");

            // The bottom bar goes GONE and the keyword view slides up from the bar's height to 0,
            // taking the bar's place.
            navView.setVisibility(View.GONE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(ddView, "translationY", navView.getHeight(), 0f);
            animator.setDuration(Constants.ANIMATION_DURATION);
            animator.start();
        }
    }

    /**
     * Returns the sub-button rows to translation 0 and restores the add icon. Because it animates
     * to absolute positions and sets visibilities explicitly, moveFragment and onActivityResult
     * can call it whether the menu is open or not.
     */
    private void fabClose() {
        FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.fab_main);
        fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_add));

        AnimatorSet animatorSet = new AnimatorSet();

        final LinearLayout scheduleLayout = (LinearLayout)findViewById(R.id.fab_schedule_layout);
        ObjectAnimator scheduleAnimator = ObjectAnimator.ofFloat(scheduleLayout, "translationY", 0);
        scheduleAnimator.setDuration(Constants.ANIMATION_DURATION);


        final LinearLayout actionLayout = (LinearLayout)findViewById(R.id.fab_action_layout);
        ObjectAnimator actionAnimator = ObjectAnimator.ofFloat(actionLayout, "translationY", 0);
        actionAnimator.setDuration(Constants.ANIMATION_DURATION);

        animatorSet.playTogether(scheduleAnimator, actionAnimator);
        animatorSet.start();

        final DragAndDropKwdView ddView = (DragAndDropKwdView)findViewById(R.id.drag_and_drop_view);
        // Outside the list view the keyword view is animated down and set GONE, and the bottom bar
        // becomes VISIBLE again. In the list view neither is touched, matching fabOpen, which
        // never shows them there.
        if(scheduleType != Constants.SCHEDULE_TYPE_LISTED) { //リスト形式のときは表示しない
            BottomNavigationView navView = (BottomNavigationView)findViewById(R.id.bottom_navigation);
            ObjectAnimator animator = ObjectAnimator.ofFloat(ddView, "translationY", 0f, navView.getHeight());
            animator.setDuration(Constants.ANIMATION_DURATION);
            animator.start();

            ddView.setVisibility(View.GONE);
            navView.setVisibility(View.VISIBLE);
        }

        // The sub-button rows are hidden only after Constants.ANIMATION_DURATION, so they slide
        // back before they disappear.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                /** アニメーションが終わってから非表示にするように後処理 */
                actionLayout.setVisibility(View.GONE);
                scheduleLayout.setVisibility(View.GONE);
            }
        }, Constants.ANIMATION_DURATION);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each time the activity returns to the foreground, it tries to upload entries saved while
        // offline.
        this.autoUploadUnasved(); //オフラインでのデータを自動同期
    }

    /**
     * オフライン時に登録・修正データのアップロードを開始
     */
    private void autoUploadUnasved() {
        final Context context = this.getApplicationContext();
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AutoUploadUnsaved auu = new AutoUploadUnsaved(context);
                    auu.start(new AutoUploadUnsavedCallback() {
                        @Override
                        public void completion() {
                            MainActivity.this.commandRedraw(false);
                        }
                    });
                }
            }, 3000);

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * A back press first closes an open drawer. Only when the drawer is closed does it reach the
     * default handling, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Keeps the inflated menu in mMenu and right away runs the unsaved-data check, so the
     * "unsaved" item and the overflow icon match the stored data from the start.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // オプションメニュー項目を、アクションバーへ追加
        getMenuInflater().inflate(R.menu.main, menu);
        this.mMenu = menu;

        setOverflowIconByUnsaved();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        NIUIEvent.antiRenda(item);

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The "first" item returns to today in the stored view type. changeViewScope sets basis to
        // a new calendar, and commandRedrawSAB then rebuilds a week or month fragment or notifies
        // the others.
        if (id == R.id.menu_first) {

            changeViewScope(SCCalendar.getInstance(), mPrefSC.getInt("scheduleType", Constants.SCHEDULE_TYPE_MONTH));
            this.hideMonthListArea();
            commandRedrawSAB(false);

            return true;
        } else if(id == R.id.menu_calendar) {

            // Month view picks only a month, and also hides the month list area. The other views
            // pick a full date. Both pickers just replace basis and redraw; cancelling changes
            // nothing.
            if(scheduleType == Constants.SCHEDULE_TYPE_MONTH) {
                UtilDatePicker.openMonthPicker(this, basis, new UtilDatePicker.DatePickerCallback() {
                    @Override
                    public void callback(SCCalendar newDate) {
                        MainActivity.this.basis = newDate;
                        MainActivity.this.hideMonthListArea();
                        commandRedrawSAB(false);
                    }

                    @Override
                    public void cancel(SCCalendar calendar) {

                    }
                });
            } else {
                UtilDatePicker.openDatePicker(this, basis, new UtilDatePicker.DatePickerCallback() {
                    @Override
                    public void callback(SCCalendar newDate) {
                        MainActivity.this.basis = newDate;
                        commandRedrawSAB(false);
                    }

                    @Override
                    public void cancel(SCCalendar calendar) {

                    }
                });
            }


            return true;

        } else if(id == R.id.menu_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            // Search runs for the user shown in the calendar (sid), which may differ from the own
            // user mySid.
            intent.putExtra("sid", sid); //ここでのターゲットはカレンダーに表示しているユーザー
            startActivityForResult(intent, SearchActivity.REQUEST_CODE_SEARCH);
            return true;
        } else if(id == R.id.menu_choice_shain) {
            // The staff-select result returns sid and sname. onActivityResult switches the
            // displayed user with them.
            startActivityForResult(new Intent(this, ShainSelectActivity.class), ShainSelectActivity.REQUEST_CODE_SHAIN_SELECT);
            return true;
        } else if(id == R.id.menu_update) {
            this.doUpdate();
            return true;
        } else if(id == R.id.menu_unsaved) {
            // The unsaved-data screen gets the displayed sid. When it closes with result 0,
            // onActivityResult redraws.
            Intent intent = new Intent(this, UnsavedDataActivity.class);
            intent.putExtra("sid", sid);
            startActivityForResult(intent, UnsavedDataActivity.REQUEST_CODE_UNSAVED);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Forces a fresh server load around basis in two steps. First the cached months basis−1, basis
     * and basis+1 are removed (as toYm strings). Only after that deletion calls back does the
     * server fetch run. For example, a basis in May gives the list April, May, June.
     */
    private void doUpdate() {
        ScheduleApplication application = (ScheduleApplication) ScheduleApplication.getNILibraryApplication();

        ScheduleLoader.DeleteLoadedMonthCallback callback = () -> {
            ScheduleLoader loader = new ScheduleLoader();
            final Context context = MainActivity.this.getApplicationContext();
            SCCalendar cal = MainActivity.this.basis.clone();
            // "monthStart" is stored as a string and defaults to "0". getFirstDate receives it
            // plus one, so the default passes 1. A stored value that is not a number makes
            // Integer.parseInt throw NumberFormatException.
            String startDayStr = context.getSharedPreferences(Constants.INDEPENDENT_PREF, Context.MODE_PRIVATE).getString("monthStart", "0");
            SCCalendar startDate = MonthlyFragmentPage.getFirstDate(Integer.parseInt(startDayStr) + 1, cal);
            SCCalendar endDate   = startDate.clone();
            // The fetch covers 42 days from the first grid date, the six weeks a month page shows.
            endDate.add(Calendar.DATE, 42);

            loader.getSchedulesFromServerEntrance(
                    (ScheduleApplication) getApplication(),
                    context,
                    startDate,
                    endDate,
                    MainActivity.this.sid,
                    null,
                    new ScheduleLoadCallback() {
                        @Override
                        public void getScheduleCallback(List<SC_ScheduleData> scList, Boolean requireRefresh) {
                            // Only a result that asks for a refresh redraws the view. Server
                            // errors go to onTelecomError4GetNewData, which passes no offline
                            // callback, and the loading flag drives the toolbar progress bar.
                            if(requireRefresh) {
                                MainActivity.this.commandRedraw(false);
                            }
                        }

                        @Override
                        public void onErrorCallback(int errorCode, String errorMsg) {
                            MainActivity.this.onTelecomError4GetNewData(errorCode, errorMsg);
                        }

                        @Override
                        public void isServerLoading(boolean isLoading) {
                            MainActivity.this.progress(isLoading);
                        }
                    }
            );
        };

        List<String> targetMonthList = new ArrayList<>();
        for (int i = -1; i <= 1; i ++) {
            SCCalendar cal = basis.clone();
            cal.add(Calendar.MONTH, i);
            targetMonthList.add(cal.toYm());
        }

        new ScheduleLoader().deleteLoadedMonth(
                application,
                callback,
                sid,
                targetMonthList
        );
    }

    /**
     * Only a monthly fragment has a list area to hide. With any other fragment, or none, this does
     * nothing.
     */
    private void hideMonthListArea() {

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof MonthlyFragment) {
            ((MonthlyFragment)fragment).hideListArea();
        }
    }

    /**
     * Replaces the fragment in R.id.container with a new one for mode and returns whether it did.
     * It does not change scheduleType; the callers set it themselves after a true result.
     */
    private boolean moveFragment(int mode, boolean ignoreModeSame) {
        if(ignoreModeSame && scheduleType == mode) {
            return false;
        }

        // The floating-button menu and keyword view are closed before every switch, so no open
        // menu carries over into a new view.
        fabClose(); //他で確認用で

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Leaving a monthly fragment for another mode first takes that fragment's own basis date,
        // the month the user paged to, into basis through changeViewScope. That way the new view
        // opens at the same place.
        if(fragment != null &&
                fragment instanceof MonthlyFragment) {

            if(scheduleType != mode) {
                changeViewScope(((MonthlyFragment)fragment).getBasisDate(), mode);
            }
        }

        ConstraintLayout cl = findViewById(R.id.favs);
        ObjectAnimator animator;

        // The favourites bar (R.id.favs) rests at translation 0. Only the weekly case below lifts
        // it by 36dp. For example, at density 2.0 it moves to −72px.
        float height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        animator = ObjectAnimator.ofFloat(cl, "translationY", 0);

        animator.setDuration(Constants.ANIMATION_DURATION);

        String tag = null;

        fragment = null;

        switch (mode) {
            case Constants.SCHEDULE_TYPE_DAY: // 日間
                fragment = DailyFragment.newInstance(basis, sid);
                /** 日付表示 */
                changeViewScope(basis, mode);
                tag = "DailyFragment";
                break;
            case Constants.SCHEDULE_TYPE_WEEK: // 週間
                /** 日付表示 */
                changeViewScope(basis, mode);
                /** top位置を変更する */
                fragment = WeeklyFragment.newInstance(basis, sid);
                animator = ObjectAnimator.ofFloat(cl, "translationY", -height);
                animator.setDuration(Constants.ANIMATION_DURATION);
                tag = "WeeklyFragment";
                break;
            case Constants.SCHEDULE_TYPE_MONTH: // 月間
                fragment = MonthlyFragment.newInstance(basis, sid);
                /** 日付表示 */
                changeViewScope(basis, mode);
                tag = "MonthlyFragment";
                break;
            case Constants.SCHEDULE_TYPE_LISTED: // リスト
                fragment = ListedFragment.newInstance(basis, 1, sid, false, true, true, false);
                /** 日付表示 */
                changeViewScope(basis, mode);
                tag = "ListedFragment";
                break;
            case Constants.SCHEDULE_TYPE_NOAUTH: // 権限なし
                fragment = NoAuthFragment.newInstance(basis, sid);
                tag = "NoAuthFragment";
                break;
        }

        // The favourites animation starts even when mode matches no case. In that case fragment
        // stays null and the method returns false without changing the container.
        animator.start();

        if(fragment == null || tag == null) {
            return false;
        }

        this.changeFragment(fragment, tag);

        return true;
    }

    /**
     * Gives the new fragment the same fade as its enter and exit transition, then replaces
     * whatever is in the container under the tag. commitAllowingStateLoss lets this run after the
     * activity state has been saved, for example from async server callbacks, at the cost that the
     * change may be lost if the activity is restored.
     */
    private void changeFragment(Fragment fragment, String tag) {

        /** アニメーションを付ける */
        TransitionSet transitionSet = new TransitionSet();
        Fade fade = new Fade();
        fade.setDuration(Constants.ANIMATION_DURATION);
        transitionSet.addTransition(fade);

        /** fragmentのenter transitionを設定する。 */
        /** これを設定しないと、exitのTransitionが無効になる。 */
        fragment.setEnterTransition(transitionSet);
        /** exitのTransitionを設定 */
        fragment.setExitTransition(transitionSet);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commitAllowingStateLoss();
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {


        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Before the auth screen opens, NIAuth receives the extra parameters "getBasicData" and
        // the stored token. The account-creation request can then also return basic data. The
        // result comes back under REQUEST_CODE_AUTHENTICATION.
        if (id == R.id.nav_auth) {

            // @formatter:off
            NIAuth niAuth = ScheduleApplication.getNILibraryApplication().getLibraryComponent().getNIAuth();
            HashMap<String, String> param = new HashMap<>();
            param.put("command", "getBasicData");
            param.put("token", mPrefSC.getString("token", ""));
            niAuth.setAddParamOnCreatedAccount(param);
            niAuth.openAuthActivity(this, REQUEST_CODE_AUTHENTICATION);


        }
        else if (id == R.id.nav_setting) {
            startActivityForResult(new Intent(this, SettingActivity.class), SettingActivity.REQUEST_CODE_SETTING);
        }
        else if (id == R.id.nav_app_setting) {
            // Opens this app's page in the system settings, using a "package:" URI built from the
            // package name.
            String packageName = "package:" + getPackageName();
            startActivity(
                    new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(packageName))
            );
        }
        else if (id == R.id.nav_manual) {
            // Opens the manual document with a plain ACTION_VIEW intent, so any app that handles
            // the URI can show it.
            Uri uri = Uri.parse("http://docs.example/manual/user_calendar_android.pdf");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
        else if (id == R.id.nav_consent) {
            Uri uri = Uri.parse("http://www.vendor.example/license/license.html");
            // The consent and policy pages open in a Custom Tab through CustomTabs below instead
            // of a plain view intent.
            CustomTabs(this, uri);
        }
        else if (id == R.id.nav_policy) {
            Uri uri = Uri.parse("http://www.product.example/policy/");
            CustomTabs(this, uri);
        }
        else if (id == R.id.nav_about_this) {
            startActivity(new Intent(this, AboutThisActivity.class));

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes after every item, and the method always returns true, so every item
        // shows as selected.
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Builds a Custom Tabs intent with a colorPrimary toolbar. It restricts the intent to the
     * package CustomTabsHelper picks. If that helper returns null, Intent.setPackage(null) removes
     * the restriction, and any browser can open the URI.
     */
    protected void CustomTabs(Context context, Uri uri) {
        // Chrome

        // インテントビルダーを生成
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
        // インテントビルダーからインテントを生成
        CustomTabsIntent customTabsIntent = builder.build();
        // CustomTabsヘルパーからCustomTabsを使用可能なパッケージ名を取得して
        // インテントにセットしておく
        String _packageName = CustomTabsHelper.getPackageNameToUse(MainActivity.this);
        customTabsIntent.intent.setPackage(_packageName);

        customTabsIntent.launchUrl(context, uri);


    }

    /**
     * Dispatches by resultCode first: RESULT_OK (-1) for staff select and login, 0 for the cancel
     * or close paths, then the FormActivity result codes for save, delete, saved and reply. Inside
     * each branch it checks requestCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 comes only from saveMdl, a save started inside this screen. For that case
        // the floating-button menu is left as it is; every other returning screen closes it.
        if(requestCode != 0) {
            fabClose();  //他の処理に依存して、fabを閉じたい。
        }

        if(resultCode == RESULT_OK) {
            if(requestCode == ShainSelectActivity.REQUEST_CODE_SHAIN_SELECT) { // 社員選択画面
                sid   = data.getStringExtra("sid");
                sname = data.getStringExtra("sname");
                TextView tv = (TextView) findViewById(R.id.toolbar_name);
                // The toolbar name stays blank for the own user and shows sname only for another
                // user. The floating buttons are then recomputed, because rights differ between
                // own and other schedules.
                if(this.mySid.equals(this.sid)) {
                    tv.setText("");
                } else {
                    tv.setText(sname);
                }
                commandRedraw(false);

                visibilityControlFab();
            } else if(requestCode == REQUEST_CODE_AUTHENTICATION) { // 認証画面のコールバック
                NILibraryApplication application =
                        ScheduleApplication.getNILibraryApplication();
                // A missing "is_new" extra counts as a new account. For a new account,
                // onAuthPreChange wipes local data before NIAuth finishes creating it.
                boolean isNew = data.getBooleanExtra("is_new", true);
                onAuthPreChange(isNew);
                application.getLibraryComponent().getNIAuth().onCreatedAccount(this, isNew);
            }

        } else if(resultCode == 0) {
            // With result 0, the unsaved-data screen always triggers a redraw. The settings screen
            // triggers one only when it reports "isAfterDelete" and the list view is shown.
            if(requestCode == UnsavedDataActivity.REQUEST_CODE_UNSAVED) { // 未保存データ画面
                commandRedraw(false);
            } else if(requestCode == SettingActivity.REQUEST_CODE_SETTING) { // 設定画面

                if(data != null && data.hasExtra("isAfterDelete") && data.getBooleanExtra("isAfterDelete", false)) {
                    if(scheduleType == Constants.SCHEDULE_TYPE_LISTED) {
                        commandRedraw(false);
                    }
                }
            } else {
                // Any other screen closing with result 0 can carry a login change: "isNew" plus
                // the basic data as a JSON string in "jsonObjectStr". If that string fails to
                // parse, the change is skipped and the stack trace printed.
                if(data != null && data.hasExtra("onAuthChange") && data.getBooleanExtra("onAuthChange", false)) {

                    try {
                        this.onAuthChange(data.getBooleanExtra("isNew", false), new JSONObject(data.getStringExtra("jsonObjectStr")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                if(requestCode == FormActivity.REQUEST_CODE_FORM) { // 予定フォーム
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    // A closed form refreshes only the list view, and only if the opened schedule
                    // was marked as new info.
                    if (fragment instanceof ListedFragment && isNewInfoFormOpened) {
                        commandRedraw(false);
                    }
                }
            }

        }
        else if(resultCode == FormActivity.RESULT_CODE_SAVE) { // 保存
            FormRegister formRegister = new FormRegister();

            // Saves the form data from the returned intent. A local save, a server save, a failure
            // and a rollback each redraw the view. A confirm request only refreshes the unsaved
            // indicator, and cautions are ignored.
            formRegister.save(this.getApplicationContext(), data, new FormMdlSaveCallback() {
                @Override
                public void onSaveLocalSuccess() {
                    commandRedraw(false);
                }

                @Override
                public void onSaveSuccess() {
                    commandRedraw(false);
                }

                @Override
                public void onSaveCaution(String cautionMsg) {
                }

                @Override
                public void onSaveConfirm(String targetMsg, String message) {
                    setOverflowIconByUnsaved();
                }

                @Override
                public void onSaveFail(String errorMsg) {
                    commandRedraw(false);
                }

                @Override
                public void onRollbackUnsaved() {
                    commandRedraw(false);
                }

                @Override
                public void onRollbackUnsavedFail(String msg) {

                }
            });
        }
        else if(resultCode == FormActivity.RESULT_CODE_DELETE) { // 削除
            FormRegister formRegister = new FormRegister();
            // Deletes through the same callback type. Only a local success and a rollback redraw;
            // a failure just refreshes the unsaved indicator, and a server success does nothing
            // further.
            formRegister.delete(this.getApplicationContext(), data, new FormMdlSaveCallback() {
                @Override
                public void onSaveLocalSuccess() {
                    commandRedraw(false);
                }

                @Override
                public void onSaveSuccess() {
                }

                @Override
                public void onSaveCaution(String cautionMsg) {

                }

                @Override
                public void onSaveConfirm(String targetMsg, String message) {

                }

                @Override
                public void onSaveFail(String errorMsg) {
                    setOverflowIconByUnsaved();
                }

                @Override
                public void onRollbackUnsaved() {
                    commandRedraw(false);
                }

                @Override
                public void onRollbackUnsavedFail(String msg) {

                }
            });
        }else if(resultCode == FormActivity.RESULT_CODE_SAVED) {
            // The form has already saved itself, so only a redraw is needed. A reply result
            // reloads the months around basis from the server instead.
            commandRedraw(false);
        }
        else if(resultCode == FormActivity.RESULT_CODE_REPLY_SCHEDULE) {
            this.doUpdate();
        }
    }

    /**
     * Asks the server for the user images with the "getIcon" command. The "icon" and "photo"
     * fields are each written to a private file. reCreationMenuAndFab later reads only icon.jpg
     * for the drawer header.
     */
    private void telecomGetIcon() {
        NILibraryApplication application =
                NILibraryApplication.getNILibraryApplication();

        NITelecom telecom = application.getLibraryComponent().getNITelecom();

        Map<String, String> params = new HashMap<>();
        params.put("command", "getIcon");
        telecom.communication(params, new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(JSONObject responseJson) {
                try {
                    if(responseJson.has("icon")) {
                        MainActivity.this.saveImage(responseJson.getString("icon"), "icon");
                    }
                    if(responseJson.has("photo")) {
                        MainActivity.this.saveImage(responseJson.getString("photo"), "photo");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTelecomError(int errorCode, String errorMessage) {
                MainActivity.this.onTelecomError(errorCode, errorMessage);
            }
        });

    }

    /**
     * A null or empty string deletes "<name>.jpg", so the drawer header falls back to the default
     * icon. Otherwise the string is Base64-decoded with DEFAULT flags and written with
     * MODE_PRIVATE, which replaces an existing file. Write failures are only printed, and the
     * stream is closed in finally whenever it was opened.
     */
    private void saveImage(String encodedString, String fileName) {
        if (encodedString == null || "".equals(encodedString)) {
            deleteFile(fileName + ".jpg");
            return;
        }

        byte[] decodedByte = Base64.decode(encodedString, 0);

        // Fileの書き込み
        FileOutputStream fos = null;
        try {
            fos = openFileOutput(fileName + ".jpg", Context.MODE_PRIVATE);
            fos.write(decodedByte);
        } catch (FileNotFoundException ex) {
                /* 例外処理 */
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When granted, the basic data is fetched again. When denied, the explanation screen opens
        // with both description strings. An empty permissions array, as when the request was
        // interrupted, does nothing.
        if(requestCode == REQUEST_CODE_PERMISSION_TELECOM) {
            if(NIPermission.isGranted(grantResults)) {
                this.onReloadRequest(null);
            } else if(permissions.length > 0) {
                NIPermission.openPermissionActivity(new String[]{"android.permission.INTERNET", "android.permission.GET_ACCOUNTS"}, this, REQUEST_CODE_PERMISSION_TELECOM,
                        getString(R.string.app_pmsn_desc1) + "\n" + getString(R.string.app_pmsn_desc3));
            }
        }

    }

    // @formatter:on

    private synchronized boolean permissionOfTelecom() {
        // Checks INTERNET and GET_ACCOUNTS through NIPermission. It passes
        // REQUEST_CODE_PERMISSION_TELECOM and the two description strings joined by a newline, the
        // same values onRequestPermissionsResult uses.
        return NIPermission.checkPermission(new String[]{"android.permission.INTERNET", "android.permission.GET_ACCOUNTS"}, this, REQUEST_CODE_PERMISSION_TELECOM,
                getString(R.string.app_pmsn_desc1) + "\n" + getString(R.string.app_pmsn_desc3));
    }

    /**
     * ユーザ切り替え時のコールバック
     *
     * @param isNew 新規アカウントか否か
     */
    @Override
    public void onAuthPreChange(boolean isNew) {
        // For a new account all local app data is deleted first. Schedules and settings of the
        // previous user then cannot mix with the new one. An existing account keeps its data.
        if (isNew) {
            // ユーザーデータを削除
            UtilApp.deleteAll(getApplicationContext(), null);
        }
    }


    @Override
    public void onAccountManagerError(AuthenticatorException error) {
        // An account-manager failure only re-runs the permission check.
        this.permissionOfTelecom();
    }

    /**
     * Sends "getBasicData" with the stored token. On success the data is saved and the drawer and
     * floating buttons are rebuilt. On a NO_ACCOUNT_ERROR the screen falls back to no-permission:
     * mIsReadQr becomes false, scheduleType 0, and the bottom bar is hidden. Every error then goes
     * to onTelecomError. callback, when non-null, gets onReloaded(false) only on the error path.
     */
    private void onReloadRequest(final ReloadCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("command", "getBasicData");
        params.put("token", mPrefSC.getString("token", ""));

        NILibraryApplication niLibraryApplication = ScheduleApplication.getNILibraryApplication();
        NITelecom niTelecom = niLibraryApplication.getLibraryComponent().getNITelecom();
        niTelecom.communication(params, new NITelecomCallBack() {
            @Override
            public void onTelecomCallback(JSONObject jsonObject) {
                MainActivity.this.saveBasicData(jsonObject);
                MainActivity.this.reCreationMenuAndFab();
            }

            @Override
            public void onTelecomError(int errorCode, String errorMsg) {
                if(errorCode == NITelecomError.NO_ACCOUNT_ERROR) {
                    MainActivity.this.mIsReadQr = false;
                    MainActivity.this.scheduleType = 0;
                    MainActivity.this.moveFragment(Constants.SCHEDULE_TYPE_NOAUTH, false);
                    MainActivity.this.findViewById(R.id.bottom_navigation).setVisibility(View.INVISIBLE);
                }
                MainActivity.this.onTelecomError(errorCode, errorMsg);
                if (callback != null) {
                    callback.onReloaded(false);
                }
            }
        });
    }

    /**
     * メニューを再作成する
     */
    private void reCreationMenuAndFab() {
        // Rebuilds the drawer header and floating-button labels from stored data. The group and
        // user names come from "DATA" with "-" as the default. The icon comes from icon.jpg; if
        // the file exists but cannot be decoded, the previous image stays. The button labels come
        // from the funcName keys in mPrefSC, defaulting to an empty string.
        View nav_view = ((NavigationView)findViewById(R.id.nav_view)).getHeaderView(0);
        final SharedPreferences mPrefDT = getSharedPreferences("DATA", Context.MODE_PRIVATE);



        TextView navgname = (TextView)nav_view.findViewById(R.id.nav_gname);
        navgname.setText(mPrefDT.getString("gname", "-"));

        TextView navsname = (TextView)nav_view.findViewById(R.id.nav_sname);
        navsname.setText(mPrefDT.getString("sname", "-"));

        File iconFile = new File(getFilesDir(), "icon.jpg");
        if(iconFile.exists()) {
            Bitmap iconImage = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
            if(iconImage != null) {
                ImageView navicon = (ImageView) nav_view.findViewById(R.id.nav_icon);
                navicon.setImageBitmap(iconImage);
            }
        } else {
            ((ImageView)nav_view.findViewById(R.id.nav_icon)).setImageDrawable(null);
            ((ImageView)nav_view.findViewById(R.id.nav_icon)).setImageDrawable(getDrawable(R.drawable.ic_account_circle_black_24dp));
        }

        // @formatter:on
        TextView funcSchedule = (TextView) findViewById(R.id.fab_schedule_text);
        funcSchedule.setText(mPrefSC.getString("funcNameSchedule", ""));

        TextView funcAction = (TextView) findViewById(R.id.fab_action_text);
        funcAction.setText(mPrefSC.getString("funcNameAction", ""));


        /** ドラッグアンドドロップView */
        DragAndDropKwdView ddView = (DragAndDropKwdView) findViewById(R.id.drag_and_drop_view);
        /** カテゴリー取得 */
        ddView.getMasterData("sct_id");

        visibilityControlFab();

    }

    /**
     * Shows the schedule button only when hasRightForNew allows a new schedule for the displayed
     * sid. Shows the action button only when an action is allowed and isShowAction is true, which
     * holds only for the own user. The main button is hidden when neither is shown. For example,
     * viewing another user with "isAbleToRegisterSchedule_other" equal to "0" hides all three.
     */
    private void visibilityControlFab() {
        /*スケジュール、アクション　ボタンを表示するかをクィック中のアカウントに従って制御する*/
        boolean isShowFab = false;

        if(this.hasRightForNew("schedule", sid)) {
            isShowFab = true;
            findViewById(R.id.fab_schedule).setVisibility(View.VISIBLE);
            findViewById(R.id.fab_schedule_text).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.fab_schedule).setVisibility(View.GONE);
            findViewById(R.id.fab_schedule_text).setVisibility(View.GONE);
            // Without the schedule right, the drag-and-drop view is hidden as well, since it is
            // only used to create schedules.
            findViewById(R.id.drag_and_drop_view).setVisibility(View.GONE);
        }
        // @formatter:off
        if(this.hasRightForNew("action", sid) && this.isShowAction()) {
            isShowFab = true;
            findViewById(R.id.fab_action).setVisibility(View.VISIBLE);
            findViewById(R.id.fab_action_text).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.fab_action).setVisibility(View.GONE);
            findViewById(R.id.fab_action_text).setVisibility(View.GONE);
        }

        if(isShowFab) {
            findViewById(R.id.fab_main).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.fab_main).setVisibility(View.GONE);
        }

    }

    /**
     * ドラッグアンドドロップView 利用可否
     */
    private boolean visibilityControlDDView() {
        // Chooses the own-user or other-user flag depending on whether sid equals mySid, and sets
        // the drag-and-drop view's visibility to match. A missing flag defaults to "0" and hides
        // it. Any stored value other than "0" counts as allowed here.
        boolean visibility = true;

        String isAbleToRegisterSchedule_mine =
                mPrefSC.getString("isAbleToRegisterSchedule_mine", "0");
        String isAbleToRegisterSchedule_other =
                mPrefSC.getString("isAbleToRegisterSchedule_other", "0");

        if (sid.equals(this.mySid)) {
            if(isAbleToRegisterSchedule_mine.equals("0")) {
                visibility = false;
                findViewById(R.id.drag_and_drop_view).setVisibility(View.GONE);
            } else {
                findViewById(R.id.drag_and_drop_view).setVisibility(View.VISIBLE);
            }
        } else {
            if(isAbleToRegisterSchedule_other.equals("0")) {
                visibility = false;
                findViewById(R.id.drag_and_drop_view).setVisibility(View.GONE);
            } else {
                findViewById(R.id.drag_and_drop_view).setVisibility(View.VISIBLE);
            }
        }

        return visibility;
    }

    /**
     * 週間・月間は画面を作り直し、それ以外は再描画する
     */
    private void commandRedrawSAB(boolean isReload) {
        // Week and month fragments are rebuilt through moveFragment so their pages start from the
        // current basis. isReload is not used on that path. Other fragments keep their instance
        // and get the new condition through commandRedraw.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if( fragment instanceof WeeklyFragment ||fragment instanceof MonthlyFragment ) {
            moveFragment(scheduleType, false);
        } else {
            commandRedraw(isReload);
        }
    }

    // @formatter:on
    public void commandRedraw(final Boolean isReload) {

        // Only fragments implementing CalendarRemote can be redrawn. They get the current basis
        // and sid first, then the reload request, so the reload uses the new condition. The
        // unsaved indicator is refreshed in every case.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if( fragment instanceof CalendarRemote) {
            ((CalendarRemote)fragment).changeCondition(basis, sid);
            ((CalendarRemote)fragment).notifyReload(isReload);
        }

        setOverflowIconByUnsaved();
    }
    // @formatter:on
    @Override
    public void onAuthChange(boolean isNew, JSONObject parentsData) {

        // Runs after a login change. It first shows the no-permission screen and the app-bar
        // progress, and saves the received basic data. If an account exists, it switches to that
        // account's own user, restores the stored view type, fetches the user images, and reloads
        // schedules for a wide date range.
        this.moveFragment(Constants.SCHEDULE_TYPE_NOAUTH, false);
        // scheduleType is set to the no-permission type here so the performClick below passes
        // moveFragment's same-mode check. The listener then resets the type to 0, and the
        // assignment after performClick sets it to sType.
        scheduleType = Constants.SCHEDULE_TYPE_NOAUTH;
        findViewById(R.id.app_bar_progress).setVisibility(View.VISIBLE);

        this.saveBasicData(parentsData);

        /** データ */
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType("jp.co.quarivia");
        if(accounts.length > 0) {
            Account account = accounts[0];
            mySid = accountManager.getUserData(account, "s_id");
            sid   = accountManager.getUserData(account, "s_id");
            sname = accountManager.getUserData(account, "s_name");
            TextView tv = (TextView)this.findViewById(R.id.toolbar_name);

            // After a login the own user is shown, so the toolbar name is cleared.
            tv.setText("");

            int sType = mPrefSC.getInt("scheduleType", Constants.SCHEDULE_TYPE_MONTH);
            changeViewScope(SCCalendar.getInstance(), sType);
            this.findViewById(this.getScheduleSelectItemIdFromScheduleType(sType)).performClick();

            scheduleType = sType;

            // Once an account is present, the bottom bar becomes visible and later onCreate-style
            // checks treat the user as registered.
            if(!this.mIsReadQr) {
                this.mIsReadQr = true;
                this.findViewById(R.id.bottom_navigation).setVisibility(View.VISIBLE);
            }

            this.telecomGetIcon();

            /** 取得期間を決める（3か月前の月から） */
            int sDay = Integer.valueOf(mPrefSC.getString("monthStart", "0")) + 1;

            final SCCalendar today = SCCalendar.getInstance();
            today.trunk();
            final SCCalendar startMonth = today.clone();
            startMonth.set(Calendar.DATE, 1);
            startMonth.add(Calendar.MONTH, -3);
            final SCCalendar startDate = MonthlyFragmentPage.getFirstDate(sDay, startMonth);
            final SCCalendar endDate = MonthlyFragmentPage.getFirstDate(sDay, today.clone());
            endDate.add(Calendar.DATE, 42 * 3);

            // The cached data of every month in that range is deleted first, and only then is the
            // range fetched for mySid. This replaces the previous user's cache for those months.
            List<String> months = startDate.enumerateMonthsBetween(endDate);

            ScheduleApplication application = (ScheduleApplication)ScheduleApplication.getNILibraryApplication();
            ScheduleLoader.DeleteLoadedMonthCallback callback = new ScheduleLoader.DeleteLoadedMonthCallback() {
                @Override
                public void callback() {
                    CalendarControlCallback callbackC = new CalendarControlCallback() {
                        // Counts the schedule callbacks. Each one hides the app-bar progress, but
                        // only the second one redraws the view and rebuilds the drawer and
                        // floating buttons.
                        private int callbackCount = 1;
                        @Override
                        public void getScheduleCallback(List<SC_ScheduleData> scList) {
                            MainActivity.this.findViewById(R.id.app_bar_progress).setVisibility(View.GONE);
                            if(callbackCount == 2) {
                                MainActivity.this.commandRedraw(false);
                                MainActivity.this.reCreationMenuAndFab();
                            }
                            callbackCount ++;
                        }
                    };
                    MainActivity.this.getSchedule(startDate, endDate, MainActivity.this.mySid, callbackC);
                }
            };
            new ScheduleLoader().deleteLoadedMonth(application, callback, mySid, months);
        }

    }


    @Override
    public void onReloaded(boolean isSucceed) {

    }
    // @formatter:off
    @Override
    public void onTelecomError(int errorCode, String errorMsg) {
        // Hides the app-bar progress, creates the shared TelecomError handler on first use, and
        // lets it handle the code and message. The offline callback passed here does nothing.
        findViewById(R.id.app_bar_progress).setVisibility(View.GONE);

        if(telecomError == null) {
            telecomError = new TelecomError(this.getApplicationContext());
        }
        telecomError.onTelecomError(errorCode, errorMsg, this, this, new TelecomErrorCallback() {
            @Override
            public void onOffline(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Same handling as onTelecomError, but passes a null callback. doUpdate uses this variant.
     */
    public void onTelecomError4GetNewData(int errorCode, String errorMsg) {
        findViewById(R.id.app_bar_progress).setVisibility(View.GONE);

        if(telecomError == null) {
            telecomError = new TelecomError(this.getApplicationContext());
        }
        telecomError.onTelecomError(errorCode, errorMsg, this, this, null);
    }

    /**
     * Asks FormMdl asynchronously whether unsaved form data exists. When it does, the "unsaved"
     * menu item is shown and the overflow icon switches to the caution icon; otherwise both go
     * back to normal. Nothing changes while mMenu is still null.
     */
    public void setOverflowIconByUnsaved() {
        // 未保存データの有無でメニューとアイコンを切り替える
        FormMdl.isExistUnsaved(new GetDataCallback() {
            @Override
            public void onGetSchedule(List<SC_ScheduleData> dataList, List<SC_UnsavedFormData> unsavedFormDataList, String message) { }
            @Override
            public void onGetExistIsUnsaved(boolean isExistUnsaved) {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                if (mMenu != null) {
                    if (isExistUnsaved) {
                        mMenu.findItem(R.id.menu_unsaved).setVisible(true);
                        toolbar.setOverflowIcon(getDrawable(R.drawable.ic_submenu_colored_caution_android));
                    } else {
                        mMenu.findItem(R.id.menu_unsaved).setVisible(false);
                        toolbar.setOverflowIcon(getDrawable(R.drawable.ic_submenu));
                    }
                }
            }
        });
    }


    // @formatter:off
    private void saveBasicData(JSONObject jsonObject) {
        // Copies the server's basic data into preferences, changing only the keys present in the
        // response. sname and gname go to "DATA"; all other values go to mPrefSC. A null response
        // is ignored.
        if(jsonObject == null) {
            return;
        }
        // @formatter:on
        try {
            final SharedPreferences sharedData = getSharedPreferences("DATA",
                    Context.MODE_PRIVATE);
            final SharedPreferences.Editor editorData = sharedData.edit();

            final SharedPreferences.Editor editor = mPrefSC.edit();

            if (jsonObject.has("scheduleConfig")) {
                try {
                    // The form configurations are stored as the string form of whatever JSON value
                    // arrives. A failure on either one is printed and does not stop the rest.
                    editor.putString(Constants.SCHEDULE_FORM_CONFIG,
                            String.valueOf(jsonObject.get("scheduleConfig")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            if (jsonObject.has("actionConfig")) {
                try {
                    editor.putString(Constants.ACTION_FORM_CONFIG,
                            String.valueOf(jsonObject.get("actionConfig")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (jsonObject.has("basicData")) {
                final JSONObject basicData = jsonObject
                        .getJSONObject("basicData");
                if (basicData.has("sid")) {
                    // mySid always follows the server. sid is filled from it only when still
                    // empty, so a user picked in staff select stays in view after a reload.
                    this.mySid = basicData.getString("sid");
                    if(this.sid.equals("")) {
                        this.sid = this.mySid;
                    }

                    editor.putString("sid", basicData.getString("sid"));
                }
                if (basicData.has("sname")) {
                    // The in-memory sname changes only while the own user is shown, but the stored
                    // "DATA" value is always updated for the drawer header.
                    if(this.sid.equals(this.mySid)) { //他のユーザー変更時に自身の情報で更新されないように
                        sname = basicData.getString("sname");
                    }
                    editorData.putString("sname", basicData.getString("sname"));
                }
                if (basicData.has("gname")) {
                    editorData.putString("gname", basicData.getString("gname"));
                }
                // The time-zone offset, locale and date format are stored and also passed to
                // ScheduleApplication at once, so the running app uses them without a restart.
                if (basicData.has("timezonediff")) {
                    editor.putString("timezonediff", basicData.getString("timezonediff"));
                    ((ScheduleApplication)this.getApplication()).setTimezoneDiffSecond(basicData.getString("timezonediff"));
                }
                if (basicData.has("locale")) {
                    editor.putString("locale", basicData.getString("locale"));
                    ((ScheduleApplication)this.getApplication()).setLocaleId(basicData.getString("locale"));
                }
                if (basicData.has("dayFormat")) {
                    editor.putString("dayFormat", basicData.getString("dayFormat"));
                    ((ScheduleApplication)this.getApplication()).setDayFormatId(basicData.getString("dayFormat"));
                }
                if (basicData.has("funcNameSchedule")) {
                    editor.putString("funcNameSchedule", basicData.getString("funcNameSchedule"));
                }
                if (basicData.has("funcNameAction")) {
                    editor.putString("funcNameAction", basicData.getString("funcNameAction"));
                }
                if (basicData.has("funcNameTelework")) {
                    editor.putString("funcNameTelework", basicData.getString("funcNameTelework"));
                }
                if (basicData.has("funcNameWorkflow")) {
                    editor.putString("funcNameWorkflow", basicData.getString("funcNameWorkflow"));
                }
                if (basicData.has("funcNameSchelink")) {
                    editor.putString("funcNameSchelink", basicData.getString("funcNameSchelink"));
                }
                if (basicData.has("funcNameBusiness")) {
                    editor.putString("funcNameBusiness", basicData.getString("funcNameBusiness"));
                }
                if (basicData.has("funcNameTask")) {
                    editor.putString("funcNameTask", basicData.getString("funcNameTask"));
                }
                if (basicData.has("funcNameTodo")) {
                    editor.putString("funcNameTodo", basicData.getString("funcNameTodo"));
                }
                if (basicData.has("funcNameSitelink")) {
                    editor.putString("funcNameSitelink", basicData.getString("funcNameSitelink"));
                }
                if (basicData.has("informBefore_isAllow")) {
                    editor.putString("informBefore_isAllow",
                            basicData.getString("informBefore_isAllow"));
                }
                if (basicData.has("informBefore_canEdit")) {
                    editor.putString("informBefore_canEdit",
                            basicData.getString("informBefore_canEdit"));
                }
                if (basicData.has("informBefore_initVal")) {
                    editor.putString("informBefore_initVal",
                            basicData.getString("informBefore_initVal"));
                }
                if (basicData.has("isAbleToRegisterSchedule_mine")) {
                    editor.putString("isAbleToRegisterSchedule_mine",
                            basicData.getString("isAbleToRegisterSchedule_mine"));
                }
                if (basicData.has("isAbleToRegisterSchedule_other")) {
                    editor.putString("isAbleToRegisterSchedule_other",
                            basicData.getString("isAbleToRegisterSchedule_other"));
                }
                if (basicData.has("isAbleToRegisterAction")) {
                    editor.putString("isAbleToRegisterAction",
                            basicData.getString("isAbleToRegisterAction"));
                }
                if (basicData.has("isShowAction")) {
                    editor.putString("isShowAction",
                            basicData.getString("isShowAction"));
                }

                if (basicData.has("monthStart")) {
                    editor.putString("monthStart", basicData.getString("monthStart"));
                }
                if (basicData.has("weekStart")) {
                    editor.putString("weekStart", basicData.getString("weekStart"));
                }
                if (basicData.has("scInput")) {
                    editor.putString("scInput", basicData.getString("scInput"));
                }
                if (basicData.has("scDefaultInterval")) {
                    editor.putString("scDefaultInterval",
                            basicData.getString("scDefaultInterval"));
                }
                if (basicData.has("version")) {
                    // The version numbers arrive as a nested object under "version". Each key is
                    // copied only if present.
                    final JSONObject versions = basicData.getJSONObject("version");
                    if (versions.has("NI_SYS_VER")) {
                        editor.putString("NI_SYS_VER", versions.getString("NI_SYS_VER"));
                    }
                    if (versions.has("NI_COLLABO_VER")) {
                        editor.putString("NI_COLLABO_VER", versions.getString("NI_COLLABO_VER"));
                    }
                }
                if (basicData.has("url_clb")) {
                    editor.putString("url_clb", basicData.getString("url_clb"));
                }
                if (basicData.has("url_clb_index")) {
                    editor.putString("url_clb_index", basicData.getString("url_clb_index"));
                }
                if (basicData.has("url_sfa")) {
                    editor.putString("url_sfa", basicData.getString("url_sfa"));
                }
                if (basicData.has("url_sfa_index")) {
                    editor.putString("url_sfa_index", basicData.getString("url_sfa_index"));
                }
                // A JSONException from any getString or getJSONObject above lands in the outer
                // catch before these calls. In that case none of the edits from this call are
                // written.
                editorData.apply();
                editor.apply();
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getSchedule(SCCalendar startDate, SCCalendar endDate, String sid, final CalendarControlCallback callback) {
        // Loads schedules for the range through ScheduleLoader. Before they reach the fragment,
        // each schedule whose ukey matches a new-info notification gets isNewInfo set. Errors go
        // to onTelecomError, and the loading flag drives the progress bar.
        ScheduleLoader loader = new ScheduleLoader();
        Context context = MainActivity.this.getApplicationContext();

        loader.getSchedules(
                ((ScheduleApplication)this.getApplication()),
                context,
                startDate,
                endDate,
                sid,
                new ScheduleLoadCallback() {
                    @Override
                    public void getScheduleCallback(List<SC_ScheduleData> scList, Boolean requireRefresh) {

                        /** 通知を挟む */
                        new ScNotification().getNewInfoData(noticeList -> {
                            if(noticeList != null && noticeList.size() > 0) {
                                for(SC_Notification notice : noticeList) {
                                    String ukey = notice.ukey;

                                    // Every notification is compared with every schedule, so one
                                    // notification can mark several schedules that share its ukey.
                                    // An empty or null notice list leaves the list unchanged.
                                    for (SC_ScheduleData schedule : scList) {
                                        if(ukey.equals(schedule.ukey)) {
                                            schedule.isNewInfo = true;
                                        }
                                    }
                                }
                            }
                            callback.getScheduleCallback(scList);

                            // After the caller has its data, a refresh request redraws the current
                            // fragment with the reload flag set.
                            if(requireRefresh) {
                                MainActivity.this.commandRedraw(true);
                            }
                        });
                    }

                    @Override
                    public void onErrorCallback(int errorCode, String errorMessage) {
                        MainActivity.this.onTelecomError(errorCode, errorMessage);
                    }

                    @Override
                    public void isServerLoading(boolean isLoading) {
                        MainActivity.this.progress(isLoading);
                    }

                }
        );

    }

    // @formatter:on
    /**
     * スコープ範囲
     */
    @Override
    public void changeViewScope(final SCCalendar originDate, int changeTo) {
        // basis takes the given calendar object itself, not a copy. In week view the toolbar shows
        // the month of the week grid's first date. That date comes from "weekStart" and
        // "Weekly_rowCount" (default 7), so a week spanning two months shows the earlier month.
        // Other views show originDate's year and month.
        this.basis = originDate;

        final TextView tv = (TextView) findViewById(R.id.toolbar_date);
        if (changeTo == Constants.SCHEDULE_TYPE_WEEK) { // 週間

            String sDay = mPrefSC.getString("weekStart", "0");
            tv.setText(WeeklyFragmentPage
                    .getFirstDate(Integer.valueOf(sDay), this.basis, mPrefSC.getInt("Weekly_rowCount", 7))
                    .formatYM());
        } else {
            tv.setText(originDate.formatYM());
        }
    }

    // @formatter:off
    @Override
    public boolean openScheduleForm(SC_ScheduleData item) {

        // Returns whatever FormOpener.buildFormOpenIntent returns. The form is started only when
        // the builder calls intentBack, which also records the item's new-info flag for
        // onActivityResult.
        return FormOpener.buildFormOpenIntent(MainActivity.this, item, new FormOpener.FormOpenerIntent() {
            @Override
            public void intentBack(Intent intent) {
                /** 通知を閉じるための保持 */
                MainActivity.this.isNewInfoFormOpened = item.isNewInfo;
                MainActivity.this.startActivityForResult(intent, FormActivity.REQUEST_CODE_FORM);
            }
        });
    }

    /**
     * 本人か他人か、新規or修正,
     */
    @Override
    public boolean hasRightForNew(String type, String targetsId) {

        // Rights are granted only when the stored flag is exactly "1"; a missing flag defaults to
        // "0". Schedules use separate flags for the own user and for others. Actions are allowed
        // only for the own user, and any other type returns false.
        if(type.equals("schedule")) {
            if(targetsId.equals(this.mySid)) {
                return "1".equals(mPrefSC.getString("isAbleToRegisterSchedule_mine", "0"));
            } else {
                return "1".equals(mPrefSC.getString("isAbleToRegisterSchedule_other", "0"));
            }
        } else if(type.equals("action")){
            // アクションは自分の分だけ登録できる
            if(targetsId.equals(this.mySid)) {
                return "1".equals(mPrefSC.getString("isAbleToRegisterAction", "0"));
            } else {
                return false;
            }
        }
        return false;
    }

    public boolean isShowAction() {

        // The action button is offered only while the own user is displayed and "isShowAction" is
        // "1".
        if(this.sid.equals(this.mySid)) {
            return "1".equals(mPrefSC.getString("isShowAction", "0"));
        }
        return false;
    }

    @Override
    public void errorNotice(int errorCode, String errorMsg) {
        this.onTelecomError(errorCode, errorMsg);
    }

    @Override
    public void saveMdl(FormMdl mdl, String datatype) {
        // Packs the model and data type into an intent and passes it through onActivityResult's
        // save branch. Fragments therefore save through the same FormRegister path as the form
        // screen.
        Intent data = new Intent();
        data.putExtra("mdl", mdl);
        data.putExtra("datatype", datatype);
        // Takes the save path of onActivityResult (RESULT_CODE_SAVE). Request code 0 keeps the FAB
        // menu as it is.
        this.onActivityResult(0, FormActivity.RESULT_CODE_SAVE, data);
    }

    @Override
    public void wardFav(boolean isVisible) {
        // Slides the favourites bar sideways by the cal_fav_ward dimension to hide it, and back to
        // 0 to show it. It animates only when the current translation disagrees with isVisible.
        // The check truncates to int, so for example a translation of 0.6 counts as 0 and the bar
        // counts as shown. A hide starts from 1 pixel, not 0.
        ConstraintLayout cl = findViewById(R.id.favs);
        float start = cl.getTranslationX();

        ObjectAnimator animator = null;

        float ward = getResources().getDimensionPixelSize(R.dimen.cal_fav_ward);

        if(isVisible && (int)start != 0){
            //reset
            animator = ObjectAnimator.ofFloat(cl, "translationX", ward, 0f);
        } else if(!isVisible && (int)start == 0) {
            //ward
            animator = ObjectAnimator.ofFloat(cl, "translationX", 1f, ward);
        }

        if(animator != null) {
            animator.setDuration(Constants.ANIMATION_DURATION);
            animator.start();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the progress bar's space in the layout, so the toolbar does
     * not shift while loading starts and stops.
     */
    public void progress(boolean isLoading) {
        if(isLoading) {
            findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
        }

    }

    private void onNewSchedule(String param) {
        // Only a CalendarRemote fragment can start a new entry. The type gets the suffix "::0"
        // before it is passed on, and other fragments ignore the request.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

        if( fragment instanceof CalendarRemote) {
            ((CalendarRemote)fragment).onNewSchedule(param + "::0");
        }
    }

    /**
     * Maps a stored view type to its bottom-navigation item id for performClick. Any unknown type
     * falls back to the monthly item.
     */
    private int getScheduleSelectItemIdFromScheduleType(int sType) {
        int itemId;
        switch (sType) {
            case Constants.SCHEDULE_TYPE_DAY:
                itemId = R.id.navigation_daily;
                break;
            case Constants.SCHEDULE_TYPE_WEEK:
                itemId = R.id.navigation_weekly;
                break;
            case Constants.SCHEDULE_TYPE_MONTH:
                itemId = R.id.navigation_monthly;
                break;
            case Constants.SCHEDULE_TYPE_LISTED:
                itemId = R.id.navigation_list;
                break;
            case Constants.SCHEDULE_TYPE_NOAUTH:
                itemId = 5;
                break;
            default:
                itemId = R.id.navigation_monthly;
        }
        return itemId;
    }

    /**
     * The reverse mapping, used when a tab is tapped. Only the daily, weekly and list items have
     * their own case; everything else, the monthly item included, becomes the monthly type.
     */
    private int getScheduleTypeFromScheduleSelectItemId(int selectItemId){
        int scheduleType;
        switch (selectItemId){
            case R.id.navigation_daily:
                scheduleType = Constants.SCHEDULE_TYPE_DAY;
                break;
            case R.id.navigation_weekly:
                scheduleType = Constants.SCHEDULE_TYPE_WEEK;
                break;
            case R.id.navigation_list:
                scheduleType = Constants.SCHEDULE_TYPE_LISTED;
                break;
            default:
                scheduleType = Constants.SCHEDULE_TYPE_MONTH;
        }
        return scheduleType;
    }

}
// @formatter:on
