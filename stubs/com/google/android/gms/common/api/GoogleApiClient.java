/* Stand-in for Google Play services' GoogleApiClient, which no registry serves: connects to the
   account a run signed in with DeviceAccount and answers on the main looper. */
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Connects with no Play services. addApi, addScope and setViewForPopups ignore their arguments,
 * and build() accepts a client with no API, while the real builder throws. connect() settles on
 * the main looper from the DeviceAccount state at that moment. A disconnect() before then drops
 * the pending answer, and nothing ever calls onConnectionSuspended.
 */
public final class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final Set<ConnectionCallbacks> callbacks = new LinkedHashSet<>();
    private final Set<OnConnectionFailedListener> failedListeners = new LinkedHashSet<>();
    private boolean connecting;
    DeviceAccount account;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks c) {
        callbacks.add(c);
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener l) {
        failedListeners.add(l);
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return account != null;
    }

    public void connect() {
        if (connecting || account != null) return;
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) return;
            connecting = false;
            DeviceAccount signedIn = DeviceAccount.signedIn();
            if (DeviceAccount.apiUnavailable) {
                fail(new ConnectionResult(ConnectionResult.API_UNAVAILABLE, null));
            } else if (signedIn == null) {
                Intent chooser = AccountManager.newChooseAccountIntent(null, null,
                        new String[]{"com.google"}, null, null, null, null);
                fail(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                        PendingIntent.getActivity(context, 0, chooser, 0)));
            } else {
                account = signedIn;
                for (ConnectionCallbacks c : callbacks) c.onConnected(null);
            }
        });
    }

    private void fail(ConnectionResult result) {
        for (OnConnectionFailedListener l : failedListeners) l.onConnectionFailed(result);
    }

    public void disconnect() {
        connecting = false;
        account = null;
    }

    public static final class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            client.registerConnectionCallbacks(c);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            client.registerConnectionFailedListener(l);
            return this;
        }

        public Builder addApi(Api api, Object options) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder setViewForPopups(View view) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }
}
