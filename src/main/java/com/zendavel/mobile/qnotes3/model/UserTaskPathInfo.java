package com.zendavel.mobile.qnotes3.model;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * Task sources are pairs of strings, stored as a single string joined by strSeparator.
 */
public class UserTaskPathInfo {
    static final String TAG = UserTaskPathInfo.class.getSimpleName();
    private static String strSeparator = "__,__";
    private long local_user_task_path_id;
    private String user;
    private String cuid;
    private String notebook_id;
    private String section_id;
    private String notebook_name;
    private String section_name;
    private String[] task_source_id;
    private ArrayList<String[]> task_source;
    private int task_status;

    public UserTaskPathInfo() {

    }

    public long getLocal_user_task_path_id() {
        return local_user_task_path_id;
    }

    public void setLocal_user_task_path_id(long local_user_task_path_id) {
        this.local_user_task_path_id = local_user_task_path_id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getNotebook_id() {
        return notebook_id;
    }

    public void setNotebook_id(String notebook_id) {
        this.notebook_id = notebook_id;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getNotebook_name() {
        return notebook_name;
    }

    public void setNotebook_name(String notebook_name) {
        this.notebook_name = notebook_name;
    }

    public String getSection_name() {
        return section_name;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    public int getTask_status() {
        return task_status;
    }

    public void setTask_status(int task_status) {
        this.task_status = task_status;
    }

    public ArrayList<String[]> getTask_source() {
        return task_source;
    }

    public void setTask_source(ArrayList<String[]> task_source) {
        this.task_source = task_source;
    }

    // joins each pair's two entries with strSeparator, pairs separated by strSeparator as well
    public static String convertArrayToString(ArrayList<String[]> array) {
        // Example: [[a,b],[c,d]] becomes "a__,__b__,__c__,__d". An empty or null list gives "".
        // Only the first two entries of each array are used, and an array shorter than two throws.
        String str = "";
        String s = null;
        if(array != null) {
            for(int i=0; i<array.size(); i++) {
                str = str + array.get(i)[0];
                str = str + strSeparator; // Separator
                str = str + array.get(i)[1];

                // if not the last item, add separator
                if (i != array.size() - 1)
                {
                    str = str + strSeparator;
                }
            }
        }

        s = "[convertArrayToString] str= " + str;
        DebugLog.log(s);
        return str;
    }

    // splits by strSeparator and regroups consecutive entries into pairs
    public static ArrayList<String[]> convertStringToArray(String str) {
        String strAll = null;
        String[] arr = null;

        strAll = "[convertStringToArray] str= " + str;
        DebugLog.log(strAll);


        // A null str throws here, and "" returns null rather than an empty list.
        if (!str.equals(""))
        {
            ArrayList<String[]> array = new ArrayList<>();
            // split takes a regular expression; this separator has no special characters, so it
            // matches literally. Trailing empty strings are kept, so an empty last entry
            // still fills its pair.
            arr = str.split(strSeparator, -1);

            for (int i=0; i<arr.length; i+=2)
            {
                // An odd number of parts makes arr[i+1] run past the end and throw.
                array.add(new String[]{arr[i],arr[i+1]});

            }

            return array;
        }

        return null;
    }
}
