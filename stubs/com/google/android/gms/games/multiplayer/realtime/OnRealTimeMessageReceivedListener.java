// Stand-in for Google Play Games' OnRealTimeMessageReceivedListener: told about messages from peers.
package com.google.android.gms.games.multiplayer.realtime;

import android.support.annotation.NonNull;

public interface OnRealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(@NonNull RealTimeMessage message);
}
