/*
 * View callbacks for showing sort settings, refreshing notes and toggling a bottom sheet.
 */
package com.zendavel.mobile.qnotes3.fragment;

public interface NoteContract {
    interface View {

        void updateSortingUI(int sortType, int sortOrder);

        void updateNoteList();

        void showBottomSheet(boolean show);

    }
}
