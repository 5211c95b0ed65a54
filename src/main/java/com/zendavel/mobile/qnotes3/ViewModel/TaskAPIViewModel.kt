/*
 * Fetches a section's info through SectionAPI, using the connection and mount user currently
 * selected in AppController. Results reach callers in one of two ways. getSectionInfo publishes a
 * successful result to the sectionData LiveData and only logs errors. getSectionInfoSuspendVer
 * turns the same callback into a coroutine result. getSectionWrapper runs that suspend version on
 * Dispatchers.IO.
 */
package com.zendavel.mobile.qnotes3.ViewModel

import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.zendavel.mobile.qnotes3.api.SectionAPI
import com.zendavel.mobile.qnotes3.application.AppController
import com.zendavel.mobile.qnotes3.util.APICallback
import com.lanmetro.debugtools.DebugLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class TaskAPIViewModel : ViewModel() {
    /**
     * Observed by callers and updated only on success. setValue must run on the main thread, so
     * the callback has to arrive there.
     */
    var sectionData: MutableLiveData<String> = MutableLiveData()

    fun getSectionInfo(mContext: Context, sectionID: String) {
        // An empty ID makes no request and leaves sectionData untouched.
        if (TextUtils.isEmpty(sectionID)) {
            return
        }
        val selectConnectionID = AppController.getInstance().getSelectConnectionID()
        SectionAPI.getSectionInfo(
            mContext,
            sectionID,
            AppController.getInstance().getSelectMountUserID(),
            selectConnectionID,
            object : APICallback {
                override fun onSuccess(result: String) {
                    DebugLog.log(result);
                    sectionData.setValue(result)
                }

                // Failures are only logged, so observers see no change.
                override fun onError(message: String) {
                    DebugLog.log(message)
                }
            })
    }

    suspend fun getSectionWrapper(mContext: Context, sectionID: String): String {
        // Moves the wait onto the IO dispatcher, and the coroutine resumes when the API callback
        // fires.
        return withContext(Dispatchers.IO) {
            getSectionInfoSuspendVer(mContext, sectionID)
        }
    }

    suspend fun getSectionInfoSuspendVer(mContext: Context, sectionID: String): String {
        // A failure resumes with an empty result, which the caller reads as "section not enabled".
        return suspendCoroutine { cont ->
            val selectConnectionID = AppController.getInstance().getSelectConnectionID()
            SectionAPI.getSectionInfo(
                mContext,
                sectionID,
                AppController.getInstance().getSelectMountUserID(),
                selectConnectionID,
                object : APICallback {
                    override fun onSuccess(result: String) {
                        DebugLog.log(result);
                        // A continuation may be resumed only once, so the API must call exactly
                        // one of onSuccess or onError, one time. A second call would throw
                        // IllegalStateException.
                        cont.resume(result)
                    }

                    override fun onError(message: String) {
                        DebugLog.log(message);
                        cont.resume("")
                    }
                })
        }
    }
}
