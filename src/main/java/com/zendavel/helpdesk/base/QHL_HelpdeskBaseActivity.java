/*
 * Hosts the help desk pages as fragments in one container and acts as their callback for
 * navigation, environment info and ticket requests. initMainFrameControl reads the intent extras
 * into environmentInfo and shows the ticket list, and the other pages are shown in its place. The
 * ticket methods block on the network and post their dialogs and navigation back with
 * runOnUiThread. Every help desk call goes through request, which adds the stored QID access token
 * and accepts only a JSON answer whose code is 0. Tickets are then read by hand from the answer's
 * result field.
 */
package com.zendavel.helpdesk.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendavel.helpdesk.R;
import com.zendavel.helpdesk.base.basic.EnvironmentInfo;
import com.zendavel.helpdesk.base.basic.ReplyRecord;
import com.zendavel.helpdesk.base.basic.SubmitAttachmentItem;
import com.zendavel.helpdesk.base.basic.Ticket;
import com.zendavel.helpdesk.base.basic.TicketDetail;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_FileChooser;
import com.lanmetro.customerportallibrary.util.QCP_QIDInfoStroageUtil;
import com.lanmetro.debugtools.DebugLog;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The help desk, opened by QCP_GetQidInfoTask once the customer portal is signed in with a QID:
 * the ticket list first, then a ticket's detail, a new ticket or a reply, and the environment page.
 * It makes the ticket requests to the cloud's help desk with the QID's access token; the intent's
 * extras (key_page_type, key_firmware_version, key_nas_model, ...) describe the NAS the ticket is
 * about.
 */
