/*
 * Sends one search datagram from a socket bound to every local interface at mUdpPort, then reads
 * replies until receive throws or the socket is closed. start() collects replies into the shared
 * device list through searchDevice(), while asyncStart and asyncStartEx pass the raw bytes and
 * sender address of each matching reply to a QCL_PacketReceivedEvent. Every path calls openSocket
 * before sendPacket, because sendPacket uses the static socket and broadcast address that
 * openSocket sets. Reader threads keep the socket they started with and close it only if it is
 * still the current one, so a socket opened meanwhile stays open. A reply is recognized by bytes 6
 * and 7 being 'S' and 'e'; the request carries 'C' and 'l' there.
 */
package com.lanmetro.common.library.search.udpsearch;

import com.lanmetro.common.library.search.udp.protocol.QCL_FinderCmdHeader;
import com.lanmetro.common.library.search.udp.protocol.QCL_Protocols;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;

/**
 * Broadcasts a discovery request on UDP port 8097 and collects replies. System properties
 * PROPERTY_BROADCAST_ADDRESS and PROPERTY_SEARCH_PORT point the request elsewhere (a test: this machine). The socket, broadcast
 * address and device list are static, so every instance shares one socket and one list; opening on
 * one instance closes the socket another instance is reading.
 */
public class QCL_UDPBaseControl {
	public final static int DEFAULT_SYSTEM_PORT = 8080;
	public final static int DEFAULT_SYSTEM_SECURE_PORT = 443;
	public final static int DEFAULT_WEB_PORT = 80;
	public final static int DEFAULT_WEB_SECURE_PORT = 8081;
	private static final int DEFAULT_UDP_PORT = 8097;
	/**
	 * This list is the monitor for every clear, duplicate scan, add and copy below, because
	 * searchDevice's thread adds to it while callers read it.
	 */
	private static ArrayList<QCL_ServerDeviceItem> serverDeviceList = new ArrayList<QCL_ServerDeviceItem>();
	private Thread mRecvThread = null;
	/**
	 * asyncStop sets this to true to end the receive loops of asyncStart and asyncStartEx, and
	 * each of those starts resets it to false.
	 */
	private boolean mCancel = false;
	/** System property: the address that the search request goes to (default the broadcast address). */
	public static final String PROPERTY_BROADCAST_ADDRESS = "lanmetro.udp.broadcast.address";
	/** System property: the port that the search request goes to (default the control point's port). */
	public static final String PROPERTY_SEARCH_PORT = "lanmetro.udp.search.port";
	/** The UDP port that this control point listens on and sends to. */
	protected int mUdpPort = DEFAULT_UDP_PORT;

	public QCL_UDPBaseControl() {
	}

	/**
	 * The port is used both to bind and as the request's destination, unless PROPERTY_SEARCH_PORT
	 * overrides the destination.
	 */
	public QCL_UDPBaseControl(int port) {
		mUdpPort = port;
	}

	/**
	 * openSocket replaces this and closeSocket sets it to null, so readers copy it into a local
	 * first; that way a swap by another call doesn't change which socket they read from.
	 */
	private static DatagramSocket socket = null;
	private static InetAddress brocastAddr = null;

	/**
	 * Returns once the request is sent, because replies are read on searchDevice's own thread, so
	 * getDeviceList may still be empty right after this; callers read the list later and call stop
	 * to end that thread.
	 */
	public void start() throws SocketException {
		openSocket();
		sendPacket();
		searchDevice();
	}

	/**
	 * Closing the socket makes a blocked receive throw, which ends searchDevice's thread and any
	 * async reader using the same socket.
	 */
	public void stop() {
		closeSocket();
	}
	
