/*
 * Collects static helpers: Android version and screen checks, running commands with or without su,
 * copying bundled assets to storage, writing executable shell scripts, reading text files, and
 * unpacking zip archives. Most file and process helpers catch their exceptions and signal failure
 * through a return value such as false, -1, an empty string or a short list, or not at all.
 * unpackZip keeps files that already exist while unpackZipOverwrite replaces them, and
 * getWidthResolution writes density values into Constants as a side effect.
 */
package com.ralvatro.shareit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ralvatro.shareit.activities.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {

    /**
     * True only when SDK_INT is at most ICE_CREAM_SANDWICH_MR1, API 15; every later release gives
     * false.
     */
    public static Boolean isNonPie() {
        Boolean isPie=false;
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
            isPie=true;
        }

        return isPie;

    }
    /**
     * Run a script as SuperUser
     *
     * @param script the script to be executed
     */
    public static String runSudoScript(final String script) {
        // Starts a su shell and feeds the script through its standard input; the output is never
        // read. The result is an empty string, or null when su is missing or the script fails.
        try {
            // Do the magic
            Process p = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(
                    p.getOutputStream());
            os.writeBytes(script + "\n");
            // The trailing exit makes the shell terminate, so waitFor below can return instead of
            // blocking.
            os.writeBytes("exit\n");
            os.flush();
            // Close the terminal
            os.close();
            if (p.waitFor() != 0) return null;
        } catch (Exception ex) {

            ex.printStackTrace();
            return null;
        }
        return "";
    }


    /**
     * Returns the ABI line followed by every line of /proc/cpuinfo, each ending in a newline; a
     * read error keeps whatever lines were appended before it.
     */
    public static String getInfo() {
        StringBuffer items=new StringBuffer();

        items.append("abi: "+Build.CPU_ABI+"\n");
        File file=new File("/proc/cpuinfo");
        if(file.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                String line;
                while ((line = br.readLine()) != null) {
                    items.append(line+"\n");
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return items.toString();
    }

    public static void copyWebManual(Activity activity){

        String path;

        // DIRECTORY_DOCUMENTS only exists from KitKat, API 19, so older releases place the manual
        // under Downloads instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
            path= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()+"/ApartedManual/";

        }
        else{
            path= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/ApartedManual/";
        }
        File file=new File(path);
        if(!file.exists())file.mkdirs();
        // Each copy is skipped when its target already exists, so repeated calls leave earlier
        // files untouched.
        copyAsset("action-required.png",path+"action-required.png",activity);
        copyAsset("actions-format.png",path+"actions-format.png",activity);
        copyAsset("addpartition.png",path+"addpartition.png",activity);
        copyAsset("advertissing-fun.png",path+"advertissing-fun.png",activity);
        copyAsset("cat.png",path+"cat.png",activity);
        copyAsset("choose-filesystem.png",path+"choose-filesystem.png",activity);
        copyAsset("choose-size.png",path+"choose-size.png",activity);
        copyAsset("create.png",path+"create.png",activity);
        copyAsset("create-options.png",path+"create-options.png",activity);
        copyAsset("example-1.png",path+"example-1.png",activity);
        copyAsset("example-2.png",path+"example-2.png",activity);
        copyAsset("mainscreen.png",path+"mainscreen.png",activity);
        copyAsset("settings.png",path+"settings.png",activity);
        copyAsset("tools.png",path+"tools.png",activity);
        copyAsset("tools-actions.png",path+"tools-actions.png",activity);
        copyAsset("unmount.png",path+"unmount.png",activity);
        copyAsset("warning.png",path+"warning.png",activity);

        copyAsset("aparted.html",path+"aparted.html",activity);
        copyAsset("apartedmanual.pdf",path+"apartedmanual.pdf",activity);


    }
    /**
     * Copies an asset to destination in 1024-byte chunks, doing nothing when the destination
     * already exists; failures are logged, any stream still open is closed and the partial file
     * is deleted, so that a later call copies it again.
     */
    public static void copyAsset(String assetname,String destination,Activity activity){
        File newFile=new File(destination);

        if(!newFile.exists()) {
            InputStream in = null;
            OutputStream out = null;

            try {
                in = activity.getAssets().open(assetname);
                out = new FileOutputStream(destination);


                byte[] buffer = new byte[1024];
                int read = 0;

                while ((read = in.read(buffer)) > 0) {


                    out.write(buffer, 0, read);
                }

                // write the output file
                out.flush();

                out.close();
                // Nulling each stream after closing it keeps the catch block from closing it a
                // second time.
                out = null;

                // close input
                in.close();
                in = null;

            } catch (Exception e) {
                Log.e("copyManual error", "exception:" + e.getLocalizedMessage());

                try {
                    if (in != null)
                        in.close();
                    if (out != null)
                        out.close();
                } catch (Exception ignored) {
                }
                newFile.delete();

            }
        }
    }


    public static AlertDialog.Builder buildDialogWithStyle(MainActivity mainActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        return builder;
    }

    public static void lockOrientation(MainActivity activity) {
         // Pins the requested orientation to the current one; any value other than landscape,
         // including undefined, locks portrait.
         if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }
    /**
     * Returns the display width in pixels minus a 25 dp margin converted to pixels, truncated.
     * With width 1080 and density 3.0, widthDensity becomes 3240, margins 75, and 1005 is
     * returned.
     */
    public static int getWidthResolution(MainActivity activity) {
        Integer currentWidth;
        currentWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Constants.density = metrics.density;
        Constants.widthDensity= Constants.density * currentWidth;
        Float margins = Constants.density * 25;

        currentWidth = currentWidth - margins.intValue();
        return currentWidth;
    }

    public static boolean isThisScreenWithHdpiDensity(MainActivity activity) {
        boolean hdpi=false;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Compares the density factor, not dpi: 3.0 (480 dpi) or more gives true, while 2.0 gives
        // false.
        if (metrics.density>=3)hdpi=true;
        return hdpi;
    }
        public static Boolean isStyleHolo () {
            Boolean isHolo=false;
        // True from ICE_CREAM_SANDWICH, API 14, onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            isHolo=true;
        }
            return isHolo;
    }

    /**
     * From the given numerator and denominator compute the percentage and get us the progress
     *
     * @param numerator  numerator value
     * @param denominator denominator value
     * @param scale       maximum percentage - it could be 100 or any other value that is based on context
     * @return the progress bar value
     */
    public int getPorcentaje(int numerator, int denominator, int scale) {

        double myPorcentaje;
        try {
            // Floating-point division never throws, so a zero denominator yields Infinity or NaN
            // instead of reaching the catch. Example: 3 of 4 at scale 100 gives 75.0, and 1 of 3
            // gives 33.33.
            myPorcentaje = new Double(numerator) / new Double(denominator) * new Double(scale);
        } catch (Exception e) {
            return 1;
        }

        int porcToInt;
        try {
            // intValue truncates toward zero, so 33.33 becomes 33; NaN from 0/0 becomes 0 and
            // Infinity from 5/0 becomes Integer.MAX_VALUE.
            porcToInt = Double.valueOf(myPorcentaje).intValue();
        } catch (Exception e) {
            return 1;
        }

        return porcToInt;

    }

    /**
     * Prefixes the Android shell interpreter line, writes the script through createFile, and
     * returns the text even if writing failed.
     */
    public static String writeShellScript(String command, String fileString)  {
        String  shScript = "#!/system/bin/sh";
        shScript+="\n";
        shScript+=command;
        shScript+="\n";
        Utils.createFile(shScript,fileString);
        return shScript;

    }

    public static void createFile(String shScript, String fileChain)  {

        try {

            File file = new File(fileChain);
            // createNewFile does nothing for an existing file, and the FileWriter below truncates
            // it, so old content is replaced; setExecutable comes after the write, and every
            // failure is silently ignored.
            file.createNewFile();

            FileWriter fileWriter = new FileWriter(fileChain);


            fileWriter.write(shScript);
            fileWriter.close();
            file.setExecutable(true);
        } catch (Exception e) {



        }

    }
    public static boolean checkStorageAccessPermissions(Context context) {
        int currentversion = Build.VERSION.SDK_INT;
        boolean result = true;
        // Runtime permissions start with API 23; earlier releases grant them at install, so true
        // is returned without checking.
        if (currentversion >= 23) {


            int readPermission = context.checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
            int writePermission = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");

            if (readPermission != PackageManager.PERMISSION_GRANTED ||
                    writePermission != PackageManager.PERMISSION_GRANTED) {

                result = false;
            }
        }
        return result;
    }
    public static boolean checkLocationAccessPermissions(Context context) {
        int currentversion = Build.VERSION.SDK_INT;
        boolean result = true;
        // On API 23 and later the result depends on ACCESS_COARSE_LOCATION alone; earlier releases
        // return true.
        if (currentversion >= 23) {



            int locationPermission = context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION");

            if (locationPermission != PackageManager.PERMISSION_GRANTED) {

                result = false;
            }
        }
        return result;
    }

    /**
     * Runtime.exec splits the command on whitespace and runs it without a shell, so pipes and
     * quoting are not interpreted. Only standard output is collected, line by line; then the
     * streams are closed and the process is waited on. Any exception returns the lines gathered
     * so far.
     */
    public List execProcess(String comando){
        List<String> vuelta = new ArrayList<String>();
        try {Process proc = Runtime.getRuntime().exec(comando);
            BufferedReader lectura = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = lectura.readLine();
            while (line!= null){
                vuelta.add(line);
                line = lectura.readLine();
            }
            lectura.close();
            proc.getErrorStream().close();
            proc.waitFor(); }
        catch (Exception e) {
        }
        return vuelta;
    }

    public static String getStringFromFile (String filePath) throws Exception {
        File fl = new File(filePath);
        // Files over 400 bytes give an empty string without being opened; a missing file has
        // length 0, passes this test, and the FileInputStream then throws to the caller.
        if (fl.length()>400)return "";
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }
    public static String convertStreamToString(InputStream is) throws IOException {
        try {
            // Lines are joined with a newline between them but none after the last, so two lines
            // each ended by a newline come back with a single newline between them; any read error
            // returns an empty string.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            Boolean firstLine = true;
            while ((line = reader.readLine()) != null) {
                if(firstLine){
                    sb.append(line);
                    firstLine = false;
                } else {
                    sb.append("\n").append(line);
                }
            }
            reader.close();
            return sb.toString();
        }catch (Exception e){
            return "";

        }
    }

    public static int copyAsset(AssetManager assets, String assetName,
                                String destinoName) {
        int incomeResult;
        File newFile = new File(destinoName);
        try {

            // An existing destination is not rewritten but still counts as success: 0 is returned
            // and setExecutable is applied either way, while any exception closes both streams,
            // deletes the partial file and yields -1.
            if (!newFile.exists()) {
                try (InputStream in = assets.open(assetName);
                     OutputStream out = new FileOutputStream(destinoName)) {

                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }

                    out.flush();
                }
            }

            newFile.setExecutable(true);
            incomeResult = 0;

        } catch (Exception e) {
            newFile.delete();
            incomeResult = -1;

        }

        return incomeResult;

    }


    /**
     * Return the contents of a file into a single String.
     *
     * @param sourceFile file to read content from
     * @return a String with file content
     * @throws IOException
     */
    public static String getFileContents(File sourceFile) throws IOException {
        /* file input stream */
        final InputStream fileIn = new FileInputStream(sourceFile);

        /* object for reading the files contents */
        final BufferedReader reader = new BufferedReader(new InputStreamReader(fileIn));

        /* builder for file contents */
        StringBuilder contentBuilder = new StringBuilder();

        /* line read in from file */
        String line;

        /* test if im done - flag */
        boolean finished = false;

        // Unlike convertStreamToString, every line including the last gets a trailing newline, and
        // an empty file yields an empty string.
        while (!finished) {

            line = reader.readLine();

            /* set flag */
            finished = (line == null);

            if (line != null)
                contentBuilder.append(line + "\n");
        }

        reader.close();
        fileIn.close();

        return contentBuilder.toString();
    }

    /**
     * Unpack a zip file
     *
     * @param path path to zip file
     * @param file zip file name
     */
    public static boolean unpackZip(String path, String file) {

        // path must end with a separator because it is joined directly to the zip name and to each
        // entry name, for example /data/app/ plus usr.zip. Directory entries are created as they
        // are met; a file whose parent directory does not yet exist makes the stream open throw,
        // returning false with earlier entries already extracted.
        final int BUFFER_SIZE = 1024;

        try (InputStream is = new FileInputStream(path + file);
             ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is))) {
            ZipEntry ze;
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;

            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();

                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    File fmd = new File(path + filename);
                    fmd.mkdirs();
                    continue;
                }


                // An existing file keeps its old content; its unread entry data is skipped by
                // closeEntry below.
                if (!new File(path+filename).exists()) {
                    try (FileOutputStream fout = new FileOutputStream(path + filename)) {
                        while ((count = zis.read(buffer)) != -1) {
                            fout.write(buffer, 0, count);
                        }
                    }

                }



                zis.closeEntry();
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }



    }



    /**
     * Unpack a zip file
     *
     * @param path path to zip file
     * @param file zip file name
     */
    public static boolean unpackZipOverwrite(String path, String file) {

        // Same layout rules as unpackZip, but every file entry is written out even when the target
        // exists.
        final int BUFFER_SIZE = 1024;

        try (InputStream is = new FileInputStream(path + file);
             ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is))) {
            ZipEntry ze;
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;

            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();

                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    File fmd = new File(path + filename);
                    fmd.mkdirs();
                    continue;
                }

                // Opening FileOutputStream truncates an existing file, so archive content replaces
                // it.
                try (FileOutputStream fout = new FileOutputStream(path + filename)) {
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                }
                zis.closeEntry();
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }



    }



}
