/*
 * Checks a NAS for the NotesStation3 package and runs the flows that install, update or enable it.
 * checkQpkgStatus reads the installed-package XML and picks one QpkgStatusListener callback from
 * the Container Station state, the NotesStation3 state, the package version and whether the user
 * is an admin. The install and enable flows show a dialog that cannot be dismissed by the user. A
 * fresh install may first ask for a volume or storage pool. After the install request is accepted,
 * the code polls the install status every 3 seconds until it completes, fails or passes six
 * minutes, then reports through QpkgActivateListener. The static context and qtsSession are set by
 * checkQpkgStatus and later read by the pool lookup in fetchVolumeInfo, so a status check must run
 * before a fresh install. The static handler is shared between the polling runnable and the
 * install dialog's cancel listener.
 */
package com.zendavel.mobile.qnotes3.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.adapter.NasVolSpinnerAdapter;
import com.zendavel.mobile.qnotes3.api.QTSApi;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.model.SYSXmlQpkgStatus;
import com.zendavel.mobile.qnotes3.model.VolumeModel;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpConnection;
import com.zendavel.qdk.qtshttp.QtsHttpResponse;
import com.zendavel.qdk.qtshttp.QtsHttpSession;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpServerNotExistException;
import com.zendavel.qdk.qtshttp.system.PoolIdListParser;
import com.zendavel.qdk.qtshttp.system.StorageSnapshotsPoolInfo;
import com.zendavel.qdk.qtshttp.system.StorageSnapshotsPoolInfoParser;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;
import com.lanmetro.common.library.parser.QCL_SaxXMLParser;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Holds only static members, so every call shares the same session, context and polling handler.
 */
public class QPKGUtil {
    /**
     * Created on the main looper each time an install request succeeds, replacing the previous
     * one. It stays null until then, which is why the cancel listener checks it before clearing
     * callbacks.
     */
    private static Handler sCheckQpkgInstallStatusHandler;

    /**
     * In this file, onActivate fires after an enable request succeeds or after polling sees the
     * install complete. onFail is given type 3, 4 or 8 here.
     */
    public interface QpkgActivateListener {
        void onActivate();

        void onCancel(String message, int type); // type 3: mFailedToInstall, type 4: mFailedToUpdate

        void onFail(String message, int type); // type 3: mFailedToInstall, type 4: mFailedToUpdate
    }

    /**
     * Each outcome of checkQpkgStatus ends in one of these callbacks. onFail is always given type
     * 1 by this file.
     */
    public interface QpkgStatusListener {
        void onContainStationError();

        void onAvailable(String version);

        void onNotesStation3Update();

        void onNotesStation3UpdateNonAdmin();

        void onNotesStation3Install();

        void onNotesStation2Update();

        void onNotesStation3Enable();

        void onNotesStation3InstallNonAdmin();

        void onNotesStation3EnableNonAdmin();

        void onFail(String errorMsg, int type);
    }

    /**
     * Assigned by checkQpkgStatus before configSession runs, because configSession hands it to the
     * shared session.
     */
    static Context context;
    /**
     * Replaced on every checkQpkgStatus call. getStorageSnapshotsPoolInfoList reads it from
     * fetchVolumeInfo, so it holds the settings from the last status check.
     */
    static QtsHttpSession qtsSession;

    /**
     * Scheme only; the "://" separator is added by the URL format strings in the pool lookups.
     */
    static String SSLON = "https";
    static String SSLOFF = "http";

