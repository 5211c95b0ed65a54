/*
 * Builds the screen for writing a new support ticket or a reply to an existing one, collecting
 * description text and file attachments before handing them to a host callback. The page type set
 * before init decides whether email and subject are shown, which title appears and which send path
 * runs. Attachments live in attachmentItemList: init adds a zipped log, and camera, video or
 * file-chooser results add files that pass a size check. QHL_AttachmentListHelper mirrors that
 * list in a grid, rebuilt by updateSubmitTicketInfo and trimmed by the delete dialog. Sending runs
 * on a new thread that calls FragCallBack.createTicket or createReplyRecord.
 */
package com.zendavel.helpdesk.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zendavel.helpdesk.R;
import com.zendavel.helpdesk.base.basic.QBU_NoDividerGridListView;
import com.zendavel.helpdesk.base.basic.SubmitAttachmentItem;
import com.zendavel.helpdesk.base.basic.Ticket;
import com.zendavel.helpdesk.util.QHL_PermissionUtil;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_CameraConfigurationManager;
import com.lanmetro.common.library.util.QCL_FileChooser;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class QHL_SubmitTicketFrag extends QBU_BaseFragment {
    /**
     * Request codes passed to startActivityForResult for camera capture; onActivityResult handles
     * both in one branch.
     */
    private final static int REQUEST_CODE_TAKE_PICTURE = 201;
    private final static int REQUEST_CODE_TAKE_VIDEO = 301;

    public final static String FORMAT_SUBJECT = "";
    public final static String TEMP_FOLDER_PATH = "/Qmanager/tmp/";
    public static String FOLDER_TYPE = "Folder";

    public static int PAGE_TYPE_SUBMIT_TICKET = 0;
    public static int PAGE_TYPE_RESPONSE = 1;

    /**
     * Static, so the capture target set just before launching the camera survives until
     * onActivityResult reads it, and is shared by every instance of this fragment.
     */
    public static Uri outputFileUri = null;

    private ViewGroup viewGroup = null;
    private LinearLayout llEmail;
    private EditText etEmail;
    private LinearLayout llSubject;
    private EditText etSubject;
    private EditText etDescription;
    private QBU_NoDividerGridListView gridListView;
    private ProgressBar pbLoading;
    public Ticket ticket;
    /**
     * Holds both the log zip added by checkLogFile and files the user picks; it is passed by
     * reference to the send callbacks and must stay in step with the helper's grid.
     */
    public List<SubmitAttachmentItem> attachmentItemList = new ArrayList<>();
    /**
     * Must be set through setPageType before init runs, because init reads it once to show or hide
     * the email and subject rows.
     */
    public int pageType = PAGE_TYPE_SUBMIT_TICKET;
    private QHL_HelpdeskBaseActivity mActivity;
    private FragCallBack mCallBack;
    private QHL_AttachmentListHelper helper;
    /**
     * With FILE_UNIT_MB the limit is 35 * 1,048,576 = 36,700,160 bytes; a file must be strictly
     * smaller to be accepted.
     */
    private static final long FILE_LIMIT_MB_QNAP = 35;
    private static final long FILE_UNIT_MB = 1024*1024;
    private static final long FILE_UNIT_KB = 1024;

    /**
     * Guards checkLogFile so the log zip is attached at most once per fragment instance; it only
     * becomes true after a zip URI was actually obtained.
     */
    public boolean isInitialCheckLog = false;
    public boolean isInitialCheckInformation = false;

    public void setPageType(int type){
        pageType = type;
    }

    /**
     * Needed before sending on the response page, where the send action reads ticket.caseId.
     */
    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
    }

    /**
     * Must be set before the user can open the menu or press back, since those paths call
     * mCallBack directly.
     */
    public void setCallBack(FragCallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * Host-side actions this fragment delegates to: navigation, opening the file chooser, and the
     * two network-facing submit calls, which are invoked from a background thread.
     */
    public interface FragCallBack {
        public void onGotoEnvironment();
        public void onBackToMainPage();
        public void openChooser();
        public void createTicket(String token,
                                 String email,
                                 String subject,
                                 String description,
                                 List<SubmitAttachmentItem> itemList);
        public void createReplyRecord(String caseId,
                                      String description,
                                      List<SubmitAttachmentItem> itemList);

    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qhl_helpdesk_submit_frag;
    }

    @Override
    protected boolean init(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
        // The cast means this fragment only works inside a QHL_HelpdeskBaseActivity; a different
        // host fails here.
        mActivity = (QHL_HelpdeskBaseActivity) getActivity();
        setActionBarDisplayHomeAsCrossEnabled(true);
        llEmail = (LinearLayout) viewGroup.findViewById(R.id.qbu_ll_submit_ticket_email);
        etEmail = (EditText) viewGroup.findViewById(R.id.qbu_et_submit_ticket_email);
        // Prefills the email from the activity's environment info; a missing activity or field is
        // logged instead of stopping init.
        try {
            String email = Objects.requireNonNull(mActivity).environmentInfo.email;
            if(!TextUtils.isEmpty(email)) {
                etEmail.setText(email);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        llSubject = (LinearLayout) viewGroup.findViewById(R.id.qbu_ll_submit_ticket_subject);
        etSubject = (EditText) viewGroup.findViewById(R.id.qbu_et_submit_ticket_subject);
        // Only resets the case data's subject to the activity default; the subject field itself is
        // not filled here.
        mActivity.mCaseData.setIssueSubject(mActivity.getDefaultSubject());
        etDescription = (EditText) viewGroup.findViewById(R.id.qbu_et_submit_ticket_description);
        gridListView = (QBU_NoDividerGridListView) viewGroup.findViewById(R.id.qbu_hglv_submit_ticket_attachment);
        pbLoading = (ProgressBar) viewGroup.findViewById(R.id.qbu_pb_submit_ticket);

        if(pageType == PAGE_TYPE_SUBMIT_TICKET) {
            llEmail.setVisibility(View.VISIBLE);
            llSubject.setVisibility(View.VISIBLE);
        } else {
            llEmail.setVisibility(View.GONE);
            llSubject.setVisibility(View.GONE);
        }

        // The helper is created before checkLogFile adds the log item, but it only draws items
        // when updateSubmitTicketInfo runs from onResume.
        helper = new QHL_AttachmentListHelper(mActivity, gridListView, null, new AttachmentOnItemInfoClickListener());

        checkLogFile();

        return true;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Rebuilds the attachment grid each time the page returns, which is how items added in
        // onActivityResult become visible.
        updateSubmitTicketInfo();
    }

    @Override
    public String getActionBarTitleString() {
        // Page types other than the two known ones get an empty title.
        if(pageType == PAGE_TYPE_SUBMIT_TICKET){
            return getResources().getString(R.string.qbu_helpdesk_create_support_ticket);
        } else if(pageType == PAGE_TYPE_RESPONSE){
            return getResources().getString(R.string.qbu_helpdesk_response);
        }
        return "";
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            menu.clear();
            inflater.inflate(R.menu.qhl_helpdesk_create_ticket_actions, menu);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.qhl_helpdesk_create_ticket_info) {
            mCallBack.onGotoEnvironment();
        }else if (id == R.id.qhl_helpdesk_create_ticket_attachment) {
            showUploadOptionMenu();
        } else if (id == R.id.qhl_helpdesk_create_ticket_send) {
            try {
                String description = etDescription.getText().toString();
                if(pageType == PAGE_TYPE_SUBMIT_TICKET) {
                    // The token is not read from any field on this screen.
                    String token = "";
                    String email = etEmail.getText().toString();
                    String subject = etSubject.getText().toString();

                    sendTicket(token, email, subject, description, attachmentItemList);
                } else if (pageType == PAGE_TYPE_RESPONSE) {
                    // On the response page only the description and attachments are sent, keyed by
                    // the ticket set through setTicket.
                    sendReplyRecord(ticket.caseId, description, attachmentItemList);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return false;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Guards against a missing view or text so back handling can read fields without a null check.
     */
    private String getEditTextString(EditText editText){
        if(editText == null){
            return "";
        }
        if(editText.getText() == null){
            return "";
        }
        return editText.getText().toString();
    }

    @Override
    public boolean processBackPressed() {
        if(pageType == PAGE_TYPE_SUBMIT_TICKET) {
            String description = getEditTextString(etDescription);
            String subject = getEditTextString(etSubject);
            if(!TextUtils.isEmpty(description) || !TextUtils.isEmpty(subject)){
                String title= getString(R.string.qbu_helpdesk_cancel_this_support_ticket);
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(title);
                builder.setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCallBack.onBackToMainPage();
                    }
                });
                builder.setNegativeButton(getString(R.string.str_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog= builder.create();
                // Forces an explicit yes or no so a stray tap does not dismiss the confirmation.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            switch (requestCode) {
                case REQUEST_CODE_TAKE_PICTURE:
                case REQUEST_CODE_TAKE_VIDEO: {
                    // Reads the static capture URI set by uploadFileFromCamera or
                    // uploadVideoFromCamera; if the file was never written, the exists check
                    // returns before anything is added.
                    if (outputFileUri != null) {
                        File photoUploadFile = new File(Objects.requireNonNull(QCL_Uri.getPath(outputFileUri)));
                        String filePath = QCL_Uri.getPath(outputFileUri);
                        if (!photoUploadFile.exists() || filePath == null || filePath.isEmpty()) {
                            return;
                        }
                        // Oversized captures show the limit alert and are not attached.
                        if (!checkFileSizeValid(filePath, FILE_UNIT_MB, FILE_LIMIT_MB_QNAP)) {
                            showFileOverLimitAlert();
                            return;
                        }
                        SubmitAttachmentItem item = new SubmitAttachmentItem();
                        item.filePath = Uri.parse(filePath);
                        // The grid is not refreshed here; the item appears when
                        // updateSubmitTicketInfo next runs.
                        attachmentItemList.add(item);
                    } else {
                        DebugLog.log("Image pick error");
                    }
                }
                break;
                // result of the file chooser
                case 25879: {
                    ArrayList<String> pathList = QCL_FileChooser.getInstance().onActivityResult(getContext(), requestCode, resultCode, data);
                    DebugLog.log("pathList:" + pathList);
                    // Files are checked in order; the first oversized one shows the alert and
                    // returns, so files before it stay attached and files after it are skipped.
                    if(pathList!= null && pathList.size()>0) {
                        for (String uri : pathList) {
                            if (!checkFileSizeValid(uri, FILE_UNIT_MB, FILE_LIMIT_MB_QNAP)) {
                                showFileOverLimitAlert();
                                return;
                            }
                            SubmitAttachmentItem item = new SubmitAttachmentItem();
                            item.filePath = Uri.parse(uri);
                            attachmentItemList.add(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread; it clears the helper and re-adds
     * every list item, so the grid always reflects attachmentItemList. With an empty list only
     * reset runs.
     */
    public void updateSubmitTicketInfo(){
        Objects.requireNonNull(mActivity).runOnUiThread(() -> {
            try {
                if (attachmentItemList != null) {
                    helper.reset();
                    for (SubmitAttachmentItem attachItem : attachmentItemList) {
                        helper.addAttachment(attachItem);
                        // setupList runs after each addition, so a list of n items triggers n
                        // layout passes.
                        helper.setupList();
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        });
    }

    /**
     * Runs the callback on a new thread, so createTicket must not touch views directly; the list
     * passed is the live attachmentItemList, not a copy.
     */
    public void sendTicket(String token,
                           String email,
                           String subject,
                           String description,
                           List<SubmitAttachmentItem> itemList) {
        Thread sendThread = new Thread(() -> {
            DebugLog.log("sendTicket email = " + email);
            DebugLog.log("sendTicket subject = " + subject);
            DebugLog.log("sendTicket content = " + description);
            DebugLog.log("sendTicket itemList = " + itemList);
            dismissKeyboard();
            mCallBack.createTicket(token, email, subject, description, itemList);
        });
        sendThread.start();
    }

    public void sendReplyRecord(String caseId,
                                String description,
                                List<SubmitAttachmentItem> itemList) {
        Thread sendThread = new Thread(() -> {
            DebugLog.log("sendReplyRecord caseId = " + caseId);
            DebugLog.log("endReplyRecord content = " + description);
            DebugLog.log("endReplyRecord itemList = " + itemList);
            dismissKeyboard();
            mCallBack.createReplyRecord(caseId, description, itemList);
        });
        sendThread.start();
    }

    /**
     * Hides the keyboard for each of the three fields in turn; any failure is logged.
     */
    private void dismissKeyboard(){
        try {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(etSubject.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(etDescription.getWindowToken(), 0);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private void showUploadOptionMenu() {
        try {
            dismissKeyboard();

            // The order of these three entries must match the switch below: index 0 photo, 1
            // video, 2 local storage.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.select_dialog_item);
            adapter.add(getResources().getString(R.string.select_dialog_upload_camera));
            adapter.add(getResources().getString(R.string.select_dialog_upload_video_camera));
            adapter.add(getResources().getString(R.string.str_local_storage));
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            LayoutInflater mLi = LayoutInflater.from(mActivity);

            View v = mLi.inflate(R.layout.qhl_helpdesk_select_menu_title, null);
            builder.setCustomTitle(v);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch(which) {
                        case 0: {
                            uploadFileFromCamera();
                        } break;
                        case 1: {
                            uploadVideoFromCamera();
                        } break;
                        case 2: {
                            openSDCardInterface();
                        } break;
                    }
                    // The dialog is dismissed after any choice, including indexes the switch does
                    // not handle.
                    dialog.dismiss();
                }
            });
            AlertDialog dialog= builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Only proceeds when the host is a QBU_Toolbar and the camera permission is granted; otherwise
     * hasCamera is evaluated and its result dropped.
     */
    public void uploadFileFromCamera() {
        try {
            if (mActivity instanceof QBU_Toolbar) {
                QHL_PermissionUtil.checkUploadFromCameraPermission(mActivity, granted -> {
                    if(granted) {
                        if(!hasCamera()){
                            showNoCameraAlert();
                            return;
                        }
                        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The temp file is named from the current time before the capture starts,
                        // and its URI is stored statically so onActivityResult can locate the
                        // result.
                        File photoUploadTempFile = getPhotoCameraUploadFile(mActivity);
                        outputFileUri = QCL_Uri.fromFile(photoUploadTempFile, mActivity, intent);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        // The capture is started only if some app can handle the intent; if none
                        // can, nothing happens and no message is shown.
                        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                            mActivity.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
                        }
                    }
                });
            } else {
                hasCamera();
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Same flow as uploadFileFromCamera, but with a video capture intent, an mp4 target and
     * REQUEST_CODE_TAKE_VIDEO.
     */
    public void uploadVideoFromCamera() {
        try {
        if (mActivity instanceof QBU_Toolbar) {
            QHL_PermissionUtil.checkUploadFromCameraPermission(mActivity, granted -> {
                if(granted) {
                    if(!hasCamera()){
                        showNoCameraAlert();
                        return;
                    }

                    final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    File videoUploadTempFile = getVideoCameraUploadFile(mActivity);
                    outputFileUri = QCL_Uri.fromFile(videoUploadTempFile, mActivity, intent);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                            mActivity.startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);
                    }
                }
            });
        } else {
            hasCamera();
        }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Needs a QBU_Toolbar host and the storage permission; the host callback opens the chooser.
     */
    private void openSDCardInterface() {
        if (mActivity instanceof QBU_Toolbar) {
            QHL_PermissionUtil.checkOpenSDCardPermission(mActivity, granted -> {
                if(granted) {
                    mCallBack.openChooser();
                }
            });
        }
    }

    public static File getVideoCameraUploadFile(Context context) {
        return getCameraUploadFile(context, "mp4");
    }

    public static File getPhotoCameraUploadFile(Context context) {
        return getCameraUploadFile(context, "jpg");
    }

    /**
     * Returns null when context is null; otherwise builds the target under the app's external
     * "temp" files directory plus getTempFolderPath, creating folders as needed. The file name is
     * the current time in the pattern below plus the extension, so names have one-second
     * resolution.
     */
    public static File getCameraUploadFile(Context context, String format) {
        File photoUploadFile = null;
        if(context != null) {
            QCL_File folder = new QCL_File(context, context.getExternalFilesDir("temp") + getTempFolderPath(context));
            if (!folder.exists()) {
                folder.mkdirs();
            }
            final String TIME_FORMATE = "yyyy-MM-dd hh.mm.ss";
            SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMATE, Locale.TAIWAN);
            Date date = new Date();

            String destPath = sdf.format(date) + "." + format;
            DebugLog.log("destPath: " + destPath);
            // Only the path is built; the capture app is expected to write the file.
            photoUploadFile = new QCL_File(context, folder + "/" + destPath);
            DebugLog.log("getPhotoameraUploadFilephotoUploadFile.getAbsolutePath(): " + photoUploadFile.getAbsolutePath()+" photoUploadFile.getPath(): "+photoUploadFile.getPath());
        }
        return photoUploadFile;
    }

    /**
     * With a context the folder is "/" + app_name + "/tmp/"; TEMP_FOLDER_PATH is used only when
     * context is null.
     */
    public static String getTempFolderPath(Context context){
        if(context != null) {
            return "/"+context.getString(R.string.app_name)+"/tmp/";
        }
        return TEMP_FOLDER_PATH;
    }

    /**
     * Builds appName-version-manufacturer.model-osRelease-Log.zip; for example app "App", version
     * "1.2", device "Maker.Model", release "13" gives "App-1.2-Maker.Model-13-Log.zip". Any
     * failure returns an empty string.
     */
    private String getLogFileName(){
        try {
            String FORMAT_LOG_NAME = "";
            PackageInfo pInfo = Objects.requireNonNull(mActivity).getPackageManager().getPackageInfo(Objects.requireNonNull(mActivity).getPackageName(), 0);
            String version = pInfo.versionName;
            ApplicationInfo applicationInfo = Objects.requireNonNull(mActivity).getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            String appName = getString(stringId);
            String deviceName = Build.MANUFACTURER + "." +Build.MODEL;
            String OSVersion = Build.VERSION.RELEASE;
            String logName = appName + "-"+ version + "-" + deviceName + "-" + OSVersion+"-Log.zip";
            FORMAT_LOG_NAME = logName;
            return FORMAT_LOG_NAME;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return "";
    }

    /**
     * Called from init; if zipLogger returns null, the flag stays false and the next init tries
     * again.
     */
    private void checkLogFile() {
        if(!isInitialCheckLog) {
            try {
                if (attachmentItemList == null) {
                    attachmentItemList = new ArrayList<>();
                }
                Uri log_uri = LogReporter.zipLogger(mActivity);
                if (log_uri != null) {
                    SubmitAttachmentItem item = new SubmitAttachmentItem();
                    // The name is set explicitly because the delete dialog shows item.fileName.
                    item.fileName = getLogFileName();
                    item.filePath = log_uri;
                    attachmentItemList.add(item);
                    isInitialCheckLog = true;
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Opens the delete confirmation for the tapped attachment.
     */
    public class AttachmentOnItemInfoClickListener implements QBU_RecycleView.OnItemInfoClickListener {
        @Override
        public void OnItemInfoClick(int position, View v, Object item) {
            showDeleteAttachConfirm((SubmitAttachmentItem) item);
        }
    }

    /**
     * Runs on the UI thread; confirming removes the item from both attachmentItemList and the
     * helper and then redraws, keeping the two in step. Cancel only closes the dialog.
     */
    public void showDeleteAttachConfirm(SubmitAttachmentItem item){
        if(null!=mActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String message = getResources().getString(R.string.confrimDelete)+"\n"+item.fileName;
                        QBU_DialogManagerV2.showAlertDialog3(mActivity, "", message,
                                0,
                                false,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            attachmentItemList.remove(item);
                                            helper.removeAttachment(item);
                                            helper.setupList();
                                        } catch (Exception e){
                                            DebugLog.log(e);
                                        }
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }, null, true, true);
                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                }
            });
        }
    }

    /**
     * Compares the file length in bytes with fileSizeLimit * unit; for example 36,700,159 bytes
     * passes and 36,700,160 fails against 35 MB.
     */
    private boolean checkFileSizeValid(String path, long unit, long fileSizeLimit){
        File file = new File(path);
        long fileSizeInMB = file.length();
        if(fileSizeInMB < fileSizeLimit * unit){
            return true;
        } else {
            return false;
        }
    }

    /**
     * True if either a front or a back camera is reported.
     */
    public boolean hasCamera() {
        return (QCL_CameraConfigurationManager.checkFrontFacingCameraExist() ||
                QCL_CameraConfigurationManager.checkBackFacingCameraExist());
    }

    /**
     * Not cancelable, so the user must tap confirm to close it.
     */
    public void showNoCameraAlert() {
        new AlertDialog.Builder(mActivity).setCancelable(false)
                .setTitle(R.string.warning).setMessage(R.string.no_camera_device)
                .setPositiveButton(mActivity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Takes the over20m message and replaces every "20" with the real limit, so with 35 the text
     * reads 35 instead of 20; it posts to the UI thread because it can be called from result
     * handling.
     */
    public void showFileOverLimitAlert(){
        if(null!=mActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String f = getResources().getString(R.string.over20m);
                    String m = f.replace("20", String.valueOf(FILE_LIMIT_MB_QNAP));
                    mActivity.showConfirmDialog(m, null, false);
                }
            });
        }
    }
}
