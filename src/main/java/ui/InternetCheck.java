package ui;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Reports reachability by opening a TCP connection to a public DNS server.
 */
public class InternetCheck extends AsyncTask<Boolean, Void, Boolean> {

    private Listener listener;

    InternetCheck(){}
    @Override
    protected Boolean doInBackground(Boolean... params) {
        boolean verbunden = false;
        // A task that is already cancelled reports false without connecting.
        if (!isCancelled()) {
            //Connect to Google's public DNS server
            try (Socket sock = new Socket()) {
                // The system properties internetCheckHost and internetCheckPort point the check
                // elsewhere, e.g. at a listener on this machine.
                SocketAddress socketAddress = new InetSocketAddress(System.getProperty("internetCheckHost", "8.8.8.8"), Integer.getInteger("internetCheckPort", 53));
                // Waits at most 1000 ms; a timeout or refusal throws and leaves the result false.
                sock.connect(socketAddress, 1000);
                verbunden = true;

            } catch (IOException e) {
                //No connection
            }
        }
        return verbunden;
    }

    @Override
    protected void onPostExecute(Boolean verbunden) {
        if (listener != null){
            listener.onSuccess(verbunden);
        }
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    interface Listener {
        void onSuccess(boolean status);
    }
}
