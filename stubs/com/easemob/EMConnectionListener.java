// Stands in for the Easemob chat SDK's connection listener (not available here): connected on
// login, disconnected on logout.
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
