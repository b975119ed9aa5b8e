/*
 * Runs a bundled Apache httpd from MainActivity under the app's files directory. The constructor
 * rewrites the httpd config from a sample using the activity's config. start launches
 * ServiceApache; stop runs shell scripts that end httpd, then cancels notification 1 and stops
 * that service. The class also copies user-chosen files, or unpacks one zip, into a web directory,
 * and reads or empties the access and error logs under usr/var/log/apache2. configureApache reads
 * activity.config, so the activity's config must exist before an Apache is built.
 */
package com.ralvatro.shareit.bussiness;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralvatro.shareit.activities.MainActivity;
import com.ralvatro.shareit.utils.Constants;
import com.ralvatro.shareit.utils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Scanner;

public class Apache {

    MainActivity activity;
    /**
     * Building an Apache always regenerates the config, so the port and document root currently
     * held in activity.config are written before the server is started.
     */
    public Apache(MainActivity activity){
        this.activity = activity;
        configureApache();
    }
    public void start(){
        activity.startService(new Intent(activity, ServiceApache.class));
    }
    public void stop(){
        // The same stop.sh path is reused, and each write replaces the script before it runs.
        String path = activity.getFilesDir() + "/stop.sh";
        try
        {
            // First every httpd process is killed through busybox, then httpd is asked to stop
            // with its own config; that second script is written and run twice. Any exception ends
            // the whole sequence silently, leaving the notification and service as they were.
            String scriptStop = createScriptStop();
            Utils.writeShellScript(scriptStop, path);
            ShellOld.exec(path);
            scriptStop = createScriptStopKitKat();
            Utils.writeShellScript(scriptStop, path);
            ShellOld.exec(path);
            Utils.writeShellScript(scriptStop, path);
            ShellOld.exec(path);
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
            activity.stopService(new Intent(activity, ServiceApache.class));
        }catch(Exception e){
        }
    }
    public String[] getLogs(){
        // Index 0 holds the access log and index 1 the error log. Both reads share one try, so a
        // failed access read leaves both entries null.
        String[] logs = new String[2];

        File accessLogFile = new File(activity.getFilesDir() + "/usr/var/log/apache2/access_log");
        File errorLogFile = new File(activity.getFilesDir() + "/usr/var/log/apache2/error_log");
        try{
            logs[0] = Utils.getFileContents(accessLogFile);
            logs[1] = Utils.getFileContents(errorLogFile);
        }catch(Exception e){
        }
        return logs;
    }
    private String createScriptStop() {

        // Builds two script lines: one appends filesDir/usr/lib to LD_LIBRARY_PATH, the other runs
        // busybox killall -9 httpd. It returns null if building fails.
        String cmd = null;
        String ldPath = null;
        try {

            ldPath = activity.getFilesDir() + "/usr/";
            cmd = "export LD_LIBRARY_PATH=$LD_LIBRARY_PATH:";
            cmd += ldPath;
            cmd += "lib\n";
            cmd += activity.getFilesDir() + "/busybox killall -9 httpd\n";

        } catch (Exception e) {
            Log.d("AShareIt","Exception in createScriptStop Service:" + e.getMessage() + "\n" + e.getCause());
            return null;
        }
        return cmd;
    }

    private String createScriptStopKitKat(){
        String cmd = null;
        try{
            // A single line that runs the bundled httpd against the generated config with "-k
            // stop".
            cmd = activity.getFilesDir() +"/usr/bin/httpd -f "+activity.getFilesDir() +"/usr/etc/apache2/httpd.conf -k stop\n";
        }catch(Exception e){
            Log.d("AShareIt","Exception in createScriptStop Service:" + e.getMessage() + "\n" + e.getCause());
        }
        return cmd;
    }

