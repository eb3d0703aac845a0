/*
 * Background worker that makes the relay-server request with retries, sharing its retry counter
 * and run flags with the ToRelayServerInfo singleton.
 */
package jp.co.velralio.advop.remotesupport.machine.smartsdk.vos;

import jp.co.velralio.advop.remotesupport.common.Logger;
import jp.co.velralio.advop.remotesupport.machine.smartsdk.SmartSdkClient;

class HttpRequestThread extends Thread {
    private static final int REQUEST_INTERVAL_MILLIS = 60000;
    private static final String TAG = ToRelayServerInfo.class.getSimpleName();

    @Override
    public void run() {
        // An interrupt cuts the wait short, and the request then goes ahead at once.
        try {
            // Sleeping 1 minute before the first request
            Thread.sleep(REQUEST_INTERVAL_MILLIS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ToRelayServerInfo toRelayServerInfo = ToRelayServerInfo.getInstance();
        SmartSdkClient client = new SmartSdkClient("YOUR_PRODUCT_ID");

        // The count is read again from the singleton on every pass, so when sendHttpRequest resets
        // it to 0 the thread gets a fresh budget. Starting from 0, at most five requests are made,
        // each RETRY being followed by a one-minute wait.
        for (int retryNum = toRelayServerInfo.getRetryNum(); retryNum < ToRelayServerInfo.RETRY_NUM; retryNum = toRelayServerInfo.getRetryNum()) {
            Logger.d(TAG, "retryNum = " + retryNum +" RETRY_NUM = "+ ToRelayServerInfo.RETRY_NUM);
            switch (client.requestHttpToRelayServer()) {
                case SUCCESS:
                    // Marking the request as done stops sendHttpRequest from starting any more
                    // threads.
                    toRelayServerInfo.setmHttpReqested(true);
                    toRelayServerInfo.setRetryNum(0);
                    toRelayServerInfo.setCanThreadRun(true);
                    return;
                case FAILURE:
                    // The done flag stays false here, so a later sendHttpRequest can start a new
                    // attempt.
                    toRelayServerInfo.setRetryNum(0);
                    toRelayServerInfo.setCanThreadRun(true);
                    return;
                case RETRY:
                    toRelayServerInfo.addRetryNum();
                    
                    try {
                        Thread.sleep(REQUEST_INTERVAL_MILLIS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
        // Abandoned getting RESULT from REQUEST
        toRelayServerInfo.setRetryNum(0);
        toRelayServerInfo.setCanThreadRun(true);
        return;
    }
}