    /**
     * Requests the installed-package list and parses it as XML. It scans the entries and calls
     * exactly one decision callback, or onFail with type 1 if the request, the parse or the result
     * fails.
     */
    public static void checkQpkgStatus(Context mContext, QCL_Session qclSession, QPKGUtil.QpkgStatusListener listener) {
        // Joins the session's SSL prefix, the last connected address and the port; every request
        // method here builds the same base address the same way.
        String baseAddress = qclSession.getSSL() + qclSession.getServer().getLastConnectAddr() + ":" + qclSession.getServer().getLastConnectPort();
        qtsSession = new QtsHttpSession();
        context = mContext;
        // Must run after context is assigned above, because configSession copies the static
        // context into the session.
        configSession(qclSession);
        QTSApi.getQpkgInstalledList(mContext, baseAddress, qclSession.getSid(), new APICallback() {
            @Override
            public void onSuccess(String response) {
                // getBytes uses the platform default charset to turn the response back into bytes
                // for the SAX parser.
                ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
                SYSXmlQpkgStatusParser qpkgStatusParser = new SYSXmlQpkgStatusParser();
                XMLReader xmlReader = null;
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    spf.setNamespaceAware(true);
                    SAXParser sp = spf.newSAXParser();
                    xmlReader = sp.getXMLReader();
                    if (xmlReader == null) {
                        listener.onFail(mContext.getString(R.string.cannot_connect_server), 1);
                        return;
                    }
                    xmlReader.setContentHandler(qpkgStatusParser);
                    // Never resolve external entities from the server response
                    xmlReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                    InputSource ins = new InputSource();
                    ins.setByteStream(is);
                    xmlReader.parse(ins);
                    // A null result means the parser produced no data, and this is reported the
                    // same way as a connection failure.
                    SYSXmlQpkgStatus qpkgStatus = qpkgStatusParser.getXMLData();
                    if (qpkgStatus != null) {
                        //Simple check NotesStation3 QPKG
                        boolean isInstalledQpkgContainStation = false;
                        boolean isContainStationEnabled = false;
                        boolean isInstalledNS3Qpkg = false;
                        boolean isNS3Enabled = false;
                        boolean isInstalledNS2 = false;
                        String ns3Version = null;
                        // Reads the name, enable and version lists in step by index, so each must
                        // have at least getItemCount entries. If a name appears more than once,
                        // the last entry wins. A package counts as enabled only when its flag is
                        // exactly "TRUE".
                        for (int i = 0, isize = qpkgStatus.getItemCount(); i < isize; i++) {
                            if (qpkgStatus.getName().get(i).equals("NotesStation3")) {
                                isInstalledNS3Qpkg = true;
                                isNS3Enabled = qpkgStatus.getEnable().get(i).equals("TRUE");
                                ns3Version = qpkgStatus.getVersion().get(i);
                                // Stored app-wide as soon as the package is found, even if it
                                // later turns out to be disabled or too old.
                                AppController.getInstance().setNS3Version(ns3Version);
                            }
                            if (qpkgStatus.getName().get(i).equals("NotesStation")) {
                                isInstalledNS2 = true;
                            }
                            if (qpkgStatus.getName().get(i).equals("container-station")) {
                                isInstalledQpkgContainStation = true;
                                isContainStationEnabled = qpkgStatus.getEnable().get(i).equals("TRUE");
                            }
                        }

                        // Container Station is checked before anything else. For example, an
                        // enabled, current NotesStation3 with container-station disabled still
                        // ends in onContainStationError.
                        if (!isInstalledQpkgContainStation || !isContainStationEnabled) {
                            listener.onContainStationError();
                            return;
                        }

                        // Without NotesStation3, an admin gets the NotesStation2 update path if
                        // NotesStation is present and the install path otherwise. A non-admin gets
                        // the non-admin install callback either way.
                        if (!isInstalledNS3Qpkg) {
                            if (qclSession.isAdmin()) {
                                if (isInstalledNS2) {
                                    listener.onNotesStation2Update();
                                } else {
                                    listener.onNotesStation3Install();
                                }
                            } else {
                                listener.onNotesStation3InstallNonAdmin();
                            }
                        } else {
                            if (!isNS3Enabled) {
                                if (qclSession.isAdmin()) {
                                    listener.onNotesStation3Enable();
                                } else {
                                    listener.onNotesStation3EnableNonAdmin();
                                }
                            } else {
                                // checkQPKGVersion decides whether the installed version is
                                // acceptable; false sends admins to update and others to the
                                // non-admin update callback.
                                if (FunctionUtils.checkQPKGVersion(mContext, ns3Version)) {
                                    listener.onAvailable(ns3Version);
                                } else {
                                    if (qclSession.isAdmin()) {
                                        listener.onNotesStation3Update();
                                    } else {
                                        listener.onNotesStation3UpdateNonAdmin();
                                    }
                                }
                            }
                        }


                    } else {
                        listener.onFail(mContext.getString(R.string.cannot_connect_server), 1);
                        return;
                    }
                } catch (Exception e) {
                    listener.onFail(mContext.getString(R.string.cannot_connect_server), 1);
                    return;
                }
            }

            @Override
            public void onError(String s) {
                listener.onFail(mContext.getString(R.string.cannot_connect_server), 1);
            }
        });
    }

    /**
     * Copies connection settings from the app session into the shared qtsSession used by the
     * direct HTTP pool lookups.
     */
    private static void configSession(QCL_Session qclSession) {
        qtsSession.setHostName(qclSession.getServerName());
        qtsSession.setSecureConnection(qclSession.getServer().getIsSecureWebEnable());
        // parseInt throws on a non-numeric SSL port string. That exception propagates out of
        // checkQpkgStatus before the package-list request is sent.
        qtsSession.setSSLPortNum(Integer.parseInt(qclSession.getServer().getSystemSSLPort()));
        qtsSession.setPortNum(qclSession.getServer().getPortInt());
        // This second setHostName overwrites the server-name value set above, so the host from
        // getServerHost is the one kept.
        qtsSession.setHostName(qclSession.getServerHost());
        qtsSession.setSID(qclSession.getSid());
        qtsSession.setServerID(qclSession.getServer().getUniqueID());
        qtsSession.setIsKeepCertificate(qclSession.getServer().isSslCertificatePass());
        qtsSession.setComputerName("");
        qtsSession.setUserName(qclSession.getServer().getUsername());
        qtsSession.setPassword(qclSession.getServer().getPassword());
        qtsSession.setAgentName("QTS_HTTP");
        qtsSession.setTimeOutMilliseconds(30 * 1000);
        qtsSession.setContext(context);
        // Remember is true only when the stored flag is exactly "1".
        qtsSession.setIsRemember(qclSession.getServer().getDoRememberPassword().equals("1") ? true : false);
        qtsSession.setQtoken(qclSession.getServer().getQtoken());
    }

    /**
     * Shows a progress dialog. An update goes straight to installQpkg. A fresh install first loads
     * the volumes so the user can pick a target. The dialog is passed down the chain so whichever
     * step finishes dismisses it.
     */
    public static void showInstallQpkgDialog(Context context, QCL_Session session, boolean isUpdateQpkg, final QpkgActivateListener listener) {
        View customView = View.inflate(context, R.layout.qbu_enable_stationserver_dialog, null);
        TextView textLoading = customView.findViewById(R.id.textView_Loading);
        TextView textDetail = customView.findViewById(R.id.textView_ConnectionType);
        if (isUpdateQpkg) {
            textLoading.setText(context.getString(R.string.qpkg_update_title));
            textDetail.setText(context.getString(R.string.qpkg_update_message));
        } else {
            textLoading.setText(String.format(context.getString(R.string.connect_to), session.getServer().getName()));
            textDetail.setText(String.format(context.getString(R.string.installing_station), context.getString(R.string.ns3_name)));
        }
        final AlertDialog customDialog = new AlertDialog.Builder(context)
                .setView(customView)
                .create();
        customDialog.setCanceledOnTouchOutside(false);
        // With setCancelable(false) the back key does not cancel the dialog, so the cancel
        // listener below fires only on an explicit cancel() call.
        customDialog.setCancelable(false);
        customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Clears pending status polls so no onActivate or onFail follows the onCancel. The
                // handler is null when no install request has succeeded yet.
                if (sCheckQpkgInstallStatusHandler != null) {
                    sCheckQpkgInstallStatusHandler.removeCallbacksAndMessages(null);
                }
                if (isUpdateQpkg) {
                    listener.onCancel(context.getString(R.string.qpkg_update_fail), 4); // type 4: mFailedToUpdate
                } else {
                    listener.onCancel(String.format(context.getString(R.string.failed_install_station), context.getString(R.string.ns3_name)), 3); // type 3: mFailedToInstall
                }
            }
        });

        customDialog.show();

        // The update always installs to the default location; only a fresh install goes through
        // volume selection.
        if (isUpdateQpkg) {
            QPKGUtil.installQpkg(context, session, true, customDialog, listener);
        } else {
            QPKGUtil.fetchVolumeInfo(context, session, customDialog, listener);
        }

    }

    /**
     * Shows a progress dialog and sends a single enable request for NotesStation3. Either response
     * dismisses the dialog, then reports onActivate or a type 3 failure.
     */
    public static void showEnableQpkgDialog(Context context, QCL_Session session, QpkgActivateListener listener) {
        View customView = View.inflate(context, R.layout.qbu_enable_stationserver_dialog, null);
        TextView textLoading = customView.findViewById(R.id.textView_Loading);
        textLoading.setText(String.format(context.getString(R.string.connect_to), session.getServer().getName()));
        TextView textDetail = customView.findViewById(R.id.textView_ConnectionType);
        textDetail.setText(String.format(context.getString(R.string.enabling_station), context.getString(R.string.ns3_name)));

        final AlertDialog enableQpkgCustomDialog = new AlertDialog.Builder(context)
                .setView(customView)
                .create();
        enableQpkgCustomDialog.setCanceledOnTouchOutside(false);
        enableQpkgCustomDialog.setCancelable(false);
        enableQpkgCustomDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel(String.format(context.getString(R.string.enable_station_or_server_failed), context.getString(R.string.ns3_name)), 3); // type 3: mFailedToInstall
            }
        });

        enableQpkgCustomDialog.show();

        String baseAddress = session.getSSL() + session.getServer().getLastConnectAddr() + ":" + session.getServer().getLastConnectPort();
        QTSApi.enableQpkg(context, baseAddress, session.getSid(), "NotesStation3", new APICallback() {
            @Override
            public void onSuccess(String response) {
                enableQpkgCustomDialog.dismiss();
                listener.onActivate();
            }

            @Override
            public void onError(String s) {
                enableQpkgCustomDialog.dismiss();
                listener.onFail(String.format(context.getString(R.string.enable_station_or_server_failed), context.getString(R.string.ns3_name)), 3); // type 3: mFailedToInstall
            }
        });
    }

    /**
     * Each run makes one status request. If the install is not finished and the timeout has not
     * passed, the runnable reposts itself on the shared handler 3 seconds later. Every ending
     * dismisses the install dialog before calling the listener.
     */
    private static class CheckQpkgInstallStatusRunnable implements Runnable {

        /**
         * 360 seconds, so about six minutes of polling, measured from mStartTime.
         */
        final long TIMEOUT_MILLIS = 360 * 1000L;

        Context mContext;
        QCL_Session mSession;
        /**
         * Used only in the timeout message; installQpkg passes 0 because it installs to the
         * default location.
         */
        int mVolumeId;
        boolean mIsUpdate;
        AlertDialog mInstallDialog;
        QpkgActivateListener mQpkgActivateListener;

        /**
         * Set once, when the install request succeeds. Reposting the same instance keeps it, so
         * the timeout counts from the first request and not from the latest poll.
         */
        long mStartTime;

        CheckQpkgInstallStatusRunnable(Context context, QCL_Session session, int volumeId, boolean isUpdate, AlertDialog installDialog, QpkgActivateListener qpkgActivateListener, long startTime) {
            mContext = context;
            mSession = session;
            mVolumeId = volumeId;
            mIsUpdate = isUpdate;
            mInstallDialog = installDialog;
            mQpkgActivateListener = qpkgActivateListener;
            mStartTime = startTime;
        }

        @Override
        public void run() {
            String baseAddress = mSession.getSSL() + mSession.getServer().getLastConnectAddr() + ":" + mSession.getServer().getLastConnectPort();
            QTSApi.getQpkgInstallStatus(mContext, baseAddress, mSession.getSid(), new APICallback() {
                @Override
                public void onSuccess(String response) {
                    // A null status is treated as a failed install or update. Any numeric status
                    // other than 3 keeps the polling going.
                    String installStatus = XMLUtils.parseInstallStatus(response);
                    if (installStatus != null) {
                        if (Integer.parseInt(installStatus) == 3) {// 3: QPKG install completed
                            mInstallDialog.dismiss();
                            mQpkgActivateListener.onActivate();
                        } else {
                            // For example, a poll that finishes 358 seconds after the start
                            // reposts. The next poll, at about 361 seconds, exceeds 360000 ms and
                            // ends with type 8.
                            if ((System.currentTimeMillis() - mStartTime) > TIMEOUT_MILLIS) {
                                mInstallDialog.dismiss();
                                mQpkgActivateListener.onFail(String.format(mContext.getString(R.string.volume_full_message), mVolumeId), 8);// type 8: out of space
                                return;
                            }

                            // Reposts this same instance through the static handler, which
                            // installQpkg or installQpkgIntoVolume set before the first post.
                            sCheckQpkgInstallStatusHandler.postDelayed(CheckQpkgInstallStatusRunnable.this, 3000L);
                        }
                    } else {
                        // Picks type 4 for an update and 3 for an install, but uses the same
                        // install-failed message text for both.
                        mInstallDialog.dismiss();
                        if (mIsUpdate) {
                            mQpkgActivateListener.onFail(String.format(mContext.getString(R.string.failed_install_station), mContext.getString(R.string.ns3_name)), 4); // type 4: mFailedToUpdate
                        } else {
                            mQpkgActivateListener.onFail(String.format(mContext.getString(R.string.failed_install_station), mContext.getString(R.string.ns3_name)), 3); // type 3: mFailedToInstall
                        }
                    }
                }

                @Override
                public void onError(String s) {
                    mInstallDialog.dismiss();
                    if (mIsUpdate) {
                        mQpkgActivateListener.onFail(String.format(mContext.getString(R.string.failed_install_station), mContext.getString(R.string.ns3_name)), 4); // type 4: mFailedToUpdate
                    } else {
                        mQpkgActivateListener.onFail(String.format(mContext.getString(R.string.failed_install_station), mContext.getString(R.string.ns3_name)), 3); // type 3: mFailedToInstall
                    }
                }
            });
        }
    }

    /**
     * Asks the NAS to install NotesStation3 at its default location. If the request is accepted,
     * polling starts 3 seconds later with volume id 0. If it is rejected, the dialog is dismissed
     * and a type 4 or type 3 failure is reported.
     */
    private static void installQpkg(Context context, QCL_Session session, boolean isUpdateQpkg, AlertDialog customDialog, QpkgActivateListener listener) {
        String baseAddress = session.getSSL() + session.getServer().getLastConnectAddr() + ":" + session.getServer().getLastConnectPort();
        QTSApi.installQpkg(context, baseAddress, session.getSid(), "NotesStation3", new APICallback() {
            @Override
            public void onSuccess(String response) {
                sCheckQpkgInstallStatusHandler = new Handler(Looper.getMainLooper());

                // Posting to the main looper means each poll, and the dialog dismissals inside it,
                // start on the UI thread.
                sCheckQpkgInstallStatusHandler.postDelayed(new CheckQpkgInstallStatusRunnable(context, session, 0,
                        isUpdateQpkg, customDialog, listener, System.currentTimeMillis()), 3000L);
            }

            @Override
            public void onError(String s) {
                customDialog.dismiss();
                if (isUpdateQpkg) {
                    listener.onFail(context.getString(R.string.qpkg_update_fail), 4); // type 4: mFailedToUpdate
                } else {
                    listener.onFail(String.format(context.getString(R.string.failed_install_station), context.getString(R.string.ns3_name)), 3); // type 3: mFailedToInstall
                }
            }
        });
    }

    /**
     * Loads the NAS volumes as JSON and drops unusable ones. On a ZFS NAS it also loads the
     * storage pools in the background. Then it either shows the selection dialog or, if no JSON
     * volume is left, installs to the default location.
     */
    private static void fetchVolumeInfo(Context context, QCL_Session session, AlertDialog customDialog, QpkgActivateListener listener) {
        String baseAddress = session.getSSL() + session.getServer().getLastConnectAddr() + ":" + session.getServer().getLastConnectPort();
        QTSApi.getVolumeInfo(context, baseAddress, session.getSid(), new APICallback() {
            @Override
            public void onSuccess(String response) {
                ArrayList<VolumeModel> volumeModelArrayList = null;
                try {
                    // If the JSON does not parse, the list stays null, and the flow later falls
                    // back to the default-location install.
                    volumeModelArrayList = new Gson().fromJson(response, new TypeToken<ArrayList<VolumeModel>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                // Remove the volumes which are not healthy, full or locked
                if (volumeModelArrayList != null) {
                    Iterator<VolumeModel> iterator = volumeModelArrayList.iterator();
                    while (iterator.hasNext()) {
                        VolumeModel volume = iterator.next();
                        // Removes any volume with a negative status, zero available space or a
                        // lock flag of 1. A volume with status 0, avail 500 and lock 0 is kept.
                        if (volume.getVolumeStatus() < 0 || volume.getVolumeAvail() == 0 || volume.getVolumeLock() == 1) {
                            iterator.remove();
                        }
                    }
                }

                // Final copy so the anonymous AsyncTask can read the filtered list.
                final ArrayList<VolumeModel> finalVolumes = volumeModelArrayList;
                // The pool lookups make blocking HTTP calls, so they run in doInBackground.
                // onPostExecute then opens dialogs or starts the install on the UI thread.
                new AsyncTask() {
                    // Filled in doInBackground and read in onPostExecute, which runs only after
                    // the background work returns.
                    ArrayList<QCL_VolumeInfo> volumeInfoArrayList = new ArrayList<>();

                    @Override
                    protected Object doInBackground(Object[] objects) {

                        try {
                            QtsHttpCancelController cancelController = new QtsHttpCancelController();

                            // Get storage pool
                            if (session.getSupportZfs().equals("1")) // check the NAS supports ZFS or not
                            {
                                // Uses the static qtsSession from the last checkQpkgStatus call,
                                // not the session argument passed to this method.
                                ArrayList<StorageSnapshotsPoolInfo> poolInfoArrayList = getStorageSnapshotsPoolInfoList(cancelController, qtsSession);
                                if (poolInfoArrayList != null) {
                                    for (StorageSnapshotsPoolInfo poolInfo : poolInfoArrayList) {
                                        // Each pool becomes an entry labelled with the
                                        // storage-pool string, " :" and the pool id. The pool id
                                        // also serves as the volume number parsed later on
                                        // selection.
                                        QCL_VolumeInfo volumeInfo = new QCL_VolumeInfo(true);
                                        String poolLabel = "";
                                        // If the string lookup fails, the pool keeps an empty
                                        // label instead of being skipped.
                                        try {
                                            poolLabel = context.getString(R.string.storage_pool) + " :" + poolInfo.getPoolID();
                                        } catch (Exception e) {
                                        }
                                        volumeInfo.setVolumeLabel(poolLabel);
                                        volumeInfo.setVolumeNumber(poolInfo.getPoolID());

                                        volumeInfoArrayList.add(volumeInfo);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // A failed pool lookup leaves the list empty or partly filled, and the
                            // flow still continues to onPostExecute.
                            e.printStackTrace();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        // The choice depends only on the filtered JSON volumes. For example, if
                        // every volume is filtered out, the install goes to the default location
                        // even when pools were found.
                        if (finalVolumes != null && finalVolumes.size() > 0) {
                            QPKGUtil.showVolumeSelectionDialog(context, session, finalVolumes, volumeInfoArrayList, customDialog, listener);
                        } else {
                            QPKGUtil.installQpkg(context, session, false, customDialog, listener);
                        }
                    }
                }.execute();


            }

            @Override
            public void onError(String s) {
                // Show error
                customDialog.dismiss();
                listener.onFail(String.format(context.getString(R.string.failed_install_station), context.getString(R.string.ns3_name)), 3); // type 3: mFailedToInstall
            }
        });
    }

    /**
     * Gets the pool ids, then makes one request per pool. Responses without the QDocRoot marker
     * are skipped, and only the first parsed entry of each pool is kept. Any exception is logged
     * and rethrown, so callers get either the full list or an exception.
     */
    public static ArrayList<StorageSnapshotsPoolInfo> getStorageSnapshotsPoolInfoList(QtsHttpCancelController cancelController, QtsHttpSession session) throws Exception {
        ArrayList<StorageSnapshotsPoolInfo> poolInfoArrayList = new ArrayList<>();
        try {

            StorageSnapshotsPoolInfoParser handler;
            QCL_SaxXMLParser parser;
            String destUrl;
            QtsHttpResponse response;
            int responseCode = 0;
            // An empty id list skips the loop and returns an empty result.
            ArrayList<String> poolIdList = getPoolIdList(cancelController, session);
            String strSSL;
            int port;
            // The secure flag picks both the scheme and the port, so HTTPS always goes with the
            // SSL port.
            if (session.isSecureConnection()) {
                strSSL = SSLON;
                port = session.getSSLPortNum();
            } else {
                strSSL = SSLOFF;
                port = session.getPortNum();
            }

            for (int i = 0; i < poolIdList.size(); i++) {

                destUrl = strSSL + String.format("://%s:%s/cgi-bin/disk/disk_manage.cgi?&store=poolInfo&func=extra_get&Pool_Info=1&" +
                                "poolID=%s&sid=%s",
                        session.getHostName(),
                        String.valueOf(port),
                        poolIdList.get(i),
                        session.getSID()
                );


                DebugLog.log("Qnotes3" + "getStorageSnapshotsPoolInfoList " + i + " destUrl:" + destUrl);
                response = QtsHttpConnection.setRequest(session, destUrl, cancelController);
                responseCode = response.getResponseCode();
                // These response codes become specific exceptions and abort the whole lookup; any
                // other code goes on to the content check.
                if (responseCode == 84 || responseCode == 96) {
                    throw new QtsHttpException();
                } else if (responseCode == 101) {
                    throw new QtsHttpServerNotExistException();
                } else if (responseCode == 102) {
                    throw new QtsHttpSSLCertificateException();
                }

                String content = response.getContent();
                // A missing or unexpected body skips only this pool; the rest are still fetched.
                if (content == null || !content.contains("QDocRoot")) {
                    continue;
                }
                handler = new StorageSnapshotsPoolInfoParser();
                parser = new QCL_SaxXMLParser(content.getBytes(), handler);
                StorageSnapshotsPoolInfoParser storageSnapshotsPoolInfoParser = (StorageSnapshotsPoolInfoParser) parser.getParseData();
                // Only the first entry is kept, so each pool id adds at most one item.
                if (storageSnapshotsPoolInfoParser.getPoolInfoArrayList().size() > 0) {
                    poolInfoArrayList.add(storageSnapshotsPoolInfoParser.getPoolInfoArrayList().get(0));
                }
                DebugLog.log("Qnotes3" + "getStorageSnapshotsPoolInfoList poolInfoArrayList = " + poolInfoArrayList);

            }
            return poolInfoArrayList;
        } catch (Exception e) {
            DebugLog.log("Qnotes3" + e);
            throw e;
        }
    }

    /**
     * Makes a single pool-list request. Error codes throw, a body without the QDocRoot marker
     * yields an empty list, and otherwise the parser's list is returned.
     */
    public static ArrayList<String> getPoolIdList(QtsHttpCancelController cancelController, QtsHttpSession session) throws Exception {
        ArrayList<String> poolIdList = new ArrayList<>();
        String strSSL;
        int port;
        if (session.isSecureConnection()) {
            strSSL = SSLON;
            port = session.getSSLPortNum();
        } else {
            strSSL = SSLOFF;
            port = session.getPortNum();
        }

        // The same scheme-and-port choice as in the pool-info lookup.
        String destUrl = strSSL + String.format("://%s:%s/cgi-bin//disk/disk_manage.cgi?store=poolList&func=extra_get&extra_pool_index=1&" +
                        "sid=%s",
                session.getHostName(),
                String.valueOf(port),
                session.getSID()
        );

        DebugLog.log("Qnotes3" + "getPoolIdList destUrl:" + destUrl);
        QtsHttpResponse response = QtsHttpConnection.setRequest(session, destUrl, cancelController);
        int responseCode = response.getResponseCode();
        if (responseCode == 84 || responseCode == 96) {
            throw new QtsHttpException();
        } else if (responseCode == 101) {
            throw new QtsHttpServerNotExistException();
        } else if (responseCode == 102) {
            throw new QtsHttpSSLCertificateException();
        }

        String content = response.getContent();
        if (content == null || !content.contains("QDocRoot")) {
            return poolIdList;
        }
        PoolIdListParser handler = new PoolIdListParser();
        QCL_SaxXMLParser parser = new QCL_SaxXMLParser(content.getBytes(), handler);
        // Replaces the empty list created above with the parser's list.
        poolIdList = ((PoolIdListParser) parser.getParseData()).getPoolIdList();
        DebugLog.log("Qnotes3" + "getPoolIdList = " + poolIdList);
        return poolIdList;
    }

    /**
     * Shows a dialog that the user cannot dismiss, with a spinner built from both the JSON volumes
     * and the pool entries. Its only button dismisses it and starts the install into the chosen
     * volume or pool. Any exception while building the dialog is only printed.
     */
    private static void showVolumeSelectionDialog(Context context, QCL_Session session, ArrayList<VolumeModel> volumeList, ArrayList<QCL_VolumeInfo> qclVolumeInfoList, AlertDialog customDialog, QpkgActivateListener listener) {
        if (context != null) {
            try {
                Context appContext = context.getApplicationContext();
                // The dialog is built only when an application context is available; the button
                // label is read from it.
                if (appContext != null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.select_volume_message);
                    builder.setTitle(null);
                    View view = (View) inflater.inflate(R.layout.qpkg_install_alert_dialog, null);
                    final Spinner spinner = (Spinner) view.findViewById(R.id.volspinner);
                    final NasVolSpinnerAdapter nasVolSpinnerAdapter = new NasVolSpinnerAdapter(context, volumeList, qclVolumeInfoList, session.getSupportZfs());
                    spinner.setAdapter(nasVolSpinnerAdapter);
                    builder.setView(view);
                    builder.setPositiveButton(appContext.getString(R.string.qbu_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // A ZFS flag of "0" casts the selected item to VolumeModel. Any other
                            // value casts it to QCL_VolumeInfo, so the adapter must return items
                            // of the matching type.
                            if (session.getSupportZfs().equals("0")) {
                                VolumeModel volumeModel = (VolumeModel) spinner.getSelectedItem();
                                QPKGUtil.installQpkgIntoVolume(context, session, volumeModel.getVolumeId(), customDialog, listener);

                            } else {
                                QCL_VolumeInfo volumeInfo = (QCL_VolumeInfo) spinner.getSelectedItem();
                                // getSelectedItem returns null when the spinner has no items, for
                                // example when the pool lookup found none.
                                if (volumeInfo == null) {
                                    // No pool is listed, so install to the default location.
                                    QPKGUtil.installQpkg(context, session, false, customDialog, listener);
                                    return;
                                }
                                // The volume number holds the pool id, so it must be numeric for
                                // parseInt.
                                QPKGUtil.installQpkgIntoVolume(context, session, Integer.parseInt(volumeInfo.getVolumeNumber()), customDialog, listener);
                            }
                        }
                    });
                    AlertDialog volumeSelectDialog = builder.create();
                    volumeSelectDialog.setCanceledOnTouchOutside(false);
                    volumeSelectDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like installQpkg, but sends the chosen volume id as a string. It is always treated as a
     * fresh install, and the id is passed to the poller for its timeout message.
     */
    private static void installQpkgIntoVolume(Context context, QCL_Session session, int selectedVolumeID, AlertDialog customDialog, QpkgActivateListener listener) {
        String baseAddress = session.getSSL() + session.getServer().getLastConnectAddr() + ":" + session.getServer().getLastConnectPort();
        QTSApi.installQpkgIntoVolume(context, baseAddress, session.getSid(), "NotesStation3", String.valueOf(selectedVolumeID), new APICallback() {
            @Override
            public void onSuccess(String response) {
                sCheckQpkgInstallStatusHandler = new Handler(Looper.getMainLooper());

                sCheckQpkgInstallStatusHandler.postDelayed(new CheckQpkgInstallStatusRunnable(context, session, selectedVolumeID,
                        false, customDialog, listener, System.currentTimeMillis()), 3000L);
            }

            @Override
            public void onError(String s) {
                customDialog.dismiss();

                listener.onFail(String.format(context.getString(R.string.failed_install_station), context.getString(R.string.ns3_name)), 3); // type 3: mFailedToInstall

            }
        });
    }
}
