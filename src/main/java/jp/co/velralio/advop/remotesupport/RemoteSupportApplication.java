/*
 * Sets up process-wide state when the application starts, then polls the machine for its device
 * description on one background thread until it can pick a boot method. onCreate stores the
 * application context for the static getContext and applies the saved service availability to the
 * SP_OFF restriction. The background task waits ten seconds after each attempt to read the device
 * info. Once every description field is present, it fills in the relay server info and chooses the
 * eco-key method for the destination "japan" or the banner method for any other. Only when the
 * destination differs from the stored one does it save new defaults and resend the availability.
 * It ends by sending the relay server HTTP request.
 */
package jp.co.velralio.advop.remotesupport;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.velralio.advop.remotesupport.common.Logger;
import jp.co.velralio.advop.remotesupport.domain.BannerControl;
import jp.co.velralio.advop.remotesupport.domain.ServiceRestriction;
import jp.co.velralio.advop.remotesupport.domain.UiMasking;
import jp.co.velralio.advop.remotesupport.domain.command.SpModeLogin;
import jp.co.velralio.advop.remotesupport.importexport.ImExportListenerImpl;
import jp.co.velralio.advop.remotesupport.importexport.ImExportManager;
import jp.co.velralio.advop.remotesupport.importexport.Preferences;
import jp.co.velralio.advop.remotesupport.machine.smartsdk.SmartSdkClient;
import jp.co.velralio.advop.remotesupport.machine.smartsdk.vos.DeviceInfo;
import jp.co.velralio.advop.remotesupport.machine.smartsdk.vos.ToRelayServerInfo;

public class RemoteSupportApplication extends Application {
    private static final String TAG = RemoteSupportApplication.class.getSimpleName();

    // Application context (member variable because our access point
    // is static method)
    private static Context sContext;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * A single-thread executor, so the polling loop below occupies its one thread until a boot
     * method is found.
     */
    final ExecutorService mWebApiExecutor = Executors.newSingleThreadExecutor();

    public static final String PRODUCT_ID = "1679852544";

    private static final int REQUEST_INTERVAL_MILLIS = 10000;