public class QHL_HelpdeskBaseActivity extends QBU_Toolbar implements QHL_HelpdeskFrag.FragCallBack,
        QHL_TicketDetailFrag.FragCallBack, QHL_SubmitTicketFrag.FragCallBack, QHL_EnvironmentFrag.FragCallBack {

    /**
     * Detail, replies and attachments all add segments to this base path.
     */
    public static final String HELPDESK_PATH = "/v1.1/helpdesk/tickets";
    /**
     * Thirty seconds, used for both the connect and the read timeout.
     */
    private static final int CONNECT_TIMEOUT = 30000;

    /** What kind of ticket is being written: a problem report or feedback. */
    public static class CaseData {
        private String mIssueSubject = "";

        public void setIssueSubject(String issueSubject) {
            // Null becomes "", so the ticket's category field is never null.
            mIssueSubject = issueSubject == null ? "" : issueSubject;
        }

        public String getIssueSubject() {
            return mIssueSubject;
        }
    }

    /**
     * Public so the fragments can read it. sendEnvironmentInfo replaces the whole object, and
     * createTicket sends its fields.
     */
    public EnvironmentInfo environmentInfo = new EnvironmentInfo();
    public CaseData mCaseData = new CaseData();

    /**
     * Set from the page type at start and again when the user picks report or feedback. It decides
     * getDefaultSubject.
     */
    private boolean mIsFeedback = false;
    private String mNasDisplay = "";
    private Handler mLoadingHandler = null;
    /**
     * Looked up once by getHelpdeskHost and reused for every request of this activity.
     */
    private String mHelpdeskHost = null;
    private QHL_HelpdeskFrag mHelpdeskFrag = null;
    /**
     * Kept so onActivityResult can forward the chooser's result to the form that asked for it.
     */
    private QHL_SubmitTicketFrag mSubmitTicketFrag = null;

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qbu_activity_fragment;
    }

    @Override
    protected int getIdMainContainerView() {
        return R.id.content_container;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // nowLoading shows and dismisses the waiting dialog by sending messages to this handler.
        mLoadingHandler = QBU_DialogManager.getWaitingDialogHandler(this, "", false, null);
        Intent intent = getIntent();
        // Page type 1 is About's Feedback; the others (contact support, help request) report a problem.
        mIsFeedback = intent.getIntExtra("key_page_type", 0) == 1;
        // A missing display name becomes "". initialEnvironment prefers this name to the model.
        mNasDisplay = intent.getStringExtra("key_nas_display") != null ? intent.getStringExtra("key_nas_display") : "";
        initEnvironmentInfo(intent);

        mHelpdeskFrag = new QHL_HelpdeskFrag();
        mHelpdeskFrag.setFragCallBack(this);
        // The list loads each time its page is built, the first time and on coming back to it.
        mHelpdeskFrag.setOnFragmentListener(new QBU_BaseFragment.OnFragmentListener() {
            @Override
            public void onFragmentViewCreated(Fragment fragment, View view, Bundle state) {
                mHelpdeskFrag.getUpdateInfo(true);
            }

            @Override
            public void onFragmentActivityCreated(Fragment fragment, Bundle state) {
            }
        });
        replaceFragmentToMainContainer(mHelpdeskFrag);
        return true;
    }

    /**
     * The app version comes from the extra, else from the installed package's versionName. If both
     * fail, it stays "". Region and language are not set here; autoDetectRegion,
     * autoDetectLanguage or sendEnvironmentInfo fill them, and fetchAccountEmail fills the e-mail
     * later.
     */
    private void initEnvironmentInfo(Intent intent) {
        String appVersion = intent.getStringExtra("key_app_version");
        if (TextUtils.isEmpty(appVersion)) {
            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                appVersion = info.versionName;
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        environmentInfo.appVersion = appVersion == null ? "" : appVersion;
        // Manufacturer and model joined by one space.
        environmentInfo.deviceInfo = Build.MANUFACTURER + " " + Build.MODEL;
        environmentInfo.osVersion = Build.VERSION.RELEASE;
        String firmware = intent.getStringExtra("key_firmware_version");
        environmentInfo.firmwareVersion = firmware == null ? "" : firmware;
        String nasModel = intent.getStringExtra("key_nas_model");
        environmentInfo.nasModel = nasModel == null ? "" : nasModel;
    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }

    // Shared with the fragments

    public void nowLoading(boolean loading) {
        // Does nothing until initMainFrameControl has created the handler.
        if (mLoadingHandler != null) {
            mLoadingHandler.sendEmptyMessage(loading ? QBU_DialogManager.MSG_SHOW_WAITING_DIALOG
                    : QBU_DialogManager.MSG_DISMISS_WAITING_DIALOG);
        }
    }

    public boolean isInvalidValue(String value) {
        // Whitespace-only text counts as invalid, so a subject of "   " is refused like null.
        return value == null || value.trim().isEmpty();
    }

    public String getDefaultSubject() {
        return getString(mIsFeedback ? R.string.qhl_helpdesk_provide_feedback : R.string.qhl_helpdesk_report_problem);
    }

    /** Tells that the help desk could not be reached; with finishPage the page closes after OK. */
    public void connectionFailedAlert(final boolean finishPage) {
        // Posted to the UI thread because the ticket methods call it from worker threads. The
        // waiting dialog is dismissed before the alert shows.
        runOnUiThread(() -> {
            nowLoading(false);
            showConfirmDialog(getString(R.string.qhl_helpdesk_connection_failed), finishPage ? new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getSupportFragmentManager().popBackStack();
                }
            } : null, false);
        });
    }

    public void showConfirmDialog(String message, DialogInterface.OnClickListener confirmListener, boolean cancelable) {
        // A dialog needs a live window, so none is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.confirm, confirmListener)
                .show();
    }

    // The pages

    private void showPage(Fragment fragment) {
        replaceFragmentToMainContainer(fragment, true);
    }

    private void openSubmitPage(int pageType, Ticket ticket) {
        // Each form is a new fragment. The field is replaced so activity results reach the newest
        // one.
        mSubmitTicketFrag = new QHL_SubmitTicketFrag();
        mSubmitTicketFrag.setPageType(pageType);
        mSubmitTicketFrag.setTicket(ticket);
        mSubmitTicketFrag.setCallBack(this);
        showPage(mSubmitTicketFrag);
    }

    @Override
    public void onGotoTicketDetail(Ticket ticket) {
        QHL_TicketDetailFrag fragment = new QHL_TicketDetailFrag();
        fragment.setTicket(ticket);
        fragment.setFragCallBack(this);
        showPage(fragment);
    }

    @Override
    public void onGotoReportProblem() {
        // Set before the form opens, so its default subject reads as a problem report.
        mIsFeedback = false;
        openSubmitPage(QHL_SubmitTicketFrag.PAGE_TYPE_SUBMIT_TICKET, null);
    }

    @Override
    public void onGotoProvideFeedback() {
        // Set before the form opens, so its default subject reads as feedback.
        mIsFeedback = true;
        openSubmitPage(QHL_SubmitTicketFrag.PAGE_TYPE_SUBMIT_TICKET, null);
    }

    @Override
    public void responseTicket(int pageType, Ticket ticket) {
        // Replies reuse the submit form, with the page type and ticket the caller gives.
        openSubmitPage(pageType, ticket);
    }

    @Override
    public void onGotoEnvironment() {
        QHL_EnvironmentFrag fragment = new QHL_EnvironmentFrag();
        fragment.setFragCallBack(this);
        showPage(fragment);
    }

    @Override
    public void onGotoCreateTicket() {
        // Pops only the top entry of the back stack.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackToMainPage() {
        // Pops every entry, so the ticket list that initMainFrameControl set up first is shown
        // again and reloads.
        getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void openChooser() {
        // Any MIME type may be picked. The result comes back through onActivityResult.
        QCL_FileChooser.getInstance().openChooser(this, "*/*");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera and the file chooser are started from the activity; their files go to the
        // page that asked for them.
        if (mSubmitTicketFrag != null && mSubmitTicketFrag.isAdded()) {
            mSubmitTicketFrag.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void sendEnvironmentInfo(EnvironmentInfo info) {
        // A null leaves the current info in place.
        if (info != null) {
            environmentInfo = info;
        }
    }

    @Override
    public void initialEnvironment(LinearLayout llRegion, LinearLayout llLanguage, LinearLayout llModel,
                                   TextView tvRegion, TextView tvLanguage, TextView tvModel) {
        // Region and language stay empty until they are detected or sent from the environment
        // page.
        tvRegion.setText(environmentInfo.region);
        tvLanguage.setText(environmentInfo.language);
        // The display name from the intent wins over the model. The model row is hidden when both
        // are empty.
        String model = !TextUtils.isEmpty(mNasDisplay) ? mNasDisplay : environmentInfo.nasModel;
        tvModel.setText(model);
        llModel.setVisibility(TextUtils.isEmpty(model) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void autoDetectRegion() {
        // The region is stored in upper case.
        environmentInfo.region = QCL_RegionUtil.getCurrentRegionUpperCase(this);
    }

    @Override
    public void autoDetectLanguage() {
        // A BCP 47 tag such as "en-US".
        environmentInfo.language = Locale.getDefault().toLanguageTag();
    }

    // The ticket requests (off the UI thread)

    @Override
    public List<Ticket> getTicketList(boolean forceToUpdate) {
        // Fetches the e-mail first, only while it is still empty. On any failure an alert shows
        // without closing the page and null is returned, so callers must handle null.
        fetchAccountEmail();
        try {
            JSONObject response = request("GET", HELPDESK_PATH, null, null);
            ArrayList<Ticket> tickets = new ArrayList<>();
            // Each element of the result array becomes one Ticket, in the server's order.
            JSONArray result = response.getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                tickets.add(toTicket(result.getJSONObject(i)));
            }
            return tickets;
        } catch (Exception e) {
            DebugLog.log(e);
            connectionFailedAlert(false);
            return null;
        }
    }

    @Override
    public TicketDetail getTicketDetail(String id) {
        // Unlike the list, a failure here returns null with no alert.
        try {
            JSONObject response = request("GET", HELPDESK_PATH + "/" + Uri.encode(id), null, null);
            JSONObject result = response.getJSONObject("result");
            TicketDetail detail = new TicketDetail();
            detail.caseId = result.optString("case_id");
            detail.caseNo = result.optString("case_no");
            detail.subject = result.optString("subject");
            detail.status = result.optString("status");
            detail.caseClosedDate = result.optString("closed_at");
            JSONArray replies = result.getJSONArray("replies");
            for (int i = 0; i < replies.length(); i++) {
                JSONObject reply = replies.getJSONObject(i);
                ReplyRecord record = new ReplyRecord();
                record.author = reply.optString("author");
                record.content = reply.optString("content");
                record.createdDate = reply.optString("created_at");
                JSONArray attachments = reply.optJSONArray("attachments");
                // Checked on every pass, so a reply without an attachments array simply adds no
                // names.
                for (int j = 0; attachments != null && j < attachments.length(); j++) {
                    record.attachmentNames.add(attachments.getJSONObject(j).optString("name"));
                }
                detail.replyRecordList.add(record);
            }
            return detail;
        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }
    }

    @Override
    public void createTicket(String token, String email, String subject, String description, List<SubmitAttachmentItem> itemList) {
        // Validation runs before any network work. The dialog can be cancelled, and nothing is
        // sent.
        if (isInvalidValue(subject) || isInvalidValue(description)) {
            runOnUiThread(() -> showConfirmDialog(getString(R.string.qhl_helpdesk_fill_in_subject_and_description), null, true));
            return;
        }
        runOnUiThread(() -> nowLoading(true));
        try {
            JSONObject body = new JSONObject();
            body.put("email", email);
            body.put("subject", subject);
            body.put("description", description);
            // The category is the subject chosen in CaseData, or "" when none was set.
            body.put("category", mCaseData.getIssueSubject());
            body.put("app_name", getString(getApplicationInfo().labelRes));
            body.put("app_version", environmentInfo.appVersion);
            body.put("device", environmentInfo.deviceInfo);
            body.put("os_version", environmentInfo.osVersion);
            body.put("firmware_version", environmentInfo.firmwareVersion);
            body.put("nas_model", environmentInfo.nasModel);
            body.put("region", environmentInfo.region);
            body.put("language", environmentInfo.language);
            // The body is sent as UTF-8 JSON. The answer's result must hold case_id, which the
            // attachment uploads use.
            JSONObject response = request("POST", HELPDESK_PATH, "application/json", body.toString().getBytes("UTF-8"));
            // Attachments go up one at a time after the ticket exists, with -1 marking the
            // ticket's first message. An error in any of them lands in the catch below.
            uploadAttachments(response.getJSONObject("result").getString("case_id"), -1, itemList);
            runOnUiThread(() -> {
                nowLoading(false);
                // Going back to the list rebuilds it, which reloads the tickets.
                onBackToMainPage();
            });
        } catch (Exception e) {
            DebugLog.log(e);
            connectionFailedAlert(false);
        }
    }

    @Override
    public void createReplyRecord(String caseId, String description, List<SubmitAttachmentItem> itemList) {
        // A reply needs only a description, but reuses the message about subject and description.
        if (isInvalidValue(description)) {
            runOnUiThread(() -> showConfirmDialog(getString(R.string.qhl_helpdesk_fill_in_subject_and_description), null, true));
            return;
        }
        runOnUiThread(() -> nowLoading(true));
        try {
            JSONObject body = new JSONObject();
            body.put("content", description);
            JSONObject response = request("POST", HELPDESK_PATH + "/" + Uri.encode(caseId) + "/replies",
                    "application/json", body.toString().getBytes("UTF-8"));
            // The reply_index in the answer ties each attachment to this reply.
            uploadAttachments(caseId, response.getJSONObject("result").getInt("reply_index"), itemList);
            runOnUiThread(() -> {
                nowLoading(false);
                // Pops the reply form off the back stack.
                getSupportFragmentManager().popBackStack();
            });
        } catch (Exception e) {
            DebugLog.log(e);
            connectionFailedAlert(false);
        }
    }

    /** Sends each file to the ticket (replyIndex -1: the ticket's first message). */
    private void uploadAttachments(String caseId, int replyIndex, List<SubmitAttachmentItem> itemList) throws Exception {
        // A null list means there is nothing to upload.
        if (itemList == null) {
            return;
        }
        for (SubmitAttachmentItem item : itemList) {
            byte[] data = readAttachment(item.filePath);
            // A file that cannot be read is skipped, and the remaining files are still sent.
            if (data == null) {
                continue;
            }
            // The case id is path-encoded and the name is query-encoded. Example: case "A1", name
            // "my file.txt", reply 2 gives
            // ".../tickets/A1/attachments?name=my+file.txt&reply_index=2". With -1, no reply_index
            // is added.
            String path = HELPDESK_PATH + "/" + Uri.encode(caseId) + "/attachments?name="
                    + URLEncoder.encode(item.getDisplayName(), "UTF-8")
                    + (replyIndex >= 0 ? "&reply_index=" + replyIndex : "");
            request("POST", path, "application/octet-stream", data);
        }
    }

    private byte[] readAttachment(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A Uri without a scheme is read as a plain file path; any other goes through the content
        // resolver. The whole file is read into memory.
        try (InputStream in = uri.getScheme() == null ? new FileInputStream(new File(uri.toString()))
                : getContentResolver().openInputStream(uri)) {
            // The content resolver can return null instead of a stream.
            if (in == null) {
                return null;
            }
            return IOUtils.toByteArray(in);
        } catch (Exception e) {
            // Any read error makes the file count as unreadable (null).
            DebugLog.log(e);
            return null;
        }
    }

    /** The account's e-mail for the new ticket's form, from the cloud's user info. */
    private void fetchAccountEmail() {
        // Once an e-mail has been found it is kept. If the lookup fails, the e-mail stays empty
        // and is tried again on the next list load.
        if (!TextUtils.isEmpty(environmentInfo.email)) {
            return;
        }
        VlinkController1_1 controller = new VlinkController1_1(getApplicationContext());
        if (controller.fetchQidMeInfo("", QCP_QIDInfoStroageUtil.getQCPAccessToken(this))) {
            environmentInfo.email = controller.getQIDEmail();
        }
    }

    /** The help desk is a service of the cloud's account host. */
    private String getHelpdeskHost() {
        if (mHelpdeskHost == null) {
            mHelpdeskHost = new VlinkController1_1(getApplicationContext()).getAccountConnectionDomain();
        }
        return mHelpdeskHost;
    }

    /** The help desk's answer; an IOException when it sent none or refused the request (code not 0). */
    private JSONObject request(String method, String path, String contentType, byte[] body) throws Exception {
        URL url = new URL(QCL_CloudUtil.toCloudSite("https://" + getHelpdeskHost() + ":443" + path));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(CONNECT_TIMEOUT);
            // The token is read from storage on every request.
            connection.setRequestProperty("Authorization", "Bearer " + QCP_QIDInfoStroageUtil.getQCPAccessToken(this));
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                // The body's length is known up front, so it is sent with a fixed length rather
                // than in chunks.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // Reading the status sends the request. From 400 up the error stream is read, so a
            // JSON error body is still parsed and its code checked.
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            // The error stream can be null when the server sent no body.
            if (in == null) {
                throw new IOException("No answer: " + status);
            }
            try (InputStream answer = in) {
                JSONObject response = new JSONObject(IOUtils.toString(answer, StandardCharsets.UTF_8));
                // A missing code counts as -1. Example: {"code":0,"result":[]} is returned, while
                // {"code":401} or an answer with no code throws.
                if (response.optInt("code", -1) != 0) {
                    throw new IOException("Refused: " + response);
                }
                return response;
            }
        } finally {
            // The connection is released on every path, whether it succeeded or threw.
            connection.disconnect();
        }
    }

    private static Ticket toTicket(JSONObject object) {
        Ticket ticket = new Ticket();
        // optString gives "" for missing keys, so a ticket never holds null fields.
        ticket.caseId = object.optString("case_id");
        ticket.caseNo = object.optString("case_no");
        ticket.subject = object.optString("subject");
        ticket.status = object.optString("status");
        ticket.createdDate = object.optString("created_at");
        return ticket;
    }
}
