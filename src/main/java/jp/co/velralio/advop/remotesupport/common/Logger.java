/*
 * Wraps android.util.Log so each tag is "[RSS]" plus the calling thread's id and the given name.
 * For example, thread 1 with "Buzzer" gives "[RSS]1:Buzzer".
 */
package jp.co.velralio.advop.remotesupport.common;

import android.util.Log;

public class Logger {

    private static final String TAG = "[RSS]";
    /**
     * Every method checks this flag; it is true, so all output is written.
     */
    static final boolean DFLAG =true;

    /**
     * v and d both write at info level, the same as i.
     */
    public static void v(String cname,String message){
        if (DFLAG) Log.i(TAG + Thread.currentThread().getId() + ":"+cname, message);
    }

    public static void d(String cname,String message){
        if (DFLAG) Log.i(TAG + Thread.currentThread().getId() + ":"+cname, message);
    }

    public static void i(String cname,String message){
        if (DFLAG) Log.i(TAG +  Thread.currentThread().getId() + ":"+cname, message);
    }

    public static void w(String cname,String message){
        if (DFLAG) Log.w(TAG +  Thread.currentThread().getId() + ":"+cname, message);
    }

    /**
     * Logs only tr.getMessage() with no stack trace, unlike e(String, Exception).
     */
    public static void w(String cname,Throwable tr){
        if (DFLAG) Log.w(TAG +  Thread.currentThread().getId() + ":"+cname, tr.getMessage());
    }

    public static void e(String cname,String message){
        if (DFLAG) Log.e(TAG + Thread.currentThread().getId() + ":"+cname, message);
    }

    /**
     * Logs e.toString() after an "Exception:" prefix, then prints the stack trace to standard
     * error rather than through Log.
     */
    public static void e(String cname,Exception e) {
    	if (DFLAG) {
    		Log.e(TAG + Thread.currentThread().getId() + ":"+cname, "Exception:" + e);
	    	e.printStackTrace();
    	}
    }

}
