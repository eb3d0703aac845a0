/*
 * Aggregates the reasons remote support is unavailable. Each constant's add() or remove() notifies
 * availability through OptimalRemoteManager, but only when its flag changes. NETWORK_RESTRICTED
 * reports its state from NetworkRestriction instead of its flag, and CONNECTED_TOO_LONG schedules
 * its own removal on the main looper.
 */
package jp.co.velralio.advop.remotesupport.domain;

import android.os.Handler;
import android.os.Looper;

import jp.co.velralio.advop.remotesupport.common.Logger;

public enum ServiceRestriction
{
	SP_OFF
	{
		@Override
		public synchronized void add()
		{
			super.add();
		}

		@Override
		public synchronized void remove()
		{
			super.remove();
		}
	},
	NETWORK_RESTRICTED
	{
		@Override
		protected boolean isOccurred()
		{
			return NetworkRestriction.isRestricted();
		}
	},
	CONNECTED_TOO_LONG
	{
		@Override
		public synchronized void add()
		{
			super.add();
			// 一定時間後に自動で解除する
			sHandler.postDelayed( new Runnable()
			{
				@Override
				public void run()
				{
					remove();
				}
			}, 5000L );
		}
	};

	private static final String TAG = ServiceRestriction.class.getSimpleName();
	protected static Handler sHandler = new Handler( Looper.getMainLooper() );

	protected boolean mOccurred = false;

	public synchronized void add()
	{
		if ( !mOccurred )
		{
			mOccurred = true;
			OptimalRemoteManager.getInstance().notifyIsRestricted();
		}
	}

	public synchronized void remove()
	{
		// 状態が変わっていない場合は何もしない
		if ( mOccurred )
		{
			mOccurred = false;
			OptimalRemoteManager.getInstance().notifyIsRestricted();
		}
	}

	protected boolean isOccurred()
	{
		return mOccurred;
	}

	/**
	 * Returns true when any constant reports occurred. All constants are evaluated so each one
	 * appears in the log.
	 */
	public static synchronized boolean isRestricted()
	{
		boolean restricted = false;
		String logStr = "";
		for ( ServiceRestriction reason : values() )
		{
			logStr += reason + "[" + reason.isOccurred() + "] ";
			if ( reason.isOccurred() )
			{
				restricted = true;
			}
		}

		Logger.i( TAG, "isRestricted:" + restricted + " " + logStr );
		return restricted;
	}
}
