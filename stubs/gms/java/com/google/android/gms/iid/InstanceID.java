// Stand-in for Google Play services' InstanceID. Google Play services is a program on the phone
// that these machines lack; this stand-in gives each app instance a token of its own, kept in the
// app's preferences, in place of the push registration token that the push service would issue.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {
    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getSharedPreferences("stand-in.instance-id", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) {
        String key = authorizedEntity + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = "token-" + UUID.randomUUID();
            prefs.edit().putString(key, token).commit();
        }
        return token;
    }
}