	/**
	 * Opens the socket and sends on the new thread, so the caller doesn't block; a SocketException
	 * from openSocket is only logged there.
	 */
	public void asyncStart(final QCL_PacketReceivedEvent event){
		if (mRecvThread != null){
			if (mRecvThread.isAlive()){
				mRecvThread.interrupt();
			}
			mRecvThread = null;
		}
		mRecvThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					openSocket();
				} catch (SocketException e) {
					DebugLog.log(e);
				}
				sendPacket();
				mCancel = false;
				// Each pass receives into a fresh 1024-byte buffer, so the array handed to the
				// event is never overwritten by the next receive.
				while (!mCancel) {
					DatagramSocket current = socket;
					try {
						if (current != null) {
							byte[] buf = new byte[1024];
			               	DatagramPacket dp = new DatagramPacket( buf, buf.length);
			               	current.receive(dp);
			                  
			                // Any packet whose bytes 6 and 7 are not 'S' and 'e' is skipped,
			                // including this socket's own 'C','l' request if it comes back on the
			                // bound port.
			                if(buf[6] == (byte)'S' && buf[7] == (byte)'e' && event != null){

			                    QCL_PacketReceivedEventParam param = new QCL_PacketReceivedEventParam();
			                    String recvIp = dp.getAddress().toString();
			                    // modify device local address.
			                    recvIp = recvIp.substring( recvIp.indexOf("/")+1 , recvIp.length());
			                    param.setLocalAddress(recvIp);
			                    param.setByteArrayData(buf);
			                    event.fire(param);
			                }
						}
						else {
							DebugLog.log("Socket isn't open or Socket is closed");
							break;
						}
					} catch (SocketTimeoutException e) { // receive from socket time out, socket is close
						DebugLog.log("Status: Socket time out");
						closeSocketIfCurrent(current);
						break;
					}
					catch (Exception e) {
						DebugLog.log(e);
						closeSocketIfCurrent(current);
						break;
					}
				}
			}
		});
		mRecvThread.start();
	}
	
	/**
	 * Unlike asyncStart, opens and sends on the caller's thread before the reader starts, so the
	 * request has gone out when this returns.
	 */
	public void asyncStartEx(final QCL_PacketReceivedEvent event) throws SocketException {
		openSocket();
		sendPacket();
		mCancel = false;
		if(mRecvThread != null) {
			if (mRecvThread.isAlive()) {
				mRecvThread.interrupt();
			}
			
			mRecvThread = null;
		}
		
		mRecvThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while(!mCancel) {
					DatagramSocket current = socket;
					try {
						if (current == null) {
							DebugLog.log("Socket isn't open or Socket is closed");
							break;
						}
						byte[] buf = new byte[1024];
		               	DatagramPacket dp = new DatagramPacket( buf, buf.length );
		               	current.receive(dp);
		                
		                if(buf[6] == (byte)'S' && buf[7] == (byte)'e' && event != null) {
		                    QCL_PacketReceivedEventParam param = new QCL_PacketReceivedEventParam();
		                    String recvIp = dp.getAddress().toString();
		                    recvIp = recvIp.substring( recvIp.indexOf("/")+1 , recvIp.length());
		                    param.setLocalAddress(recvIp);
		                    param.setByteArrayData(buf);
		                    event.fire(param);
		                }
					} catch (SocketTimeoutException e) { // receive from socket time out, socket is close
						DebugLog.log("Status: Socket time out");
						closeSocketIfCurrent(current);
						break;
					}
					catch (Exception e) {
						DebugLog.log(e);
						closeSocketIfCurrent(current);
						break;
					}
				}
			}
		});
		mRecvThread.start();
	}	

	/**
	 * Setting mCancel alone wouldn't wake a thread blocked in receive; closing the socket makes
	 * that receive throw, and the catch block leaves the loop.
	 */
	public void asyncStop(){
		mCancel = true;
		closeSocket();
		if (mRecvThread != null){
			if (mRecvThread.isAlive()){
				mRecvThread.interrupt();
			}
			mRecvThread = null;
		}
	}
	
	/**
	 * Sends getLength() bytes of a header with bytes 6 and 7 set to 'C' and 'l' and cmd 1.
	 * Integer.getInteger falls back to mUdpPort when PROPERTY_SEARCH_PORT is unset or not a
	 * number. Any exception is logged and nothing is sent.
	 */
	private void sendPacket(){
		try {
			QCL_FinderCmdHeader SendPacker = new QCL_FinderCmdHeader();
			SendPacker.preamble[6]= (byte)'C';
			SendPacker.preamble[7]= (byte)'l';
			SendPacker.cmd = 1;
			DatagramPacket dp = new DatagramPacket( SendPacker.ObjectToByte(), SendPacker.getLength(), brocastAddr , Integer.getInteger(PROPERTY_SEARCH_PORT, mUdpPort) );
			socket.send(dp);
		}
		catch (Exception e) {
			DebugLog.log(e);
		}
	}

	/**
	 * Clears the list, then for each matching reply parses its tags with QCL_Protocols and adds
	 * one QCL_ServerDeviceItem per MAC address not already listed.
	 */
	public void searchDevice() {
		Thread t = new Thread() {
			@Override
			public void run() {
				if (serverDeviceList != null){
					synchronized (serverDeviceList) {
						serverDeviceList.clear();
					}
				}
				DatagramSocket current = socket;
				try {
					// The current == socket test ends the loop at its next check once stop or
					// another open has swapped or nulled the static socket.
					while (current != null && current == socket) {
						// create buffer to receive packet from server
						byte[] lbuf = new byte[1024];
						DatagramPacket dp = new DatagramPacket(lbuf, lbuf.length);
						current.receive(dp);
						
						if (lbuf[6] == (byte) 'S' && lbuf[7] == (byte) 'e') {
							DebugLog.log("=======================================");

							String recvIp = dp.getAddress().toString();
							recvIp = recvIp.substring(recvIp.indexOf("/") + 1, recvIp.length());
							
							DebugLog.log("address: " + recvIp);

							// decode data to find server name
							byte[] data = new byte[1024];
							// Tag 1 is copied into data and all 1024 bytes become the string;
							// trim() then removes the trailing NUL padding, since it strips every
							// char up to ' '.
							QCL_Protocols.getTagData(lbuf, 1024, 1, data, 1024);
							String Servername = new String(data, 0, 1024);
							DebugLog.log("Server name: " + Servername.trim());

							String macAddress = QCL_Protocols.getCmdHeaderMacAddress(lbuf);

							int isConfigured = QCL_Protocols.getTagDataInt(lbuf, 1024, 0x20);
							DebugLog.log("Server is configured: " + isConfigured);

							// version
							String model = QCL_Protocols.getVersionNumber(lbuf, 1024);
							DebugLog.log("Server FW version: " + model);

							for (int i = 0; i < 1024; i++) {
								data[i] = 0;
							}

							int admin_web_enable = QCL_Protocols.getTagDataInt(lbuf, 1024, 0x0101);
							DebugLog.log("Server is Web Enable: " + admin_web_enable);

							int admin_secure_web_enable = QCL_Protocols.getTagDataInt(lbuf, 1024, 0x0102);
							DebugLog.log("Server is Secure Web Enable: " + admin_secure_web_enable);

							int admin_secure_enable = QCL_Protocols.getTagDataInt(lbuf, 1024, 0x0103);
							DebugLog.log("Server is Secure Admin Enable: " + admin_secure_enable);

							int admin_port = QCL_Protocols.getTagDataInt(lbuf, 1024, 0x35);
							// A port tag of 0 or less, for example 0, becomes -1. The secure and
							// web ports also become -1 when their enable flag is 0, so a disabled
							// service reports no port even if the reply carries one.
							admin_port = ((admin_port <= 0) ? -1: admin_port);
							DebugLog.log("Server system port: " + admin_port);

							int admin_secure_port = QCL_Protocols.getTagDataInt(lbuf, 1024, 0x0107);
							admin_secure_port = ((admin_secure_port <= 0 || admin_secure_enable == 0) ? -1: admin_secure_port);
							DebugLog.log("Server system secure port: " + admin_secure_port);

							int admin_web_port = QCL_Protocols.getTagDataInt(lbuf, 1024, 0x0105);
							admin_web_port = ((admin_web_port <= 0 || admin_web_enable == 0) ? -1: admin_web_port);
							DebugLog.log("Server web port: " + admin_web_port);

							int admin_secure_web_port = QCL_Protocols.getTagDataInt(lbuf, 1024, 0x0106);
							admin_secure_web_port = ((admin_secure_web_port <= 0 || admin_secure_web_enable == 0) ? -1: admin_secure_web_port);
							DebugLog.log("Server web secure port: " + admin_secure_web_port);

							// myqnapcloud
							int success = 0;
							data = new byte[1024];
							QCL_Protocols.getTagData(lbuf, 1024, 0x0228, data, 1024);
							// success becomes 1 if any byte of the tag 0x0228 data is nonzero; an
							// all-zero tag then yields "" rather than a string of 1024 NUL
							// characters.
							for (int index = 0; index < 1024; index++) {
								if (data[index] != 0) {
									success = 1;
								}
							}
							String mycloud = new String(data, 0, 1024);
							mycloud = ((success <= 0) ? "" : mycloud);
							DebugLog.log("myqnapcloud = " + mycloud.trim());

							// Duplicates are found by comparing each item's getPreamble(), which
							// was set from the header MAC, with this reply's MAC, so only the
							// first reply from a device is kept. The scan and the add happen under
							// one lock, so getDeviceList never copies a half-updated list.
							boolean isNewDevice = true;
							synchronized (serverDeviceList) {
							if (serverDeviceList != null && serverDeviceList.size() > 0) {
								for (QCL_ServerDeviceItem deviceItem :serverDeviceList) {
									if (deviceItem.getPreamble().equals(macAddress)) {
										isNewDevice = false;
									}
								}
							}
							ArrayList<byte[]> macList = QCL_Protocols.getMacAddressListInBytes(lbuf);
							if (isNewDevice) {
								QCL_ServerDeviceItem.Builder bb = new QCL_ServerDeviceItem.Builder();
								QCL_ServerDeviceItem serverItem = bb.setServerName(Servername.trim())
										.setLocalAddress(recvIp.toString())
										.setIsConfigured(isConfigured)
										.setAdminPortNumber(admin_port)
										.setAdminSecurePortNumber(admin_secure_port)
										.setWebPort(admin_web_port)
										.setWebSecurePort(admin_secure_web_port)
										.setMacList(macList)
										.setPreamble(macAddress)
										.setFirmwareVersion(model)
										.setIsSecureWebEnable(admin_secure_web_enable)
										.setIsSecureAdminEnable(admin_secure_enable)
										.setMyqnapCloud(mycloud.trim())
										.build();
								serverDeviceList.add(serverItem);
							}
							}
						}
					} // end while
					// Reached only when the loop condition fails, that is, when the captured
					// socket was null, nulled or replaced between receives.
					DebugLog.log("Socket isn't open or Socket is closed");
				} catch (SocketTimeoutException e) {
					// receive from socket time out, socket is close
					DebugLog.log("Status: Socket time out");
					closeSocketIfCurrent(current);
					return;
				} catch (Exception e) {
					DebugLog.log(e);
					closeSocketIfCurrent(current);
					return;
				}
			}
		};
		t.start();
	}

	/**
	 * Returns a copy of the shared list, taken while the search thread is not changing it.
	 */
	public ArrayList<QCL_ServerDeviceItem> getDeviceList(){
		synchronized (serverDeviceList) {
			return new ArrayList<QCL_ServerDeviceItem>(serverDeviceList);
		}
	}

	/**
	 * Only empties the list and sends no new request, so devices come back only if more replies
	 * reach a running searchDevice loop.
	 */
	public void reSearch() {
		synchronized (serverDeviceList) {
			serverDeviceList.clear();
		}
	}

	private void closeSocketIfCurrent(DatagramSocket current){
		if (socket == current) {
			closeSocket();
		}
	}
	
	/**
	 * Setting the reference to null lets the readers' null checks and searchDevice's current ==
	 * socket test see the close.
	 */
	private void closeSocket(){
		try{
			if (socket != null && !socket.isClosed()) {
				socket.close();
				socket = null;
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes whatever static socket is open, whichever instance opened it. setReuseAddress is set
	 * before bind because it has no defined effect after binding. Resolve and bind errors are
	 * logged, not thrown, and can leave socket null or unbound.
	 */
	private void openSocket() throws SocketException {
		try {
			closeSocket();
			brocastAddr = InetAddress.getByName(System.getProperty(PROPERTY_BROADCAST_ADDRESS, "255.255.255.255"));
			socket = DatagramChannel.open().socket();
			socket.setReuseAddress(true);
			socket.setBroadcast(true);
			InetAddress addr = InetAddress.getByName("0.0.0.0");
			InetSocketAddress socketAddr = new InetSocketAddress(addr, mUdpPort);

			socket.bind(socketAddr);
		} catch (UnknownHostException e) {
			DebugLog.log(e);
		} catch (IOException e) {
			DebugLog.log(e);
		}
	}
}
