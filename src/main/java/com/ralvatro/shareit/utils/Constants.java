/*
 * Holds shared string keys, asset and file names, handler message codes, and two screen metrics
 * for the rest of the app.
 */
package com.ralvatro.shareit.utils;

public class Constants {

    public static final String SHARING_APPS = "SHARING_APPS";
    public static final String SHARING_FILES = "SHARING_FILES";
    public static final String INSTALL_COMPLETE = "INSTALL_COMPLETE";
    /**
     * Message codes repeat across groups: 1 is HANDLE_FINALIZED, HANDLE_SERVER_ON and
     * HANDLE_HOTSPOT_FAIL, and 0 is both HANDLE_SERVER_OFF and HANDLE_HOTSPOT_ON, so a numeric
     * code alone cannot tell these groups apart.
     */
    public static final int HANDLE_FINALIZED = 1;
    public static final int HANDLE_SHOW_PROGRESS_INSTALL = 34534;


    public static final int HANDLE_CANCEL_PROG_DIALOG_START_SERVER = 5;


    public static final int HANDLE_CIERRA = 9;
    public static final int HANDLE_ABRE = 8;

    public static final int HANDLE_SERVER_OFF = 0;
    public static final int HANDLE_SERVER_ON = 1;

    public static final int HANDLE_HOTSPOT_ON = 0;
    public static final int HANDLE_HOTSPOT_FAIL = 1;



    //Config string values
    public static String sharingMode = "CONFIG_SHARING_MODE";
    /**
     * Like sharingMode, these string fields are not final, so any class can reassign them at run
     * time.
     */
    public static String webServerPortConfig = "CONFIG_WEB_SERVER_PORT";
    public static String webServerRootConfig = "CONFIG_WEB_SERVER_ROOT";


    public static String BUSYBOX_ASSET = "busybox";
    public static String USR_ASSET = "usr.zip";
    public static String MODULES_COMPAT_ASSET = "modules_apache_old.zip";
    public static String HTTPD_COMPAT_ASSET = "httpd_compat";



    public static String webServerRunning = "CONFIG_WEB_SERVER_RUNNING";


    public static String ftpUsersFile = "ftpuser.properties";
    public static String httpdConfig = "usr/etc/apache2/httpd.conf";
    public static String httpdConfigSample = "usr/etc/apache2/httpd.conf_sample";

    public static String scriptStart = "startApache.sh";



    public static String STR_FILES_DIR = "FILES_DIR";
    public static String STR_DOCUMENT_ROOT = "DOCUMENT_ROOT";
    public static String STR_WEB_SERVER_PORT = "WEB_SERVER_PORT";


    /**
     * Both start at zero and are set by Utils.getWidthResolution: density is the display density
     * factor and widthDensity that factor times the width in pixels.
     */
    public static float widthDensity;
    public static float density;

}
