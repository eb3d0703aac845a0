/*
 * Tracks a legacy UI's special mode through broadcasts, caches that mode's entry codes, and on
 * request types a matching code into the legacy UI by injecting taps. The one shared instance both
 * receives the actions and collects the result of the ordered GET_SP_MODE_INFO broadcast that
 * sendGetSpInfo sends, filling the init flag, protection value and three codes that
 * tryServiceLogin compares against. A successful match posts a mask overlay on the main thread,
 * then a single background thread taps each character and finally removes the mask. The other
 * actions add or remove UiMasking and BootRestriction entries as legacy UI screens turn on and
 * off.
 */
package jp.co.velralio.advop.remotesupport.domain.command;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.velralio.advop.remotesupport.R;
import jp.co.velralio.advop.remotesupport.common.Broadcasts;
import jp.co.velralio.advop.remotesupport.common.Constants;
import jp.co.velralio.advop.remotesupport.common.Logger;
import jp.co.velralio.advop.remotesupport.domain.BootRestriction;
import jp.co.velralio.advop.remotesupport.domain.OptimalRemoteManager;
import jp.co.velralio.advop.remotesupport.domain.UiMasking;
import jp.co.velralio.advop.remotesupport.view.SystemWindowManager;

/**
 * All methods read and write state through sInstance rather than this, so any other instance that
 * gets a broadcast still updates the one shared cache.
 */
public class SpModeLogin extends BroadcastReceiver {

   private static final String TAG = SpModeLogin.class.getSimpleName();

   /**
    * Created eagerly when the class loads, so getInstance never returns null.
    */
   private static SpModeLogin sInstance = new SpModeLogin();

   /**
    * Stays false until a GET_SP_MODE_INFO result or the debug action sets it, and tryServiceLogin
    * refuses every code while it is false.
    */
   private boolean mIsInit = false;
   /**
    * Starts as protected, so no login runs before a reply reports the not-protected value.
    */
   private int mIsProtected = Broadcasts.GET_SP_MODE_INFO.VAL_PROTECTED_PROTECTED;
   /**
    * Set from the reply's service byte array with every key kept, for example "R12C".
    */
   private String mCodeService;
   private String mCodeDesigner;
   /**
    * Built from the same service bytes as mCodeService but with only the digits kept, then wrapped
    * in "R" and "C".
    */
   private String mCodeLegacy;

   /**
    * A single thread runs queued key sequences one after another, so two accepted codes are never
    * tapped at the same time.
    */
   ExecutorService mExecutor = Executors.newSingleThreadExecutor();
   /**
    * Posts the mask view changes to the main thread, because window views are added and removed
    * there.
    */
   Handler mHandler = new Handler(Looper.getMainLooper());
   /**
    * Non-null only while the mask overlay is attached to the window.
    */
   private View mMaskView = null;

   public static SpModeLogin getInstance() {
      return sInstance;
   }

