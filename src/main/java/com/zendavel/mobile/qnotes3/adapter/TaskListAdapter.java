/*
 * Drives an expandable RecyclerView of tasks grouped by note. Each TaskListBean group becomes an
 * ExpTaskGroupModel whose task_list entries become TaskListModel children, and the inherited list
 * logic (add, iterateAndAdd, getItemAt, toggleGroup, remove) holds the resulting rows. View types
 * come from each row's type(), and a null row is drawn as a footer. Task rows render HTML content,
 * strike through checked tasks, open their note through a local broadcast and report checkbox
 * changes to TaskViewModel. Header rows switch between a one-line title and a
 * notebook/section/note layout whose title widths come from the shared static
 * expandHeaderNBSecMaxWidth.
 */
package com.zendavel.mobile.qnotes3.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.ViewModel.TaskViewModel;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithOneBtn;
import com.zendavel.mobile.qnotes3.editor.EditorUtil;
import com.zendavel.mobile.qnotes3.fragment.TaskListFragment;
import com.zendavel.mobile.qnotes3.model.NoteInfo;
import com.zendavel.mobile.qnotes3.model.TaskListModel.TaskListBean;
import com.zendavel.mobile.qnotes3.util.DisplayUtil;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends MultiLevelExpIndListAdapter {
    private static String TAG = "TaskListAdapter";
    /**
     * View type codes returned by getItemViewType: the group and task codes come from each model's
     * type(), and the footer code is used when getItemAt returns null.
     */
    public static final int VIEW_FOOTER = 0;
    public static final int VIEW_TYPE_TASK_GROUP = 2;
    public static final int VIEW_TYPE_TASK = 1;

    private View mFooterView;
    Context mContext;
    private List<TaskListBean> taskGroup;
    private List<TaskListBean> taskList;
    private TaskViewModel taskViewModel;
    private TaskListFragment taskListFragment;
    /**
     * Static, so one value is shared by every adapter instance and header; the constructor resets
     * it to 135dp, and each header's first layout pass may overwrite it.
     */
    private static int expandHeaderNBSecMaxWidth;

    public TaskListAdapter(TaskListFragment fragment, TaskViewModel vm, List<TaskListBean> groupNoteInfoList) {
        // requireContext throws IllegalStateException when the fragment is not attached; the
        // fallback then tries getContext and leaves mContext null if that is null too.
        try {
            mContext = fragment.requireContext();
        } catch (java.lang.IllegalStateException e) {
            DebugLog.log(e.toString());
            if (fragment.getContext() != null)
                mContext = fragment.getContext();
        }
        taskViewModel = vm;
        taskListFragment = fragment;
        // The width conversion below needs the mContext resolved above.
        addGroupData(groupNoteInfoList);
        expandHeaderNBSecMaxWidth = (int) DisplayUtil.convertDpToPixel(135, mContext);
    }

    public void addGroupData(List<TaskListBean> groupNoteInfoList) {
        // Keeps the caller's list by reference, then wraps each group and appends it through the
        // inherited add.
        taskGroup = groupNoteInfoList;
        for (TaskListBean group : groupNoteInfoList) {
            ExpTaskGroupModel obj = new ExpTaskGroupModel(group);
            add(obj);
        }
    }

    public void updateGroupData(List<TaskListBean> taskListBeans) {
        // Each bean is wrapped and handed to iterateAndAdd. An IndexOutOfBoundsException from one
        // bean is logged and the loop moves on to the next, and a single notifyDataSetChanged then
        // redraws everything.
        for(TaskListBean bean : taskListBeans){
            ExpTaskGroupModel obj = new ExpTaskGroupModel(bean);
            try{
                iterateAndAdd(obj);
            }catch (IndexOutOfBoundsException e){
                DebugLog.log(e.toString());
            }
        }
        notifyDataSetChanged();

    }

    @Override
    public int getItemViewType(int position) {
        // A null entry maps to the footer type; otherwise the model reports its own type, 1 for a
        // task or 2 for a group.
        if (getItemAt(position) == null)
            return VIEW_FOOTER;
        return getItemAt(position).type();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Each view type inflates its own layout; an unknown type falls through to default and
        // returns null.
        switch (viewType) {
            case VIEW_FOOTER:
                View footer = LayoutInflater.from(mContext).inflate(R.layout.adapter_tag_footer, viewGroup, false);
                holder = new TaskFooterViewHolder(footer);
                break;
            case VIEW_TYPE_TASK:
                View taskView = LayoutInflater.from(mContext).inflate(R.layout.adapter_task_list, viewGroup, false);
                holder = new TaskViewHolder(taskView);
                break;
            case VIEW_TYPE_TASK_GROUP:
                View groupView = LayoutInflater.from(mContext).inflate(R.layout.adapter_task_list_header, viewGroup, false);
                holder = new TaskGroupHeaderViewHolder(groupView);
                break;
            default:
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_TASK:
                // The cast holds because in this adapter only TaskListModel reports
                // VIEW_TYPE_TASK.
                final TaskListModel taskListModel = (TaskListModel) getItemAt(position);
                TaskViewHolder taskViewHolder = (TaskViewHolder) holder;
                TaskListBean taskData = taskListModel.getTask();
                // Content is parsed as HTML, and LinkMovementMethod makes the links in it
                // tappable.
                taskViewHolder.taskName.setText(Html.fromHtml(taskData.getContent(), Html.FROM_HTML_MODE_COMPACT));
                taskViewHolder.taskName.setMovementMethod(LinkMovementMethod.getInstance());

                // Strike-through is set or cleared explicitly on every bind so that a recycled
                // holder does not keep the previous task's look.
                if (taskData.getChecked().equals("1")) {
                    taskViewHolder.taskName.setPaintFlags(taskViewHolder.taskName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    taskViewHolder.taskName.setPaintFlags(taskViewHolder.taskName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }

                taskViewHolder.taskName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks up the note's local id. When the device is offline and the note
                        // has no local id, a dialog is shown; otherwise a show_notebook broadcast
                        // carries the task type and the task bean to its receiver.
                        NoteInfo noteInfo = DBUtility.getNoteInfo(mContext, taskData.getNote_id(), true, new String[]{"local_note_id"});
                        if (!FunctionUtils.isNetworkConnected(mContext) && noteInfo.getLocal_note_id() == null) {
                            MessageDialogWithOneBtn dlg = new MessageDialogWithOneBtn(mContext, "", mContext.getString(R.string.offline_dialog_content));
                            dlg.show();
                        } else {
                            Intent intent = new Intent("show_notebook");
                            intent.putExtra("type", BaseActivity.TYPE_TASK);
                            intent.putExtra("task_data", taskData);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                    }
                });
                // Permission 1 disables the checkbox and any other value enables it; the state is
                // reset on every bind.
                if (taskData.getPermission() == 1) {
                    taskViewHolder.taskCheckBox.setEnabled(false);
                } else {
                    taskViewHolder.taskCheckBox.setEnabled(true);
                }
                // Here checked means "1" or "true" in any case, while the strike-through above
                // tests only "1".
                taskViewHolder.taskCheckBox.setChecked(taskData.getChecked().equals("1") || taskData.getChecked().equalsIgnoreCase("true") ? true : false);
                taskViewHolder.taskCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The CheckBox has already toggled itself when onClick runs, so isChecked
                        // gives the new state.
                        boolean status = ((CheckBox) view).isChecked();
                        taskViewHolder.taskCheckBox.setChecked(status);
                        if (status) {
                            taskViewHolder.taskName.setPaintFlags(taskViewHolder.taskName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            taskViewHolder.taskName.setPaintFlags(taskViewHolder.taskName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                        // The bean is stored as "1" or "0", and the same 1 or 0 goes to
                        // updateTaskStatus together with the notebook, section, note and task ids.
                        taskData.setChecked(String.valueOf((status) ? 1 : 0));
                        taskViewModel.updateTaskStatus(taskData.getNb_id(), taskData.getSec_id(), taskData.getNote_id(), (status) ? 1 : 0, taskData.getContent(), taskData.getTask_id());

                        // Ticking a task while TaskListFragment.getTaskStatus() returns 0 removes
                        // the row from the adapter and from its group in the view model, then asks
                        // the view model to update the group for the fragment. Unticking never
                        // removes a row.
                        if (status && TaskListFragment.getTaskStatus() == 0) {
                            remove(taskListModel);
                            taskViewModel.removeTaskFromGroup(taskListModel);
                            taskViewModel.updateGroup(taskListFragment);
                        }
                        //offline scenario
                        if (!FunctionUtils.isNetworkConnected(mContext)) {
                            //update to task view model
                            taskViewModel.updateOfflineCheckBoxState(taskData);
                        }
                    }
                });
                break;
            case VIEW_TYPE_TASK_GROUP:
                // The group row carries its group bean in singleTaskGroup; isGroup() on the row
                // decides which title layout is shown.
                final ExpTaskGroupModel taskListAccordionModel = (ExpTaskGroupModel) getItemAt(position);
                final TaskGroupHeaderViewHolder headerViewHolder = (TaskGroupHeaderViewHolder) holder;
                // Caught at bind time and used only for drawing; the click handlers below read
                // the holder's current position when tapped.
                final int headerPosition = headerViewHolder.getAdapterPosition();

                final TaskListBean headerData = taskListAccordionModel.singleTaskGroup;
                // When isGroup() is true, only the note name is shown, with the expand_more arrow.
                // Otherwise the notebook, section and note names are shown with expand_less, and
                // the notebook and section titles are capped at the shared max width.
                if (getItemAt(headerPosition).isGroup()) {
                    headerViewHolder.taskCollapseGroupTitle.setVisibility(View.VISIBLE);
                    headerViewHolder.taskExpGroupTitleLine1.setVisibility(View.GONE);
                    headerViewHolder.taskGroupTitleNote.setVisibility(View.GONE);
                    headerViewHolder.taskCollapseGroupTitle.setText(headerData.getNote_name());
                } else {
                    headerViewHolder.taskExpGroupTitleLine1.setVisibility(View.VISIBLE);
                    headerViewHolder.taskGroupTitleNote.setVisibility(View.VISIBLE);
                    headerViewHolder.taskCollapseGroupTitle.setVisibility(View.GONE);
                    headerViewHolder.taskGroupTitleNB.setText(headerData.getNb_name());
                    headerViewHolder.taskGroupTitleSec.setText(headerData.getSec_name());
                    headerViewHolder.taskGroupTitleNote.setText(headerData.getNote_name());
                    headerViewHolder.taskGroupTitleNB.setMaxWidth(expandHeaderNBSecMaxWidth);
                    headerViewHolder.taskGroupTitleSec.setMaxWidth(expandHeaderNBSecMaxWidth);
                }
                headerViewHolder.taskLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time, and a tap after the row has left the
                        // adapter (NO_POSITION) is ignored. toggleGroup changes the row list, so
                        // the whole list is then refreshed.
                        int currentPosition = headerViewHolder.getAdapterPosition();
                        if (currentPosition == RecyclerView.NO_POSITION)
                            return;
                        toggleGroup(currentPosition);
                        notifyDataSetChanged();
                    }
                });

                // Taps on the arrow behave exactly like taps on the header layout.
                headerViewHolder.taskGroupArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int currentPosition = headerViewHolder.getAdapterPosition();
                        if (currentPosition == RecyclerView.NO_POSITION)
                            return;
                        toggleGroup(currentPosition);
                        notifyDataSetChanged();
                    }
                });
                headerViewHolder.taskGroupArrow.setImageResource(getItemAt(headerPosition).isGroup() ? R.drawable.expand_more : R.drawable.expand_less);
                break;
        }
    }


    /**
     * Wraps one group bean and builds its task children once, in the constructor; tasks added to
     * the bean's task_list later are not copied into mTaskList.
     */
    public class ExpTaskGroupModel extends ExpIndData {
        TaskListBean singleTaskGroup;
        ArrayList<TaskListModel> mTaskList;

        public ExpTaskGroupModel(TaskListBean taskData) {
            this.singleTaskGroup = taskData;
            // Every new group starts with isGroup set to true.
            setIsGroup(true);
            mTaskList = new ArrayList<>();
            setChildren();
        }

        @Override
        public int type() {
            return VIEW_TYPE_TASK_GROUP;
        }

        private void setChildren() {
            for (TaskListBean taskData : singleTaskGroup.getTask_list()) {
                TaskListModel task = new TaskListModel(taskData);
                mTaskList.add(task);
            }
            // Marks the first and last child. With one task, that child gets both flags; with no
            // tasks, no flags are set.
            if (mTaskList.size() > 0) {
                mTaskList.get(0).setFirstItem(true);
                mTaskList.get(mTaskList.size() - 1).setLastItem(true);
            }
        }

        @Override
        public ArrayList<? extends ExpIndData> getChildren() {
            return mTaskList;
        }

        /**
         * Two group wrappers are equal when their wrapped beans are equal, whatever their isGroup
         * state.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ExpTaskGroupModel)) {
                return false;
            }
            return singleTaskGroup.equals(((ExpTaskGroupModel) obj).singleTaskGroup);
        }
    }

    /**
     * Leaf row holding one task bean; getChildren returns null because a task has no rows below
     * it, and equality follows the wrapped bean.
     */
    public class TaskListModel extends ExpIndData {
        public TaskListModel(TaskListBean tsk) {
            this.task = tsk;
        }

        TaskListBean task;

        @Override
        public ArrayList<? extends ExpIndData> getChildren() {
            return null;
        }

        @Override
        public int type() {
            return VIEW_TYPE_TASK;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof TaskListModel)) {
                return false;
            }
            return task.equals(((TaskListModel) obj).task);
        }

        public TaskListBean getTask() {
            return task;
        }

    }

    /**
     * The holder only looks up its views; the text, checkbox state and listeners are all set in
     * onBindViewHolder.
     */
    private static class TaskViewHolder extends ChildViewHolder {
        private final TextView taskName;
        private final CheckBox taskCheckBox;

        private TaskViewHolder(View view) {
            super(view);
            taskName = (TextView) view.findViewById(R.id.task_name);
            taskCheckBox = (CheckBox) view.findViewById(R.id.task_checkbox);

        }
    }


    private static class TaskGroupHeaderViewHolder extends ParentViewHolder {
        public TextView taskGroupTitleNB;
        public TextView taskGroupTitleSec;
        public TextView taskGroupTitleNote;
        public ImageView taskGroupArrow;
        public RelativeLayout taskLayout;
        public LinearLayout taskExpGroupTitleLine1;
        public TextView taskCollapseGroupTitle;
        private TextView headerArrow1;

        public TaskGroupHeaderViewHolder(View v) {
            super(v);
            taskGroupTitleNB = (TextView) v.findViewById(R.id.task_group_header);
            taskGroupTitleSec = (TextView) v.findViewById(R.id.task_group_header_sec);
            taskGroupTitleNote = (TextView) v.findViewById(R.id.task_group_header_note);
            taskGroupArrow = (ImageView) v.findViewById(R.id.expand_task_group_btn);
            taskLayout = (RelativeLayout) v.findViewById(R.id.task_list_layout);
            taskExpGroupTitleLine1 = (LinearLayout) v.findViewById(R.id.header_nb_sec);
            taskCollapseGroupTitle = (TextView) v.findViewById(R.id.task_group_collapse_title);
            headerArrow1 = (TextView) v.findViewById(R.id.icon_right1);
            // Widths are zero before the first layout pass, so the measurement waits for a global
            // layout. The listener removes itself first, so it runs once per header view.
            ViewTreeObserver vto = v.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        calculateExpandHeaderLayout();
                    }
                });
            }
        }

        // Splits the width left beside the two arrows evenly between the notebook and section titles
        private void calculateExpandHeaderLayout(){
            int layoutRemainingWidth = 0;
            int nb_sec_header_max_distributed_width_px = 0;

            // Example: a 600px title line with 40px arrows gives 600 - (45 * 2) = 510, so each
            // title may take 510 / 2 - 10 = 245px. A result of zero or less keeps the previous
            // width, and a new value applies only to binds made after it is set.
            layoutRemainingWidth = (taskExpGroupTitleLine1.getWidth() - ((headerArrow1.getWidth()+5)*2));
            nb_sec_header_max_distributed_width_px = layoutRemainingWidth/2 - 10;
            if(nb_sec_header_max_distributed_width_px > 0)
                expandHeaderNBSecMaxWidth = nb_sec_header_max_distributed_width_px;
        }
    }


    /**
     * The footer has no views to fill, and onBindViewHolder has no case for the footer type.
     */
    private static class TaskFooterViewHolder extends RecyclerView.ViewHolder {
        private TaskFooterViewHolder(View view) {
            super(view);
        }
    }
}
