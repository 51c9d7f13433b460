/*
 * Forwards each result that reaches this ResultReceiver to the one Receiver set by setReceiver, on
 * the thread of the Handler given to the constructor. setReceiver must run before any result
 * arrives, because onReceiveResult calls the stored receiver without a null check.
 */
package com.tormelor.afourdev.sundial.webservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries LocationIntentService results back to the screen that asked for the location.
 */
public class LocationResultReceiver extends ResultReceiver {

    private Receiver mReceiver;

    public LocationResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    public interface Receiver {
        void onReceiveLocationResult(int resultCode, Bundle resultData);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        mReceiver.onReceiveLocationResult(resultCode, resultData);
    }
}
