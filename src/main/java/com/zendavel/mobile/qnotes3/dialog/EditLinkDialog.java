/*
 * Shows a dialog for editing an existing link, with a display-text field and an address field
 * prefilled from the given title and href. The inflated layout is passed to a DialogLinkUtil,
 * whose returned view becomes the dialog content. When the note_link radio button is checked, that
 * object's section_id and note_id supply the result; otherwise the typed address is returned
 * through Callback. Two sources drive the OK button: the address watcher, which validates the URL
 * and records the outcome in lastOKBtnStatus, and the DialogLinkUtil callbacks, which either set
 * the button directly or restore that recorded outcome. show() creates the views and the dialog,
 * so it must run before any of this.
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

public class EditLinkDialog {
    /**
     * Starting display text; it is appended to the title field only when non-null.
     */
    private String title;
    /**
     * Starting link target. It goes to DialogLinkUtil and is copied into the address field only
     * when it is not a note link.
     */
    private String href;
    /**
     * This and connectionID are only forwarded to the DialogLinkUtil constructor.
     */
    private String mountUserID;
    private String connectionID;
    private AlertDialog alertDialog;
    private Context context;
    private PasswordEditText linkTitle, linkURL;
    private TextInputLayout textInputLayout, textTwoInputLayout;
    private DialogLinkUtil dialogLinkUtil;
    /**
     * Outcome of the latest address check by the watcher. It starts true because show() leaves OK
     * enabled, and setPositiveBtnStatus restores it while the external-link section is hidden.
     */
    private boolean lastOKBtnStatus = true;
    private EditTextTwoWatcher editTextTwoWatcher;

    public EditLinkDialog(Context context, String title, String href, String mountUserID, String connectionID){
        this.context = context;
        this.title = title;
        this.href = href;
        this.mountUserID = mountUserID;
        this.connectionID = connectionID;
    }
   /**
    * Builds and shows the dialog, forwarding isAllowChooseNote to dialogLinkUI. The callback gets
    * the display text plus either a note-link string or the typed address.
    */
   public void show(final Callback callback, boolean isAllowChooseNote) {
       AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
       LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
       alertDialogBuilder.setTitle(context.getString(R.string.link));
       View view = layoutInflater.inflate(R.layout.dialog_message_with_two_edittext_normal, null);
       View externalLinkLayout = view.findViewById(R.id.external_link_layout);
       // alertDialog is assigned only by create() further down, so both callbacks ignore calls
       // that arrive while the dialog is still being built.
       dialogLinkUtil = new DialogLinkUtil(context,mountUserID,connectionID,href,new DialogButtonCallback(){

           @Override
           public void onButtonSubmitEnabled(boolean isEnabled) {

               if(alertDialog!=null){
                   alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isEnabled);
               }
           }

           @Override
           public void setPositiveBtnStatus() {
               if(alertDialog!=null){
                   // GONE external-link section restores the stored URL result; otherwise OK
                   // depends on the address being non-empty and valid.
                   if(externalLinkLayout.getVisibility() == View.GONE) {
                       alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(lastOKBtnStatus);
                   }else {
                       alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!(linkURL.getText().toString().equals("")) && URLUtil.isValidUrl(linkURL.getText().toString()));
                   }
               }

           }
       });
       // dialogLinkUI returns the view that is installed as content, so every field lookup below
       // goes through it rather than the raw inflated view.
       final View finalDialogView = dialogLinkUtil.dialogLinkUI(view,isAllowChooseNote);

       editTextTwoWatcher = new EditTextTwoWatcher();

       linkTitle = finalDialogView.findViewById(R.id.link_title);
       linkURL = finalDialogView.findViewById(R.id.link_url);

       alertDialogBuilder.setView(finalDialogView);
       // With note_link checked, the target is NOTELINK_PREFIX, then section_id, a slash and
       // note_id, read at click time; for example, section_id 3 and note_id 7 give the prefix
       // followed by "3/7". Otherwise the address text is passed as typed.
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
       // A href containing NOTE_LINK_PATH is not copied, so a note link opens with an empty
       // address field.
       if(href != null && !href.contains(NoteEditorFragment.NOTE_LINK_PATH) ){
           linkURL.append(href);
       }
       // getButton only returns a button once the dialog is shown. The watcher is therefore
       // attached after show(), which also means the prefilled address above triggers no check.
       alertDialog = alertDialogBuilder.create();
       alertDialog.show();

       //EditText setting
       linkURL.addTextChangedListener(editTextTwoWatcher);
   }

   public interface Callback{
       void onPositiveButtonClick(String title, String url);
       void onNegativeButtonButtonClick();
       void onNeutralButtonClick();
   }

    /**
     * Validates the address after each edit and mirrors the result into both the OK button and
     * lastOKBtnStatus.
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
            // Empty text clears any error but still disables OK. Non-empty text must pass
            // URLUtil.isValidUrl, so an entry such as "notes" without a scheme shows the
            // incorrect-address error.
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
