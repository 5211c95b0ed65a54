/*
 * Defines a catalogue of dialog kinds: each public static Mode pairs a dialog class with the data
 * builder class for it, and each dialog class turns its matching DialogData subclass into an alert
 * dialog. A dialog's newDialogInstance casts the data object to its own data type, fills the
 * inherited builder with title, body, buttons and listeners, and returns either null or the view
 * it inflated. Most button handlers dismiss the dialog first and then forward the click to the
 * listener stored in the data, so caller callbacks run after dismissal. DialogSort also keeps its
 * data so that show() can colour its buttons afterwards.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.dialog.QBU_CustomizedSimpleAdapter;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.builder.DialogCheckBoxDataBuilder;
import com.lanmetro.base.ui.widget.dialogFrag.builder.DialogListChoiceDataBuilder;
import com.lanmetro.base.ui.widget.dialogFrag.builder.DialogMessageDataBuilder;
import com.lanmetro.base.ui.widget.dialogFrag.builder.DialogMessageImageDataBuilder;
import com.lanmetro.base.ui.widget.dialogFrag.builder.DialogMultiItemDataBuilder;
import com.lanmetro.base.ui.widget.dialogFrag.builder.DialogSingleChoiceDataBuilder;
import com.lanmetro.base.ui.widget.dialogFrag.builder.DialogSortDataBuilder;
import com.lanmetro.base.ui.widget.dialogFrag.builder.DialogThreeBtnCustomDataBuilder;
import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogBuilderBase;
import com.lanmetro.base.ui.widget.listener.QBU_SortingDialogOnClickListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * class to define all dialog which will be shown.(include mode, dialog and DialogData)
 *
 */
public final class QBU_DialogDef
{
    /**
     * Map keys for each row in an item list. Through QBU_CustomizedSimpleAdapter, the master key
     * fills textView_MasterDescriptor and the slave key fills textView_SlaveDescriptor.
     * DialogListChoice fills only the master key, while DialogMultiItem uses both.
     */
    public static final String LISTVIEW_ITEM_MASTER_INFO = "item_master_info";
    public static final String LISTVIEW_ITEM_SLAVE_INFO  = "item_slave_info";
    /**
     * One Mode per dialog kind. The generic argument names the data builder type, and the two
     * constructor arguments give the dialog class and the builder class. The generic argument and
     * the second class are meant to agree, for example DialogSort with DialogSortDataBuilder, but
     * nothing in Mode checks that.
     */
    public static Mode<DialogMessageDataBuilder>   MessageDialog          = new Mode<DialogMessageDataBuilder>  ( DialogMessage.class,            DialogMessageDataBuilder.class);
    public static Mode<DialogMessageImageDataBuilder> MessageImageDialog = new Mode<DialogMessageImageDataBuilder>(DialogMessageImage.class,          DialogMessageImageDataBuilder.class);
    public static Mode<DialogMultiItemDataBuilder>    MultiItemDialog      = new Mode<DialogMultiItemDataBuilder>(DialogMultiItem.class,             DialogMultiItemDataBuilder.class);
    public static Mode<DialogSingleChoiceDataBuilder> SingleChoiceDialog   = new Mode<DialogSingleChoiceDataBuilder>(DialogSingleChoice.class,        DialogSingleChoiceDataBuilder.class);
    public static Mode<DialogCheckBoxDataBuilder>     CheckboxMessageDialog = new Mode<DialogCheckBoxDataBuilder>(DialogCheckBox.class,                DialogCheckBoxDataBuilder.class);
    public static Mode<DialogSortDataBuilder>         SortDialog           = new Mode<DialogSortDataBuilder>(DialogSort.class,                    DialogSortDataBuilder.class);
    public static Mode<DialogListChoiceDataBuilder>   ListChoiceDialog     = new Mode<DialogListChoiceDataBuilder>(DialogListChoice.class,                DialogListChoiceDataBuilder.class);
    public static Mode<DialogThreeBtnCustomDataBuilder>   ThreeBtnCustomDialog     = new Mode<DialogThreeBtnCustomDataBuilder>(DialogThreeBtnCustom.class,                DialogThreeBtnCustomDataBuilder.class);

    /**
     * class to tell every dialog's dialog class and data builder class.
     */
    public static final class Mode<T extends QBU_DialogBuilderBase>
    {
        /**
         * Raw Class references. T does not constrain them, so whatever the constructor receives is
         * stored here unchanged.
         */
        public Class dialogClass;
        public Class dialogDataBuilder;

        /**
         * Stores both classes as given, with no null check and no check against T.
         */
        public Mode(Class dialogClass, Class dialogDataBuilder)
        {
            super();
            this.dialogClass = dialogClass;
            this.dialogDataBuilder = dialogDataBuilder;
        }
    }

    //--------------------------------------------------------------------------------------------//
    public static class DialogMessage extends QBU_DialogActivityFragment.DialogBase
    {
        protected DialogMessage(Context context)
        {
            super(context);
        }

        /**
         * Builds a plain message alert from DialogMessageData. Each button appears only when its
         * show flag is set, and the neutral one also needs a positive resource id. The return
         * value is always null; all content is placed in the builder.
         */
        @Override
        public View newDialogInstance(Object data, QBU_DialogActivityFragment.DialogOperation op)
        {

            // Any other data type makes this cast throw ClassCastException. DialogMessageImage
            // passes its own data here, which works because DialogMessageImageData extends
            // DialogMessageData.
            final DialogMessageData data2show = (DialogMessageData) data;

            // The context is wrapped so that the alert is built with the AppCompat light theme.
            builder = new BuilderExt(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light));
            builder.setCancelable(data2show.cancelable);

            // Both null and empty titles leave the title unset.
            if (data2show.title != null && !data2show.title.equals(""))
            {
                builder.setTitle(data2show.title);
            }

            // Only -1 means no icon. Any other value, including 0, is handed to setIcon.
            if( data2show.iconResID != -1)
            {
                builder.setIcon(data2show.iconResID);
            }

            // A custom view and the message text can both be set; the view is added alongside the
            // message rather than instead of it.
            if (data2show.customView != null)
                builder.setView(data2show.customView);

            builder.setMessage(data2show.message);

