/*
 * Shows a dialog for inserting a new link, with a display-text field prefilled from the given
 * title and an empty address field. The inflated layout goes through a DialogLinkUtil created with
 * an empty href, and its returned view becomes the content. On OK, the note_link radio button
 * decides whether the callback gets a note-link string built from section_id and note_id or the
 * typed address. OK starts disabled. The address watcher enables it only for a non-empty valid URL
 * and stores that in lastOKBtnStatus, which setPositiveBtnStatus restores while the external-link
 * section is hidden.
 */
package com.zendavel.mobile.qnotes3.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.fragment.NoteEditorFragment;
import com.zendavel.mobile.qnotes3.util.PasswordEditText;

public class InsertLinkDialog {
    private String title;
    private String mountUserID;
    private String connectionID;
    /**
     * Null until show() creates it; the DialogLinkUtil callbacks check for that before touching
     * the button.
     */
    public AlertDialog alertDialog;
    private Context context;
    private PasswordEditText linkTitle, linkURL;
    private TextInputLayout textInputLayout, textTwoInputLayout;
    /**
     * Last URL validity reported by the watcher; it starts false because no address exists yet and
     * OK opens disabled.
     */
    private boolean lastOKBtnStatus = false;
    private InsertLinkDialog.EditTextTwoWatcher editTextTwoWatcher;
    /**
     * Its section_id and note_id are read when OK is pressed with note_link checked.
     */
    DialogLinkUtil dialogLinkUtil;

    /**
     * No starting address is taken; DialogLinkUtil receives an empty href instead.
     */
    public InsertLinkDialog(Context context, String title, String mountUserID, String connectionID){
        this.context = context;
        this.title = title;
        this.mountUserID = mountUserID;
        this.connectionID = connectionID;
    }
    /**
     * Builds and shows the dialog, passing false to dialogLinkUI for its second argument.
     */
    public void show(final InsertLinkDialog.Callback callback) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
        alertDialogBuilder.setTitle(context.getString(R.string.link));
        View view = layoutInflater.inflate(R.layout.dialog_message_with_two_edittext_normal, null);
        View externalLinkLayout = view.findViewById(R.id.external_link_layout);

        // create() assigns alertDialog only later in show(), so callbacks fired during setup are
        // skipped by the null checks.
        dialogLinkUtil = new DialogLinkUtil(context, mountUserID,connectionID,"",new DialogButtonCallback(){

            @Override
            public void onButtonSubmitEnabled(boolean isEnabled) {

                if(alertDialog!=null){
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isEnabled);
                }
            }

            @Override
            public void setPositiveBtnStatus() {
                if(alertDialog!=null){
                    // Hidden external section: the remembered URL validity is used; shown: OK
                    // needs a non-empty and valid address.
                    if(externalLinkLayout.getVisibility() == View.GONE) {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(lastOKBtnStatus);
                    }else {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!(linkURL.getText().toString().equals("")) && URLUtil.isValidUrl(linkURL.getText().toString()));
                    }
                }

            }
        });
        // Fields are looked up in the returned view because that view, not the inflated one, is
        // installed as content.
        final View finalDialogView = dialogLinkUtil.dialogLinkUI(view,false);

        linkTitle = finalDialogView.findViewById(R.id.link_title);
        linkURL = finalDialogView.findViewById(R.id.link_url);

        alertDialogBuilder.setView(finalDialogView);
        // If note_link is checked, the URL becomes NOTELINK_PREFIX + section_id + "/" + note_id;
        // for example, section 2 and note 5 give the prefix followed by "2/5". Otherwise the typed
        // address is returned unchanged.
        alertDialogBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //... User - action - is - YES
                callback.onPositiveButtonClick(linkTitle.getText().toString(), ((RadioButton)finalDialogView.findViewById(R.id.note_link)).isChecked() ? NoteEditorFragment.NOTELINK_PREFIX+dialogLinkUtil.section_id+"/"+ dialogLinkUtil.note_id :linkURL.getText().toString() );
            }
        });

        alertDialogBuilder.setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //... User - action - is - NO
                callback.onNegativeButtonButtonClick();
            }
        });
        textInputLayout = finalDialogView.findViewById(R.id.editText_text_input_layout);
        textTwoInputLayout = finalDialogView.findViewById(R.id.editText_two_text_input_layout);
        textInputLayout.setHint(context.getString(R.string.text_to_display));
        textTwoInputLayout.setHint(context.getString(R.string.address));
        if (title != null) {
            linkTitle.append(title);
        }
        editTextTwoWatcher = new InsertLinkDialog.EditTextTwoWatcher();
        // The dialog is created and shown before OK is disabled, since getButton returns the
        // button only once the dialog is showing.
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        //EditText setting
        linkURL.addTextChangedListener(editTextTwoWatcher);
    }

    public interface Callback{
        void onPositiveButtonClick(String title, String url);
        void onNegativeButtonButtonClick();
    }



    /**
     * Runs after every address edit. Empty text disables OK without an error, text failing
     * URLUtil.isValidUrl shows the incorrect-address error, and a valid URL clears the error and
     * enables OK. Each outcome is stored in lastOKBtnStatus.
     */
    private class EditTextTwoWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(!linkURL.getText().toString().equals("")){
                if(!URLUtil.isValidUrl(linkURL.getText().toString())){
                    textTwoInputLayout.setError(context.getString(R.string.incorrect_address));
                    alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    lastOKBtnStatus = false;
                    textTwoInputLayout.setErrorEnabled(true);
                }else{
                    textTwoInputLayout.setError(null);
                    textTwoInputLayout.setErrorEnabled(false);
                    alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    lastOKBtnStatus = true;
                }
            }else{
                textTwoInputLayout.setError(null);
                textTwoInputLayout.setErrorEnabled(false);
                alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                lastOKBtnStatus = false;
            }
        }
    }
}
