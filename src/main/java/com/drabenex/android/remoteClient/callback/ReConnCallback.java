/*
 * Listener for connection events: reconnect, no connection, or broken connection.
 */
package com.drabenex.android.remoteClient.callback;

public interface ReConnCallback {

    public void re_conn();

    public void no_conn();
    
    public void break_conn();

}
