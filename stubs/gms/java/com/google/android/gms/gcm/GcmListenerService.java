// Stand-in for Google Play services' GcmListenerService, the base of the app's push listener.
// The push service is a program on the phone that these machines lack; whatever stands in for it
// delivers a message by calling onMessageReceived(from, data) on the app's service.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    public void onMessageReceived(String from, Bundle data) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, String error) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
