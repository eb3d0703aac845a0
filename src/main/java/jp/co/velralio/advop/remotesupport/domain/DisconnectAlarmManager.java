/*
 * Schedules a one-shot alarm one hour ahead and cancels it on request. Both operations build their
 * PendingIntent the same way, so stopAlarm and a repeated setAlarm find the alarm that setAlarm
 * created. When the alarm fires, TimerReceiver passes control to
 * OptimalRemoteManager.onDisconnectAlarm(), which decides whether the connection has lasted too
 * long.
 */
package jp.co.velralio.advop.remotesupport.domain;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import jp.co.velralio.advop.remotesupport.common.Logger;

/**
 * Optimal Remoteの接続監視。
 * リモートサポート開始からの1時間を監視し、経過したとき接続制限フラグを立てる。
 *
 */
public class DisconnectAlarmManager
{
    /**
     * Adding 1 in Calendar.HOUR units means the alarm fires one hour after it is set.
     */
    private static final int ALARM_UNIT = Calendar.HOUR;
    private static final int ALARM_DELAY = 1;
    private static final String ACTION_ALARM = "jp.co.velralio.advop.remotesupport.action.internal.DISCONNECT_ALARM";

    private static final String TAG = DisconnectAlarmManager.class.getSimpleName();

    private static DisconnectAlarmManager sInstance = new DisconnectAlarmManager();

    public static DisconnectAlarmManager getInstance( )
    {
        return sInstance;
    }

    public void setAlarm( Context c )
    {
        Logger.i( TAG, "setAlarm " + ALARM_DELAY + "hour alarm" );
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        final Intent alarmIntent = new Intent(ACTION_ALARM);
        // Both methods use the same action, request code 0 and flags, so they produce matching
        // PendingIntents. Cancelling first means a second setAlarm leaves only the new one-hour
        // alarm.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(c.getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pendingIntent);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // For example, an alarm set at 10:15 gets a trigger time of 11:15 in wall-clock
        // milliseconds.
        calendar.add(ALARM_UNIT, ALARM_DELAY);
        // RTC uses wall-clock time and does not wake the device, so the alarm is delivered when
        // the device is next awake.
        am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
    }

    public void stopAlarm( Context c )
    {
        Logger.i( TAG, "stopAlarm " + ALARM_DELAY + "hour alarm" );
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        final Intent alarmIntent = new Intent(ACTION_ALARM);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(c.getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pendingIntent);
    }

    public static class TimerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            // The intent's action is not checked, so any intent delivered here triggers the
            // handler.
            OptimalRemoteManager.getInstance().onDisconnectAlarm();
        }
    }
}
