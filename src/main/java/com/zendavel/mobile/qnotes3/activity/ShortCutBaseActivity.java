/*
 * Base screen for app-shortcut entry points that sends the user on to a note editor, the search
 * page or, when not logged in, the first-run tutorial or the login screen. Subclasses call
 * intentNoteEditor or intentSearchPage, and both check the AppController login state before
 * falling back to goToNextPage. Every path starts one activity and then finishes this one, so the
 * shortcut screen does not stay in the back stack. SelServer is only read, as an extra for the
 * next screen.
 */
package com.zendavel.mobile.qnotes3.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.login.activity.NasLogin;
import com.zendavel.mobile.qnotes3.login.activity.TutorialWithCommActivity;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.Section;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class ShortCutBaseActivity extends AppCompatActivity {
    /**
     * Server handed to the next screen as the "server" extra; it stays null unless a subclass
     * assigns it.
     */
    protected QCL_Server SelServer = null;
    private Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_base);
        context = this;
        // Phones are locked to sensor portrait, except on API level 26 (Build.VERSION_CODES.O),
        // where the request is skipped; tablets keep free rotation.
        if (!FunctionUtils.isTablet(this) && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        getWindow().setStatusBarColor(Color.parseColor("#66000000"));
    }

    /**
     * Opens the editor in create mode, putting the note into the logged-in user's default notebook
     * and that notebook's default section; service is passed through unchanged. The mount user and
     * connection ids are put as null, and from_app_shortcut tells the editor where the launch came
     * from.
     */
    public void intentNoteEditor(String service) {
        if (AppController.getInstance().isLogin()) {
            // The section lookup takes this notebook's id, so the notebook must be fetched first.
            Notebook notebook = DBUtility.getDefaultNotebook(context, AppController.getInstance().getMyUserID());
            Section section = DBUtility.getDefaultSection(context, notebook.getNb_id());
            Intent intent = new Intent(context, NoteEditorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("notes_mode", "create_mode");
            bundle.putString(NoteEditorActivity.NOTEBOOK_ID, notebook.getNb_id());
            bundle.putString(NoteEditorActivity.LOCAL_NOTEBOOK_ID, notebook.getLocalNbId());
            bundle.putString(NoteEditorActivity.SECTION_ID, section.getSec_id());
            bundle.putString(NoteEditorActivity.LOCAL_SECTION_ID, section.getLocalSecId());
            bundle.putString(NoteEditorActivity.MOUNT_USERID, null);
            bundle.putString(NoteEditorActivity.CONNECTION_ID, null);
            bundle.putString("service", service);
            bundle.putBoolean("from_app_shortcut", true);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else {
            goToNextPage();
        }
    }

    /**
     * Opens SearchResultActivity flagged as coming from a shortcut, or falls back to goToNextPage
     * when nobody is logged in.
     */
    public void intentSearchPage() {
        if (AppController.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, SearchResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("from_app_shortcut", true);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else {
            goToNextPage();
        }
    }

    /**
     * Chooses the screen for a user who cannot go straight to the requested page. A second_launch
     * value of 0, which is also the default when the key is absent, counts as a first launch and
     * leads to the tutorial. Otherwise a logged-in user goes to BaseActivity and anyone else goes
     * to NasLogin.
     */
    public void goToNextPage() {
        Intent intent = new Intent();

        intent.putExtra("server", SelServer);
        SharedPreferences pref = this.getSharedPreferences("qnotes3_preferences", MODE_PRIVATE);
        if (pref.getInt("second_launch", 0) == 0) {
            // Sets bFirstIn in the tutorial preferences; any exception is only printed, and the
            // tutorial still opens.
            try {
                SharedPreferences qbuTutorialSharedPreferences = this
                        .getSharedPreferences("QBU_TUTORIAL_PROPERTY",
                                android.content.Context.MODE_PRIVATE);
                SharedPreferences.Editor qbuTutorialSharedPreferenceEditor = qbuTutorialSharedPreferences
                        .edit();
                qbuTutorialSharedPreferenceEditor.putBoolean("bFirstIn", true);
                // commit writes synchronously, so the flag is stored before the tutorial activity
                // is started.
                qbuTutorialSharedPreferenceEditor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.setAction("welcomepage");
            intent.setClass(this, TutorialWithCommActivity.class);
        } else {
            if (AppController.getInstance().isLogin()) {
                intent.setClass(this, BaseActivity.class);
            } else {
                intent.putExtra("fromeSplash", true);
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing NasLogin in the
                // task instead of stacking a second login screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this, NasLogin.class);

            }
        }
        this.startActivity(intent);
        this.finish();
    }

}
