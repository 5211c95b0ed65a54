/*
 * Checks whether the app's notifications, or one notification channel, are turned on, and opens
 * the system page where the user can change them. Each public static method creates a fresh
 * GenerateIntent and delegates to it; getNotificationSettingIntent builds the Intent for that
 * page.
 */
package com.lanmetro.common.library.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

public class QCL_NotificationHelper
{

	/**
	 * Request code passed to startActivityForResult when the settings page is opened from an
	 * Activity, so the caller's onActivityResult can recognise the return.
	 */
	public static final int NOTIFICATION_SYSTEM_CONFIG_REQUEST_CODE = 20501;

	public static boolean isNotificationChannelEnabled( Context context, @Nullable String channelId ) {
		return new GenerateIntent<Context>().isNotificationChannelEnabled( context, channelId );
	}

	public static boolean isNotificationPermissionEnable( Context context ) {
		return new GenerateIntent<Context>().isNotificationPermissionEnable( context );
	}

	public static  void gotoNotificationSettingPage( Context context ) {
		new GenerateIntent<Context>().gotoNotificationSettingPage( context );
	}

	private static class GenerateIntent<T extends Context> {

		boolean isNotificationChannelEnabled ( T context, @Nullable String channelId ) {
			try {
				// With a non-empty id that names an existing channel, the result requires both a
				// channel importance above none and app-level notifications turned on. An empty id
				// or an unknown channel falls back to the app-level setting alone.
				if ( !TextUtils.isEmpty( channelId ) ) {
					NotificationManager manager = ( NotificationManager )context.getSystemService( Context.NOTIFICATION_SERVICE );
					if ( manager != null ) {
						NotificationChannel channel = manager.getNotificationChannel( channelId );
						if ( channel != null )
							return channel.getImportance() != NotificationManager.IMPORTANCE_NONE &&
									NotificationManagerCompat.from( context ).areNotificationsEnabled();
					}
				}
				return NotificationManagerCompat.from( context ).areNotificationsEnabled();
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			// If a check throws, notifications are reported as enabled.
			return true;
		}


		boolean isNotificationPermissionEnable( T context ) {
			NotificationManager manager = ( NotificationManager )context.getSystemService(
					Context.NOTIFICATION_SERVICE );
			if ( manager != null )
				return manager.areNotificationsEnabled();
			// Reports enabled when the NotificationManager service cannot be obtained.
			return true;
		}

		void gotoNotificationSettingPage( T context ) {
			try {
				Intent intent = getNotificationSettingIntent( context );
				if ( context instanceof Activity ) {
					( ( Activity )context ).startActivityForResult( intent, NOTIFICATION_SYSTEM_CONFIG_REQUEST_CODE );
				} else {
					// Starting an Activity from a non-Activity context requires
					// FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
					context.startActivity( intent );
				}
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}

	}

	public static Intent getNotificationSettingIntent( Context context ) {
		try {
			Intent intent = new Intent();
			// The action and extra key are the string forms of
			// Settings.ACTION_APP_NOTIFICATION_SETTINGS and Settings.EXTRA_APP_PACKAGE; the
			// package name selects this app's page.
			intent.setAction( "android.settings.APP_NOTIFICATION_SETTINGS" );
			intent.putExtra( "android.provider.extra.APP_PACKAGE", context.getPackageName() );
			return intent;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return null;
		}
	}
}