   /**
    * Returns true only when a tap sequence was queued. That needs a remote-controlled session, an
    * initialised and not-protected mode, the legacy UI in the foreground and a code equal to one
    * of the three cached codes. Any other case only logs and returns false.
    */
   public boolean tryServiceLogin(final Context context, String code) {
      boolean isExecutedLogin = false;
      if (code == null) {
         return isExecutedLogin;
      }
      // Uppercasing with a fixed locale lets lowercase input such as "r12c" match the cached
      // "R12C".
      code = code.toUpperCase(Locale.US);

      OptimalRemoteManager.OptimSupportState eSupportState = OptimalRemoteManager.getInstance().getSupportState();
      // Each condition reads the shared instance, so the values come from the last
      // GET_SP_MODE_INFO result or debug broadcast.
      if (eSupportState == OptimalRemoteManager.OptimSupportState.REMOTE_CONTROLLED &&
            sInstance.mIsInit && sInstance.mIsProtected == Broadcasts.GET_SP_MODE_INFO.VAL_PROTECTED_NOT_PROTECTED) {
         if (isLegacyUiDisplayed(context)) {
            if (sInstance.mCodeService != null && sInstance.mCodeService.equals(code)) {
               isExecutedLogin = true;
               // The mask is requested before the taps are queued, and the background task clears
               // it once the last tap is done.
               setMaskLuiArea(context, true);
               sendLegacyUiKeyEvent(context, code);
            } else if (sInstance.mCodeDesigner != null && sInstance.mCodeDesigner.equals(code)) {
               isExecutedLogin = true;
               setMaskLuiArea(context, true);
               sendLegacyUiKeyEvent(context, code);
            } else if (sInstance.mCodeLegacy != null && sInstance.mCodeLegacy.equals(code)) {
               isExecutedLogin = true;
               setMaskLuiArea(context, true);
               sendLegacyUiKeyEvent(context, code);
            } else {
               Logger.w(TAG, "tryServiceLogin code is not match any SP.");
               // Placeholders stand in for the actual codes in this log line.
               Logger.e(TAG, "[DEBUG]tryServiceLogin code:" + "****" + "" + "mCodeService:"
                     + "****" + " mCodeDesigner:" + "****" + " mCodeLegacy:" + "****");
            }
         } else {
            Logger.w(TAG, "tryServiceLogin LegacyUI is not displayed");
         }
      } else {
         Logger.w(TAG, "tryServiceLogin failed. SpMode init:" + sInstance.mIsInit
               + " protected:" + sInstance.mIsProtected + " ESupportState:" + eSupportState);
      }

      return isExecutedLogin;
   }

