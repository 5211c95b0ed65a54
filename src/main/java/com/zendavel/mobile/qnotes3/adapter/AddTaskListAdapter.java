/*
 * RecyclerView adapter for an editable checklist in which each item is a two-element list: the
 * task text at TASK_VALUE and its checked state as "true" or "false" at TASK_STATUS. Typing writes
 * straight into curTaskList through each holder's TextWatcher. Structural edits build a deep copy,
 * change it and pass it to setData: Enter splits a task at the cursor, Delete at the start merges
 * a task into the one above, the close icon empties a task and the checkbox toggles it. setData
 * diffs the copy against curTaskList on the main thread and dispatches the changes, while
 * requestPosition tells a bind which row takes focus. Initial content must be given through
 * addData, and getTaskList and getmTaskStatusList read the results back.
 */
package com.zendavel.mobile.qnotes3.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.util.UiUtils;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class AddTaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TASK_VALUE = 0;
    public static final int TASK_STATUS = 1;
    private static final String TAG = AddTaskListAdapter.class.getSimpleName();
    /**
     * Each entry is [text, "true"/"false"]; the adapter reads and writes this list in place, and
     * after addData it is the caller's own list object.
     */
    private ArrayList<ArrayList<String>> curTaskList = new ArrayList<>();
    /**
     * Row that requests focus whenever it is bound; a split or merge sets it, and it starts at -1,
     * which matches no row.
     */
    private int requestPosition = -1;
    Context mContext;

    public AddTaskListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.adapter_add_task_list, parent, false);
        return new AddTaskViewHolder(v, new MyCustomEditTextListener());
    }

    /**
     * Keeps curTaskList in step with typing for the row the holder is bound to; each holder owns
     * one instance, and updatePosition re-points it on every bind.
     */
    class MyCustomEditTextListener implements TextWatcher {
        int mPosition;

        public void updatePosition(int position) {
            mPosition = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            // The model is changed in place without any notify call, so typing does not rebind the
            // row.
            ArrayList<String> targetList = curTaskList.get(mPosition);
            targetList.set(TASK_VALUE, s.toString());
            curTaskList.set(mPosition, targetList);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder myViewHolder, final int position) {
        if (curTaskList.size() > 0) {
            if (myViewHolder instanceof AddTaskViewHolder) {
                AddTaskViewHolder addTaskViewHolder = (AddTaskViewHolder) myViewHolder;
                // The position is updated before setText because setText fires this watcher, which
                // must write into the row now being bound.
                addTaskViewHolder.myCustomEditTextListener.updatePosition(position);
                addTaskViewHolder.editableTaskMsg.setText(curTaskList.get(position).get(TASK_VALUE));
                // Enter splits the task at the cursor. With "buy milk" and the cursor at 4, this
                // row keeps "buy " and a new row "milk" is inserted below it; the new row copies
                // this row's checkbox state and takes the focus.
                addTaskViewHolder.editableTaskMsg.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        int cursorPosition = addTaskViewHolder.editableTaskMsg.getSelectionStart();
                        CharSequence nextTask = addTaskViewHolder.editableTaskMsg.getText().toString();
                        String nextLine = nextTask.subSequence(cursorPosition, nextTask.length()).toString();
                        // event is null for IME actions, so of those only DONE splits; NEXT
                        // is left to move the focus.
                        if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            //keep only the text before the cursor in the current task
                            ArrayList<ArrayList<String>> nextTaskList = arraylistDeepCopy(curTaskList);
                            ArrayList<String> currentTask = nextTaskList.get(position);
                            currentTask.set(TASK_VALUE, nextTask.toString().substring(0, cursorPosition));
                            nextTaskList.set(position, currentTask);
                            //insert a new task with the text after the cursor
                            currentTask = new ArrayList<>();
                            currentTask.add(TASK_VALUE, nextLine);
                            currentTask.add(TASK_STATUS, String.valueOf(addTaskViewHolder.taskCheckBox.isChecked()));

                            nextTaskList.add(position + 1, currentTask);
                            requestPosition = position + 1;
                            setData(nextTaskList);

                        } else {
                            return false;
                        }

                        return true;
                    }
                });

                // A tap that ends within the width of the right compound drawable, the close icon
                // shown only while the field has focus, clears this task's text through setData.
                addTaskViewHolder.editableTaskMsg.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (view instanceof TextView) {
                            TextView clicked_text = (TextView) view;

                            if (motionEvent.getAction() == MotionEvent.ACTION_UP && (clicked_text.getCompoundDrawables()[2] != null)) {
                                if (motionEvent.getRawX() >= (clicked_text.getRight() - clicked_text.getCompoundDrawables()[2].getBounds().width())) {
                                    ArrayList<ArrayList<String>> nextTaskList = arraylistDeepCopy(curTaskList);;
                                    ArrayList<String> currentTask = nextTaskList.get(position);
                                    currentTask.set(TASK_VALUE, "");
                                    nextTaskList.set(position, currentTask);
                                    setData(nextTaskList);
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                });

                // Delete with the cursor at the start of any row except the first merges that row
                // into the one above: "abc" above "def" becomes "abcdef", this row is removed and
                // focus moves to the merged row. Any exception is logged and shown as an error
                // toast, and the key is still consumed.
                addTaskViewHolder.editableTaskMsg.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent event) {
                        int cursorPosition = addTaskViewHolder.editableTaskMsg.getSelectionStart();
                        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && cursorPosition == 0 && position != 0) {
                            try {
                                ArrayList<ArrayList<String>> nextTaskList = arraylistDeepCopy(curTaskList);
                                ArrayList<String> previousTask = nextTaskList.get(position - 1);
                                String currentTask = addTaskViewHolder.editableTaskMsg.getText().toString();
                                //concat current text and remove this item
                                previousTask.set(TASK_VALUE, previousTask.get(TASK_VALUE) + currentTask);
                                nextTaskList.set(position - 1, previousTask);
                                nextTaskList.remove(position);
                                //set focus on merged item
                                requestPosition = position - 1;
                                setData(nextTaskList);
                            } catch (Exception ex) {
                                DebugLog.log(ex.toString());
                                UiUtils.showErrorToast(mContext);
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                // Gaining focus shows the close icon and the hint; losing focus hides both.
                addTaskViewHolder.editableTaskMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        addTaskViewHolder.editableTaskMsg.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                hasFocus ? mContext.getDrawable(R.drawable.btn_close) : null, null);
                        addTaskViewHolder.taskNameHint.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                    }
                });

                // The stored string is parsed back into the checkbox state; any value other than
                // "true", ignoring case, reads as unchecked.
                addTaskViewHolder.taskCheckBox.setChecked(Boolean.parseBoolean(curTaskList.get(position).get(TASK_STATUS)));

                addTaskViewHolder.taskCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click has already toggled the box, so its current state is the new
                        // value that gets stored.
                        boolean isChecked = ((CheckBox) v).isChecked();
                        addTaskViewHolder.taskCheckBox.setChecked(isChecked);

                        ArrayList<ArrayList<String>> nextTaskList = arraylistDeepCopy(curTaskList);
                        ArrayList<String> currentTask = nextTaskList.get(position);
                        currentTask.set(TASK_STATUS, String.valueOf(isChecked));
                        nextTaskList.set(position, currentTask);
                        setData(nextTaskList);
                    }
                });


                if (position == requestPosition) {
                    //set focus on new created item
                    addTaskViewHolder.editableTaskMsg.requestFocus();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return curTaskList.size();
    }

    /**
     * Copies the outer list and every inner list, so edits to the copy leave curTaskList untouched
     * until setData runs; otherwise DiffUtil would compare the list with itself and find no
     * change.
     */
    private ArrayList<ArrayList<String>> arraylistDeepCopy(ArrayList<ArrayList<String>> oldList) {
        ArrayList<ArrayList<String>> copySource = new ArrayList<>();
        for(ArrayList<String> subitem : oldList)
        {
            copySource.add(new ArrayList<>(subitem));
        }
        return copySource;
    }

    /**
     * Adopts the given list as the data without copying it or notifying; the first items have to
     * come in this way, because setData only applies new data once curTaskList has items.
     */
    public void addData(ArrayList<ArrayList<String>> lastTaskStatus) {
        this.curTaskList = lastTaskStatus;
    }

    /**
     * Posts the update to the main looper, then diffs the current list against the new one,
     * replaces curTaskList's contents while keeping the same list object, and dispatches the
     * removals, inserts and changes to the RecyclerView. When curTaskList is empty, the given list
     * is emptied instead and the whole view is redrawn.
     */
    public void setData(ArrayList<ArrayList<String>> lastTaskStatus) {
        if(curTaskList.size()>0)
        {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                TaskDiffCallback taskDiffCallback = new TaskDiffCallback(curTaskList, lastTaskStatus);
                DiffUtil.DiffResult taskDiffResult = DiffUtil.calculateDiff(taskDiffCallback);
                curTaskList.clear();
                curTaskList.addAll(lastTaskStatus);
                taskDiffResult.dispatchUpdatesTo(this);
            });

        }else{
            lastTaskStatus.clear();
            notifyDataSetChanged();
        }

    }

    /**
     * Returns the task texts in display order; they pair index by index with getmTaskStatusList.
     */
    public ArrayList<String> getTaskList() {
        ArrayList<String> taskList = new ArrayList<>();
        for (int i = 0; i < curTaskList.size(); i++) {
            taskList.add(curTaskList.get(i).get(TASK_VALUE));
        }
        return taskList;
    }

    public ArrayList<Boolean> getmTaskStatusList() {
        ArrayList<Boolean> taskStatusList = new ArrayList<>();
        for (int i = 0; i < curTaskList.size(); i++) {
            // Boolean.valueOf turns any stored string other than "true", ignoring case, into
            // false.
            taskStatusList.add(Boolean.valueOf(curTaskList.get(i).get(TASK_STATUS)));
        }
        return taskStatusList;
    }

    /**
     * Returning the position gives every row its own view type, so the recycled-view pool only
     * hands a holder to the same position it was created for.
     */
    @Override
    public int getItemViewType(int position) {

        return position;

    }

    /**
     * Attaches its own TextWatcher once, at creation; the watcher is never removed, so binding
     * only re-points it.
     */
    private static class AddTaskViewHolder extends RecyclerView.ViewHolder {
        private EditText editableTaskMsg;
        private CheckBox taskCheckBox;
        private TextView taskNameHint;
        private AddTaskListAdapter.MyCustomEditTextListener myCustomEditTextListener;

        private AddTaskViewHolder(View itemView, AddTaskListAdapter.MyCustomEditTextListener myCustomEditTextListener) {
            super(itemView);
            editableTaskMsg = itemView.findViewById(R.id.task_name);
            taskCheckBox = itemView.findViewById(R.id.task_checkbox);
            taskNameHint = itemView.findViewById(R.id.task_name_hint);
            this.myCustomEditTextListener = myCustomEditTextListener;
            editableTaskMsg.addTextChangedListener(myCustomEditTextListener);
        }
    }

    /**
     * Two rows count as the same item only when both text and state are equal, so an edit such as
     * ["a","false"] becoming ["a","true"] is dispatched as a removal plus an insert;
     * areContentsTheSame makes the same two checks.
     */
    private class TaskDiffCallback extends DiffUtil.Callback {

        ArrayList<ArrayList<String>> oldTaskList;
        ArrayList<ArrayList<String>> newTaskList;


        public TaskDiffCallback(ArrayList<ArrayList<String>> mOldTaskList, ArrayList<ArrayList<String>> mNewTaskList) {
            this.oldTaskList = mOldTaskList;
            this.newTaskList = mNewTaskList;
        }

        @Override
        public int getOldListSize() {
            return oldTaskList == null ? 0 : oldTaskList.size();
        }

        @Override
        public int getNewListSize() {
            return newTaskList == null ? 0: newTaskList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldTaskList.get(oldItemPosition).equals(newTaskList.get(newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldTaskList.get(oldItemPosition).get(0).equals(newTaskList.get(newItemPosition).get(0)) && oldTaskList.get(oldItemPosition).get(1).equals(newTaskList.get(newItemPosition).get(1));
        }

    }
}
