package jp.co.velralio.advop.remotesupport.common;

import android.media.AudioManager;
import android.media.ToneGenerator;

public class Buzzer {
    private static final String TAG = Buzzer.class.getSimpleName();

    /**
     * One generator is created at class load and shared by all callers, on the system stream at
     * volume 100, the top of the 0 to 100 range.
     */
    private static ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);

    /**
     * Buzzer speaker
     **/
    public static final int BUZZER_ACK = 107;
    /**
     * NACK and CAUTION_L1 are both 108, so they sound the same tone.
     */
    public static final int BUZZER_NACK = 108;
    public static final int BUZZER_COMPLETED = 110;
    public static final int BUZZER_CAUTION_L1 = 108;
    public static final int BUZZER_CAUTION_L2 = 113;
    public static final int BUZZER_CAUTION_L3 = 114;
    public static final int BUZZER_CAUTION_H1 = 115;

    /**
     * Plays the tone given by "type".<br>
     * A tone currently sounding is stopped first.
     *
     * @param type int
     **/
    public static void onBuzzer(int type) {
        // Stopping first lets a new tone cut off one already playing instead of overlapping it.
        toneGenerator.stopTone();
        toneGenerator.startTone(type);
        Logger.i(TAG, String.format("onBz(%s)", type));
    }

    /**
     * Stops the tone currently sounding.
     **/
    public static void onBuzzerStop() {
        toneGenerator.stopTone();
        Logger.i(TAG, "onBzStop");
    }
}
