/*
 * Lets the user build a task-list note and save it. A RecyclerView backed by AddTaskListAdapter
 * collects the items, and an EditText supplies the title. A save starts in one of three ways: the
 * done menu item, the return from TaskDefaultPathActivity, or each emission of the activity-scoped
 * TaskAPIViewModel's sectionData. All three turn the adapter's lists into JSON, call createNote
 * and finish the activity. createNote works off the main thread: it picks the stored task path or
 * falls back to the default notebook and section, saves through TaskViewModel, and writes the
 * chosen path back to the database.
 */
package com.zendavel.mobile.qnotes3.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.zendavel.mobile.qnotes3.R
import com.zendavel.mobile.qnotes3.ViewModel.TaskAPIViewModel
import com.zendavel.mobile.qnotes3.ViewModel.TaskViewModel
import com.zendavel.mobile.qnotes3.adapter.AddTaskListAdapter
import com.zendavel.mobile.qnotes3.application.AppController
import com.zendavel.mobile.qnotes3.database.DBUtility
import com.zendavel.mobile.qnotes3.dialog.MessageDialogWithOneBtn
import com.zendavel.mobile.qnotes3.dialog.TaskDefaultPathActivity
import com.zendavel.mobile.qnotes3.editor.EditorUtil
import com.zendavel.mobile.qnotes3.model.NoteInfo
import com.zendavel.mobile.qnotes3.model.SectionInfo
import com.zendavel.mobile.qnotes3.model.UserTaskPathInfo
import com.lanmetro.common.library.util.QCL_NetworkCheck
import com.lanmetro.debugtools.DebugLog