            if (data2show.showPositiveBtn)
            {
                // Label fallback: a resource id of 0 or below picks R.string.ok, so
                // positiveBtnStringResId 0 shows the default label. The chosen id is resolved to a
                // string before it is passed to the builder.
                int btnStringResId = data2show.positiveBtnStringResId > 0 ? data2show.positiveBtnStringResId : R.string.ok;
                builder.setPositiveButton(context.getResources().getString(btnStringResId), new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The dialog is dismissed before the callback, so the caller's listener
                        // runs while the dialog is already closing.
                        dialog.dismiss();

                        if (data2show.positiveBtnClickListener != null)
                            data2show.positiveBtnClickListener.onClick(dialog, which);
                    }
                });
            }

            if (data2show.showNegativeBtn)
            {
                // Same fallback rule as the positive button, with R.string.cancel as the default.
                // Here the id is passed directly instead of being resolved to a string first.
                int btnStringResId = data2show.negativeBtnStringResId > 0 ? data2show.negativeBtnStringResId : R.string.cancel;
                builder.setNegativeButton(btnStringResId, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();

                        if (data2show.negativeBtnClickListener != null)
                            data2show.negativeBtnClickListener.onClick(dialog, which);
                    }
                });
            }

            if (data2show.showNeutralBtn)
            {
                // The neutral button has no default label. A resource id of 0 or below yields 0,
                // and the button is then skipped even when showNeutralBtn is true.
                int btnStringResId = data2show.neutralBtnStringResId > 0 ? data2show.neutralBtnStringResId : 0;
                if (btnStringResId > 0)
                {
                    builder.setNeutralButton(btnStringResId, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Unlike the positive and negative handlers, this one does not call
                            // dismiss itself.
                            if (data2show.neutralBtnClickListener != null)
                                data2show.neutralBtnClickListener.onClick(dialog, which);
                        }
                    });
                }

            }

            // Both listeners are optional and are only attached when present.
            if (data2show.cancelListener != null)
                builder.setOnCancelListener(data2show.cancelListener);

            if (data2show.onKeyListener != null)
                builder.setOnKeyListener(data2show.onKeyListener);
            return null;
        }
    }

    //--------------------------------------------------------------------------------------------//
    public static class DialogMessageImage extends DialogMessage
    {
        protected DialogMessageImage(Context context)
        {
            super(context);
        }

        /**
         * Builds the same dialog as DialogMessage, then replaces its body: the message moves into
         * an inflated layout and the title into a custom title view.
         */
        @Override
        public View newDialogInstance(Object data, QBU_DialogActivityFragment.DialogOperation op)
        {
            // The superclass call must come first. It creates the builder that the calls below
            // modify, and it adds the buttons and listeners that this dialog keeps.
            super.newDialogInstance(data,op);
            final DialogMessageImageData data2show = (DialogMessageImageData) data;
            // The message text goes into textView_message of this layout rather than the builder's
            // own message area.
            View message_content = View.inflate(context, R.layout.qbu_choosesdcard_permission, null);
            TextView msg_text = (TextView) message_content.findViewById(R.id.textView_message);
            msg_text.setText(data2show.message);

            View title_content = View.inflate(context, R.layout.qbu_component_custom_dialog_title, null);

            TextView title_text = (TextView) title_content.findViewById(R.id.textView_AlertTitle);
            title_text.setText(data2show.title);
            // Applies the platform medium text appearance to the custom title.
            title_text.setTextAppearance(context, android.R.style.TextAppearance_Medium);


            // Clearing the builder message keeps the text from showing twice: once in the standard
            // message area set by the superclass call and once in the inflated layout.
            builder.setMessage(null);
            builder.setCustomTitle(title_content);
            builder.setView(message_content);
            return null;
        }
    }


    //--------------------------------------------------------------------------------------------//
    public static class DialogMultiItem extends QBU_DialogActivityFragment.DialogBase
    {
        protected DialogMultiItem(Context context)
        {
            super(context);
        }

        /**
         * Builds a list dialog from DialogMultiItemData with an optional two-line header, two-line
         * rows from arrayItemList, an optional remember-setting checkbox and an optional cancel
         * button. Unlike the other dialogs here, it returns the inflated root view rather than
         * null.
         */
        @Override
        public View newDialogInstance(Object data, QBU_DialogActivityFragment.DialogOperation op)
        {
            final DialogMultiItemData data2show = (DialogMultiItemData) data;

            String message = data2show.message;
            String subMessage = data2show.subMessage;
            boolean rememberSettingShow = data2show.rememberSettingShow;
            boolean isRememberSetting = data2show.isRememberSetting;
            String checkboxDescriptor = data2show.checkboxDescriptor;
            boolean isCancelShow = data2show.cancelBtnShow;
            String cancelDescriptor = data2show.cancelBtnDescriptor;

            // Inflated without a parent. The view is later handed to builder.setView and is also
            // the return value.
            View multi_item_dialog = View.inflate(context, R.layout.qbu_multi_item_dialog, null);

            ListView listView_settle_items = (ListView) multi_item_dialog.findViewById(R.id.listView_Items);

            CheckBox checkBox_remember_setting = (CheckBox) multi_item_dialog.findViewById(R.id.checkBox_RememberSetting);
            // The checkbox itself is always made visible. Whether the user sees it is decided by
            // its container below.
            checkBox_remember_setting.setVisibility(View.VISIBLE);
            // This listener is attached before the setChecked call further down. If setChecked
            // changes the box's state, the caller's listener fires while the dialog is still being
            // built.
            checkBox_remember_setting.setOnCheckedChangeListener(data2show.rememberSettingChangeListener);

            // The header is added only when message is non-empty, and an empty or null subMessage
            // hides the second line. For example, a message with an empty subMessage gives a
            // one-line header.
            if (message != null && !message.isEmpty()){
                final View listHeader = View.inflate(context, R.layout.qbu_choice_twoline_title, null);
                final TextView txtTitle = (TextView) listHeader.findViewById(R.id.txtTitle);
                final TextView txtSubTitle = (TextView) listHeader.findViewById(R.id.txtSubTitle);
                txtTitle.setText(message);
                if(subMessage != null && !subMessage.isEmpty()){
                    txtSubTitle.setText(subMessage);
                }else{
                    txtSubTitle.setVisibility(View.GONE);
                }
                // The header is added before setAdapter is called below, which is the order a
                // ListView expects for header views.
                listView_settle_items.addHeaderView(listHeader);
            }

            // Showing the remember-setting row also gives the checkbox focus and applies
            // isRememberSetting. When the row is hidden, its container is GONE and takes no space.
            if (rememberSettingShow)
            {
                ((RelativeLayout) multi_item_dialog.findViewById(R.id.relativeLayout_RememberSetting)).setVisibility(View.VISIBLE);
                checkBox_remember_setting.setFocusable(true);
                checkBox_remember_setting.requestFocus();
                checkBox_remember_setting.setChecked(isRememberSetting);
                // Without a non-empty descriptor, the layout's own text stays in place.
                if (checkboxDescriptor != null && !checkboxDescriptor.isEmpty())
                {
                    TextView descriptor = (TextView) multi_item_dialog.findViewById(R.id.textView_RememberSetting_Descriptor);
                    descriptor.setText(checkboxDescriptor);
                }
            } else
            {
                ((RelativeLayout) multi_item_dialog.findViewById(R.id.relativeLayout_RememberSetting)).setVisibility(View.GONE);
            }

            Button button_cancel = (Button) multi_item_dialog.findViewById(R.id.button_Cancel);
            // A hidden cancel button still gets the click listener below. A null or empty
            // descriptor keeps the layout's default label.
            if (!isCancelShow)
            {
                button_cancel.setVisibility(View.GONE);
            } else
            {
                if (cancelDescriptor != null && !cancelDescriptor.isEmpty())
                {
                    button_cancel.setText(cancelDescriptor);
                }
            }
            button_cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Closes the dialog before the optional caller listener runs.
                    dismiss();
                    if (data2show.cancelBtnClickListener != null)
                        data2show.cancelBtnClickListener.onClick(v);
                }
            });
            button_cancel.setFocusable(true);
            // Moving focus up from the cancel button goes to the checkbox, but only when the
            // checkbox row is shown.
            if (rememberSettingShow)
                button_cancel.setNextFocusUpId(R.id.checkBox_RememberSetting);


            // Null lists are replaced with empty ones and written back into the data object. This
            // means the adapter always receives non-null lists, and the selection callback below
            // can call size() without a null check.
            if (data2show.arrayItemList == null)
                data2show.arrayItemList = new ArrayList<HashMap<String, Object>>();
            if (data2show.arrayItemIconList == null)
                data2show.arrayItemIconList = new ArrayList<Integer>();
            // Each row map's master and slave values fill the two text views of the two-line row
            // layout. arrayItemIconList is passed to the adapter alongside the rows.
            final QBU_CustomizedSimpleAdapter mAdapter = new QBU_CustomizedSimpleAdapter
                    (
                            context,
                            data2show.arrayItemList,
                            data2show.arrayItemIconList,
                            R.layout.qbu_two_line_info_item,
                            new String[]{LISTVIEW_ITEM_MASTER_INFO, LISTVIEW_ITEM_SLAVE_INFO},
                            new int[]{R.id.textView_MasterDescriptor, R.id.textView_SlaveDescriptor}
                    );

            // Row clicks go to the caller's listener through the adapter rather than through the
            // ListView.
            mAdapter.setClickListener(data2show.listViewItemClickListener);
            // A gravity of zero or below leaves the adapter's default alignment in place.
            if (data2show.textViewGravity > 0)
                mAdapter.setTextViewGravity(data2show.textViewGravity);
            listView_settle_items.setAdapter(mAdapter);
            // For D-pad or keyboard navigation, focus follows the selected row: the previously
            // focused child is made non-focusable and the newly selected row takes focus.
            listView_settle_items.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3)
                {
                    if (arg0.getFocusedChild() != null)
                        arg0.getFocusedChild().setFocusable(false);
                    if (arg1 != null)
                    {
                        arg1.setFocusable(true);
                        arg1.requestFocus();
                    }
                    // When index equals size - 1, moving down from that row goes to the checkbox,
                    // provided the checkbox is shown. For example, with three items this check
                    // fires at index 2.
                    if (index == data2show.arrayItemList.size() - 1)
                    {
                        if (rememberSettingShow)
                            arg1.setNextFocusDownId(R.id.checkBox_RememberSetting);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0)
                {
                }
            });
            // Rows can hold focus and the list keeps no built-in choice state. Clicks are handled
            // by the adapter's click listener instead.
            listView_settle_items.setItemsCanFocus(true);
            listView_settle_items.setChoiceMode(ListView.CHOICE_MODE_NONE);
            listView_settle_items.setFocusable(true);
            listView_settle_items.requestFocus();

            // This builder uses the plain context, without the AppCompat theme wrapper that the
            // other dialogs in this file use.
            builder = new BuilderExt(context);
            builder.setTitle(data2show.title);
            builder.setCancelable(data2show.cancelable);

            builder.setView(multi_item_dialog);

            return multi_item_dialog;
        }
    }

    //--------------------------------------------------------------------------------------------//
    public static class DialogSingleChoice extends QBU_DialogActivityFragment.DialogBase
    {
        protected DialogSingleChoice(Context context)
        {
            super(context);
        }

        /**
         * Builds a single-choice list from messageList with optional OK and Cancel buttons. The
         * checked index is tracked locally so that the OK button can report it.
         */
        @Override
        public View newDialogInstance(Object data, QBU_DialogActivityFragment.DialogOperation op)
        {
            final DialogSingleChoiceData data2show = (DialogSingleChoiceData) data;

            // A one-element array lets the anonymous click listener update the selection from
            // inside its body. A negative selectIndex falls back to 0, so -1 preselects the first
            // item; values at or above the list length are passed through unchanged.
            final int[] selectedItem = {data2show.selectIndex >= 0 ? data2show.selectIndex : 0};

            builder = new BuilderExt(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light));
            builder.setCancelable(data2show.cancelable);

            // A plain title is used only when there is no subtitle. Otherwise, the custom two-line
            // title added at the end takes its place.
            if(data2show.subtitle == null || data2show.subtitle.isEmpty()){
                builder.setTitle(data2show.title);
            }            

            // set a single choice items
            builder.setSingleChoiceItems(data2show.messageList, selectedItem[0], new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // The choice is recorded before forwarding, so OK later reports the last item
                    // the user tapped.
                    selectedItem[0] = which;

                    if (data2show.singleChoiceClickListener != null)
                        data2show.singleChoiceClickListener.onClick(dialog, which);
                }
            });


            if (data2show.showPositiveBtn)
            {
                // Button labels come from the platform android.R ok and cancel strings.
                builder.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();

                        if (data2show.positiveBtnClickListener != null)
                        {
                            // The callback receives a null dialog, with the selected index in
                            // place of which. For example, with selectIndex -1, if the user taps
                            // row 2 and then OK, the listener is called with (null, 2).
                            data2show.positiveBtnClickListener.onClick(null, selectedItem[0]);
                        }
                    }
                });
            }

            if (data2show.showNegativeBtn)
            {
                builder.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();

                        if (data2show.negativeBtnClickListener != null)
                            data2show.negativeBtnClickListener.onClick(dialog, which);
                    }
                });
            }

            builder.setCanceledOnTouchOutside(data2show.canceledOnTouchOutside);


            // In the subtitle case, the same two-line title layout used for the multi-item header
            // is inflated and installed as the custom title.
            if(data2show.subtitle != null && !data2show.subtitle.isEmpty()){
                LayoutInflater inflater = LayoutInflater.from(context);
                final View titleView = inflater.inflate(R.layout.qbu_choice_twoline_title, null);


                final TextView txtTitle = (TextView) titleView.findViewById(R.id.txtTitle);
                final TextView txtSubTitle = (TextView) titleView.findViewById(R.id.txtSubTitle);

                txtTitle.setText(data2show.title);
                txtSubTitle.setText(data2show.subtitle);
                builder.setCustomTitle(titleView);
            }            

            return null;
        }
    }

    //--------------------------------------------------------------------------------------------//
    public static class DialogCheckBox extends QBU_DialogActivityFragment.DialogBase
    {
        protected DialogCheckBox(Context context)
        {
            super(context);
        }

        /**
         * Builds a yes/no message dialog with an optional checkbox below the message and either a
         * custom or a plain title.
         */
        @Override
        public View newDialogInstance(Object data, QBU_DialogActivityFragment.DialogOperation op)
        {
            final DialogCheckBoxData data2show = (DialogCheckBoxData) data;

            // The footer is inflated and wired even when checkboxShow is false; it is only
            // attached to the dialog further down.
            final View checkboxFooterView = View.inflate(context, R.layout.qbu_checkbox_footer_item, null);
            CheckBox rememberSettingCheckbox = (CheckBox) checkboxFooterView.findViewById(R.id.checkBox_RememberSetting);
            if (data2show.checkboxDescriptor != null && !data2show.checkboxDescriptor.equals(""))
            {
                TextView rememberSettingTextview = (TextView) checkboxFooterView.findViewById(R.id.textView_RememberSetting_Descriptor);
                rememberSettingTextview.setText(data2show.checkboxDescriptor);
            }
            // The wrapper reads checkboxChangeListener at each change, so a null listener is
            // tolerated. Because the wrapper is attached before setChecked, a checkboxIsChecked
            // that differs from the layout's initial state triggers the caller's listener during
            // construction.
            rememberSettingCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (data2show.checkboxChangeListener != null)
                        data2show.checkboxChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            });
            rememberSettingCheckbox.setChecked(data2show.checkboxIsChecked);

            builder = new BuilderExt(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light));
            builder.setCancelable(data2show.cancelable);

            // useCustomTitle takes priority over the plain title. The custom view is used even for
            // a null or empty title, while the plain branch skips null or empty titles.
            if(data2show.useCustomTitle){
                View title_content = View.inflate(context, R.layout.qbu_component_custom_dialog_title, null);
                TextView title_text = (TextView) title_content.findViewById(R.id.textView_AlertTitle);
                title_text.setText(data2show.title);
                title_text.setTextAppearance(context, android.R.style.TextAppearance_Medium);

                
                // The divider under the custom title is hidden when a message follows it and kept
                // when there is no message.
                if(data2show.message != null && !data2show.message.isEmpty()){
                    title_content.findViewById(R.id.imageView_TitleDivider).setVisibility(View.GONE);
                }
                builder.setCustomTitle(title_content);
            }else if (data2show.title != null && !data2show.title.equals("")){
                builder.setTitle(data2show.title);
            }

            builder.setMessage(data2show.message);

            if (data2show.checkboxShow)
                builder.setView(checkboxFooterView);

            // Label precedence is an explicit non-empty string, then a positive resource id, then
            // R.string.yes. For example, a null positiveBtnString with positiveBtnStringResId 0
            // gives the yes string, and any non-empty positiveBtnString wins over any id.
            String strPositive = "";
            
            if(data2show.positiveBtnString != null && !data2show.positiveBtnString.isEmpty()){
                strPositive = data2show.positiveBtnString;
            }else{
                int btnStringResId = data2show.positiveBtnStringResId > 0 ? data2show.positiveBtnStringResId : R.string.yes;
                strPositive = context.getResources().getString(btnStringResId);
            }
            // Both buttons are added whatever the show flags hold.
            builder.setPositiveButton(strPositive, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();

                    if (data2show.positiveBtnClickListener != null)
                        data2show.positiveBtnClickListener.onClick(dialog, which);
                }
            });
            // Same precedence as the positive label, ending with R.string.no.
            String strNegative = "";
            if(data2show.negativeBtnString != null && !data2show.negativeBtnString.isEmpty()){
                strNegative = data2show.negativeBtnString;
            }else{
                int btnStringResId = data2show.negativeBtnStringResId > 0 ? data2show.negativeBtnStringResId : R.string.no;
                strNegative = context.getResources().getString(btnStringResId);
            }
            builder.setNegativeButton(strNegative, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();

                    if (data2show.negativeBtnClickListener != null)
                        data2show.negativeBtnClickListener.onClick(dialog, which);
                }
            });

            return null;
        }
    }
    //--------------------------------------------------------------------------------------------//
    public static class DialogSort extends QBU_DialogActivityFragment.DialogBase
    {

        /**
         * Set by newDialogInstance and read by show(). While it is null, show() skips the button
         * colouring.
         */
        private DialogSortData dialogSortData = null;
        protected DialogSort(Context context)
        {
            super(context);
        }

        /**
         * Builds the sort dialog. One listener object receives option taps and both direction
         * buttons, after being primed with the options, the index and the direction.
         */
        @Override
        public View newDialogInstance(Object data, QBU_DialogActivityFragment.DialogOperation op)
        {
            final DialogSortData data2show = (DialogSortData) data;
            dialogSortData = data2show;

            // Out-of-range indexes are clamped to 0 and written back into the data. For example,
            // with three options a defaultSelectIndex of 5 or -1 becomes 0, while 2 is kept.
            // sortingOptionList must be non-null here, since its length is read.
            if (data2show.defaultSelectIndex < 0 || data2show.defaultSelectIndex >= data2show.sortingOptionList.length)
            {
                data2show.defaultSelectIndex = 0;
            }
            // The listener is primed with the corrected index, so its starting state matches the
            // checked item. singChoiceClickListener must be non-null, because it is called
            // directly.
            data2show.singChoiceClickListener.setDefaultValue(data2show.sortingOptionList, data2show.defaultSelectIndex, data2show.defaultDirection);

            //---------------------------------
            builder = new BuilderExt(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light));
            builder.setTitle(data2show.title);
            // In the chain that follows, the positive button carries the descending label and the
            // negative button the ascending label. Both buttons report to the same listener that
            // handles the option taps.
            builder.setCancelable(data2show.cancelable);

            // set a single choice items
            builder.setSingleChoiceItems(data2show.sortingOptionList, data2show.defaultSelectIndex, data2show.singChoiceClickListener)
                    .setPositiveButton(R.string.str_sorting_dialog_descending, data2show.singChoiceClickListener)
                    .setNegativeButton(R.string.str_sorting_dialog_ascending, data2show.singChoiceClickListener);

            builder.setCanceledOnTouchOutside(data2show.canceledOnTouchOutside);
            return null;
        }

        /**
         * super.show() must run first, because the buttons are read from the dialog it shows. The
         * null check skips colouring if either button is missing. With defaultDirection 1,
         * descending (positive) is blue and ascending black; with 0, the colours are reversed.
         */
        @Override
        public void show()
        {
            super.show();

            if (dialogSortData != null)
            {
                Button positiveButton = getDialog().getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = getDialog().getButton(AlertDialog.BUTTON_NEGATIVE);
                if (positiveButton != null && negativeButton != null)
                {
                    // 1: descending, 0: ascending
                    if (dialogSortData.defaultDirection == 1)
                    {
                        positiveButton.setTextColor(context.getResources().getColor(R.color.qbu_holo_blue_light));
                        negativeButton.setTextColor(context.getResources().getColor(R.color.qbu_black));
                    } else if (dialogSortData.defaultDirection == 0)
                    {
                        positiveButton.setTextColor(context.getResources().getColor(R.color.qbu_black));
                        negativeButton.setTextColor(context.getResources().getColor(R.color.qbu_holo_blue_light));
                    } else
                    {
                        // Any direction other than 0 or 1, such as -1, leaves neither button
                        // highlighted.
                        positiveButton.setTextColor(context.getResources().getColor(R.color.qbu_black));
                        negativeButton.setTextColor(context.getResources().getColor(R.color.qbu_black));
                    }
                }
            }
        }
    }
    //--------------------------------------------------------------------------------------------//
    public static class DialogListChoice extends QBU_DialogActivityFragment.DialogBase
    {
        protected DialogListChoice(Context context)
        {
            super(context);
        }

        /**
         * Builds a tappable item list from itemList with an optional message above it. Tapping a
         * row dismisses the dialog and reports the row's position; the dialog has no buttons.
         */
        @Override
        public View newDialogInstance(Object data, QBU_DialogActivityFragment.DialogOperation op)
        {
            final DialogListChoiceData data2show = (DialogListChoiceData) data;
            final View choice_dialog = View.inflate(context, R.layout.qbu_choice_item_dialog, null);
            final ListView listView_choice_items = (ListView) choice_dialog.findViewById(R.id.listView_Items);
            TextView textView_error_info = (TextView) choice_dialog.findViewById(R.id.textView_error_info);

            // A null or empty message hides the text view entirely.
            if (data2show.message != null && !data2show.message.equals(""))
            {
                textView_error_info.setVisibility(View.VISIBLE);
                if (data2show.isShowMessageAsHtmlFormat)
                {
                    // In HTML mode, the message is parsed with flags 0 and link movement is
                    // enabled so that anchors in the message can be tapped.
                    textView_error_info.setText(Html.fromHtml(data2show.message, 0));
                    textView_error_info.setMovementMethod(LinkMovementMethod.getInstance());
                } else
                {
                    textView_error_info.setText(data2show.message);
                }
            } else
                textView_error_info.setVisibility(View.GONE);

            // The layout's remember-setting row and button bar are hidden.
            choice_dialog.findViewById(R.id.relativeLayout_RememberSetting).setVisibility(View.GONE);
            choice_dialog.findViewById(R.id.relativLayout_Buttons).setVisibility(View.GONE);

            // Each item becomes a one-entry row map under the master key, and a null itemList
            // yields an empty list. For example, two items produce two maps, each holding its
            // value under item_master_info.
            ArrayList<HashMap<String, Object>> arrayItemList = new ArrayList<HashMap<String, Object>>();
            if (data2show.itemList != null)
            {
                for (int i = 0; i < data2show.itemList.length; i++)
                {
                    HashMap<String, Object> item = new HashMap<String, Object>();
                    item.put(QBU_DialogDef.LISTVIEW_ITEM_MASTER_INFO, data2show.itemList[i]);
                    arrayItemList.add(item);
                }
            }

            // Captures this dialog for use inside the click listener, where this would refer to
            // the listener.
            final DialogListChoice thisAlertDialog = this;

            // No icon list is passed, and rows use the one-line layout.
            QBU_CustomizedSimpleAdapter mAdapter = new QBU_CustomizedSimpleAdapter
                    (
                            context,
                            arrayItemList,
                            null,
                            R.layout.qbu_one_line_info_item,
                            new String[]{QBU_DialogDef.LISTVIEW_ITEM_MASTER_INFO},
                            new int[]{R.id.textView_MasterDescriptor}
                    );


            mAdapter.setClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Dismisses first, then reads the row position from the view holder stored in
                    // the clicked view's tag. A view without a holder reports position 0.
                    dismiss();

                    QBU_UtilViewHolder viewHolder = (QBU_UtilViewHolder) v.getTag();
                    int position = viewHolder != null ? viewHolder.position : 0;

                    if (data2show.itemClickListener != null)
                        data2show.itemClickListener.onClick((AlertDialog) thisAlertDialog, position);
                }
            });
            listView_choice_items.setAdapter(mAdapter);

            // Same focus-follows-selection handling as the multi-item list, but without the jump
            // to a checkbox.
            listView_choice_items.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3)
                {
                    if (arg0.getFocusedChild() != null)
                        arg0.getFocusedChild().setFocusable(false);
                    if (arg1 != null)
                    {
                        arg1.setFocusable(true);
                        arg1.requestFocus();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0)
                {
                }
            });
            listView_choice_items.setItemsCanFocus(true);
            listView_choice_items.setChoiceMode(ListView.CHOICE_MODE_NONE);
            listView_choice_items.setFocusable(true);
            listView_choice_items.requestFocus();


            builder = new BuilderExt(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light));
            builder.setCancelable(data2show.cancelable);
            if (data2show.title != null && !data2show.title.equals(""))
            {
                builder.setTitle(data2show.title);
            }
            // The cancel listener dismisses the dialog explicitly and then forwards to the
            // caller's onCancelListener if one is present.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    if (dialog != null)
                        dialog.dismiss();

                    if (data2show.onCancelListener != null)
                        data2show.onCancelListener.onCancel(dialog);
                }
            });
            builder.setCanceledOnTouchOutside(data2show.canceledOnTouchOutside);
            builder.setView(choice_dialog);

            return null;
        }
    }
    //--------------------------------------------------------------------------------------------//
    public static class DialogThreeBtnCustom extends QBU_DialogActivityFragment.DialogBase
    {
        protected DialogThreeBtnCustom(Context context)
        {
            super(context);
        }

        /**
         * Shows a caller-supplied view with up to three buttons. Each element is looked up by id
         * and skipped when the view does not contain it; the return value is null.
         */
        @Override
        public View newDialogInstance(Object data, QBU_DialogActivityFragment.DialogOperation op)
        {
            final DialogThreeBtnCustomData data2show = (DialogThreeBtnCustomData) data;

            builder = new BuilderExt(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light));
            // customView must be non-null, because findViewById is called on it below.
            builder.setView(data2show.customView);
            // The dialog is always cancelable; the data's cancelable field is not read here.
            builder.setCancelable(true);

            // The not-remind container is forced visible, while the checkbox inside it follows
            // isNoRemindShow.
            LinearLayout ll_not_remind_next_time = (LinearLayout)data2show.customView.findViewById(R.id.linearLayout_NotRemindNextTime);
            if(ll_not_remind_next_time != null)
                ll_not_remind_next_time.setVisibility(View.VISIBLE);

            CheckBox cb_not_remind_next_time = (CheckBox) data2show.customView.findViewById(R.id.checkBox_NotRemindNextTime);
            if(cb_not_remind_next_time != null)
                cb_not_remind_next_time.setVisibility(data2show.isNoRemindShow?View.VISIBLE:View.GONE);

            Button btn_left = (Button)data2show.customView.findViewById(R.id.btn_left);
            if(btn_left != null)
                btn_left.setVisibility(data2show.showLeftBtn?View.VISIBLE:View.GONE);
            // Button clicks only forward to the listeners. None of the three buttons dismisses the
            // dialog, so closing it is left to the caller's listener.
            if(btn_left != null)
                btn_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(data2show.leftBtnListener != null)
                            data2show.leftBtnListener.onClick(view);
                    }
                });

            Button btn_center = (Button)data2show.customView.findViewById(R.id.btn_center);
            if(btn_center != null)
                btn_center.setVisibility(data2show.showCenterBtn?View.VISIBLE:View.GONE);
            if(btn_center != null)
                btn_center.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(data2show.centerBtnListener != null)
                            data2show.centerBtnListener.onClick(view);
                    }
                });

            Button btn_right = (Button)data2show.customView.findViewById(R.id.btn_right);
            if(btn_right != null)
                btn_right.setVisibility(data2show.showRightBtn?View.VISIBLE:View.GONE);
            if(btn_right != null)
                btn_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(data2show.rightBtnListener != null)
                            data2show.rightBtnListener.onClick(view);
                    }
                });
            return null;
        }
    }

    //--------------------------------------------------------------------------------------------//
    /**
     * class to store all dialog's data, include: DialogMessageData, DialogMessageImageData, DialogMultiItemData,
     * DialogSingleChoiceData, DialogCheckBoxData, DialogSortData, DialogListChoiceData, DialogThreeBtnCustomData.
     */
    public static class DialogData
    {
        /**
         * Fields shared by every dialog data type, each of which reads only a subset.
         * showPositiveBtn and showNegativeBtn are read by DialogMessage and DialogSingleChoice,
         * and canceledOnTouchOutside by DialogSingleChoice, DialogSort and DialogListChoice.
         */
        public String title;
        public String message;
        public boolean cancelable;
        public boolean canceledOnTouchOutside;
        /**
         * In DialogMessage and DialogCheckBox, a resource id of 0 or below falls back to that
         * dialog's default label.
         */
        public int positiveBtnStringResId;
        public int negativeBtnStringResId;
        public DialogInterface.OnClickListener positiveBtnClickListener;
        public DialogInterface.OnClickListener negativeBtnClickListener;
        public boolean showPositiveBtn;
        public boolean showNegativeBtn;

        /**
         * Stores every argument as given; nothing is validated or defaulted here.
         */
        public DialogData(String title, String message, boolean cancelable, boolean canceledOnTouchOutside, int positiveBtnStringResId, int negativeBtnStringResId,
                          DialogInterface.OnClickListener positiveBtnClickListener, DialogInterface.OnClickListener negativeBtnClickListener, boolean showPositiveBtn, boolean showNegativeBtn)
        {
            this.title = title;
            this.message = message;
            this.cancelable = cancelable;
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            this.positiveBtnStringResId = positiveBtnStringResId;
            this.negativeBtnStringResId = negativeBtnStringResId;
            this.positiveBtnClickListener = positiveBtnClickListener;
            this.negativeBtnClickListener = negativeBtnClickListener;
            this.showPositiveBtn = showPositiveBtn;
            this.showNegativeBtn = showNegativeBtn;
        }

    }

    /**
     * class to store dialog with message data.
     */
    public static class DialogMessageData extends DialogData
    {
        /**
         * customView is added next to the message. neutralBtnStringResId must be above 0 for the
         * neutral button to appear, and an iconResID of -1 means no icon.
         */
        public View customView;
        public int neutralBtnStringResId;
        public DialogInterface.OnClickListener neutralBtnClickListener;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnKeyListener onKeyListener;
        public boolean showNeutralBtn;
        public int iconResID;

        public DialogMessageData(String title, String message, boolean cancelable, boolean canceledOnTouchOutside, int positiveBtnStringResId, int negativeBtnStringResId,
                                 DialogInterface.OnClickListener positiveBtnClickListener, DialogInterface.OnClickListener negativeBtnClickListener, boolean showPositiveBtn, boolean showNegativeBtn,
                                 View customView, int neutralBtnStringResId, DialogInterface.OnClickListener neutralBtnClickListener, DialogInterface.OnCancelListener cancelListener,
                                 DialogInterface.OnKeyListener onKeyListener, boolean showNeutralBtn, int iconResID)
        {
            super(title, message, cancelable, canceledOnTouchOutside, positiveBtnStringResId, negativeBtnStringResId, positiveBtnClickListener, negativeBtnClickListener,
                    showPositiveBtn, showNegativeBtn);
            this.customView = customView;
            this.neutralBtnStringResId = neutralBtnStringResId;
            this.neutralBtnClickListener = neutralBtnClickListener;
            this.cancelListener = cancelListener;
            this.onKeyListener = onKeyListener;
            this.showNeutralBtn = showNeutralBtn;
            this.iconResID = iconResID;
        }
    }

    /**
     * Message data plus two literal button label strings.
     */
    public static class DialogMessageImageData extends DialogMessageData
    {
        public String positiveBtnString;
        public String negativeBtnString;
        public DialogMessageImageData(String title, String message, boolean cancelable, boolean canceledOnTouchOutside, int positiveBtnStringResId, int negativeBtnStringResId,
                                      DialogInterface.OnClickListener positiveBtnClickListener, DialogInterface.OnClickListener negativeBtnClickListener, boolean showPositiveBtn, boolean showNegativeBtn,
                                      View customView, int neutralBtnStringResId, DialogInterface.OnClickListener neutralBtnClickListener, DialogInterface.OnCancelListener cancelListener, DialogInterface.OnKeyListener onKeyListener, boolean showNeutralBtn, int iconResID,
                                      String positiveBtnString, String negativeBtnString)
        {
            super(title, message, cancelable, canceledOnTouchOutside, positiveBtnStringResId, negativeBtnStringResId, positiveBtnClickListener, negativeBtnClickListener, showPositiveBtn, showNegativeBtn,
                    customView, neutralBtnStringResId, neutralBtnClickListener, cancelListener, onKeyListener, showNeutralBtn, iconResID);
            this.positiveBtnString = positiveBtnString;
            this.negativeBtnString = negativeBtnString;
        }
    }
    /**
     * class to store dialog with multiple item data.
     */
    public static class DialogMultiItemData extends DialogData
    {
        /**
         * arrayItemList rows are keyed by LISTVIEW_ITEM_MASTER_INFO and LISTVIEW_ITEM_SLAVE_INFO.
         * DialogMultiItem replaces null lists with empty ones in place.
         */
        public String subMessage;
        public ArrayList<HashMap<String, Object>> arrayItemList;
        public ArrayList<Integer> arrayItemIconList;
        public boolean rememberSettingShow;
        public boolean isRememberSetting;
        public CompoundButton.OnCheckedChangeListener rememberSettingChangeListener;
        public View.OnClickListener cancelBtnClickListener;
        public boolean cancelBtnShow;
        public View.OnClickListener listViewItemClickListener;
        public String checkboxDescriptor;
        public String cancelBtnDescriptor;
        /**
         * Applied to the adapter only when it is above 0.
         */
        public int textViewGravity;

        public DialogMultiItemData(String title, String message, boolean cancelable, boolean canceledOnTouchOutside, int positiveBtnStringResId, int negativeBtnStringResId,
                                   DialogInterface.OnClickListener positiveBtnClickListener, DialogInterface.OnClickListener negativeBtnClickListener, boolean showPositiveBtn, boolean showNegativeBtn,
                                   String subMessage, ArrayList<HashMap<String, Object>> arrayItemList, ArrayList<Integer> arrayItemIconList,boolean rememberSettingShow, boolean isRememberSetting,
                                   CompoundButton.OnCheckedChangeListener rememberSettingChangeListener, View.OnClickListener cancelBtnClickListener,
                                   boolean cancelBtnShow, View.OnClickListener listViewItemClickListener, String checkboxDescriptor, String cancelBtnDescriptor,
                                   int textViewGravity)
        {
            super(title, message, cancelable, canceledOnTouchOutside, positiveBtnStringResId, negativeBtnStringResId, positiveBtnClickListener, negativeBtnClickListener,
                    showPositiveBtn, showNegativeBtn);
            this.subMessage = subMessage;
            this.arrayItemList = arrayItemList;
            this.arrayItemIconList = arrayItemIconList;
            this.rememberSettingShow = rememberSettingShow;
            this.isRememberSetting = isRememberSetting;
            this.rememberSettingChangeListener = rememberSettingChangeListener;
            this.cancelBtnClickListener = cancelBtnClickListener;
            this.cancelBtnShow = cancelBtnShow;
            this.listViewItemClickListener = listViewItemClickListener;
            this.checkboxDescriptor = checkboxDescriptor;
            this.cancelBtnDescriptor = cancelBtnDescriptor;
            this.textViewGravity = textViewGravity;
        }
    }

    /**
     * class to store dialog with single choice data.
     */
    public static class DialogSingleChoiceData extends DialogData
    {
        /**
         * A non-empty subtitle switches the dialog to a two-line custom title, and a selectIndex
         * below 0 preselects item 0.
         */
        public String subtitle;
        public String[] messageList;
        public int selectIndex;
        public DialogInterface.OnClickListener singleChoiceClickListener;

        public DialogSingleChoiceData(String title, String message, boolean cancelable, boolean canceledOnTouchOutside, int positiveBtnStringResId, int negativeBtnStringResId,
                                      DialogInterface.OnClickListener positiveBtnClickListener, DialogInterface.OnClickListener negativeBtnClickListener, boolean showPositiveBtn, boolean showNegativeBtn,
                                      String subtitle, String[] messageList, int selectIndex, DialogInterface.OnClickListener singleChoiceClickListener)
        {
            super(title, message, cancelable, canceledOnTouchOutside, positiveBtnStringResId, negativeBtnStringResId, positiveBtnClickListener, negativeBtnClickListener,
                    showPositiveBtn, showNegativeBtn);
            this.subtitle = subtitle;
            this.messageList = messageList;
            this.selectIndex = selectIndex;
            this.singleChoiceClickListener = singleChoiceClickListener;
        }
    }

    /**
     * class to store dialog with checkbox data.
     */
    public static class DialogCheckBoxData extends DialogData
    {
        /**
         * checkboxShow controls only whether the footer is attached. The explicit label strings
         * take precedence over the resource ids.
         */
        public boolean checkboxShow;
        public boolean checkboxIsChecked;
        public String checkboxDescriptor;
        public CompoundButton.OnCheckedChangeListener checkboxChangeListener;
        public boolean useCustomTitle;
        public String positiveBtnString;
        public String negativeBtnString;

        public DialogCheckBoxData(String title, String message, boolean cancelable, boolean canceledOnTouchOutside, int positiveBtnStringResId, int negativeBtnStringResId,
                                  DialogInterface.OnClickListener positiveBtnClickListener, DialogInterface.OnClickListener negativeBtnClickListener, boolean showPositiveBtn, boolean showNegativeBtn,
                                  boolean checkboxShow, boolean checkboxIsChecked, String checkboxDescriptor, CompoundButton.OnCheckedChangeListener checkboxChangeListener,boolean useCustomTitle, 
                                  String positiveBtnString, String negativeBtnString)
        {
            super(title, message, cancelable, canceledOnTouchOutside, positiveBtnStringResId, negativeBtnStringResId, positiveBtnClickListener, negativeBtnClickListener,
                    showPositiveBtn, showNegativeBtn);
            this.checkboxShow = checkboxShow;
            this.checkboxIsChecked = checkboxIsChecked;
            this.checkboxDescriptor = checkboxDescriptor;
            this.checkboxChangeListener = checkboxChangeListener;
            this.useCustomTitle = useCustomTitle;
            this.positiveBtnString = positiveBtnString;
            this.negativeBtnString = negativeBtnString;
        }
    }
    //--------------------------------------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------//
    public static class DialogSortData extends DialogData
    {
        /**
         * DialogSort clamps defaultSelectIndex to 0 when it is out of range. defaultDirection 1
         * means descending and 0 means ascending, as used to colour the buttons.
         */
        public String[] sortingOptionList;
        public int defaultSelectIndex;
        public int defaultDirection;
        /**
         * Receives option taps and both button presses.
         */
        public QBU_SortingDialogOnClickListener singChoiceClickListener;

        public DialogSortData(String title, String message, boolean cancelable, boolean canceledOnTouchOutside, int positiveBtnStringResId, int negativeBtnStringResId,
                                  DialogInterface.OnClickListener positiveBtnClickListener, DialogInterface.OnClickListener negativeBtnClickListener, boolean showPositiveBtn, boolean showNegativeBtn,
                                  String[] sortingOptionList, int defaultSelectIndex, int defaultDirection, QBU_SortingDialogOnClickListener singChoiceClickListener)
        {
            super(title, message, cancelable, canceledOnTouchOutside, positiveBtnStringResId, negativeBtnStringResId, positiveBtnClickListener, negativeBtnClickListener,
                    showPositiveBtn, showNegativeBtn);
            this.sortingOptionList = sortingOptionList;
            this.defaultSelectIndex = defaultSelectIndex;
            this.defaultDirection = defaultDirection;
            this.singChoiceClickListener = singChoiceClickListener;
        }
    }
    //--------------------------------------------------------------------------------------------//
    //--------------------------------------------------------------------------------------------//
    public static class DialogListChoiceData extends DialogData
    {
        /**
         * itemList entries become the rows, itemClickListener receives the tapped position, and
         * onCancelListener runs after the dialog is dismissed on cancel.
         */
        public boolean isShowMessageAsHtmlFormat;
        public CharSequence[] itemList;
        public DialogInterface.OnClickListener itemClickListener;
        public DialogInterface.OnKeyListener onKeyListener;
        public DialogInterface.OnCancelListener onCancelListener;

        public DialogListChoiceData(String title, String message, boolean cancelable,
                                    boolean canceledOnTouchOutside, int positiveBtnStringResId, int negativeBtnStringResId,
                                    DialogInterface.OnClickListener positiveBtnClickListener, DialogInterface.OnClickListener negativeBtnClickListener,
                                    boolean showPositiveBtn, boolean showNegativeBtn, boolean isShowMessageAsHtmlFormat, CharSequence[] itemList, DialogInterface.OnClickListener itemClickListener,
                                    DialogInterface.OnKeyListener onKeyListener, DialogInterface.OnCancelListener onCancelListener)
        {
            super(title, message, cancelable, canceledOnTouchOutside, positiveBtnStringResId, negativeBtnStringResId, positiveBtnClickListener, negativeBtnClickListener,
                    showPositiveBtn, showNegativeBtn);
            this.isShowMessageAsHtmlFormat = isShowMessageAsHtmlFormat;
            this.itemList = itemList;
            this.itemClickListener = itemClickListener;
            this.onKeyListener = onKeyListener;
            this.onCancelListener = onCancelListener;
        }
    }

    public static class DialogThreeBtnCustomData extends DialogData
    {
        /**
         * customView is expected to contain the ids that DialogThreeBtnCustom looks up. Each show
         * flag switches the matching button between VISIBLE and GONE.
         */
        public boolean isNoRemindShow;
        public View customView;
        public boolean showLeftBtn;
        public boolean showCenterBtn;
        public boolean showRightBtn;

        public View.OnClickListener leftBtnListener;
        public View.OnClickListener centerBtnListener;
        public View.OnClickListener rightBtnListener;

        public DialogThreeBtnCustomData(String title, String message, boolean cancelable,
                                    boolean canceledOnTouchOutside, int positiveBtnStringResId, int negativeBtnStringResId,
                                    DialogInterface.OnClickListener positiveBtnClickListener, DialogInterface.OnClickListener negativeBtnClickListener,
                                    boolean showPositiveBtn, boolean showNegativeBtn, View customView, boolean isNoRemindShow,
                                    View.OnClickListener leftBtnListener, View.OnClickListener centerBtnListener, View.OnClickListener rightBtnListener,
                                    boolean showLeftBtn, boolean showCenterBtn, boolean showRightBtn)
        {
            super(title, message, cancelable, canceledOnTouchOutside, positiveBtnStringResId, negativeBtnStringResId, positiveBtnClickListener, negativeBtnClickListener,
                    showPositiveBtn, showNegativeBtn);
            this.customView = customView;
            this.isNoRemindShow = isNoRemindShow;
            this.leftBtnListener = leftBtnListener;
            this.centerBtnListener = centerBtnListener;
            this.rightBtnListener = rightBtnListener;
            this.showLeftBtn = showLeftBtn;
            this.showCenterBtn = showCenterBtn;
            this.showRightBtn = showRightBtn;
        }
    }
}
