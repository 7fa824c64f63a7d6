/*
 * Stand-in for AppsFlyer's licence-verification add-on (com.appsflyer:lvl), which no registry here
 * serves and which the AppsFlyer SDK loads when it starts. A licence server is not rebuilt: the check
 * always refuses.
 */
package com.appsflyer.lvl;

import android.content.Context;

public class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception exception);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        // Fails at once on the calling thread; the library answers later.
        listener.onLvlFailure(new Exception("Licence verification is not available here"));
    }
}
