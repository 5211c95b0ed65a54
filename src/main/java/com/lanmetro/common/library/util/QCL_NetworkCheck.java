/*
 * Answers questions about the device's network link through Android's ConnectivityManager and
 * WifiManager and Java's NetworkInterface list. One group of methods queries the system on every
 * call. Another group caches four static flags (Wi-Fi, mobile, any active link, hotspot) in
 * updateNetworkInfo and reads them later in getConnectiveType, isAvailable and the isXConnected
 * getters, so updateNetworkInfo or a Context-taking wrapper must run first or those getters report
 * the default false values. sameDomain compares a target IPv4 address with the device's own
 * address from getIPAddress, and checkNetwork looks for an IPv4 address on eth or wlan interfaces.
 */
package com.lanmetro.common.library.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import androidx.annotation.IntDef;

import com.lanmetro.debugtools.DebugLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class QCL_NetworkCheck
{
	@Retention(RetentionPolicy.SOURCE)
	@IntDef(value = { CONNECTIVE_TYPE_NONE, CONNECTIVE_TYPE_NO_NETWORK, CONNECTIVE_TYPE_WIFI_ETHERENT,
			CONNECTIVE_TYPE_3G })
	public @interface NetworkType
	{
	}

	public static final int CONNECTIVE_TYPE_NONE = 0;
	public static final int CONNECTIVE_TYPE_NO_NETWORK = 1;
	public static final int CONNECTIVE_TYPE_WIFI_ETHERENT = 2;
	public static final int CONNECTIVE_TYPE_3G = 3;

	/**
	 * These flags are process-wide and shared by all callers; updateNetworkInfo writes the first
	 * three and checkHotSpotIsOn writes mHasHotspot.
	 */
	private static boolean mHasWifi = false;
	private static boolean mHas3G = false;
	private static boolean mHasActiveConnection = false;
	private static boolean mHasHotspot = false;

	public static boolean isNetworkAvailable( Activity appAct )
	{
		Context context;
		// The Activity overload runs the same check as the Context one below, on the Activity's
		// application context.
		if ( appAct != null )
			context = appAct.getApplicationContext();
		else
			context = null;

		if ( context != null )
		{
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
			if ( connMgr == null )
				return false;
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

			// Only the active network counts, and only when its state is CONNECTED; CONNECTING or
			// DISCONNECTED give false.
			if ( networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED )
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		return false;
	}

	public static boolean isNetworkAvailable( Context context )
	{
		if ( context != null )
		{
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
			if ( connMgr == null )
				return false;
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

			if ( networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED )
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		return false;
	}

	public static boolean has3G( Context context )
	{
		if ( context != null )
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
			// These per-type checks use isAvailable, which reports whether the network type can be
			// used rather than whether it is connected now; updateNetworkInfo uses isConnected
			// instead.
			NetworkInfo net3g = cm.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
			if ( net3g != null )
				return net3g.isAvailable();
		}
		return false;
	}

	public static boolean is3G( Activity appAct )
	{
		Context context;
		if ( appAct != null )
			context = appAct.getApplicationContext();
		else
			context = null;

		if ( context != null )
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
			NetworkInfo net3g = cm.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
			if ( net3g != null )
				return net3g.isAvailable();
		}
		return false;
	}

	public static boolean is3G( Context context )
	{
		if ( context != null )
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
			NetworkInfo net3g = cm.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
			if ( net3g != null )
				return net3g.isAvailable();
		}
		return false;
	}

	public static boolean isWifi( Context context )
	{
		if ( context != null )
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
			NetworkInfo netWiFi = cm.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
			if ( netWiFi != null )
				return netWiFi.isAvailable();
		}
		return false;
	}

	public static boolean hasWifi( Context context )
	{
		if ( context != null )
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
			NetworkInfo netWiFi = cm.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
			if ( netWiFi != null )
				return netWiFi.isAvailable();
		}
		return false;
	}

	public static void updateNetworkInfo( Context context )
	{
		try
		{
			if ( context != null )
			{
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
				NetworkInfo netWiFi = cm.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
				NetworkInfo net3g = cm.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
				NetworkInfo active = cm.getActiveNetworkInfo();

				// A missing active network and a present but unconnected one both clear the flag.
				if ( active != null )
				{
					if ( active.isConnected() )
						mHasActiveConnection = true;
					else
						mHasActiveConnection = false;
				}
				else
					mHasActiveConnection = false;

				if ( netWiFi != null )
					mHasWifi = netWiFi.isConnected();
				else
					mHasWifi = false;

				if ( net3g != null )
					mHas3G = net3g.isConnected();
				else
					mHas3G = false;
			}
			// Runs even when context is null; the exception that follows is logged by the catch
			// below, and the flags keep their previous values.
			checkHotSpotIsOn( context );
		}
		catch ( Exception e )
		{
			DebugLog.log( e );
		}
	}

	public static boolean isWifiConnected()
	{
		return mHasWifi;
	}

	public static boolean is3GConnected()
	{
		return mHas3G;
	}

	private static void checkHotSpotIsOn( Context context )
	{
		WifiManager mgr = (WifiManager)context.getSystemService( Context.WIFI_SERVICE );
		try
		{
			// getWifiApState is looked up by name at run time through reflection; if it is missing
			// or the call fails, the exception is printed and mHasHotspot keeps its previous
			// value.
			Method localMethod = mgr.getClass().getMethod("getWifiApState");
			localMethod.setAccessible( true );
			int state = (Integer) localMethod.invoke( mgr );
			// 13 : access point enabled
			if(state == 13)
				mHasHotspot = true;
			else
				mHasHotspot = false;
		}
		catch ( SecurityException e )
		{
			e.printStackTrace();
		}
		catch ( NoSuchMethodException e )
		{
			e.printStackTrace();
		}
		catch ( IllegalArgumentException e )
		{
			e.printStackTrace();
		}
		catch ( IllegalAccessException e )
		{
			e.printStackTrace();
		}
		catch ( InvocationTargetException e )
		{
			e.printStackTrace();
		}
	}

	@NetworkType
	public static int getConnectiveType()
	{
		// Mobile takes priority: with both mobile and Wi-Fi connected the result is
		// CONNECTIVE_TYPE_3G. An active link or a hotspot without the mobile flag counts as
		// Wi-Fi/Ethernet.
		if ( mHas3G )
			return CONNECTIVE_TYPE_3G;
		else if ( mHasWifi || mHasActiveConnection || mHasHotspot )
			return CONNECTIVE_TYPE_WIFI_ETHERENT;
		else if ( !mHas3G && !mHasWifi && !mHasActiveConnection && !mHasHotspot )
			return CONNECTIVE_TYPE_NO_NETWORK;
		else
			return CONNECTIVE_TYPE_NONE;
	}

	@NetworkType
	public static int getConnectiveType( Context context )
	{
		// Refreshes the cached flags first, so the result reflects the system state at this call.
		updateNetworkInfo( context );
		return getConnectiveType();
	}
	
	public static boolean isAvailable()
	{
		// Reads only the cached flags, so it returns false until updateNetworkInfo has set any of
		// them.
		return mHas3G || mHasWifi || mHasActiveConnection || mHasHotspot;
	}

	public static boolean networkIsAvailable( Context context )
	{
		updateNetworkInfo( context );
		return mHas3G || mHasWifi || mHasActiveConnection || mHasHotspot;
	}
	
	public static boolean sameDomain( String target )
	{
		try
		{
			String local = "";
			
			// An empty target counts as the same domain; a null target throws here and the catch
			// returns false.
			if ( target.equals( "" ) )
				return true;

			// Falls back to an IPv6 address when there is no IPv4 one. That text has no dots and
			// fails to parse as a number, as does an empty string, so both end in the catch and
			// give false.
			local = getIPAddress( true );
			if ( local.equals( "" ) )
				local = getIPAddress( false );

			if( target != null && target.contains(":") )
			{
				String server[] = target.split(":");
				target = server[0];
			}
			
			boolean isLast = false;
			ArrayList<Integer> localIP = new ArrayList<>();
			while ( !isLast )
			{
				int pos = local.indexOf( "." );
				String thisOne;
				if ( pos != -1 )
				{
					thisOne = local.substring( 0, pos );
					local = local.substring( pos + 1 );
				}
				else
				{
					thisOne = local;
					isLast = true;
				}
				localIP.add( Integer.valueOf( thisOne ) );

				pos = local.indexOf( "." );
				if ( pos == -1 )
				{
					localIP.add( Integer.valueOf( local ) );
					break;
				}

				if ( isLast )
					break;
			}

			isLast = false;
			ArrayList<Integer> targetIP = new ArrayList<>();
			// Same splitting as above, applied to the target address.
			while ( !isLast )
			{
				int pos = target.indexOf( "." );
				String thisOne;
				if ( pos != -1 )
				{
					thisOne = target.substring( 0, pos );
					target = target.substring( pos + 1 );
				}
				else
				{
					thisOne = target;
					isLast = true;
				}
				targetIP.add( Integer.valueOf( thisOne ) );

				pos = target.indexOf( "." );
				if ( pos == -1 )
				{
					targetIP.add( Integer.valueOf( target ) );
					break;
				}

				if ( isLast )
					break;
			}

			// Only full four-part addresses are compared; any other count is treated as a
			// different domain.
			if ( localIP.size() == 4 && targetIP.size() == 4 )
			{
				if ( !localIP.get( 0 ).equals( targetIP.get( 0 ) ) )
					return false;
				if ( !localIP.get( 1 ).equals( targetIP.get( 1 ) ) )
					return false;
				// The third octets are compared with their lowest bit cleared, and the fourth
				// octet is ignored: 192.168.4.x and 192.168.5.x match, but 192.168.4.x and
				// 192.168.6.x do not.
				if ( (localIP.get( 2 ).intValue() & 0xFE) != (targetIP.get( 2 ).intValue() & 0xFE ) )
					return false;
				return true;
			}
			return false;
		}
		catch ( Exception e )
		{
			DebugLog.log( e );
			return false;
		}
	}

	public static String getIPAddress(boolean useIPv4)
	{
		try
		{
			for ( NetworkInterface intf : Collections.list( NetworkInterface.getNetworkInterfaces() ) )
			{
				for ( InetAddress addr : Collections.list( intf.getInetAddresses() ) )
				{
					if ( !addr.isLoopbackAddress() )
					{
						// Returns the first non-loopback address of the requested family in
						// interface order; IPv6 text is uppercased, and IPv4 text is unaffected by
						// this.
						String sAddr = addr.getHostAddress().toUpperCase();
						boolean isIPv4 = addr instanceof Inet4Address;
						if ( useIPv4 )
						{
							if ( isIPv4 )
								return sAddr;
						}
						else
						{
							if ( !isIPv4 )
							{
								// drop ip6 zone suffix
								int delim = sAddr.indexOf( '%' );
								return delim < 0 ? sAddr : sAddr.substring( 0, delim );
							}
						}
					}
				}
			}
		}
		catch ( Exception ex )
		{
		} // for now eat exceptions
		// Reached when no address of that family exists or when enumeration throws.
		return "";
	}

	/**
	 * Check whether the network is available
	 * @return true if an eth or wlan interface has an IPv4 address
	 */
	public static boolean checkNetwork()
	{
		boolean bGetIP = false;
		try
		{
			Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
			while ( eni.hasMoreElements() )
			{
				if ( bGetIP )
				{
					break;
				}
				NetworkInterface nif = eni.nextElement();
				for ( InterfaceAddress ia : nif.getInterfaceAddresses() )
				{
					// Only interfaces whose display name begins with eth or wlan are considered,
					// and addresses containing a colon (IPv6) are skipped; the first remaining
					// non-empty address sets bGetIP and stops both loops.
					if ( nif.getDisplayName().startsWith( "eth" ) || nif.getDisplayName().startsWith( "wlan" ) )
					{
						if ( ia.getAddress().getHostAddress().contains( ":" ) ) // IPV6
							continue;
						DebugLog.log( "Network " + nif.getDisplayName() + "(" + ia.getAddress().getHostAddress() + ")" );
						if ( ia.getAddress() != null && ia.getAddress().getHostAddress() != null && ia.getAddress().getHostAddress().length() > 0 )
						{
							bGetIP = true;
							break;
						}
					}
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		return bGetIP;
	}
}