    @Override
    public void onCreate() {
        Logger.d(TAG, "onCreate");
        super.onCreate();

        // Stored first so that getContext returns the context to any later caller. The relay
        // server info singleton is then created here on the main thread, before the worker fetches
        // the same instance.
        sContext = this.getApplicationContext();

        // Create the relay server info singleton.
        ToRelayServerInfo.getInstance();

        // Apply the stored service availability to the SP_OFF restriction
        if (Preferences.SERVICE_AVAILABILITY.getValue(Boolean.class)) {
            // A stored availability of true lifts the SP_OFF restriction and false adds it; the
            // worker and the settings screen apply the same mapping when the value changes.
            ServiceRestriction.SP_OFF.remove();
        } else {
            ServiceRestriction.SP_OFF.add();
        }

        UiMasking.getInstance().setContext(this);

        // Request SP information
        SpModeLogin.sendGetSpInfo(getApplicationContext());

        // Registration of ImportExportEventListener for exporting implementation classes to be
        // processed
        ImExportManager.setEventListener(new ImExportListenerImpl(this));

        // Read the current BOOT_METHOD from SharedPreference.
        int methodValue = Integer.parseInt(Preferences.BOOT_METHOD.getValue(String.class));
        // parseInt throws NumberFormatException if the stored string is not a decimal integer. The
        // worker below declares its own methodValue, which starts at unknown instead of this
        // stored value.
        Logger.d(TAG, "onCreate BOOT_METHOD:" + methodValue);

        mWebApiExecutor.submit(new Runnable() {
            
            @Override
            public void run() {

                SmartSdkClient sdkClient = new SmartSdkClient(PRODUCT_ID);
                // Starting at UNKNOWN forces at least one device query; the loop ends only once a
                // complete description has set eco key or banner.
                int methodValue = BannerControl.BOOT_METHOD_UNKNOWN;
                ToRelayServerInfo serverInfo = ToRelayServerInfo
                        .getInstance();

                // An incomplete description or an IOException leaves methodValue unknown, so the
                // loop waits and tries again with no limit on the number of attempts.
                while (methodValue == BannerControl.BOOT_METHOD_UNKNOWN) {
                    DeviceInfo deviceInfo;
                    try {
                        deviceInfo = sdkClient.getDeviceInfo();
                        // All five checks must pass before any field is copied, so serverInfo
                        // takes nothing from a partial description.
                        if (deviceInfo != null && deviceInfo.deviceDescription != null
                                && deviceInfo.deviceDescription.destination != null
                                && deviceInfo.deviceDescription.serialNumber != null
                                && deviceInfo.deviceDescription.modelName != null
                                && deviceInfo.deviceDescription.vendorName != null) {

                            serverInfo.setLanguage(Locale.getDefault().toString());
                            serverInfo.setDestination(deviceInfo.deviceDescription.destination);
                            serverInfo
                                    .setVenderName(deviceInfo.deviceDescription.vendorName);
                            serverInfo
                                    .setModelName(deviceInfo.deviceDescription.modelName);
                            serverInfo
                                    .setSerialNumber(deviceInfo.deviceDescription.serialNumber);

                            // Is destination "Japan"?
                            boolean isDom = ("japan"
                                    .equals(deviceInfo.deviceDescription.destination));
                            // Save BOOT_METHOD on Shared Preference when the destination changed
                            String dest = deviceInfo.deviceDescription.destination;
                            // The destination match is exact and case-sensitive. "japan" selects
                            // eco key, while "Japan" or any other string selects banner.
                            if (isDom) {
                                methodValue = BannerControl.BOOT_METHOD_ECO_KEY;
                                // Compares against the destination saved last time. Example:
                                // stored "japan" and the device reports "japan", so nothing is
                                // written; if the device reports another value, the boot method,
                                // destination, a false availability and the SP_OFF restriction are
                                // all rewritten.
                                if (!dest.equals(Preferences.DEST
                                        .getValueAsString())) {
                                    Preferences.BOOT_METHOD.setValue(String.class,
                                            String.valueOf(methodValue));
                                    Preferences.DEST.setValueAsString(dest);
                                    Preferences.SERVICE_AVAILABILITY
                                            .setValue(Boolean.class, false);
                                    // The restriction is set to match the new false availability
                                    // before the availability is sent.
                                    ServiceRestriction.SP_OFF.add();
                                    BannerControl.getInstance()
                                            .sendRemoteAssistAvailability();
                                }
                            } else {
                                methodValue = BannerControl.BOOT_METHOD_BANNER;
                                // On a change to a non-domestic destination, banner is saved with
                                // availability true and SP_OFF lifted; if the destination is
                                // unchanged, the stored settings are left as they are.
                                if (!dest.equals(Preferences.DEST
                                        .getValueAsString())) {
                                    Preferences.BOOT_METHOD.setValue(String.class,
                                            String.valueOf(methodValue));
                                    Preferences.DEST.setValueAsString(dest);
                                    Preferences.SERVICE_AVAILABILITY
                                            .setValue(Boolean.class, true);
                                    ServiceRestriction.SP_OFF.remove();
                                    BannerControl.getInstance()
                                            .sendRemoteAssistAvailability();
                                }
                            }
                        }

                    } catch (IOException e) {
                        // Failed to get device info; sleep and retry.
                        e.printStackTrace();
                    }
                    // The sleep also runs after the successful attempt, so the HTTP request below
                    // goes out at least ten seconds after the task starts. An interrupt is printed
                    // and the loop carries on.
                    try {
                        // Per 10 seconds
                        Thread.sleep(REQUEST_INTERVAL_MILLIS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Is service available?
                if (Preferences.SERVICE_AVAILABILITY.getValue(Boolean.class)) {
                    // Only a stored true sets the startup availability flag; a false leaves the
                    // flag as it was.
                    serverInfo
                            .setStartUpServiceAvailavility(true);
                }

                // Sent once, after the loop, with the fields the successful attempt stored.
                serverInfo.sendHttpRequest();
           }
        });

    }

    /**
     * This getContext method returns application context.
     * 
     * @return application context.
     */
    public static Context getContext() {
        // Returns null until onCreate has run.
        return sContext;
    }

}
