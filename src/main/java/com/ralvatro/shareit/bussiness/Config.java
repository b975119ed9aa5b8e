/*
 * Keeps an in-memory copy of the web server settings (document root, running flag, port and share
 * mode) backed by the "AShareIt" shared preferences. Values are loaded once in the constructor,
 * and setters change only memory until saveConfig writes all four keys back.
 */
package com.ralvatro.shareit.bussiness;

import android.app.Activity;
import android.content.SharedPreferences;

import com.ralvatro.shareit.utils.Constants;

public class Config {
    private String webServerRoot;
    private Boolean webServerRunning;
    private Activity activity;
    private int webServerPort;
    private String shareMode;

    private SharedPreferences mPrefs;
    public Config(Activity activity){
        this.activity = activity;
        mPrefs = activity.getSharedPreferences("AShareIt", 0);
        loadConfig();
    }
    private void loadConfig(){
        // Defaults when a key is absent: root at
        // filesDir/usr/shareLink/apache2/default-site/htdocs, not running, port 8080 and an empty
        // share mode.
        webServerRoot = mPrefs.getString(Constants.webServerRootConfig, activity.getFilesDir() + "/usr/shareLink/apache2/default-site/htdocs");
        webServerRunning = mPrefs.getBoolean(Constants.webServerRunning, false);
        webServerPort =  mPrefs.getInt(Constants.webServerPortConfig,8080);
        shareMode =  mPrefs.getString(Constants.sharingMode,"");
    }
    public void saveConfig(){
        // Each put is committed on its own, one synchronous write per key. setWebServerRunning
        // must not be given null, since putBoolean unboxes it.
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(Constants.webServerRootConfig, webServerRoot).commit();
        editor.putBoolean(Constants.webServerRunning, webServerRunning).commit();
        editor.putInt(Constants.webServerPortConfig,webServerPort).commit();
        editor.putString(Constants.sharingMode, shareMode).commit();
    }

    public String getWebServerRoot() {
        return webServerRoot;
    }

    public Boolean getWebServerRunning() {
        return webServerRunning;
    }

    public int getWebServerPort() {
        return webServerPort;
    }

    public void setWebServerRoot(String webServerRoot) {
        this.webServerRoot = webServerRoot;
    }

    public void setWebServerRunning(Boolean webServerRunning) {
        this.webServerRunning = webServerRunning;
    }

    public void setWebServerPort(int webServerPort) {
        this.webServerPort = webServerPort;
    }

    public String getShareMode() {
        return shareMode;
    }

    public void setShareMode(String shareMode) {
        this.shareMode = shareMode;
    }
}
