/*
 * Tracks conditions that block network use for remote support: shutdown, suppression requests,
 * panel sleep, power mode and offline reboot. NetworkRestrictionReceiver turns platform broadcasts
 * into occurred() or disappeared() calls on these constants. Each real change runs update(), which
 * adds or removes ServiceRestriction.NETWORK_RESTRICTED depending on whether any flag is set, and
 * that in turn notifies availability. ServiceRestriction.NETWORK_RESTRICTED reads its state back
 * through isRestricted(), which ignores one reason depending on the SDK level, so the reported
 * restriction can differ from what update() saw.
 */
package jp.co.velralio.advop.remotesupport.domain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.EventObject;

import jp.co.velralio.advop.remotesupport.common.Broadcasts;
import jp.co.velralio.advop.remotesupport.common.Logger;
import jp.co.velralio.advop.remotesupport.machine.OfflineLock;
import jp.co.velralio.advop.remotesupport.machine.smartsdk.vos.ToRelayServerInfo;
import jp.co.velralio.advop.remotesupport.view.SystemDialog;

public enum NetworkRestriction
{
	SHUTDOWN, SUPPRESS_ASK, PANEL_SLEEP, POWER_MODE_OFF, OFFLINE_REBOOT, ;

	private static final String TAG = NetworkRestriction.class.getSimpleName();

	/**
	 * Per-constant flag that update() and isRestricted() read directly across all constants.
	 */
	private boolean mIsOccurring = false;

	/**
	 * Only a change of state triggers update(), so repeating occurred() or disappeared() does
	 * nothing.
	 */
	public synchronized void occurred( Context context )
	{
		if ( !mIsOccurring )
		{
			mIsOccurring = true;
			update( context );
		}
	}

	public synchronized void disappeared( Context context )
	{
		if ( mIsOccurring )
		{
			mIsOccurring = false;
			update( context );
		}
	}

	/**
	 * The result does not depend on which constant the method is called on. It scans all constants
	 * and adds NETWORK_RESTRICTED if any flag is set, otherwise it removes it.
	 */
	public void update( Context context )
	{
		boolean restricted = false;
		String logStr = "";
		for ( NetworkRestriction reason : values() )
		{
			logStr += reason + "[" + reason.mIsOccurring + "] ";
			if ( reason.mIsOccurring )
			{
				restricted = true;
			}
		}

		Logger.i( TAG, "update restricted:" + restricted + " " + logStr );
		if ( restricted )
		{
			ServiceRestriction.NETWORK_RESTRICTED.add();
		}
		else
		{
			ServiceRestriction.NETWORK_RESTRICTED.remove();
		}
	}

	public static synchronized boolean isRestricted()
	{
		boolean restricted = false;
		String logStr = "";
		// For example, on SDK 19 (above GINGERBREAD_MR1) POWER_MODE_OFF alone gives false while
		// PANEL_SLEEP alone gives true; on SDK 10 or lower the two swap roles. Unlike update(),
		// this method does not log.
		for ( NetworkRestriction reason : values() )
		{
			logStr += reason + "[" + reason.mIsOccurring + "] ";
			// SDKバージョンにより、制限対象外とする要因が異なる
			if ( reason.mIsOccurring
					&& ( ( Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ) ? reason != POWER_MODE_OFF :
						reason != PANEL_SLEEP ) )
			{
				restricted = true;
			}
		}
		return restricted;
	}

	/**
	 * Immutable carrier of a restriction result, with a package-private constructor.
	 */
	public static class NetworkRestrictionEvent extends EventObject
	{
		public final boolean isRestricted;

		NetworkRestrictionEvent( Object src, boolean restricted )
		{
			super( src );
			isRestricted = restricted;
		}
	}

	public static class NetworkRestrictionReceiver extends BroadcastReceiver
	{
		private static final String TAG = NetworkRestrictionReceiver.class.getSimpleName();

