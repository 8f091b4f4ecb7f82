// Stand-in for Google Play services' GoogleApiClient: a client that keeps its context and
// connects at once (it never fails), telling its ConnectionCallbacks onConnected.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
    private boolean mConnected;

    private GoogleApiClient(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        // Connects at once and calls onConnected before returning, unlike Google's client, which
        // connects asynchronously.
        mConnected = true;
        for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks))
            callbacks.onConnected(null);
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return false;
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        mCallbacks.remove(callbacks);
    }

    // A connection of the stand-in never fails, so no failure listener is kept.
    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
    }

    public static class Builder {
        private final GoogleApiClient mClient;

        public Builder(Context context) {
            mClient = new GoogleApiClient(context);
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mClient.mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        // Connecting needs nothing of the activity's lifecycle here.
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            // Nothing connects on its own here, so callers must call connect themselves, unlike
            // with auto-manage.
            return this;
        }

        public GoogleApiClient build() {
            return mClient;
        }
    }
}