import java.util.ArrayList
import java.util.concurrent.CountDownLatch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class TaskEditorFragment : BaseFragment() {
    private val TAG = "TaskEditorFragment"
    /**
     * Set in onAttach and used by nearly every step, including the background save, so the
     * fragment must be attached before any of them run.
     */
    private var mContext: Context? = null
    private var mView: View? = null
    var addTaskListAdapter: AddTaskListAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var taskNoteTitle: EditText? = null
    private var taskAPIViewModel: TaskAPIViewModel? = null
    private var taskViewModel: TaskViewModel? = null
    private var llProgress: LinearLayout? = null
    private var sectionEnabled = false
    private var sectionInfoResult: String? = null
    private var countDownLatch: CountDownLatch? = null
    /**
     * onAttach runs before onCreate in the fragment lifecycle, so mContext is already set when the
     * TaskViewModel is built here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        taskViewModel = TaskViewModel(mContext)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept in mView and returned again when the view is recreated, so
        // initUI and its seed row run only once per fragment instance.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_add_task, null)
            initUI()
        }
        // Runs on every view creation because the observer is bound to viewLifecycleOwner, which
        // is a new owner each time the view is rebuilt.
        initViewModel()
        return mView
    }

    override fun onAttach(context: Context) {
        mContext = context
        super.onAttach(context)
    }

    private fun initViewModel() {
        // Scoped to the activity, so this TaskAPIViewModel and its sectionData are the same
        // instance any other component of that activity gets from the provider.
        taskAPIViewModel = ViewModelProvider(requireActivity()).get(TaskAPIViewModel::class.java)
        taskAPIViewModel!!.sectionData.observe(viewLifecycleOwner, Observer { result: String? ->
            sectionInfoResult = result
            // Enabled only when the section's enabled string equals "1"; for example "0" gives
            // false. The value goes into the field, while createNote computes its own local
            // sectionEnabled.
            sectionEnabled = Gson().fromJson(result, SectionInfo::class.java).section.enabled == "1"
            // Every emission saves the note and finishes the activity, just as pressing done does.
            createNote()
        })
    }

    private fun initUI() {
        recyclerView = mView!!.findViewById(R.id.add_task_list)
        if (recyclerView != null) {
            // The wrapper turns off predictive item animations for this list.
            recyclerView!!.layoutManager = LinearLayoutManagerWrapper(mContext)
        }
        addTaskListAdapter = AddTaskListAdapter(mContext)
        if (recyclerView != null) {
            recyclerView!!.adapter = addTaskListAdapter
        }
        // Seeds the adapter with one row holding an empty string and "false", so the editor opens
        // with a single entry to type into.
        val itemDataList = ArrayList<ArrayList<String>>()
        val itemData = ArrayList<String>()
        itemData.add(0, "")
        itemData.add(1, "false")
        itemDataList.add(itemData)
        addTaskListAdapter!!.addData(itemDataList)
        taskNoteTitle = mView!!.findViewById(R.id.task_note_name)
        llProgress = mView!!.findViewById(R.id.fl_progress)
        // Without this the menu from onCreateOptionsMenu, including the done item, would not be
        // shown.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.options_task_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up button closes the activity without saving; the method then falls through to
            // return false.
            android.R.id.home -> {
                (mContext as Activity).finish()
            }
            R.id.done -> {
                llProgress!!.visibility = View.VISIBLE
                // A false result means TaskDefaultPathActivity was just started, so the progress
                // view is hidden and the save continues in onActivityResult.
                if (configTaskPathDone()) {
                    // createNote only launches the save; finish and the toast run at once, before
                    // the save completes.
                    createNote(generateNoteContent())
                    (mContext as Activity).finish()
                    Toast.makeText(
                        mContext,
                        String.format(
                            getString(R.string.str_task_add_task_success_title),
                            taskNoteTitle!!.text.toString()
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                    return true
                }
                llProgress!!.visibility = View.GONE
                return true
            }
        }
        return false
    }

    private fun createNote() {
        createNote(generateNoteContent())
        (mContext as Activity).finish()
        Toast.makeText(
            mContext,
            String.format(
                getString(R.string.str_task_add_task_success_title),
                taskNoteTitle!!.text.toString()
            ),
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Builds the note body from the adapter's item list and its status list as they are at the
     * moment of the call.
     */
    private fun generateNoteContent(): JSONObject {
        return EditorUtil.createTaskNoteContent(
            addTaskListAdapter!!.taskList,
            addTaskListAdapter!!.getmTaskStatusList()
        )
    }

    private fun createNote(noteContent: JSONObject) {
        lifecycleScope.launch(Dispatchers.IO + NonCancellable) { // the activity finishes at once: the save must outlive it
            var notebookID: String
            var sectionID: String
            var notebookName: String
            var sectionName: String
            // Looked up by the login session's cuid; this method writes the path it finally uses
            // back into this record at the end.
            val userTaskPathInfo = DBUtility.getUserTaskPath(
                mContext,
                AppController.getInstance().loginSession.server.cuid
            )
            // The default notebook and its default section are loaded as the fallback before it is
            // known whether they will be used.
            val defaultNotebook = DBUtility.getDefaultNotebook(
                mContext,
                AppController.getInstance().getMyUserID()
            )
            notebookID = defaultNotebook.nb_id
            notebookName = defaultNotebook.nb_name
            sectionID = DBUtility.getDefaultSection(mContext, notebookID).sec_id
            sectionName = DBUtility.getDefaultSection(mContext, notebookID).sec_name
            // The server check runs on Dispatchers.Default and is skipped when no section id is
            // stored, which gives false.
            val sectionEnabled = withContext(Dispatchers.Default) {
                if (userTaskPathInfo.section_id == null) {
                    return@withContext false
                } else {
                    return@withContext checkSectionEnabled(userTaskPathInfo.section_id)
                }
            }
            // The configured task path is used only when it is complete and its section is still enabled
            if (userTaskPathInfo.section_id == null ||
                userTaskPathInfo.section_name == null ||
                userTaskPathInfo.notebook_id == null ||
                userTaskPathInfo.notebook_name == null ||
                !sectionEnabled
            ) {
                // For example, a stored path with all four fields whose section reports enabled
                // "0" lands here, so the note goes into the default notebook and section.
                DebugLog.log(TAG, "[createNote] create note in default nb")
            } else {
                DebugLog.log(TAG, "[createNote] create note in config nb")
                sectionID = userTaskPathInfo.section_id
                sectionName = userTaskPathInfo.section_name
                notebookID = userTaskPathInfo.notebook_id
                notebookName = userTaskPathInfo.notebook_name
            }
            // Server ids are mapped to local database ids, and both forms are passed to
            // saveNoteToDB.
            val localNotebookID = DBUtility.getLocalNotebookIDFromNbID(mContext, notebookID)
            val localSectionID = DBUtility.getLocalSectionIDFromSecID(mContext, sectionID)
            val noteTitle = taskNoteTitle!!.text.toString()
            val dirName = EditorUtil.getCacheFolderName()
            val mountUserID = AppController.getInstance().selectMountUserID
            val mountConnectionID = AppController.getInstance().selectConnectionID
            // The title string is passed in two argument positions, and "create" marks this as a
            // new note.
            taskViewModel!!.saveNoteToDB(
                "", notebookID, sectionID,
                localNotebookID, localSectionID, noteTitle, noteContent.toString(),
                noteTitle, mountUserID, mountConnectionID,
                dirName, "create", "",
                null, ""
            )
            // Stores the destination just used as the user's task path, so after a fallback the
            // stored path points at the default notebook and section.
            updateTaskDefaultPath(
                userTaskPathInfo,
                notebookID,
                sectionID,
                notebookName,
                sectionName
            )
        }
    }

    /**
     * Returns false instead of throwing. A failed request gives false, and so does JSON that will
     * not parse. A null response also gives false, because Gson returns null for null input and
     * the safe calls then compare null with "1".
     */
    suspend fun checkSectionEnabled(sectionID: String): Boolean {
        var result: String?
        try {
            // A null mContext throws inside this try and so also yields false.
            result = taskAPIViewModel!!.getSectionWrapper(mContext!!, sectionID)
        } catch (e: Exception) {
            DebugLog.log(e.toString())
            return false
        }

        var sectionInfo: SectionInfo?
        var sectionEnabled: Boolean
        try {
            DebugLog.log(TAG, "section data= $result")
            sectionInfo =
                Gson().fromJson<SectionInfo>(result, SectionInfo::class.java)
            sectionEnabled = sectionInfo?.section?.enabled == "1"
        } catch (e: Exception) {
            DebugLog.log(e.toString())
            return false
        }
        DebugLog.log(
            TAG, "section id= " + sectionInfo?.section?.sec_id +
                    ", enabled= " + sectionEnabled
        )
        return sectionEnabled
    }

    /**
     * Changes the passed record in place and then persists it through DBUtility.
     */
    private fun updateTaskDefaultPath(
        userTaskPathInfo: UserTaskPathInfo,
        notebookID: String,
        sectionID: String,
        notebookName: String,
        sectionName: String
    ) {
        userTaskPathInfo.notebook_id = notebookID
        userTaskPathInfo.notebook_name = notebookName
        userTaskPathInfo.section_id = sectionID
        userTaskPathInfo.section_name = sectionName
        DBUtility.updateUserTaskPath(mContext, userTaskPathInfo, false)
    }

    /**
     * Returns true when the note can be saved now. Without a network it returns true at once,
     * skipping the path check. With a network and no stored task path (null cuid), it opens
     * TaskDefaultPathActivity with request code 1 and returns false.
     */
    private fun configTaskPathDone(): Boolean {
        NoteInfo()
        val userTaskPathInfo = DBUtility.getUserTaskPath(
            mContext,
            AppController.getInstance().loginSession.server.cuid
        )
        if (!QCL_NetworkCheck.isNetworkAvailable(mContext)) {
            return true
        }
        if (userTaskPathInfo.cuid == null) {
            startActivityForResult(Intent(mContext, TaskDefaultPathActivity::class.java), 1)
            return false
        }
        return true
    }

    private fun showFirstTimeConfigTaskPathDialog() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1 is handled, and resultCode is not read, so any return from
        // TaskDefaultPathActivity saves the note; here a dialog is shown in place of the toast
        // used elsewhere.
        if (requestCode == 1) {
            createNote(generateNoteContent())
            (mContext as Activity).finish()
            MessageDialogWithOneBtn(
                mContext,
                String.format(
                    getString(R.string.str_task_add_task_success_title),
                taskNoteTitle!!.text.toString()
            ),
                getString(R.string.str_task_add_task_success_msg)
            ).show()
        }
    }

    /**
     * Behaves like LinearLayoutManager with predictive item animations turned off; each
     * constructor only passes its arguments to the matching superclass constructor.
     */
    inner class LinearLayoutManagerWrapper : LinearLayoutManager {
        constructor(context: Context?) : super(context) {}
        constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : super(
            context,
            orientation,
            reverseLayout
        ) {
        }

        constructor(
            context: Context?,
            attrs: AttributeSet?,
            defStyleAttr: Int,
            defStyleRes: Int
        ) : super(context, attrs, defStyleAttr, defStyleRes) {
        }

        /**
         * Returning false makes RecyclerView use simple change animations instead of running a
         * predictive pre-layout pass.
         */
        override fun supportsPredictiveItemAnimations(): Boolean {
            return false
        }
    }
}