		@Override
		public void onReceive( Context c, Intent i )
		{
			String action = i.getAction();

			if ( Broadcasts.SUPPRESS_ASK.ACTION.equals( action ) )
			{
				// A missing id defaults to -1, falls through to the default case and leaves the
				// state unchanged.
				int id = i.getIntExtra( Broadcasts.SUPPRESS_ASK.KEY_ID, -1 );
				Logger.i( TAG, "onRcv SUPPRESS_ASK id:" + id );

				switch ( id )
				{
				case Broadcasts.SUPPRESS_ASK.VAL_ID_SUPPRESS_REBOOT:
				case Broadcasts.SUPPRESS_ASK.VAL_ID_SUPPRESS_STOP:
					// For reboot or stop suppression, the network is restricted, all UI masks are
					// cleared and the reboot-needed dialog is dismissed.
					NetworkRestriction.SUPPRESS_ASK.occurred( c );
					UiMasking.eMaskReason.removeAll();
					SystemDialog.TYPE_REBOOT_NEEDED.dismiss();
					break;
				default:
					break;
				}
			}
			else if ( Broadcasts.ADVOP_SHUTDOWN_READY.ACTION.equals( action ) )
			{
				boolean isShutdownReady = i.getBooleanExtra( Broadcasts.ADVOP_SHUTDOWN_READY.KEY_ANS, false );
				Logger.i( TAG, "onRcv ADVOP_SHUTDOWN_READY isShutdownReady:" + isShutdownReady );

				if ( isShutdownReady )
				{
					NetworkRestriction.SHUTDOWN.occurred( c );
				}
				else
				{
					NetworkRestriction.SHUTDOWN.disappeared( c );
				}

				// Any shutdown-ready answer, whether true or false, ends the suppression
				// restriction.
				NetworkRestriction.SUPPRESS_ASK.disappeared( c );
			}
			else if ( Broadcasts.PANEL_WAKEUP.ACTION.equals( action )
					|| Broadcasts.PANEL_WAKEUP_G2.ACTION.equals( action ) )
			{
				// パネル復帰時はシャットダウン・オフライン再起動の制限を解除し、中継サーバへ通知する
				Logger.i( TAG, "onRcv PANEL_WAKEUP" );
				NetworkRestriction.SHUTDOWN.disappeared( c );
				NetworkRestriction.OFFLINE_REBOOT.disappeared( c );

				ToRelayServerInfo toRelayServerInfo = ToRelayServerInfo.getInstance();
				// The relay server info is sent over HTTP on every wakeup, whether or not any
				// restriction changed.
				toRelayServerInfo.sendHttpRequest();
			}
			else if (Broadcasts.PANEL_STATE_RESULT.ACTION.equals( action ) )
			{
				// A missing state defaults to 0, and a value that is neither ON nor SLEEP leaves
				// PANEL_SLEEP as it was.
				int state = i.getIntExtra( Broadcasts.PANEL_STATE_RESULT.KEY_PANEL_STATE, 0 );
				Logger.i( TAG, "onRcv PANEL_STATE_RESULT state:" + state );
				if ( state == Broadcasts.PANEL_STATE_RESULT.VAL_PANEL_STATE_ON )
				{
					NetworkRestriction.PANEL_SLEEP.disappeared( c );
				}
				else if ( state == Broadcasts.PANEL_STATE_RESULT.VAL_PANEL_STATE_SLEEP )
				{
					NetworkRestriction.PANEL_SLEEP.occurred( c );
				}
			}
			else if (Broadcasts.POWER_MODE_RESULT.ACTION.equals( action ) )
			{
				int state = i.getIntExtra( Broadcasts.POWER_MODE_RESULT.KEY_POWER_MODE, 0 );
				Logger.i( TAG, "onRcv POWER_MODE_RESULT state:" + state );
				// Modes numerically below SILENT clear POWER_MODE_OFF, while SILENT and every
				// higher value set it.
				if ( state < Broadcasts.POWER_MODE_RESULT.VAL_POWER_MODE_SILENT )
				{
					NetworkRestriction.POWER_MODE_OFF.disappeared( c );
				}
				else
				{
					NetworkRestriction.POWER_MODE_OFF.occurred( c );
				}
			}
			else if (Broadcasts.APPLI_OFFLINE_RESULT.ACTION.equals( action ) )
			{
				int mode = i.getIntExtra( Broadcasts.APPLI_OFFLINE_RESULT.KEY_MODE, 0 );
				Logger.i( TAG, "onRcv APPLI_OFFLINE_RESULT mode:" + mode );
				// OFFLINE_REBOOT is only set here and is cleared on panel wakeup. The mode is
				// passed to OfflineLock in every case.
				if ( mode == Broadcasts.APPLI_OFFLINE_RESULT.VAL_MODE_OFFLINE_REBOOT )
				{
					NetworkRestriction.OFFLINE_REBOOT.occurred( c );
				}

				OfflineLock.setOfflineMode( mode );
			}


		}
	}

}
