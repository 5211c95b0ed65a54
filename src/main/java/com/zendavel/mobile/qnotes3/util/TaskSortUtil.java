/*
 * Saves two task-sort choices as integer indexes in the private "qnotes3_preferences" file and
 * turns them back into radio-button ids or sort strings. The option index picks update time,
 * create time or task name. The order index picks descending or ascending. Every getter re-reads
 * the preference on each call, and an index that was never saved reads as 0, so the default is
 * update time, descending.
 */
package com.zendavel.mobile.qnotes3.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendavel.mobile.qnotes3.R;

public class TaskSortUtil {

    private static final String SORT_BY_UPDATE_TIME = "update_time";
    private static final String SORT_BY_CREATE_TIME = "create_time";
    private static final String SORT_BY_TASK_NAME = "text";

    private static final String SORT_BY_ORDER_DESC = "DESC";
    private static final String SORT_BY_ORDER_ASC = "ASC";

    /**
     * Index 0 gives update time and 1 gives create time. Any other value gives task name, so an
     * unknown index such as 5 selects task name here but "update_time" in getSortOptionString.
     */
    public static int getSortOptionCheckedId(Context context){
        int id;
        switch (getSortOptionCheckedIndex(context)){
            case 0:
                id = R.id.task_sort_by_update_time;
                break;
            case 1:
                id = R.id.task_sort_by_create_time;
                break;
            default:
                id = R.id.task_sort_by_task_name;
                break;
        }
        return id;
    }

    public static int getSortOptionCheckedIndex(Context context){
        SharedPreferences preferences = context.getSharedPreferences("qnotes3_preferences", Context.MODE_PRIVATE);
        // Returns 0 until setSortOptionCheckedIndex has stored a value.
        return preferences.getInt("qnotes3_sort_options",0);
    }

    public static void setSortOptionCheckedIndex(Context context, int position){
        SharedPreferences preferences = context.getSharedPreferences("qnotes3_preferences", Context.MODE_PRIVATE);
        // apply() writes in the background, and the position is stored as given with no range
        // check.
        preferences.edit().putInt("qnotes3_sort_options",position).apply();
    }

    /**
     * Only index 1 gives the ascending button; 0 and every unknown index give descending.
     */
    public static int getSortOrderCheckedId(Context context){
        int id;
        switch (getSortOrderCheckedIndex(context)){
            case 0:
                id = R.id.order_desc;
                break;
            case 1:
                id = R.id.order_asc;
                break;
            default:
                id = R.id.order_desc;
                break;
        }
        return id;
    }

    public static int getSortOrderCheckedIndex(Context context){
        SharedPreferences preferences = context.getSharedPreferences("qnotes3_preferences", Context.MODE_PRIVATE);
        return preferences.getInt("qnotes3_sort_order",0);
    }

    public static void setSortOrderCheckedIndex(Context context, int position){
        SharedPreferences preferences = context.getSharedPreferences("qnotes3_preferences", Context.MODE_PRIVATE);
        preferences.edit().putInt("qnotes3_sort_order",position).apply();
    }

    /**
     * Maps the same stored index to a sort key string; for example, 2 gives "text", while 0 or any
     * unknown value gives "update_time".
     */
    public static String getSortOptionString(Context context){
        String result;
        switch (getSortOptionCheckedIndex(context)){
            case 0:
                result = SORT_BY_UPDATE_TIME;
                break;
            case 1:
                result = SORT_BY_CREATE_TIME;
                break;
            case 2:
                result = SORT_BY_TASK_NAME;
                break;
            default:
                result = SORT_BY_UPDATE_TIME;
                break;
        }
        return result;
    }

    /**
     * Index 1 gives "ASC"; every other value gives "DESC", matching the button chosen by
     * getSortOrderCheckedId.
     */
    public static String getSortOrderString(Context context){
        String result;
        switch (getSortOrderCheckedIndex(context)){
            case 0:
                result = SORT_BY_ORDER_DESC;
                break;
            case 1:
                result = SORT_BY_ORDER_ASC;
                break;
            default:
                result = SORT_BY_ORDER_DESC;
                break;
        }
        return result;
    }

    /**
     * Callbacks that report the option and order items checked in a sort dialog when its positive
     * button is pressed.
     */
    public interface OnGridDialogBtnClickListener {
        void onPostiveBtnClick(int checkedOptionItem, int checkedOrderItem);
    }

    /**
     * Timeline variant that reports only the checked order item, since it has no option choice.
     */
    public interface OnTimelineDialogBtnClickListener {
        void onPositiveBtnClick(int checkedOrderItem);
    }
}
