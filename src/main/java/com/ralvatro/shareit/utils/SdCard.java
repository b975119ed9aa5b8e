/*
 * Picks fixed storage root paths, returning an empty string when the chosen directory does not
 * exist.
 */
package com.ralvatro.shareit.utils;

import android.os.Environment;

import java.io.File;

public class SdCard {

    public static String getInternalSdcard(){


        File dir = new File("/sdcard/");

        File extSdCard = Environment.getExternalStorageDirectory();

        // When the external storage directory exists, /mnt/ is returned; /sdcard/ is used only
        // when it does not exist.
        if(extSdCard.exists()){
            return "/mnt/";
        }
        else if(dir.exists()){
            String ret=dir.getAbsolutePath();
            return ret;
        }
        else return "";


    }


    public static String getExternalSdcard(){


        File dir = new File("/storage/");

        // getAbsolutePath drops the trailing slash, giving /storage.
        if(dir.exists()){

            String ret=dir.getAbsolutePath();
            return ret;
        }
        else return "";


    }

}