    public void uploadContent(String [] arrayDocs,String directory){
        // Only a single path ending in "zip" takes the unpack route, for example
        // "/sdcard/site.zip". If unpacking throws, control falls through and the zip is copied as
        // a plain file.
        if(arrayDocs.length==1 && arrayDocs[0].endsWith("zip")) {
            try {
                uploadZipFile(arrayDocs[0],directory);
                return;
            } catch (Exception e) {
                Log.d("AShareIt","Exception in uploadContent:" + e.getMessage() + "\n" + e.getCause());
            }
        }
        uploadFiles(arrayDocs,directory);
    }
    private void uploadFiles(String [] arrayDocs,String directory){
        // A document that fails to copy is logged and the rest are still copied.
        for(String document:arrayDocs){
            try{
                File src = new File(document);
                if(src.isDirectory()){
                    // The name is the text after the last "/"; a path with no slash gives
                    // lastIndexOf -1, so the whole string is used. Directories are copied
                    // recursively under that name.
                    String folderName = document.substring(document.lastIndexOf("/")+1);
                    File destDir = new File(directory + "/" + folderName);
                    CopyUtil.copyDirectory(src, destDir);
                }else{
                    String fileName = document.substring(document.lastIndexOf("/")+1);
                    File dest = new File(directory + "/" + fileName);
                    CopyUtil.copySingleFile(src, dest);
                }
            }catch(Exception e){
                Log.d("AShareIt","Exception in uploadFiles:" + e.getMessage() + "\n" + e.getCause());
            }
        }
    }
    private void uploadZipFile(String document,String directory){
        try{
            // The zip is copied into the target directory, unpacked there over existing files, and
            // then the copy is removed.
            String fileName = document.substring(document.lastIndexOf("/")+1);
            File src = new File(document);
            File dest = new File(directory + "/" + fileName);
            CopyUtil.copySingleFile(src, dest);
            if (!Utils.unpackZipOverwrite(directory + "/",fileName)) throw new IOException("Cannot unpack " + fileName);
            // The second delete runs only if the file still exists after the first attempt.
            dest.delete();
            if(dest.exists())dest.delete();
        }catch(Exception e){
            Log.d("AShareIt","Exception in uploadZipFile:" + e.getMessage() + "\n" + e.getCause());
            // Rethrown so that uploadContent falls back to a plain copy.
            throw new RuntimeException(e);
        }
    }
    public void configureApache(){
        File config = new File(activity.getFilesDir() + "/" + Constants.httpdConfig);
        // The sample is opened before the FileWriter truncates the existing config, so a missing
        // sample leaves that config as it was; both are closed on every path.
        try (Scanner sample = new Scanner(new File(activity.getFilesDir()+"/"+Constants.httpdConfigSample));
             FileWriter fileWriter = new FileWriter(config)) {
            fileWriter.write("");
            String line;
            while(sample.hasNext()){
                line = sample.nextLine();
                // The files-dir placeholder becomes the absolute files directory with a trailing
                // "/".
                if(line.contains(Constants.STR_FILES_DIR)){
                    line = line.replace(Constants.STR_FILES_DIR,activity.getFilesDir() + "/");
                }
                if(line.contains(Constants.STR_WEB_SERVER_PORT)){
                    // The port placeholder is replaced by a whole directive, so port 8080 yields
                    // "Listen 8080".
                    line = line.replace(Constants.STR_WEB_SERVER_PORT,"Listen "+activity.config.getWebServerPort());
                }
                if(line.contains(Constants.STR_DOCUMENT_ROOT)){
                    line = line.replace(Constants.STR_DOCUMENT_ROOT,activity.config.getWebServerRoot());
                }
                // Any line mentioning libphp7.so is dropped, so the generated config never loads
                // that module.
                if(line.contains("libphp7.so"))continue;
                fileWriter.append(line + "\n");
            }
            fileWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void deleteLogs(){
        // The logs are truncated to zero length instead of deleted; mode "rw" creates a missing
        // file. Exceptions are ignored, so a failed open of the first file empties neither log.
        try{
            RandomAccessFile   accessLogFile = new RandomAccessFile (activity.getFilesDir() + "/usr/var/log/apache2/access_log", "rw");
            RandomAccessFile  errorLogFile = new RandomAccessFile (activity.getFilesDir() + "/usr/var/log/apache2/error_log", "rw");
            accessLogFile.setLength(0);
            errorLogFile.setLength(0);
            accessLogFile.close();
            errorLogFile.close();
        }catch(Exception e){
        }
    }
}
