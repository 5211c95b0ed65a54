/*
 * Builds and keeps current the app's settings screen: cache size and clearing, the sync-conflict
 * rule, the default task location, dark mode, region, passcode, the connection address, developer
 * options and the list of signed-in QID accounts. onCreateView inflates the layout and wires the
 * click listeners. onStart creates the controller and the waiting-dialog handler, starts a
 * background icon download and rebuilds the QID list. onResume and onHiddenChanged refresh the
 * shown values. The QID rows are rebuilt from a local database cursor; worker threads hand the
 * rebuild back to the main thread through updateQIDUIHandler or runOnUiThread, and sign-out is
 * driven by the request codes matched in onActivityResult.
 */
package com.zendavel.mobile.qnotes3.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.activity.GlobalSettingsActivity;
import com.zendavel.mobile.qnotes3.activity.MoreSettingActivity;
import com.zendavel.mobile.qnotes3.activity.PasscodeInputActivity;
import com.zendavel.mobile.qnotes3.activity.QBU_DevelopeActivity;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.dialog.DialogCallback;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithTwoBtn;
import com.zendavel.mobile.qnotes3.dialog.TaskDefaultPathActivity;
import com.zendavel.mobile.qnotes3.login.activity.AboutCommActivity;
import com.zendavel.mobile.qnotes3.login.activity.NasLogin;
import com.zendavel.mobile.qnotes3.login.common.CommonResource;
import com.zendavel.mobile.qnotes3.login.common.ServerRuntimeDataManager;
import com.zendavel.mobile.qnotes3.model.ConnectionMethodViewModel;
import com.zendavel.mobile.qnotes3.model.Note;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.UserTaskPathInfo;
import com.zendavel.mobile.qnotes3.util.Constants;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.zendavel.mobile.qnotes3.util.GetCacheSizeCallback;
import com.zendavel.mobile.qnotes3.util.NoteUtil;
import com.zendavel.mobile.qnotes3.util.SimpleCallback;
import com.zendavel.mobile.qnotes3.util.UiUtils;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.activity.region.QBU_RegionSettingActivity;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.fingerprint.QBW_PasscodeSettingActivity;
import com.lanmetro.base.wrapper.fingerprint.QBW_PasscodeUtil;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.qid.QBW_QidDetailActivity;
import com.lanmetro.base.wrapper.qid.QBW_QidLogin;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugToast;
import com.lanmetro.debugtools.LogReporter;

import java.io.File;
import java.util.ArrayList;

/**
 * Settings screen fragment. mContext is stored in onAttach, and most methods cast it to Activity
 * or BaseActivity, so they assume the fragment is attached to such a host and will throw a
 * ClassCastException otherwise.
 */
public class SettingsFragment extends BaseFragment {

    private static String TAG = "SettingFragment";
    /**
     * Starts true, and onCreate sets it false. The first onCreateView after onCreate therefore
     * calls setActionbarCustomView once and sets it back to true, so later view recreations of the
     * retained instance skip that call.
     */
    private boolean isRetained = true;
    TextView txtAboutPage, txtCacheTitle, txtCacheSubtitle, txtRegion;
    AppCompatButton mClearCacheButton;
    ProgressBar mCacheProgressBar, mUsedCapacityProgressBar;
    TextView txtUsedCapacityProgress, txtCacheProgress, txtSyncSetting;
    ImageView userProfileImage;
    /**
     * Created lazily in onStart, or by the sign-out worker if still null, and kept across starts;
     * only the sign-out path uses it, to sign a QID out.
     */
    private VlinkController1_1 mVlinkController = null;
    /**
     * Request codes for the QID login and QID detail screens, and the detail screen's result code
     * that selects a forced sign-out in onActivityResult.
     */
    public static final int REQUEST_CODE_QID_LOGIN = 16;
    public static final int REQUEST_CODE_QID_LOGOUT = 18;
    /**
     * With this result code, signoutQidAccount keeps the NAS entries of the QID and only resets
     * their QID info, instead of deleting them.
     */
    public static final int PASSCODE_VERIFY_CLOSE_RESULT = 1;
    ImageView imgLogout;
    TextView taskDefaultPath;
    LinearLayout passcodeLayout;
    /**
     * Container for the sign-in row plus one row per QID account; updateQidAccountUI is a no-op
     * while it is null.
     */
    private ViewGroup mManageQidBlock = null;
    private TextView connectionMethod;
    private TextView txtDarkModeValue;
    /**
     * Host context set in onAttach; used for every database, dialog and intent call here.
     */
    private Context mContext;
    private View mBaseView;
    private AlertDialog taskDialog;
    private AlertDialog darkModeSettingDialog;
    /**
     * Tracks each account row added to mManageQidBlock, so the next rebuild can remove exactly
     * those rows by view reference before adding fresh ones.
     */
    private ArrayList<QidAccountViewInfo> mQidAccountViewList = new ArrayList<QidAccountViewInfo>();
    /**
     * The sign-in row, inflated and added once per view. onCreateView resets it to null so the new
     * layout receives its own row.
     */
    private View mSignInQidItem = null;
    /**
     * Obtained from QBU_DialogManagerV2 in onStart. signoutQidAccount sends message 1 before
     * starting its worker and message 2 after the worker's UI update; while it is null, no
     * sign-out runs.
     */
    private Handler mProgressHandler = null;
    TextView txtCheckUpdate;
    /**
     * Shown while checking for updates; hideProgressDialog dismisses it from either callback.
     */
    private ProgressDialog progressDialog = null;
    TextView txtProductImprovement;
    /**
     * Built on first use in showSynchronizationDialog and reused on later calls, so its title and
     * content view are set only once.
     */
    private AlertDialog syncSettingDialog;
    /**
     * Server passed to the about and developer screens. It is assigned only in onHiddenChanged
     * when the fragment becomes visible, so those screens receive null until then.
     */
    private QCL_Server mServer = null;

