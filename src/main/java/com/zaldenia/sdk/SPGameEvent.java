package com.zaldenia.sdk;

import android.util.Log;

/**
 * Attribution events. The attribution service is not part of this SDK: the events are logged.
 */
public enum SPGameEvent {
    SPEVENT;

    private static final String TAG = "SPGameEvent";

    public void afLogin(String value) {
        Log.i(TAG, "af_login: " + value);
    }

    public void afCompleteRegistration(String value) {
        Log.i(TAG, "af_complete_registration: " + value);
    }
}
