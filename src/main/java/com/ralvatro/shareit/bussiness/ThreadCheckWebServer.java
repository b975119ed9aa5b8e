package com.ralvatro.shareit.bussiness;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralvatro.shareit.activities.MainActivity;
import com.ralvatro.shareit.utils.Constants;

import java.net.Socket;

public class ThreadCheckWebServer extends Thread {
    public static Boolean APP_ON_BACKGROUND= false;
    MainActivity activity;
    Handler handler;

    public ThreadCheckWebServer(MainActivity a, Handler typeHandler) {
        activity = a;
        handler = typeHandler;
    }

    @Override
    public void run() {

        // Polling ends with the activity, or when the thread is interrupted.
        while(!activity.isDestroyed()) {
            try {
                // While the app is in the background, only the two-second sleep runs.
                if (APP_ON_BACKGROUND) {
                    sleep(2000);
                    continue;
                }
                if(!checkPortWebServer()) {
                    if (activity.config.getWebServerRunning()){
                        sendMessage(Constants.HANDLE_SERVER_OFF);
                        activity.config.setWebServerRunning(false);
                        activity.config.saveConfig();
                    }
                } else {
                    if (!activity.config.getWebServerRunning()) {
                        sendMessage(Constants.HANDLE_SERVER_ON);
                        activity.config.setWebServerRunning(true);
                        activity.config.saveConfig();
                    }
                }
                sleep(2000);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
            }
        }
    }

    /**
     * A completed connect means something is listening; any failure, including a refused
     * connection, counts as off.
     */
    private Boolean checkPortWebServer() {
        Boolean serverRunning = true;
        try {
            Socket client  = new Socket("127.0.0.1", activity.config.getWebServerPort()); //web server port
            client.close();
        } catch (Exception e) {
            serverRunning = false;
        }

        return serverRunning;
    }

    private void sendMessage(int result) {
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("check_web_server", result);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