    /**
     * Any message, whatever its what value, triggers a rebuild. The no-argument Handler binds to
     * the looper of the thread that constructs the fragment, which lets getQidIconThread's worker
     * post the rebuild back to that thread.
     */
    public Handler updateQIDUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            updateQidAccountUI();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from a container are not applied to the
        // root.
        mBaseView = inflater.inflate(R.layout.fragment_settings, null);
        if (!isRetained) {
            setActionbarCustomView();
            isRetained = true;
        }

        mCacheProgressBar = mBaseView.findViewById(R.id.progress_storage);
        mUsedCapacityProgressBar = mBaseView.findViewById(R.id.progress_consumption);
        mManageQidBlock = (ViewGroup) mBaseView.findViewById(R.id.manage_qid);
        // Cleared so updateQidAccountUI inflates and adds a sign-in row into this fresh layout,
        // instead of keeping a row that belonged to an earlier view.
        mSignInQidItem = null;

        txtCacheTitle = mBaseView.findViewById(R.id.txt_cache_title);
        txtCacheSubtitle = mBaseView.findViewById(R.id.txt_cache_subtitle);
        // txtCacheSubtitle must already be found on the line above, because the size callback
        // writes straight into it.
        setCacheText();

        txtAboutPage = mBaseView.findViewById(R.id.txt_about_title);
        txtCacheProgress = mBaseView.findViewById(R.id.txt_consumption_value);
        txtUsedCapacityProgress = mBaseView.findViewById(R.id.txt_consumption_value);

        mClearCacheButton = mBaseView.findViewById(R.id.btn_clear_cache);
        // A ColorStateList with one empty state set matches every state, so the button keeps the
        // same tint whether pressed, focused or disabled.
        ColorStateList colorGradiant = new ColorStateList(new int[][]{new int[0]}, new int[]{mContext.getResources().getColor(R.color.colorBlueGreen)});
        mClearCacheButton.setSupportBackgroundTintList(colorGradiant);

        mClearCacheButton.setOnClickListener(new onClearCacheClickListener());
        txtAboutPage.setOnClickListener(new onAboutTextClickListener());

        txtProductImprovement = mBaseView.findViewById(R.id.txt_program_improvement);
        // The "click_ga" type reaches MoreSettingActivity as the click_type extra.
        txtProductImprovement.setOnClickListener(new OnMoreSettingClickListener("click_ga"));

