/*
 * Holds one month bucket of a photo timeline: display strings for year, month and year-month, an
 * item count, and a list of per-date entries made from the nested Date class. Sorting goes by the
 * year-month string through compareTo, while equals and hashCode look only at the display year, so
 * a hash set or map keeps one entry per year even when entries differ by month. The year must be
 * set before equals or hashCode runs, and the year-month before sorting, since each calls a method
 * on that string.
 */
package com.zendavel.qdk.qtshttp.photostation;

import java.util.ArrayList;

/**
 * This class stands for the time line object of Photo Station.
 */
public class PhotoTimeLineEntry implements Comparable<PhotoTimeLineEntry> {

    // The id of the time line object.
    private long mTimeLineId;
    // Display strings of the time line.
    private String mMonth;
    private String mYear;
    private String mYearMonth;
    // The item count of this time line.
    private int mCount;
    // The date list of the time line.
    private ArrayList<Date> mDateList;

    public PhotoTimeLineEntry() {
        mDateList = new ArrayList<Date>();
    }

    /**
     * Copies the display strings and count into a new list holding the same Date objects, so
     * adding or removing dates on the copy leaves the source intact but editing a shared Date
     * shows in both; the id is not copied and stays 0.
     */
    public PhotoTimeLineEntry(PhotoTimeLineEntry v) {
        mYearMonth = v.mYearMonth;
        mYear = v.mYear;
        mMonth = v.mMonth;
        mCount = v.mCount;
        mDateList = new ArrayList<Date>();
        mDateList.clear();
        mDateList.addAll(v.mDateList);
    }

    public long getId() {
        return mTimeLineId;
    }

    public void setId(long value) {
        mTimeLineId = value;
    }

    public String getDisplayYearMonth() {
        return mYearMonth;
    }

    public void setDisplayYearMonth(String value) {
        mYearMonth = value;
    }

    public String getDisplayYear() {
        return mYear;
    }

    public void setDisplayYear(String value) {
        mYear = value;
    }

    public String getDisplayMonth() {
        return mMonth;
    }

    public void setDisplayMonth(String value) {
        mMonth = value;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int value) {
        mCount = value;
    }

    /**
     * Returns the live list, so a caller that adds dates changes this entry directly.
     */
    public ArrayList<Date> getTimelineDateList() {
        return mDateList;
    }

    public void setTimelineDateList(ArrayList<Date> value) {
        mDateList = value;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof PhotoTimeLineEntry) {
            final PhotoTimeLineEntry otherEntry = (PhotoTimeLineEntry) obj;
            if (getDisplayYear().compareTo(otherEntry.getDisplayYear()) == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return getDisplayYear().hashCode();
    }

    /**
     * Entries are sorted by their year-month string.
     */
    @Override
    public int compareTo(PhotoTimeLineEntry another) {
        // Plain string order matches calendar order only when the strings share a zero-padded
        // layout: "2023-09" sorts before "2023-10", but "2023-9" sorts after it because '9' is
        // greater than '1'.
        return mYearMonth.compareTo(another.getDisplayYearMonth());
    }

    /**
     * Formatted string properties of a date for GUI display.
     */
    public static class Date {

        private String mDate;
        private String mItemCount;

        public Date() {
        }

        public String getDisplayDate() {
            return mDate;
        }

        public void setDisplayDate(String value) {
            mDate = value;
        }

        public String getDisplayDateItemCount() {
            return mItemCount;
        }

        public void setDisplayDateItemCount(String value) {
            mItemCount = value;
        }

    }
}
