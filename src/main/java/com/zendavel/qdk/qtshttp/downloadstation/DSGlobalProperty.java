/*
 * Holds a serializable set of global options: three boolean switches and seven per-day schedule
 * strings, reached by a day index from 0 to 6 through one getter and setter pair.
 */
package com.zendavel.qdk.qtshttp.downloadstation;

import java.io.Serializable;

public class DSGlobalProperty implements Serializable{

    private boolean searchEnable = false;
    private boolean notifyEmail = false;
    private boolean scheduleEnable = false;
    /**
     * Each day starts as a 24-character string of '1' characters; setSchedule stores whatever
     * string it is given without checking its length or content.
     */
    private String schedule0 = "111111111111111111111111";
    private String schedule1 = "111111111111111111111111";
    private String schedule2 = "111111111111111111111111";
    private String schedule3 = "111111111111111111111111";
    private String schedule4 = "111111111111111111111111";
    private String schedule5 = "111111111111111111111111";
    private String schedule6 = "111111111111111111111111";


    public boolean isSearchEnable() { return searchEnable; }
    public void setSearchEnable(boolean searchEnable) { this.searchEnable = searchEnable; }

    public boolean isNotifyEmail() {
        return notifyEmail;
    }
    public void setNotifyEmail(boolean notifyEmail) {
        this.notifyEmail = notifyEmail;
    }

    public boolean isScheduleEnable() { return scheduleEnable; }
    public void setScheduleEnable(boolean scheduleEnable) { this.scheduleEnable = scheduleEnable; }

    /**
     * Maps day 0 to schedule0 through day 6 to schedule6; any other index, including a negative
     * one, returns null rather than throwing.
     */
    public String getSchedule(int day) {
        switch(day){
            case 0: return schedule0;
            case 1: return schedule1;
            case 2: return schedule2;
            case 3: return schedule3;
            case 4: return schedule4;
            case 5: return schedule5;
            case 6: return schedule6;
            default: return null;
        }
    }
    /**
     * An index outside 0 to 6 is ignored, so the caller gets no signal that nothing was stored; a
     * null value is stored as given.
     */
    public void setSchedule(int day, String value) {
        switch(day){
            case 0: schedule0 = value; break;
            case 1: schedule1 = value; break;
            case 2: schedule2 = value; break;
            case 3: schedule3 = value; break;
            case 4: schedule4 = value; break;
            case 5: schedule5 = value; break;
            case 6: schedule6 = value; break;
            default: return;
        }
    }
    public void setScheduleTypeInHourRange(int day, int fromHour, int toHour, int type){
    }
}