   private void sendLegacyUiKeyEvent(Context context, String code) {
      sInstance.mExecutor.submit(new Runnable() {
         @Override
         public void run() {
            // wait display SP mode screen..
            try {
               // If the thread is interrupted, the stack trace is printed and tapping goes ahead
               // anyway.
               Thread.sleep(1000);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            // Instrumentation's sync methods may not run on the main thread, which is one reason
            // this work runs on the executor.
            Instrumentation instrumentation = new Instrumentation();
            if (!TextUtils.isEmpty(code)) {
               final int DOWN = MotionEvent.ACTION_DOWN;
               final int UP = MotionEvent.ACTION_UP;
               char[] cs = code.toCharArray();
               for (int i = 0; i < cs.length; i++) {
                  char c = cs[i];
                  // A value of -1 marks a character with no key position; such a character is
                  // logged and skipped without any tap.
                  int x = -1;
                  int y = -1;
                  switch (c) {
                     case '1':
                        x = 852;
                        y = 131;
                        break;
                     case '2':
                        x = 916;
                        y = 131;
                        break;
                     case '3':
                        x = 980;
                        y = 131;
                        break;
                     case '4':
                        x = 852;
                        y = 185;
                        break;
                     case '5':
                        x = 916;
                        y = 185;
                        break;
                     case '6':
                        x = 980;
                        y = 185;
                        break;
                     case '7':
                        x = 852;
                        y = 239;
                        break;
                     case '8':
                        x = 916;
                        y = 239;
                        break;
                     case '9':
                        x = 980;
                        y = 239;
                        break;
                     case '*':
                        x = 852;
                        y = 293;
                        break;
                     case '0':
                        x = 916;
                        y = 293;
                        break;
                     case '#':
                        x = 980;
                        y = 293;
                        break;
                     case 'R':
                        x = 885;
                        y = 73;
                        break;
                     case 'C':
                        // Only the "C" key position depends on the platform level, moving one
                        // column left above GINGERBREAD_MR1.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                           x = 852;
                           y = 347;
                        } else {
                           x = 916;
                           y = 347;
                        }
                        break;
                     default:
                        Logger.w(TAG, "sendLegacyUiKeyEvent doNothing char:" + c);
                        break;
                  }
                  // Each mapped character becomes a DOWN event and then an UP event at the same
                  // point. For example, "R12C" gives four taps in that order.
                  if (x >= 0 && y >= 0) {
                     instrumentation.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(),
                           SystemClock.uptimeMillis(), DOWN, x, y, 0));
                     // Only the last character is held down for five seconds before its UP event.
                     // Every earlier key is released at once.
                     if (i == cs.length - 1) {
                        try {
                           Thread.sleep(5000);
                        } catch (InterruptedException e) {
                           e.printStackTrace();
                        }
                     }
                     instrumentation.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(),
                           SystemClock.uptimeMillis(), UP, x, y, 0));
                  }
               }
            }
            // This runs even when the code is empty or no character mapped, so the mask from
            // tryServiceLogin is always removed.
            setMaskLuiArea(context, false);
         }
      });
   }

   public boolean isLegacyUiDisplayed(Context context) {
      // Either legacy UI package counts as displayed.
      return isForegroundProcess(context, Constants.PAKCAGE_NAME_LEGACYUI)
            || isForegroundProcess(context, Constants.PAKCAGE_NAME_LEGACYUI_SYS);
   }

   private boolean isForegroundProcess(Context context, String pkg_name) {
      // Only the top task is fetched, so the check passes only when the package owns the top
      // activity.
      final int MAX_TASKS = 1;
      ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(MAX_TASKS);
      // A null or empty task list is treated as not in the foreground.
      if (list != null && list.size() > 0) {
         ActivityManager.RunningTaskInfo taskInfo = list.get(0);
         if (pkg_name.equals(taskInfo.topActivity.getPackageName())) {
            return true;
         } else {
            Logger.w(TAG, "isForegroundProcess top:" + taskInfo.topActivity.getPackageName());
         }
      }
      return false;
   }

   /**
    * The lock only covers posting the Runnable. The real add and remove run later on the main
    * thread in the order they were posted, so a mask-on followed by a mask-off stays in that
    * order.
    */
   private synchronized void setMaskLuiArea(final Context context, final boolean mask) {
      sInstance.mHandler.post(new Runnable() {
         @Override
         public void run() {
            if (mask) {
               // A repeated mask request while a view is already attached adds nothing, and
               // removal with no view does nothing.
               if (sInstance.mMaskView == null) {
                  LayoutInflater inf = LayoutInflater.from(context);
                  sInstance.mMaskView = inf.inflate(R.layout.layout_spmode_root, null);
                  SystemWindowManager.getInstance(context)
                        .addView(sInstance.mMaskView);
               }
            } else {
               if (sInstance.mMaskView != null) {
                  SystemWindowManager.getInstance(context).removeView(
                        sInstance.mMaskView);
                  sInstance.mMaskView = null;
               }
            }
         }
      });
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (Broadcasts.SP_MODE_INFO_CHANGED.ACTION.equals(action)) {
         Logger.i(TAG, "onReceive SP_MODE_INFO_CHANGED");
         sendGetSpInfo(context);

      } else if (Broadcasts.GET_SP_MODE_INFO.ACTION.equals(action)) {
         // this method is called after sendGetSpInfo() sended.
         Bundle bundle = getResultExtras(true);
         sInstance.mIsInit = bundle.getBoolean(Broadcasts.GET_SP_MODE_INFO.KEY_IS_INIT, false);
         sInstance.mIsProtected = bundle.getInt(Broadcasts.GET_SP_MODE_INFO.KEY_PROTECTED, 0);
         // Null byte arrays become empty strings here, so a missing service code becomes "", not
         // null.
         sInstance.mCodeService = convertTenKeyByte2String(
               bundle.getByteArray(Broadcasts.GET_SP_MODE_INFO.KEY_CODE_SERVICE), false);
         sInstance.mCodeDesigner = convertTenKeyByte2String(
               bundle.getByteArray(Broadcasts.GET_SP_MODE_INFO.KEY_CODE_DESIGNER), false);
         // For service bytes {12, 1, 2, 33}, mCodeService is "R12C", while the digits-only
         // conversion gives "12", so mCodeLegacy is also "R12C".
         sInstance.mCodeLegacy = "R" + convertTenKeyByte2String(
               bundle.getByteArray(Broadcasts.GET_SP_MODE_INFO.KEY_CODE_SERVICE), true) + "C";

         Logger.e(TAG, "onReceive GET_SP_MODE_INFO mIsInit:" + sInstance.mIsInit
               + " mIsProtected:" + sInstance.mIsProtected + " mCodeService:"
               + "****" + " mCodeDesigner:" + "****" + " mCodeLegacy:"
               + "****" + " bundle:" + bundle);

      } else if (Broadcasts.DISP_SP_INFO.ACTION.equals(action)) {
         String disp = intent.getStringExtra(Broadcasts.DISP_SP_INFO.KEY_DISP);
         OptimalRemoteManager.OptimSupportState supportState = OptimalRemoteManager.getInstance().getSupportState();
         Logger.i(TAG, "onReceive DISP_SP_INFO disp:" + disp + " supportState:"
               + supportState);
         if (Broadcasts.DISP_SP_INFO.VAL_DISP_ON.equals(disp)) {
            // When this screen turns on, any remaining login mask is removed first, so it does not
            // stay over the mode screen.
            setMaskLuiArea(context, false);/* clear Masking */
            // The SP_MODE mask reason is added only during a remote-controlled session, but the
            // boot restriction is always added. When the screen turns off, both are removed
            // whatever the session state.
            if (supportState == OptimalRemoteManager.OptimSupportState.REMOTE_CONTROLLED) {
               UiMasking.eMaskReason.SP_MODE.add();
            }
            BootRestriction.SCREEN_SPMODE.add();
         } else {
            UiMasking.eMaskReason.SP_MODE.remove();
            BootRestriction.SCREEN_SPMODE.remove();
         }

      } else if (Broadcasts.DISP_STOP_INFO.ACTION.equals(action)) {
         String disp = intent.getStringExtra(Broadcasts.DISP_STOP_INFO.KEY_DISP);
         OptimalRemoteManager.OptimSupportState supportState = OptimalRemoteManager.getInstance().getSupportState();
         Logger.i(TAG, "onReceive DISP_STOP_INFO disp:" + disp + " supportState:"
               + supportState);
         if (Broadcasts.DISP_STOP_INFO.VAL_DISP_ON.equals(disp)) {
            // Any disp value other than the on value, including a missing extra, removes the
            // restriction.
            BootRestriction.SCREEN_ALL_JOBSTOP.add();
         } else {
            BootRestriction.SCREEN_ALL_JOBSTOP.remove();
         }

      } else if (Broadcasts.DISP_USER_TOOL_INFO.ACTION.equals(action)) {
         // LegacyUI is displayed ScreenMode User Tools.
         String disp = intent.getStringExtra(Broadcasts.DISP_USER_TOOL_INFO.KEY_DISP);
         OptimalRemoteManager.OptimSupportState supportState = OptimalRemoteManager.getInstance().getSupportState();
         Logger.i(TAG, "onReceive DISP_USER_TOOL_INFO disp:" + disp
               + " supportState:" + supportState);
         if (Broadcasts.DISP_USER_TOOL_INFO.VAL_DISP_ON.equals(disp)) {
            BootRestriction.SCREEN_USER_TOOL.add();
         } else {
            BootRestriction.SCREEN_USER_TOOL.remove();
         }

      } else if (Broadcasts.DEBUG_SP_MODE_INFO.ACTION.equals(action)) {
         // This path fills the same cache from string extras instead of byte arrays, so codes are
         // taken exactly as sent.
         sInstance.mIsInit = intent.getBooleanExtra(Broadcasts.GET_SP_MODE_INFO.KEY_IS_INIT, false);
         sInstance.mIsProtected = intent.getIntExtra(Broadcasts.GET_SP_MODE_INFO.KEY_PROTECTED, 0);
         sInstance.mCodeService = intent.getStringExtra(Broadcasts.GET_SP_MODE_INFO.KEY_CODE_SERVICE);
         sInstance.mCodeDesigner = intent.getStringExtra(Broadcasts.GET_SP_MODE_INFO.KEY_CODE_DESIGNER);
         // The legacy code keeps the service code with its R, C, #, dot and * characters removed.
         // For example, "R12#C" becomes "R" + "12" + "C" = "R12C", and a null service code gives
         // "RC".
         sInstance.mCodeLegacy = "R" + (sInstance.mCodeService == null ? "" : sInstance.mCodeService)
               .replace("R", "").replace("C", "").replace("#", "").replace(".", "").replace("*", "") + "C";
         Logger.e(TAG, "[DEBUG]onReceive DEBUG_SP_MODE_INFO mIsInit:" + sInstance.mIsInit
               + " mIsProtected:" + sInstance.mIsProtected + " mCodeService:"
               + "****" + " mCodeDesigner:" + "****" + " mCodeLegacy:"
               + "****");

      } else if (Broadcasts.DEBUG_BOOT_LEGACYUI.ACTION.equals(action)) {
         Logger.i(TAG, "[DEBUG]onReceive DEBUG_BOOT_LEGACYUI");
         Intent lui = new Intent();
         lui.setClassName(Constants.PAKCAGE_NAME_LEGACYUI, "jp.co.velralio.advop.legacy.act.LCDActivity");
         // The receiver's context is not an Activity, so starting an activity needs a new task.
         lui.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(lui);

      } else if (Broadcasts.DEBUG_EXECUTE_COMMAND.ACTION.equals(action)) {
         String command = intent.getStringExtra(Broadcasts.DEBUG_EXECUTE_COMMAND.KEY_COMMAND);
         // The command text is passed to DirectCommands and is logged only as a placeholder.
         boolean executed = DirectCommands.executeCommand(context, command);
         Logger.d(TAG, "executeCommand command:" + "****" + " executed?:" + executed);
      }
   }

   public static void sendGetSpInfo(Context context) {
      // The request has no extras of its own; receivers fill the result Bundle that comes back.
      Intent getIntent = new Intent(Broadcasts.GET_SP_MODE_INFO.ACTION);
      // sInstance is the final result receiver, so its GET_SP_MODE_INFO branch runs after all
      // other receivers with their result extras. The null scheduler delivers it on the main
      // thread, and the initial result code is 0.
      context.sendOrderedBroadcast(getIntent, null, sInstance, null,
            0, null, new Bundle());
   }

   /**
    * Converts ten-key byte codes to key characters. When isIntelligentKeyboard is set,
    * only the digit keys are kept.
    */
   private String convertTenKeyByte2String(byte[] array, boolean isIntelligentKeyboard) {
      // A null array gives an empty string, not null.
      StringBuilder result = new StringBuilder();
      if (array != null) {
         // For example, {1, 2, 11} gives "12#", or just "12" when only digits are kept.
         for (byte b : array) {
            switch (b) {
               case 0:// 0
                  result.append("0");
                  break;
               case 1:// 1
                  result.append("1");
                  break;
               case 2:// 2
                  result.append("2");
                  break;
               case 3:// 3
                  result.append("3");
                  break;
               case 4:// 4
                  result.append("4");
                  break;
               case 5:// 5
                  result.append("5");
                  break;
               case 6:// 6
                  result.append("6");
                  break;
               case 7:// 7
                  result.append("7");
                  break;
               case 8:// 8
                  result.append("8");
                  break;
               case 9:// 9
                  result.append("9");
                  break;
               case 10:// *
                  if (!isIntelligentKeyboard) {
                     result.append("*");
                  }
                  break;
               case 11:// #
                  if (!isIntelligentKeyboard) {
                     result.append("#");
                  }
                  break;
               case 12:// R
                  if (!isIntelligentKeyboard) {
                     result.append("R");
                  }
                  break;
               case 33:// C
                  if (!isIntelligentKeyboard) {
                     result.append("C");
                  }
                  break;
               default:
                  // Unknown byte values are logged and dropped, so the string can be shorter than
                  // the array.
                  Logger.w(TAG, "convertByte2String invalide byte:" + b + " array:" + array);
                  break;
            }
         }
      }
      return result.toString();
   }

}
