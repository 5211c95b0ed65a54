/*
 * Discovers network storage devices from UDP search responses. The constructor creates the
 * selected control points and a background HandlerThread. startSearchNAS starts the control
 * points; in async mode they hand each packet to mPacketReceivedEvent, which queues it on that
 * thread. The thread's Handler decodes each server-info packet, filters it by model and MAC, and
 * adds a QtsUdpRemoteNAS to mServerList. It then posts a sorted copy of the list to the caller's
 * Handler. stopSearchNAS stops the control points and quits the thread's looper, after which
 * queued or new packets are no longer parsed.
 */
package com.lanmetro.qdk.qtsudp.udpsearch;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.lanmetro.qdk.qtsudp.QtsUdpInterface;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNAS;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNASType;
import com.lanmetro.qdk.qtsudp.protocol.QtsUdpProtocols;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class QtsUdpSearchController implements QtsUdpInterface {
    public static final String TAG = "SearchController - ";

    /**
     * For UPNP_SEARCH the constructor creates no control points, yet start() and search() still
     * return true, so startSearchNAS reports success while nothing listens.
     */
    public static final int UNKNOW_SEARCH = 0;
    public static final int UPNP_SEARCH = 1;
    public static final int UDP_SEARCH = 2;
    public static final int UDP_ASYNC_SEARCH = 3;
    private int searchMethod = UNKNOW_SEARCH;

    /**
     * Bit flags combined with OR; for example supportBit 3 lets isSupportModel accept both
     * JBOD-prefixed and switch models, while 0 rejects both.
     */
    public static final int SUPPORT_JBOD = 1;
    public static final int SUPPORT_SWITCH = 1 << 1;
    private int mSupportBit = 0;

    /**
     * The parse handler also uses what 0 for queued packets, so removeMessages with this constant
     * in stop() drops packets that are still waiting to be parsed.
     */
    public static final int SEARCH_UPDATE_UI_SERVER_LIST = 0;

    private QtsUdpControllPoint mBroadcastControlPoint = null;
    private QtsMulticastControllPoint mMulticastControlPoint = null;
    private QtsQneUpdControlPoint mBroadcastControlPointQNE = null;
    private Handler mUpdateUIServerListHandler = null;

    private HandlerThread mParsePacketHandlerThread = null;
    private Handler mParsePacketHandler = null;

    /**
     * Created lazily by the parse handler on the first supported packet; it is scanned and
     * appended under synchronized(mServerList).
     */
    private ArrayList<QtsUdpRemoteNAS> mServerList = null;

    public static final int SORTING_TYPE_NONE = 0;
    public static final int SORTING_TYPE_NAME = 1;
    public static final int SORTING_TYPE_COUNT = 2;

    /**
     * Bit flags that may be ORed together; each set bit makes the constructor create one control
     * point, so 1|2 = 3 creates both the broadcast and multicast points.
     */
    public static final int UDP_TYPE_BROADCAST = 1;
    public static final int UDP_TYPE_MULTICAST = 2;
    public static final int UDP_TYPE_BROADCAST_QNE = 4;

    /**
     * Name sorting and broadcast-only search are the defaults; the constructor overwrites
     * mUdpType.
     */
    private int mSortingType = SORTING_TYPE_NAME;
    private int mUdpType = UDP_TYPE_BROADCAST;

    /**
     * if you want to skip NASs before show them, implement this interface. It is called for each newly found NAS. Otherwise, set it to null.
     */
    private QtsUdpSearchControllerInterface mQtsUdpSearchControllerInterface = null;

    /**
     * Moves parsing off the receiving thread: each non-null packet param is wrapped in a what-0
     * Message and queued on the parse HandlerThread; it is silently dropped while
     * mParsePacketHandler is null.
     */
    private QtsUdpPacketReceivedEvent mPacketReceivedEvent = new QtsUdpPacketReceivedEvent() {
        @Override
        public void fire(QtsUdpPacketReceivedEventParam param) {
            if( param != null ) {
                Message msg = Message.obtain();
                if( msg != null ) {
                    msg.what = 0;
                    msg.obj = param;
                    if( mParsePacketHandler != null )
                        mParsePacketHandler.sendMessage(msg);
                }
            }
        }
    };

	/**
	 * Read on the parse thread for every newly accepted NAS, so a change applies to packets parsed
	 * after it; null disables filtering.
	 */
	public void setQtsUdpSearchControllerInterface( QtsUdpSearchControllerInterface qtsUdpSearchControllerInterface ) {
		this.mQtsUdpSearchControllerInterface = qtsUdpSearchControllerInterface;
	}

    @Override
    public boolean startSearchNAS() {
        boolean result = false;
        try {
            result = start();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        if (result) result = search();
        return result;
    }

    @Override
    public boolean stopSearchNAS() {
        stop();
        destroy();
        return true;
    }

    /**
	 *
	 * @param context
	 * @param searchMethod UPNP_SEARCH, UDP_SEARCH or UDP_ASYNC_SEARCH
	 * @param updState handler which receives the sorted server list
	 */
	public QtsUdpSearchController( Context context, int searchMethod, Handler updState ) {
		// Defaults to broadcast-only search.
		this( context, searchMethod, UDP_TYPE_BROADCAST, updState );
	}

	/**
	 *
	 * @param context
	 * @param searchMethod UPNP_SEARCH, UDP_SEARCH or UDP_ASYNC_SEARCH
	 * @param updState handler which receives the sorted server list
	 * @param udpType if UPNP_SEARCH, no use it. It supports UDP_TYPE_BROADCAST, UDP_TYPE_MULTICAST and UDP_TYPE_BROADCAST_QNE.
	 * 					Ex:
	 * 						---- udpType = UDP_TYPE_BROADCAST|UDP_TYPE_MULTICAST;
	 * 							------ That means we use UDP_TYPE_BROADCAST and UDP_TYPE_MULTICAST packet to search NAS.
	 */
	public QtsUdpSearchController( Context context, int searchMethod, int udpType, Handler updState ) {
		// A supportBit of 0 means JBOD and switch models are filtered out.
		this( context, searchMethod, udpType, 0, updState );
	}

	public QtsUdpSearchController( Context context, int searchMethod, int udpType, int supportBit, Handler updState ) {
		// Port 8097 is handed to the broadcast and broadcast-QNE control points; the multicast
		// point takes no port.
		this( context, searchMethod, udpType, supportBit, 8097, updState );
	}

	/**
	 * Lowercases modelName, then rejects names starting with "nmp" and gates "tr"/"tl" names on
	 * SUPPORT_JBOD. It gates "qgd" names whose internal name ends in "switch" on SUPPORT_SWITCH
	 * and accepts everything else; for example "TR-004" with mSupportBit 0 gives false.
	 */
	private boolean isSupportModel(String modelName, String internalModelName) {

		boolean isSupportModel = true;

		// A null modelName or internalModelName throws here or below; the NullPointerException is
		// caught and printed, and the model counts as supported.
		try {
			modelName = modelName.toLowerCase();
			if( modelName != null) {
				if( modelName.startsWith("nmp")) {
					return false;
				} else
				if( modelName.startsWith("tr") || modelName.startsWith("tl") ) {
					isSupportModel = ( mSupportBit & SUPPORT_JBOD ) > 0;
				} else
				if( modelName.startsWith("qgd") && internalModelName.toLowerCase().endsWith("switch") ) {
					isSupportModel = ( mSupportBit & SUPPORT_SWITCH ) > 0;
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return isSupportModel;
	}

	/**
	 *
	 * @param context
	 * @param searchMethod UPNP_SEARCH, UDP_SEARCH or UDP_ASYNC_SEARCH
	 * @param updState handler which receives the sorted server list
	 * @param udpType if UPNP_SEARCH, no use it. It supports UDP_TYPE_BROADCAST, UDP_TYPE_MULTICAST and UDP_TYPE_BROADCAST_QNE.
	 * 					Ex:
	 * 						---- udpType = UDP_TYPE_BROADCAST|UDP_TYPE_MULTICAST;
	 * 							------ That means we use UDP_TYPE_BROADCAST and UDP_TYPE_MULTICAST packet to search NAS.
	 * @param supportBit SUPPORT_JBOD and/or SUPPORT_SWITCH
	 * @param port
	 */
	public QtsUdpSearchController( Context context, int searchMethod, int udpType, int supportBit, int port, Handler updState ) {
		this.searchMethod = searchMethod;
		this.mUpdateUIServerListHandler = updState;
		this.mUdpType = udpType;
		this.mSupportBit = supportBit;

		// If none of the three known bits are set, broadcast is used; for example udpType 8
		// becomes 1. Otherwise the value is stored unchanged, including any extra bits.
		if( ( udpType & UDP_TYPE_BROADCAST ) == 0 && ( udpType & UDP_TYPE_MULTICAST ) == 0 && ( udpType & UDP_TYPE_BROADCAST_QNE ) == 0 ) {
			this.mUdpType = UDP_TYPE_BROADCAST;
		}

		// Both fields start null in a new instance, so this block always runs once per constructed
		// controller.
		if( mParsePacketHandlerThread == null && mParsePacketHandler == null ) {
			mParsePacketHandlerThread = new HandlerThread( "SearchLocalServerParsePacketHandlerThread" );
			mParsePacketHandlerThread.start();
			// Bound to the HandlerThread's looper, so every packet is parsed sequentially on that
			// single background thread.
			mParsePacketHandler = new Handler( mParsePacketHandlerThread.getLooper() ) {
				@Override
				public void handleMessage(Message msg) {
					QtsUdpPacketReceivedEventParam param = (QtsUdpPacketReceivedEventParam)(msg.obj);

					if( param != null ) {

                        byte[] b_data = param.getByteArrayData();
                        // command id 1: server info response
                        if( b_data != null && QtsUdpProtocols.getCmdHeaderCommandId(b_data) == 1 ) {
                            int tagLen = 0;

							String lan_ipvalue = param.getLocalAddress();
							// Keeps only the text after the first "/"; for example "host/addr"
							// becomes "addr". With no "/", indexOf gives -1 and the whole string
							// is kept.
							String ip = lan_ipvalue.substring( lan_ipvalue.indexOf("/") + 1, lan_ipvalue.length() );
							boolean isMulticast = param.isFromMulticast();

                            final int MAX_TEMP_STRING_LENGTH = 1024;
                            final int MAX_TEMP_BYTE_LENGTH = 23412;

                            // String tags are decoded as tagLen - 1 bytes, dropping the last
                            // counted byte; tagLen 6 yields a 5-byte string, and tagLen 0 or below
                            // yields "". The server name gets a larger buffer than the other
                            // string tags.
                            byte[] data = new byte[ MAX_TEMP_BYTE_LENGTH ];
                            tagLen = QtsUdpProtocols.getTagData( b_data, b_data.length, 1, data, MAX_TEMP_BYTE_LENGTH );
                            String servername = new String( data, 0,  tagLen > 0 ? ( tagLen - 1 ) : 0 );

                            data = new byte[MAX_TEMP_STRING_LENGTH];
                            tagLen = QtsUdpProtocols.getTagData( b_data, b_data.length, 40, data, MAX_TEMP_STRING_LENGTH );
                            String modelName = new String( data, 0,  tagLen > 0 ? ( tagLen - 1 ) : 0 );

                            data = new byte[MAX_TEMP_STRING_LENGTH];
                            tagLen = QtsUdpProtocols.getTagData( b_data, b_data.length, 41, data, MAX_TEMP_STRING_LENGTH );
                            String internalModelName = new String( data, 0, tagLen > 0 ? ( tagLen - 1 ) : 0 );

                            // An unsupported model stops processing here: no NAS is built and no
                            // UI update is sent for this packet.
                            boolean isSupportModel = isSupportModel(modelName, internalModelName);

                            if( isSupportModel ) {
                                data = new byte[MAX_TEMP_STRING_LENGTH];
                                tagLen = QtsUdpProtocols.getTagData( b_data, b_data.length, 73, data, MAX_TEMP_STRING_LENGTH );

                                String displayModelName = new String( data,0,  tagLen > 0 ? ( tagLen - 1 ) : 0 );

                                String mycloudnas = "";
                                data = new byte[MAX_TEMP_STRING_LENGTH];
                                // The whole 1024-byte buffer is scanned for any non-zero byte. If
                                // one exists, the string is built from all 1024 bytes, trailing
                                // NULs included; trim() in the builder call removes them because
                                // it strips characters up to U+0020.
                                tagLen = QtsUdpProtocols.getTagData( b_data, b_data.length, 552, data, MAX_TEMP_STRING_LENGTH );
                                boolean isHaveData = false;
                                for(int i=0; i<data.length; i++) {
                                    if( data[i] != 0 ) {
                                        isHaveData = true;
                                    }
                                }

                                mycloudnas = new String(data,0, MAX_TEMP_STRING_LENGTH);
                                if( isHaveData == false ) mycloudnas = "";

                                String devicename = "";
                                data = new byte[MAX_TEMP_STRING_LENGTH];
                                tagLen = QtsUdpProtocols.getTagData( b_data, b_data.length, 638, data, MAX_TEMP_STRING_LENGTH );
								// The device name stays "" when the tag is missing or empty.
								if( tagLen > 0) devicename = new String( data, 0,  tagLen > 0 ? ( tagLen - 1 ) : 0 );

                                ArrayList<String> arrayList_DdnsUrls = new ArrayList<String>();

								// The DDNS list is read only when the preceding integer tag is
								// positive; otherwise an empty list is passed to the builder.
								int qlus_run = QtsUdpProtocols.getTagDataInt( b_data, b_data.length, 637 );
								if( qlus_run > 0 ) {
									arrayList_DdnsUrls = QtsUdpProtocols.getTagDataArray( b_data, b_data.length, 554 );
								}

								// These flags are compared with == 1 below, so any other value,
								// including a missing tag's result, means false.
								int isCloudlinkEnable = QtsUdpProtocols.getTagDataInt( b_data, b_data.length, 612 );

								int isForceSSL = QtsUdpProtocols.getTagDataInt( b_data, b_data.length, 621 );


								String cuid = "";
								data = new byte[MAX_TEMP_STRING_LENGTH];
								tagLen = QtsUdpProtocols.getTagData( b_data, b_data.length, 629, data, MAX_TEMP_STRING_LENGTH );
								// cuid is applied after build() and only when it is non-empty, so
								// a missing tag leaves the NAS's cuid untouched.
								if( tagLen > 0 ) cuid = new String( data, 0,  tagLen > 0 ? ( tagLen - 1 ) : 0 );

								final String QGENIE_MODEL_NAME_HEAD = "TGB";
								final String QGENIE_MODEL_NAME_HEAD2 = "Qgenie";
								boolean isQgenie = false;
								// The prefix test is case-insensitive because both sides are
								// lowercased; GetRemoteNASType repeats the same test.
								if( modelName.toLowerCase().startsWith( QGENIE_MODEL_NAME_HEAD.toLowerCase() ) || modelName.toLowerCase().startsWith( QGENIE_MODEL_NAME_HEAD2.toLowerCase() ) ) {
									isQgenie = true;
								}

								// The header MAC is the duplicate key below and is also stored as
								// the identified MAC value.
								String mac = QtsUdpProtocols.getCmdHeaderMacAddress( b_data );

								// The returned MAC list is discarded, so this call does not affect
								// the result.
								QtsUdpProtocols.getMacAddressListInBytes( b_data );

								int isConfigured = QtsUdpProtocols.getTagDataInt( b_data, b_data.length, 32 );

								String version = QtsUdpProtocols.getVersionNumber( b_data, b_data.length );

                                data = new byte[MAX_TEMP_STRING_LENGTH];

                                int isWebServerEnable = QtsUdpProtocols.getTagDataInt( b_data, b_data.length, 257 );
                                int isSecureWebServerEnable = QtsUdpProtocols.getTagDataInt( b_data, b_data.length, 258 );
                                int isSecureAdminEnable = QtsUdpProtocols.getTagDataInt( b_data, b_data.length, 259 );
                                int systemPort = QtsUdpProtocols.getTagDataInt( b_data, b_data.length, 53 );
                                systemPort = systemPort <= 0 ? -1 : systemPort; // NAS side return "0", App don't want this value, so set it to -1.

                                // Each port below becomes -1 when its value is not positive or its
                                // enable flag is 0; for example 443 with isSecureAdminEnable 0
                                // gives -1.
                                int secureSystemPort = QtsUdpProtocols.getTagDataInt( b_data, b_data.length, 263 );
                                secureSystemPort = secureSystemPort <= 0 || isSecureAdminEnable == 0 ? -1 : secureSystemPort; // NAS side return "0", App don't want this value, so set it to -1.

                                int serverPort = QtsUdpProtocols.getTagDataInt( b_data, b_data.length, 261 );
                                serverPort = serverPort <= 0 || isWebServerEnable == 0 ? -1 : serverPort; // NAS side return "0", App don't want this value, so set it to -1.

                                int secureServerPort = QtsUdpProtocols.getTagDataInt( b_data, b_data.length, 262 );
                                secureServerPort = secureServerPort <= 0 || isSecureWebServerEnable == 0 ? -1 : secureServerPort; // NAS side return "0", App don't want this value, so set it to -1.

                                boolean isDuplicated = false; // we don't add this NAS to list if its MAC address is already listed.

                                // The first accepted packet creates the list and skips the
                                // duplicate scan, since nothing is listed yet.
                                if( mServerList == null ) {
                                    mServerList = new ArrayList<QtsUdpRemoteNAS>();
                                } else {
                                    if( mServerList.size() > 0 ) {
                                        synchronized( mServerList ) {
                                            for (QtsUdpRemoteNAS aMServerList : mServerList) {
                                                // Duplicates are matched by exact string equality of
                                                // the stored identified MAC against this packet's
                                                // MAC, so the first response from a MAC wins and
                                                // later ones are ignored.
                                                if (aMServerList.getIdentifiedMACValue().equals(mac)) {
                                                    isDuplicated = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }

								// Only models with the prefixes tested above are dropped for an
								// all-zero MAC; other models with that MAC are still added.
								boolean isMACZeroAddress = isQgenie && mac.equals("00-00-00-00-00-00");

                                // if Qgenie MAC address is zeroAddress, don't add it to server list
                                if( isDuplicated == false && isMACZeroAddress == false ) {
                                    // Ports are stored as strings, so a disabled or missing port
                                    // reaches the NAS object as "-1". The multicast origin of the
                                    // packet sets isQneServer.
                                    QtsUdpRemoteNAS n = new QtsUdpRemoteNAS.Builder()
                                            .setServerName(servername.trim())
                                            .setIpAddress(ip.toString())
                                            .setConfigured(isConfigured == 1)
                                            .setSystemPort(Integer.toString(systemPort))
                                            .setSecureSystemPort(Integer.toString(secureSystemPort))
                                            .setWebServerPort(Integer.toString(serverPort))
                                            .setSecureWebServerPort(Integer.toString(secureServerPort))
                                            .setMacAddress(mac != null ? mac : "")
                                            .setIdentifiedMACValue(mac)
                                            .setFirmwareVersion(version)
                                            .setIsSecureWebEnable(isSecureWebServerEnable == 1)
                                            .setIsSecureAdminEnable(isSecureAdminEnable == 1)
                                            .setModelName(modelName)
                                            .setInternalModelName(internalModelName)
                                            .setDisplayModelName(displayModelName)
                                            .setMycloudnas(mycloudnas.trim())
                                            .setIsQneServer(isMulticast)
                                            .setIsForceSSL(isForceSSL == 1)
                                            .setIsCloudlinkEnable(isCloudlinkEnable == 1)
                                            .setDevideName(devicename)
                                            .setDdnsList(arrayList_DdnsUrls)
                                            .build();

                                    if( !TextUtils.isEmpty(cuid) ) n.setNasCuid( cuid.trim() );

                                    // add this NAS to server list only when there is no interface or interface return false. If interface return true, it means we should skip this NAS.
                                    if( mQtsUdpSearchControllerInterface == null || ( mQtsUdpSearchControllerInterface != null && mQtsUdpSearchControllerInterface.SkipThisDevice( n ) == false ) ) {
                                        synchronized( mServerList ) {
                                            mServerList.add(n);
                                        }
                                    }
                                }

                                // Sent for every supported packet, even when the NAS was a
                                // duplicate or skipped, so the receiver may get the same list
                                // repeatedly.
                                if( mUpdateUIServerListHandler != null ) {
                                    Message msg2 = Message.obtain();
                                    if( msg2 != null ) {
                                        msg2.what = SEARCH_UPDATE_UI_SERVER_LIST;
                                        // sortingServerList returns a shallow clone, so the
                                        // receiver can reorder its list freely while the NAS
                                        // objects remain shared with mServerList.
                                        msg2.obj = sortingServerList( mServerList );
                                        mUpdateUIServerListHandler.sendMessage(msg2);
                                    }
                                }
                            }
                        }
                    }
                }
            };
        }

        if( searchMethod == UDP_SEARCH || searchMethod == UDP_ASYNC_SEARCH ) {
            if( ( mUdpType & UDP_TYPE_BROADCAST ) != 0 ) {
				mBroadcastControlPoint = new QtsUdpControllPoint( port );
			}

            if( ( mUdpType & UDP_TYPE_MULTICAST ) != 0 ) {
				mMulticastControlPoint = new QtsMulticastControllPoint();
			}

            if( ( mUdpType & UDP_TYPE_BROADCAST_QNE ) != 0 ) {
				mBroadcastControlPointQNE = new QtsQneUpdControlPoint( port );
			}
        }
    }

    /**
	 * start the control points selected by the search method and UDP type
	 * @return false if the search method is unknown
	 * @throws SocketException
	 */
	private boolean start() throws SocketException {
		// In UDP_SEARCH mode the control points are started directly. In UDP_ASYNC_SEARCH mode
		// they receive mPacketReceivedEvent, which feeds packets to the parse thread. Any method
		// other than UNKNOW_SEARCH returns true.
		boolean rc = false;

		if( searchMethod == UNKNOW_SEARCH ) {
			return rc;
		} else
			if( searchMethod == UDP_SEARCH ) {
				// Each point exists only if its bit was set in the constructor, so the null check
				// and the bit test agree.
				if (mBroadcastControlPoint != null && ( mUdpType & UDP_TYPE_BROADCAST ) != 0 ) mBroadcastControlPoint.start();

				if (mMulticastControlPoint != null && ( mUdpType & UDP_TYPE_MULTICAST ) != 0 ) mMulticastControlPoint.start();

				if (mBroadcastControlPointQNE != null && ( mUdpType & UDP_TYPE_BROADCAST_QNE ) != 0 ) mBroadcastControlPointQNE.start();
			} else
				if( searchMethod == UDP_ASYNC_SEARCH ) {
					if (mBroadcastControlPoint != null && ( mUdpType & UDP_TYPE_BROADCAST ) != 0 ) mBroadcastControlPoint.asyncStartEx( mPacketReceivedEvent );

					if (mMulticastControlPoint != null && ( mUdpType & UDP_TYPE_MULTICAST ) != 0 ) mMulticastControlPoint.asyncStartEx( mPacketReceivedEvent );

					if (mBroadcastControlPointQNE != null && ( mUdpType & UDP_TYPE_BROADCAST_QNE ) != 0 ) mBroadcastControlPointQNE.asyncStartEx( mPacketReceivedEvent );
				}
		rc = true;
		return rc;
	}

    /**
	 * called after start()
	 * @return false if the search method is unknown
	 */
	private boolean search() {
		// Performs no network work; it only repeats the method check, so startSearchNAS's result
		// depends on start() succeeding.
		return searchMethod != UNKNOW_SEARCH;
	}

    /**
	 * Stop search and close thread and socket
	 */
	private boolean stop() {

		// For async search the broadcast point is stopped with stop() while the multicast and QNE
		// points use asyncStop(). Queued what-0 packet messages are then removed so they are not
		// parsed after stopping.
		if( searchMethod == UNKNOW_SEARCH )
			return false;
		else
			if( searchMethod == UDP_SEARCH ) {
				if (mBroadcastControlPoint != null) mBroadcastControlPoint.stop();
				if (mMulticastControlPoint != null) mMulticastControlPoint.stop();
				if (mBroadcastControlPointQNE != null) mBroadcastControlPointQNE.stop();
			} else
				if( searchMethod == UDP_ASYNC_SEARCH ) {
					if (mBroadcastControlPoint != null) mBroadcastControlPoint.stop();
					if (mMulticastControlPoint != null) mMulticastControlPoint.asyncStop();
					if (mBroadcastControlPointQNE != null) mBroadcastControlPointQNE.asyncStop();

					if (mParsePacketHandler != null) mParsePacketHandler.removeMessages( SEARCH_UPDATE_UI_SERVER_LIST );
				}
		return true;
	}

	/**
	 * Stops again, then quits the parse looper; Looper.quit discards any messages still pending.
	 */
	private void destroy() {
		this.stop();

		if (mParsePacketHandler != null && mParsePacketHandlerThread != null) {
			mParsePacketHandler.removeCallbacks(mParsePacketHandlerThread);
			HandlerThread t = mParsePacketHandlerThread;
			// The thread field is nulled before quitting, so a second destroy() skips this block;
			// mParsePacketHandler is kept, and messages sent to it afterwards are not handled.
			mParsePacketHandlerThread = null;
			t.getLooper().quit();
		}

	}

	/**
	 * clear the server list
	 */
	private void reset() {
		// After clearing, NAS entries with MACs seen earlier are no longer treated as duplicates
		// and will be added again.
		if( mServerList != null )
			mServerList.clear();
	}

	/**
	 * get the sorting type
	 * @return
	 */
	@SuppressWarnings("unused")
	private int getSortingType() {
		return mSortingType;
	}

	/**
	 * set the sorting type
	 */
	@SuppressWarnings("unused")
	private void setSortingType( int sortingType ) {
		// Only 0 to 2 (NONE, NAME, COUNT) are accepted; other values leave the current type
		// unchanged.
		if( sortingType >= 0 && sortingType <= 2 )
			this.mSortingType = sortingType;
	}

	/**
	 * sorting the server list for different sorting type
	 * @param serverList
	 */
	private ArrayList<QtsUdpRemoteNAS> sortingServerList( ArrayList<QtsUdpRemoteNAS> serverList ) {

		if( serverList == null ) return null;

		ArrayList<QtsUdpRemoteNAS> retServerList = null;

		// Returns a copy so sorting never reorders mServerList itself; a null list yields null.
		retServerList = (ArrayList<QtsUdpRemoteNAS>) serverList.clone(); // clone(): get the duplicate of the original list.

		if( mSortingType == SORTING_TYPE_NONE ) return retServerList;

		if( retServerList != null && retServerList.size() > 1 ) {
			switch( mSortingType ) {
			// Count sorting has no comparator of its own and falls through to name sorting.
			case SORTING_TYPE_COUNT:
				// sorted by name as well
			case SORTING_TYPE_NAME:
				Collections.sort( retServerList, new Comparator<QtsUdpRemoteNAS>() {
					// A null or empty name on n1 always sorts first, and one on n2 sorts after n1;
					// otherwise the order is case-insensitive. For example "beta", "Alpha", ""
					// sorts to "", "Alpha", "beta".
					public int compare( QtsUdpRemoteNAS n1, QtsUdpRemoteNAS n2 ) {
						int ret = 0;
						String name1 = n1.getServerName();
						if( name1 == null || name1.length() <= 0 ) return -1;
						String name2 = n2.getServerName();
						if( name2 == null || name2.length() <= 0 ) return 1;

						ret = name1.compareToIgnoreCase( name2 );

						return ret;
					}
				});
				break;

			default:
				break;
			}
		}

		return retServerList;
	}

	/**
	 * check NAS type: NAS or Qgenie
	 * @param nas
	 * @return
     */
	@Override
	public QtsUdpRemoteNASType GetRemoteNASType( QtsUdpRemoteNAS nas ) {
		// Uses the same case-insensitive model-name prefixes as the parse handler: a match gives
		// the QGENIE type, any other model gives NAS, and a null nas gives UNKNOWN.
		if( nas == null ) return QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_UNKNOWN;

		String modelName = nas.getModelName().toLowerCase();
		if( modelName == null ) return QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_UNKNOWN;

		String QGENIE_MODEL_NAME_HEAD = "TGB";
		String QGENIE_MODEL_NAME_HEAD2 = "Qgenie";

		if( modelName.startsWith( QGENIE_MODEL_NAME_HEAD.toLowerCase() ) || modelName.startsWith( QGENIE_MODEL_NAME_HEAD2.toLowerCase() ) ) {
			return QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_QGENIE;
		}

		return QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_NAS;
	}

	/**
	 * implement this interface if you want to skip NASs before show them.
	 *
	 */
	public interface QtsUdpSearchControllerInterface {

		public boolean SkipThisDevice( QtsUdpRemoteNAS nas ); // if return true, it means this NAS will be ignored.
	}
}
