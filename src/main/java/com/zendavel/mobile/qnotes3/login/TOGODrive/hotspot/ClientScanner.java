/*
 * Finds devices on the local network by reading the kernel ARP table (/proc/net/arp) on a
 * background thread. It keeps only entries that answer a reachability probe and hands the
 * resulting Client list to a listener on the main thread. isClientConnected builds on
 * getClientList: when a scan finishes, it looks for the entry whose MAC equals the given MAC with
 * its last octet decremented, stores the match in the scanner's client field, and reports it
 * through a second main-thread callback. The context is used only to reach the main looper.
 */
package com.zendavel.mobile.qnotes3.login.TOGODrive.hotspot;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

public class ClientScanner {
	
	public interface FinishScanListener
    {
        public void didFinishScan(ArrayList<Client> clients);
    }
	
	public interface FinishDetectListener
    {
        public void didFinishDetectConnect(Client client);
    }
	
    private Context context;
    /**
     * Holds the last client matched by isClientConnected; it stays null until a scan finds a
     * match.
     */
    private Client client = null;
    
    public ClientScanner(Context context)
    {
        this.context = context;
    }
    
    /**
     * Inner (non-static) class whose setters are private, so only the scanner fills in its fields
     * from ARP rows.
     */
    public class Client
    {
        private String ip;
        private String type;
        private String flag;
        private String mac;
        private String device;

        private void setIp(String ip) {
            this.ip = ip;
        }

        public String getIp() {
            return this.ip;
        }

        private void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }

        private void setFlag(String flag) {
            this.flag = flag;
        }

        public String getFlag() {
            return this.flag;
        }

        private void setMac(String mac) {
            this.mac = mac;
        }

        public String getMac() {
            return this.mac;
        }
        
        private void setDevice(String device) {
            this.device = device;
        }
        
        public String getDevice() {
            return this.device;
        }
    }

    public void getClientList(final FinishScanListener listen)
    {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final ArrayList<Client> clients = new ArrayList<Client>();

                BufferedReader bufferedReader = null;

                try {
                    bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));

                    String line;
                    // ARP rows are whitespace-separated as IP address, HW type, Flags, HW address,
                    // Mask, Device, which is why index 3 is the MAC and index 5 the interface.
                    while ((line = bufferedReader.readLine()) != null) {
                        String[] response = line.split(" +");
                        if ((response != null) && (response.length >= 4)) {
                            String mac = response[3];

                            // Each dot matches any character, so this checks only the shape of a
                            // MAC; the header row fails because its fourth token is a word.
                            if (mac.matches("..:..:..:..:..:..")) {
                                InetAddress ip = InetAddress.getByName(response[0]);

                                // Each probe can block for up to 500 ms, so a scan grows slower as
                                // the table grows; this is why the work runs off the main thread.
                                if (ip.isReachable(500/*
                                         * timeout in
                                         * millisecond's
                                         */)) {
                                    Client client = new Client();

                                    client.setIp(response[0]);
                                    client.setType(response[1]);
                                    client.setFlag(response[2]);
                                    client.setMac(response[3]);
                                    client.setDevice(response[5]);
                                    clients.add(client);
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure ends the read loop, and the clients gathered so far are still
                    // delivered below.
                    e.printStackTrace();
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Posting to the main looper means didFinishScan always runs on the UI thread,
                // even when the list is empty.
                Handler mainHand = new Handler(context.getMainLooper());
                mainHand.post(new Runnable() {
                    @Override
                    public void run() {
                        listen.didFinishScan(clients);
                    }
                });
            }

        };

        Thread thread = new Thread(runnable);
        thread.start();
    }
    public void isClientConnected(final String mac, final FinishDetectListener listen)
    {
    	FinishScanListener listener = new FinishScanListener() {
			
			@Override
			public void didFinishScan(ArrayList<Client> clients) {
				for(Client client : clients)
				{
					// The given MAC is re-split on every pass, so each client is compared against
					// a fresh copy of the decremented address.
					String[] macAddr = mac.split(":");
					// Decrements the last octet, for example "aa:bb:cc:dd:ee:10" becomes
					// "...ee:0f". The result is written as two hex digits to match the ARP MAC.
					Integer i = Integer.valueOf(Integer.parseInt(macAddr[macAddr.length - 1], 16));
					Integer i2 = Integer.valueOf(i - 1);
					String s2 = Integer.toHexString(i2);
					int index = 1;
					// A 00 octet decrements to -1, which is "ffffffff" in hex. In that case the
					// code moves one octet left and decrements that one instead. The lower octet
					// wraps to "ff".
					while(s2.equalsIgnoreCase("ffffffff") && index < macAddr.length){
						macAddr[macAddr.length - index] = "ff";
						index ++;
						i = Integer.valueOf(Integer.parseInt(macAddr[macAddr.length - index], 16));
						i2 = Integer.valueOf(i-1);
						s2 = Integer.toHexString(i2);
					}
					// Example: "aa:bb:cc:dd:00:00" gives -1 twice, so both low octets become "ff";
					// then "dd" (221) becomes 220, written "dc", giving "aabbccdcffff".
					macAddr[macAddr.length - index] = String.format("%02x", i2 & 0xff);
					String macddressinhex = "";
		            for (int i3 = 0; i3 < macAddr.length; i3++) {
		            	macddressinhex = macddressinhex + macAddr[i3];
		            }
					
		            // Both sides are compared without colons and ignoring case, so "AA:BB..." in
		            // the table matches "aabb...".
		            if(macddressinhex.equalsIgnoreCase(client.getMac().replace(":", "")))
		            {
		            	Client c = client;
		            	// When several entries match, the last one in table order wins.
		            	ClientScanner.this.client = c;
		            }
				}
				Handler mainHand = new Handler(context.getMainLooper());
	            mainHand.post(new Runnable() {
	                @Override
	                public void run() {
	                	// The loop variable is out of scope here, so this reads the scanner's
	                	// client field, which is null if nothing has matched.
	                	listen.didFinishDetectConnect(client);
	                }
	            });
				return;
			}
		};
		getClientList(listener);
    }
}