        txtCheckUpdate = mBaseView.findViewById(R.id.txt_check_update);
        txtCheckUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is indeterminate (third argument true). onSuccess hides it
                // and shows an up-to-date message; onFail only hides it.
                if (mContext != null) {
                    progressDialog = ProgressDialog.show(mContext, getResources().getString(R.string.qbu_check_for_updates), getResources().getString(R.string.please_wait), true);
                    ((BaseActivity) mContext).doCheckVersion(new SimpleCallback() {
                        @Override
                        public void onSuccess() {
                            // runOnUiThread ensures the alert is built on the main thread
                            // whichever thread calls onSuccess.
                            hideProgressDialog();
                            ((BaseActivity) mContext).runOnUiThread(() -> new android.app.AlertDialog.Builder(mContext)
                                    .setMessage(getString(R.string.qbu_is_currently_the_latest_version))
                                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                        dialog.dismiss();
                                    })
                                    .create().show());
                        }

                        @Override
                        public void onFail() {
                            hideProgressDialog();
                        }
                    });
                }
            }
        });

        txtRegion = mBaseView.findViewById(R.id.txt_region_subtitle);
        // Region label: China when QCL_RegionUtil reports the device is in China, else Global;
        // updateRegionUI repeats this on resume.
        txtRegion.setText(getString(QCL_RegionUtil.isInChina(getContext()) ? R.string.qbu_region_china : R.string.qbu_region_global));

        mBaseView.findViewById(R.id.region_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, QBU_RegionSettingActivity.class);
                startActivity(intent);
            }
        });

        userProfileImage = mBaseView.findViewById(R.id.img_profile_pic);
        // Profile picture and display name are set once per view creation and are not refreshed on
        // resume.
        UiUtils.setUserPicForSetting(mContext, userProfileImage);
        TextView txtUserName = mBaseView.findViewById(R.id.txt_username);
        txtUserName.setText(AppController.getInstance().getUserDisplayName());


        txtSyncSetting = mBaseView.findViewById(R.id.txt_sync_setting);

        View layoutSync = mBaseView.findViewById(R.id.ln_lyt_sync_settings);
        layoutSync.setOnClickListener(new OnSynchronizationButtonClicked());

        View layoutTaskSettings = mBaseView.findViewById(R.id.layout_task_settings);
        layoutTaskSettings.setOnClickListener(new OnTaskSettingClickListener());

        taskDefaultPath = mBaseView.findViewById(R.id.txt_task_value);

        View darkModeSettingLayout = mBaseView.findViewById(R.id.dark_setting_view);
        txtDarkModeValue = mBaseView.findViewById(R.id.dark_mode_setting_value);
        darkModeSettingLayout.setOnClickListener(new OnDarkSettingClicked());
        updateDarkThemeValue();

        // When logged out, the dashboard, cache row, clear button, sync and task rows, the Others
        // header, About and Check Update are hidden. Region, dark mode, passcode, developer and
        // QID rows are not touched here.
        if (!AppController.getInstance().isLogin()) {
            mBaseView.findViewById(R.id.dashboard).setVisibility(View.GONE);
            txtCacheTitle.setVisibility(View.GONE);
            txtCacheSubtitle.setVisibility(View.GONE);
            mClearCacheButton.setVisibility(View.GONE);

            mBaseView.findViewById(R.id.divider1).setVisibility(View.GONE);
            layoutSync.setVisibility(View.GONE);
            layoutTaskSettings.setVisibility(View.GONE);


            mBaseView.findViewById(R.id.txt_others).setVisibility(View.GONE);
            txtAboutPage.setVisibility(View.GONE);
            mBaseView.findViewById(R.id.hr_below_txt_about_title).setVisibility(View.GONE);
            txtCheckUpdate.setVisibility(View.GONE);
        }

        // Shown or hidden by LogReporter; onResume and onHiddenChanged repeat this so the row
        // follows later changes.
        showDeveloperOptionUI();
        connectionMethod = mBaseView.findViewById(R.id.txt_user_mail);
        // The ViewModel is scoped to the host activity, so values it posts there reach this
        // screen, and the observer is tied to the view lifecycle so it stops with this view. The
        // posted address is only logged; updateConnectionInfo reads the address from
        // AppController.
        if (AppController.getInstance().isLogin() && mContext instanceof BaseActivity) {
            ConnectionMethodViewModel connectionMethodViewModel = new ViewModelProvider((BaseActivity) mContext).get(ConnectionMethodViewModel.class);
            connectionMethodViewModel.getConnectionMethod().observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String nasIP) {
                    Log.d(TAG, "[onCreate] observer nas ip= " + nasIP);
                    updateConnectionInfo();
                }
            });
        }

        // Whether the passcode entry or the setup screen opens is decided at click time by
        // gotoPasscodeSetting.
        mBaseView.findViewById(R.id.passcode_enable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPasscodeSetting();
            }
        });


        return mBaseView;
    }

    /**
     * If the stored passcode flag equals 1, opens PasscodeInputActivity with input_mode 3;
     * otherwise opens QBW_PasscodeSettingActivity with input_mode 2. requireContext throws when
     * detached, and that exception is caught and printed, so nothing opens.
     */
    private void gotoPasscodeSetting() {
        try {
            if (QBW_PasscodeUtil.getPasscodeEnabled(requireContext()) == 1) {
                Intent intent = new Intent(getContext(), PasscodeInputActivity.class);
                intent.putExtra("input_mode", 3);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), QBW_PasscodeSettingActivity.class);
                intent.putExtra("input_mode", 2);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setRetainInstance keeps this instance and its fields across configuration changes.
        // Clearing isRetained makes the next onCreateView call setActionbarCustomView.
        setRetainInstance(true);
        isRetained = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mVlinkController == null) {
            // Reused across starts; only created when no earlier start or sign-out made one.
            mVlinkController = new VlinkController1_1(mContext);
        }
        // Casts mContext to Activity, so the host must be an Activity.
        mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler((Activity) mContext, "", false, null);

        // The list is drawn immediately with whatever icon files already exist, then drawn again
        // when the icon thread posts to updateQIDUIHandler after its downloads.
        getQidIconThread();
        updateQidAccountUI();
        // Looked up after updateQidAccountUI has added the sign-in row. When no view with that id
        // is found, no listener is set.
        if (mBaseView.findViewById(R.id.sign_in_qid) != null) {
            mBaseView.findViewById(R.id.sign_in_qid).setOnClickListener(new DoLoginQidOnClick());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An exception in any call skips the rest of this block. The passcode label is outside the
        // try, so it is still refreshed.
        try {
            updateSyncRuleSetting();
            updateRegionUI();
            showDeveloperOptionUI();
            updateTaskDefaultPath();
            updateConnectionInfo();
            updateDarkThemeValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        updatePasscodeUI();
    }

    private void updatePasscodeUI() {
        try {
            TextView enableText = mBaseView.findViewById(R.id.passcode_enable_text);
            // On when the stored passcode flag is 1, Off for any other value.
            if (enableText != null)
                enableText.setText(QBW_PasscodeUtil.getPasscodeEnabled(requireContext()) == 1 ? R.string.abc_capital_on : R.string.abc_capital_off);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateConnectionInfo() {
        // Hides the progress area before the address is shown.
        mBaseView.findViewById(R.id.progressbar_parent_layout).setVisibility(View.GONE);
        if (AppController.getInstance().getNASIP().equals("127.0.0.1")) {
            TextView connectionMethod = mBaseView.findViewById(R.id.txt_user_mail);
            connectionMethod.setText(getResources().getString(R.string.str_connect_via_cloudlink));
        } else {
            TextView connectionMethod = mBaseView.findViewById(R.id.txt_user_mail);
            connectionMethod.setText(AppController.getInstance().getNASIP());
        }
    }

    private void updateDarkThemeValue() {
        TextView darkThemeTextView = mBaseView.findViewById(R.id.dark_mode_setting_value);
        // The stored setting is 0 for light, 1 for dark and 2 for system, as written by
        // showDarkModeSettingDialog; darkModeMap turns it into the label.
        darkThemeTextView.setText(Constants.darkModeMap.get(AppController.getInstance().getDarkThemeSetting()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here so every later method that needs a Context can use it, including the ones
        // that run before the view exists.
        this.mContext = context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A login result only shows a debug toast. A detail-screen result needs data carrying
        // ACCOUNT_INFO. For example, resultCode 1 (PASSCODE_VERIFY_CLOSE_RESULT) gives a forced
        // sign-out, while RESULT_OK (-1) or RESULT_CANCELED (0) gives a full sign-out. Without
        // data, nothing happens.
        switch (requestCode) {
            case REQUEST_CODE_QID_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    DebugToast.show(mContext, "QID Login Success!", 1);
                } else {
                    DebugToast.show(mContext, "QID Login Failed!", 1);
                }
                break;
            case REQUEST_CODE_QID_LOGOUT:
                if (data != null) {
                    try {
                        String accountInfo = data.getStringExtra("ACCOUNT_INFO");
                        boolean forceSignout = false;
                        if (resultCode == PASSCODE_VERIFY_CLOSE_RESULT) {
                            forceSignout = true;
                        }
                        signoutQidAccount(accountInfo, forceSignout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                break;
            default:
                break;
        }
    }

    /**
     * Reads the stored task path for the current server's cuid and fills any missing name from the
     * user's default notebook and its default section. For example, with notebook name "Work"
     * stored and section name null, the label shows "Work" with the default section name, and the
     * record is saved with that section. If any lookup throws, the label keeps its previous text.
     */
    private void updateTaskDefaultPath() {
        try {
            UserTaskPathInfo userTaskPathInfo = DBUtility.getUserTaskPath(mContext, AppController.getInstance().getLoginSession().getServer().getCuid());
            Notebook note = DBUtility.getDefaultNotebook(mContext, AppController.getInstance().getMyUserID());
            String defaultNoteBookName = note.getNb_name();
            String defaultNoteBookId = note.getNb_id();
            String defaultSectionName = DBUtility.getDefaultSection(mContext, note.getNb_id()).getSec_name();
            String defaultSectionId = DBUtility.getDefaultSection(mContext, note.getNb_id()).getSec_id();
            taskDefaultPath.setText(String.format(getString(R.string.str_task_default_location_value),
                    userTaskPathInfo.getNotebook_name() == null ? defaultNoteBookName : userTaskPathInfo.getNotebook_name(), userTaskPathInfo.getSection_name() == null ? defaultSectionName:userTaskPathInfo.getSection_name()));

            // Saves only when a name was missing. Ids are replaced only when null, so a stored id
            // is kept even when its name came from the default.
            if (userTaskPathInfo.getNotebook_name()==null || userTaskPathInfo.getSection_name() == null) {
                userTaskPathInfo.setNotebook_name(userTaskPathInfo.getNotebook_name() == null ? defaultNoteBookName : userTaskPathInfo.getNotebook_name());
                userTaskPathInfo.setNotebook_id(userTaskPathInfo.getNotebook_id() == null ? defaultNoteBookId : userTaskPathInfo.getNotebook_id());
                userTaskPathInfo.setSection_name(userTaskPathInfo.getSection_name() == null ?  defaultSectionName: userTaskPathInfo.getSection_name());
                userTaskPathInfo.setSection_id(userTaskPathInfo.getSection_id() == null ? defaultSectionId:userTaskPathInfo.getSection_id());
                DBUtility.updateUserTaskPath(mContext, userTaskPathInfo, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void updateSyncRuleSetting() {
        // The label text comes from the continue-sync flag: continue synchronizing when true, save
        // as duplicated note when false.
        String syncSettingValue = getString(AppController.getInstance().isSyncHandlingContinueSync()?R.string.continue_synchronizing : R.string.save_as_duplicated_note);
        // Left empty until NoteUtil records that a conflict rule has been chosen.
        txtSyncSetting.setText(NoteUtil.checkIfSelectSyncConflictRule(mContext) ? syncSettingValue : "");
    }

    private void showDeveloperOptionUI() {
        // A new click listener replaces the previous one on each call, so repeated refreshes do
        // not stack listeners.
        LinearLayout developerOptionLayout = (LinearLayout) mBaseView.findViewById(R.id.developer_option_field);
        developerOptionLayout.setVisibility(LogReporter.isShowLogReportUI(getContext()) ? View.VISIBLE : View.GONE);
        developerOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to logByEvent with a null view; logByEvent does not read its view
                // argument.
                logByEvent.onClick(null);
            }
        });
    }

    // Developer Options
    private View.OnClickListener logByEvent = new View.OnClickListener() {

        // Passes mServer, which is still null if onHiddenChanged has not yet run with hidden set
        // to false.
        @Override
        public void onClick(View v) {
            {
                Intent logIntent = new Intent(mContext, QBU_DevelopeActivity.class);
                logIntent.putExtra("server", mServer);
                startActivity(logIntent);
            }
        }
    };

    @Override
    public void editToolbar(Toolbar toolbar) {
        super.editToolbar(toolbar);
        // Title set each time the host asks this fragment to edit the toolbar.
        toolbar.setTitle(getString(R.string.str_setting));
    }

    /**
     * Runs only when the fragment is shown again, not when it is hidden. Unlike onResume it also
     * recomputes the cache size and sets mServer, taken from GlobalSettingsActivity when that is
     * the host, else from the host cast to BaseActivity.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setCacheText();
            try {
                updateSyncRuleSetting();
                updateRegionUI();
                showDeveloperOptionUI();
                updateTaskDefaultPath();
                updateConnectionInfo();
                updateDarkThemeValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mServer = (mContext instanceof GlobalSettingsActivity) ? ((GlobalSettingsActivity) mContext).getServer() : ((BaseActivity) mContext).getServer();
        }
    }

    /**
     * Starts AboutCommActivity through mContext with mServer as the server extra.
     */
    private class onAboutTextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.putExtra("server", mServer);
            intent.setClass(mContext,AboutCommActivity.class);
            mContext.startActivity(intent);
        }
    }

    /**
     * Opens the over-limit options dialog when attached to a view.
     */
    private class onOverLimitTextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            showOverLimitOptionsDialog();
        }
    }

    /**
     * Opens the screen for choosing the default task location; onResume then reloads the label
     * from the database.
     */
    private class OnTaskSettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showTaskDefaultPathPage();
        }
    }

    private class onClearCacheClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showClearCacheDialog();
        }
    }

    private class OnSynchronizationButtonClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showSynchronizationDialog();
        }
    }

    private class OnDarkSettingClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
           showDarkModeSettingDialog();
        }
    }

    /**
     * Asks for confirmation before logging out. On confirm, the continue-sync flag is read before
     * setIsLogin(false) and written back after it, so it keeps its earlier value. The rule is then
     * marked chosen, NasLogin is started and the host activity is finished, so Back does not
     * return here.
     */
    private class OnLogoutButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            new MessageDialogWithTwoBtn(
                    mContext,
                    getString(R.string.logout),
                    getString(R.string.logout_message),
                    getString(R.string.str_ok))
                    .show(new DialogCallback() {
                        @Override
                        public void onPositiveButtonClick() {
                            boolean syncRuleSetting =AppController.getInstance().isSyncHandlingContinueSync();
                            AppController.getInstance().setIsLogin(false);
                            AppController.getInstance().setSyncHandlingContinueSync(syncRuleSetting);
                            NoteUtil.selectSyncConflictRule(mContext);
                            Intent intent = new Intent();
                            intent.setClass(mContext, NasLogin.class);
                            startActivity(intent);
                            ((Activity) mContext).finish();
                        }

                        @Override
                        public void onNegativeButtonButtonClick() {

                        }
                    });
        }
    }

    /**
     * Started through the host activity, not the fragment, so the result is delivered to the
     * activity's onActivityResult.
     */
    private class DoLoginQidOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Activity activity = (Activity) mContext;
            if (activity != null) {
                Intent intent = new Intent();
                intent.setClass(activity, QBW_QidLogin.class);
                activity.startActivityForResult(intent, REQUEST_CODE_QID_LOGIN);
            }
        }
    }

    /**
     * Queries the QID table on the calling thread, then, only when it has rows, walks the cursor
     * on a worker thread. For each qid it downloads the avatar when the local icon file is
     * missing. The walk stops early when the host is finishing or the network is unavailable; the
     * worker then closes the cursor and posts a rebuild.
     */
    public void getQidIconThread() {
        try {
            QCL_QidInfoDatabaseManager qidDBManager = new QCL_QidInfoDatabaseManager(mContext, "qnotes3_db", null, 5);
            Cursor cursor = qidDBManager.query();
            if (cursor != null) {
                // Positions on the first row, so the do-while reads it before testing isAfterLast.
                cursor.moveToFirst();
                int count = cursor.getCount();
                if (count > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String qid;
                                if (count > 0) {
                                    do {
                                        // Both checks run before each row, so a closing screen or
                                        // a dropped network ends the loop at once instead of after
                                        // the remaining downloads.
                                        if (((Activity) mContext).isFinishing())
                                            break;
                                        if (!QCL_NetworkCheck.networkIsAvailable(mContext))
                                            break;
                                        qid = cursor.getString(cursor.getColumnIndex("qid"));
                                        String iconUrl = QCL_CloudUtil.getQIDAvatarLink(mContext, qid);
                                        QCL_File iconFile = QCL_CloudUtil.getQIDIconPath(mContext, qid);
                                        // An existing file skips the download, so each avatar is
                                        // fetched only once; a null path skips it as well.
                                        if (iconFile != null && !iconFile.exists()) {
                                            QCL_HelperUtil.getFileFromServer(getActivity(),
                                                    iconFile,
                                                    iconUrl, false);
                                        }
                                        cursor.moveToNext();
                                    } while (!cursor.isAfterLast());
                                }
                                cursor.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Outside the try, so the rebuild is posted after success, after an
                            // early break and after an exception alike.
                            updateQIDUIHandler.sendEmptyMessage(0);
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the account rows: the sign-in row is added once, the rows from the last rebuild are
     * removed, and one row per stored qid is appended after it. For example, with qids a and b,
     * the container holds the sign-in row, then a, then b; on the next call a and b are removed
     * and added again from the current table. Any exception stops the rebuild and is printed.
     */
    public void updateQidAccountUI() {
        if (mManageQidBlock != null) {
            try {
                if (mSignInQidItem == null) {
                    mSignInQidItem = View.inflate(mContext, R.layout.qbu_custom_setting_signin_qid_item, null);
                    mManageQidBlock.addView(mSignInQidItem);
                }
                // Recreated if it was ever set to null, so the removal and add steps below always
                // have a list.
                if (mQidAccountViewList == null) {
                    mQidAccountViewList = new ArrayList<QidAccountViewInfo>();
                }
                QCL_QidInfoDatabaseManager qidDBManager = new QCL_QidInfoDatabaseManager(mContext, "qnotes3_db", null, 5);
                Cursor cursor = qidDBManager.query();
                if (cursor != null) {
                    cursor.moveToFirst();
                    int count = cursor.getCount();
                    // Removes only views this fragment added before; the sign-in row is not in the
                    // list, so it stays.
                    if (mQidAccountViewList != null && mQidAccountViewList.size() > 0) {
                        //Remove all the ui about qid account
                        for (int i = 0; i < mQidAccountViewList.size(); i++) {
                            View qidAccountItemView = mQidAccountViewList.get(i).accountView;
                            if (qidAccountItemView != null && mManageQidBlock != null) {
                                mManageQidBlock.removeView(qidAccountItemView);
                            }
                        }
                        mQidAccountViewList.clear();
                    }
                    if (count > 0) {
                        do {
                            String qid = cursor.getString(cursor.getColumnIndex("qid"));
                            View qidAccountItemView = View.inflate(mContext, R.layout.qbu_custom_setting_qid_account_item, null);
                            QidAccountViewInfo qidAccountViewInfo = new QidAccountViewInfo(qid, qidAccountItemView);

                            mQidAccountViewList.add(qidAccountViewInfo);
                            TextView accountInfo = (TextView) qidAccountItemView.findViewById(R.id.qid_account_info);
                            // Falls back to the qid when no nickname is stored or it is empty.
                            String nickName = QCL_CloudUtil.getNickInfo(mContext, qid);
                            if (nickName == null || nickName.isEmpty()) {
                                nickName = qid;
                            }
                            if (accountInfo != null) {
                                accountInfo.setText(nickName);
                            }
                            StringBuffer accountNickName = new StringBuffer(nickName);
                            TextView shortNickName = qidAccountItemView.findViewById(R.id.short_nickname);
                            if (shortNickName != null) {
                                // Shows the first character, for example "A" for "Alice". An empty
                                // nickname and empty qid make charAt(0) throw, and the outer catch
                                // ends the rebuild with the remaining rows not added.
                                shortNickName.setText(String.valueOf(accountNickName.charAt(0)));
                            }
                            ImageView accountIcon = (ImageView) qidAccountItemView.findViewById(R.id.accout_img);
                            ImageView accountIconTransparent = (ImageView) qidAccountItemView.findViewById(R.id.accout_img_transparent);
                            if (accountIcon != null) {
                                QCL_File qidIconPath = QCL_CloudUtil.getQIDIconPath(mContext, qid);
                                // With a downloaded icon, the bitmap is shown, the letter is
                                // hidden and the transparent overlay is made visible; without one,
                                // the letter stays and the overlay is hidden.
                                if (qidIconPath != null && qidIconPath.exists()) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(qidIconPath.getAbsolutePath());
                                    accountIcon.setImageBitmap(bitmap);
                                    if (shortNickName != null)
                                        shortNickName.setVisibility(View.GONE);
                                    if (accountIconTransparent != null)
                                        accountIconTransparent.setVisibility(View.VISIBLE);
                                } else {
                                    if (accountIconTransparent != null)
                                        accountIconTransparent.setVisibility(View.GONE);
                                }
                            }
                            LinearLayout qidAccoutArea = (LinearLayout) qidAccountItemView.findViewById(R.id.qid_account_area);
                            if (qidAccoutArea != null) {
                                // The tag carries the qid to DoViewQidDetailOnClick, which passes
                                // it on as ACCOUNT_INFO.
                                qidAccoutArea.setTag(qid);
                                qidAccoutArea.setOnClickListener(new DoViewQidDetailOnClick());
                            }
                            if (mManageQidBlock != null)
                                mManageQidBlock.addView(qidAccountItemView);
                            cursor.moveToNext();
                        } while (!cursor.isAfterLast());
                    }

                    cursor.close();
                }
                // Closed after the cursor, whether or not the query returned rows.
                qidDBManager.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pairs a qid with its row view; removal uses accountView, and accountId is only stored.
     */
    private class QidAccountViewInfo {
        String accountId;
        View accountView;

        QidAccountViewInfo(String _id, View _view) {
            accountId = _id;
            accountView = _view;
        }
    }

    /**
     * Reads the qid from the clicked view's tag, or uses an empty string when the view is null,
     * and opens the detail screen with REQUEST_CODE_QID_LOGOUT. An empty qid later makes
     * signoutQidAccount do nothing.
     */
    private class DoViewQidDetailOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Activity activity = (Activity) mContext;
            String accountInfo = "";
            if (v != null) {
                accountInfo = (String) v.getTag();
            }
            if (activity != null) {
                Intent intent = new Intent();
                intent.putExtra("ACCOUNT_INFO", accountInfo);
                intent.setClass(activity, QBW_QidDetailActivity.class);
                activity.startActivityForResult(intent, REQUEST_CODE_QID_LOGOUT);
            }
        }
    }

    /**
     * Requires a non-empty qid and a host activity. Without network it only shows a toast, and
     * without mProgressHandler it does nothing. Otherwise a worker either deletes every server
     * bound to the qid (full) or resets their QID info (forced), signs the qid out, deletes its
     * cloud device list, and then rebuilds the rows on the UI thread.
     */
    public void signoutQidAccount(String accountInfo, boolean forceSignout) {
        final String qid = accountInfo;
        final Activity activity = (Activity) mContext;
        if (qid != null && !qid.equals("") && activity != null) {
            if (!QCL_NetworkCheck.networkIsAvailable(activity)) {
                Toast.makeText(activity, R.string.noNetwork, Toast.LENGTH_LONG).show();
            } else {
                if (mProgressHandler != null) {

                    // Message 1 is sent before the worker starts, and message 2 after its UI
                    // update.
                    mProgressHandler.sendEmptyMessage(1);

                    Thread signInThread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // Covers a sign-out that runs before onStart has created the
                            // controller.
                            if (mVlinkController == null)
                                mVlinkController = new VlinkController1_1(activity);
                            // Full sign-out removes each server's certificate and then the server
                            // with its related info; forced sign-out keeps the servers.
                            if (!forceSignout) {//delete qid cloud and nas
                                ArrayList<QCL_Server> serverListBelongToQid = ServerRuntimeDataManager.getServerController().getServerList(qid);
                                QCL_Server eachServer = null;
                                for (int i = 0; i < serverListBelongToQid.size(); i++) {
                                    eachServer = serverListBelongToQid.get(i);
                                    CertificateHelper.removeCertification(eachServer.getUniqueID(), mContext);
                                    CommonResource.deleteServerAndRelateInfo(mContext,eachServer.getUniqueID());
                                }
                            } else {//nas keep and clean belongtype
                                clearCloudDeviceBelongType(qid);
                            }
                            if (qid != null && !qid.isEmpty()) {
                                String token = qid;
                                QCL_CloudInfo logoutCloudInfo = new QCL_CloudInfo("", qid, "");
                                mVlinkController.signOutQid(logoutCloudInfo, true);
                            }
                            // Runs in both modes, after the sign-out call.
                            QCL_CloudUtil.deleteCloudDeviceListFromDB(mContext, qid);
                            // The rebuild touches views, so it is posted to the main thread;
                            // message 2 follows it.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateQidAccountUI();
                                    if (mProgressHandler != null)
                                        mProgressHandler.sendEmptyMessage(2);
                                }
                            });

                        }
                    };
                    signInThread.start();
                }
            }
        }
    }

    /**
     * For each server bound to the qid, clears its QID info and writes it back without changing
     * the list order.
     */
    private void clearCloudDeviceBelongType(String qid) {
        QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
        ArrayList<QCL_Server> deviceArrayList = serverController.getServerList(qid);
        for (int i = 0; i < deviceArrayList.size(); i++) {
            deviceArrayList.get(i).resetQIDInfo();
            serverController.updateServerNoChangeOrderToDB(deviceArrayList.get(i).getUniqueID(), deviceArrayList.get(i));
        }
    }

    /**
     * FunctionUtils reports the cache size as a double, which is formatted into the cache_used
     * string; the callback writes to txtCacheSubtitle and reads mContext.
     */
    private void setCacheText() {
        FunctionUtils.getCacheDirSize(mContext, new GetCacheSizeCallback() {
            @Override
            public void finish(double cacheDouble) {
                txtCacheSubtitle.setText(String.format(mContext.getString(R.string.cache_used), cacheDouble));
            }
        });
    }

    /**
     * Called once per onCreate, from the first onCreateView that follows it.
     */
    public void setActionbarCustomView() {

    }

    /**
     * Single-choice dialog with its title and options from resources and the first option
     * preselected.
     */
    public void showOverLimitOptionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getResources().getString(R.string.options_for_over_limits));
        builder.setSingleChoiceItems(R.array.overlimit_options, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Confirmation dialog; only the positive button clears the cache.
     */
    private void showClearCacheDialog() {
        new MessageDialogWithTwoBtn(mContext,
                getString(R.string.clear_cache),
                getString(R.string.clear_cache_msg),
                getString(R.string.str_ok))
                .show(new DialogCallback() {
                    @Override
                    public void onPositiveButtonClick() {
                        clearCache();
                    }

                    @Override
                    public void onNegativeButtonButtonClick() {
                    }
                });
    }

    /**
     * Clears content only for notes whose sync count from DBUtility is 0, then deletes the
     * files/share directory. It then notifies the note table, recomputes the cache label and shows
     * a success message in BaseActivity's coordinator layout.
     */
    private void clearCache() {
        ArrayList<Note> noteList = DBUtility.getNoteList(mContext);
        for (Note note : noteList) {
            if (DBUtility.getSyncCount(mContext, note.getLocal_note_id(), "note") == 0) {
                NoteInfo noteInfo = DBUtility.getNoteInfo(mContext, note.getLocal_note_id(), false);
                noteInfo.setContent(null);
                DBUtility.updateNote(mContext, noteInfo, false);

            }
        }
        FunctionUtils.deleteDir(new File(mContext.getFilesDir(), "share"));
        String cookie = AppController.getInstance().getLoginCookie();
        AppController.getInstance().setLoginCookie(cookie);
        DBUtility.notifyNoteTable(mContext);
        setCacheText();
        FunctionUtils.showMessage(((BaseActivity)mContext).getCoordinatorLayout(), getString(R.string.clear_cache_success));
    }

    /**
     * Exceptions are printed, and the label keeps its old text.
     */
    private void updateRegionUI() {
        try {
            txtRegion.setText(QCL_RegionUtil.isInChina(getContext()) ? getString(R.string.qbu_region_china) : getString(R.string.qbu_region_global));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The given type is sent to MoreSettingActivity as the click_type extra.
     */
    private class OnMoreSettingClickListener implements View.OnClickListener {
        private String type = "";

        public OnMoreSettingClickListener(String type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("click_type", type);
            Intent audioRecordIntent = new Intent(mContext, MoreSettingActivity.class);
            audioRecordIntent.putExtras(bundle);
            mContext.startActivity(audioRecordIntent);
        }
    }

    /**
     * Dismisses the update-check dialog if one was shown; the reference is kept.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * Shows the sync-conflict choice. Each button saves the choice, marks a rule as chosen through
     * NoteUtil, updates the label and closes the dialog.
     */
    private void showSynchronizationDialog() {
        View dialogInput = ((Activity) mContext).getLayoutInflater().inflate(R.layout.dialog_sync_conflict_handling, null);
        AppCompatRadioButton radioButtonContinueSync = dialogInput.findViewById(R.id.radio_continue_sync);
        AppCompatRadioButton radioButtonSaveDuplicate = dialogInput.findViewById(R.id.radio_save_duplicate);

        // Built only on the first call; outside taps do not close it.
        if (syncSettingDialog == null) {
            syncSettingDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.sync_conflicts_handling)
                    .setView(dialogInput)
                    .create();
            syncSettingDialog.setCanceledOnTouchOutside(false);

        }
        boolean isContinueSync = AppController.getInstance().isSyncHandlingContinueSync();
        // When a rule has been chosen, the button matching the flag is checked, for example
        // continue when the flag is true. Before any choice, both buttons are unchecked.
        radioButtonContinueSync.setChecked(NoteUtil.checkIfSelectSyncConflictRule(mContext) ? isContinueSync : false);
        radioButtonSaveDuplicate.setChecked(NoteUtil.checkIfSelectSyncConflictRule(mContext) ? !isContinueSync : false);

        radioButtonContinueSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonContinueSync.setChecked(true);
                radioButtonSaveDuplicate.setChecked(false);
                AppController.getInstance().setSyncHandlingContinueSync(true);
                NoteUtil.selectSyncConflictRule(mContext);
                txtSyncSetting.setText(R.string.continue_synchronizing);
                syncSettingDialog.dismiss();
            }
        });

        radioButtonSaveDuplicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonSaveDuplicate.setChecked(true);
                radioButtonContinueSync.setChecked(false);
                AppController.getInstance().setSyncHandlingContinueSync(false);
                NoteUtil.selectSyncConflictRule(mContext);
                txtSyncSetting.setText(R.string.save_as_duplicated_note);
                syncSettingDialog.dismiss();
            }
        });

        syncSettingDialog.show();
    }

    /**
     * Builds a new dialog each time. OK maps the checked button to the stored value and the
     * AppCompat night mode; Cancel only closes it. The system option is shown only on API 29 (Q)
     * and later, and the buttons start from the stored value.
     */
    private void showDarkModeSettingDialog() {
        View dialogInput = getActivity().getLayoutInflater().inflate(R.layout.dialog_dark_setting, null);
        View ok = dialogInput.findViewById(R.id.ok);
        View cancel = dialogInput.findViewById(R.id.cancel);
        RadioGroup radioGroupThemes = dialogInput.findViewById(R.id.radio_group);
        AppCompatRadioButton lightThemeButton = dialogInput.findViewById(R.id.radio_light_theme);
        AppCompatRadioButton darkThemeButton = dialogInput.findViewById(R.id.radio_dark_theme);
        AppCompatRadioButton systemThemeButton = dialogInput.findViewById(R.id.radio_system_theme);

        darkModeSettingDialog = new AlertDialog.Builder(getActivity())
                .setView(dialogInput)
                .create();
        darkModeSettingDialog.setCanceledOnTouchOutside(true);

        ok.setOnClickListener(v -> {
            int checkedRadioButtonId = radioGroupThemes.getCheckedRadioButtonId();
            // Light stores 0 with MODE_NIGHT_NO, dark stores 1 with MODE_NIGHT_YES, and system
            // stores 2 with MODE_NIGHT_FOLLOW_SYSTEM.
            if (checkedRadioButtonId == R.id.radio_light_theme) {
                AppController.getInstance().setDarkThemeSetting(0);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else if (checkedRadioButtonId == R.id.radio_dark_theme) {
                AppController.getInstance().setDarkThemeSetting(1);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else if (checkedRadioButtonId == R.id.radio_system_theme) {
                AppController.getInstance().setDarkThemeSetting(2);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                updateDarkThemeValue();
            }
            darkModeSettingDialog.dismiss();
            // Cleared so the next call builds a fresh dialog.
            darkModeSettingDialog = null;
        });

        cancel.setOnClickListener(v -> {
            darkModeSettingDialog.dismiss();
            darkModeSettingDialog = null;
        });

        systemThemeButton.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? View.VISIBLE : View.GONE);
        int darkThemeSettingValue = AppController.getInstance().getDarkThemeSetting();
        lightThemeButton.setChecked(darkThemeSettingValue == 0);
        darkThemeButton.setChecked(darkThemeSettingValue == 1);
        systemThemeButton.setChecked(darkThemeSettingValue == 2);
        darkModeSettingDialog.show();
    }

    /**
     * Sets the label from darkModeMap, checks the matching button in a freshly inflated dialog
     * layout and stores modeType (0 light, 1 dark, 2 system).
     */
    private void configDarkModeSettingUI(int modeType) {
        View dialogInput = getActivity().getLayoutInflater().inflate(R.layout.dialog_dark_setting, null);
        AppCompatRadioButton lightThemeButton = dialogInput.findViewById(R.id.radio_light_theme);
        AppCompatRadioButton darkThemeButton = dialogInput.findViewById(R.id.radio_dark_theme);
        AppCompatRadioButton systemThemeButton = dialogInput.findViewById(R.id.radio_system_theme);
        txtDarkModeValue.setText(Constants.darkModeMap.get(modeType));
        lightThemeButton.setChecked(modeType == 0);
        darkThemeButton.setChecked(1 == modeType);
        systemThemeButton.setChecked(2 == modeType);
        AppController.getInstance().setDarkThemeSetting(modeType);
    }

    /**
     * Opens the default task location screen; onResume reloads the label when this fragment
     * resumes.
     */
    private void showTaskDefaultPathPage() {
        Intent intent = new Intent(mContext, TaskDefaultPathActivity.class);
        startActivity(intent);
    }
}
