/*
 * Hands each result from the REST service to the Receiver last set, on the thread of the Handler
 * passed in. Set the receiver before starting a request, because onReceiveResult dereferences it
 * unconditionally.
 */
package com.tormelor.afourdev.sundial.webservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries RestIntentService results back to the screen that made the request.
 */
public class RestResultReceiver extends ResultReceiver {

    private Receiver mReceiver;

    public RestResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        mReceiver.onReceiveResult(resultCode, resultData);
    }
}
