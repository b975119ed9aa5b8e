/*
 * Lists the device's launchable non-system apps as Application beans with label, package name and
 * readable APK size. It also caches each such app's launcher icon as a PNG under filesDir/icons.
 * Both public methods query activities matching ACTION_MAIN with CATEGORY_LAUNCHER and skip
 * packages flagged as system. getAppsInstalledList replaces listApplications on every call, and
 * genIconsAppsInstalled writes only icons not already on disk.
 */
package com.ralvatro.shareit.bussiness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.ralvatro.shareit.Beans.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Applications {
    /**
     * Null until getAppsInstalledList has run.
     */
    List<Application> listApplications;
    Activity activity;
    public Applications(Activity activity){
        this.activity = activity;
    }
    public void getAppsInstalledList() {
        listApplications = new ArrayList<>();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Results are per launcher activity, so an app with two launcher activities is added
        // twice.
        List<ResolveInfo> pkgAppsList = activity.getPackageManager().queryIntentActivities( mainIntent, 0);
        for (ResolveInfo resolveInfo : pkgAppsList) {
            if (!isSystemPackage(resolveInfo)) {
                Application application = new Application();
                application.setName(resolveInfo.loadLabel(activity.getPackageManager()).toString());
                application.setPackageName(resolveInfo.activityInfo.packageName);
                // The size is stored already formatted, for example "1.5 kB", not as a byte count.
                application.setSize(readableFileSize(getApkSize(activity, application.getPackageName())));
                listApplications.add(application);
            }
        }
    }
    public void genIconsAppsInstalled() {
        // The icons directory must exist before bitmapToFile opens a stream into it.
        new File(activity.getFilesDir() + "/icons/").mkdirs();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = activity.getPackageManager().queryIntentActivities(mainIntent, 0);
        for (ResolveInfo resolveInfo : pkgAppsList) {
            if(!isSystemPackage(resolveInfo)){
                Application application = new Application();
                application.setName(resolveInfo.loadLabel(activity.getPackageManager()).toString());
                application.setIcon(resolveInfo.activityInfo.loadIcon(activity.getPackageManager()));
                createImage(application);
            }
        }
    }
    private void createImage(Application app){
        // Icons are named by app label ("/" written as "_"), so two apps with the same label share
        // one file.
        String nameImage = iconPath(activity, app.getName());
        File iconFile = new File(nameImage);
        // An existing file is kept as is, so a changed app icon is not redrawn while the old PNG
        // remains.
        if(iconFile.exists())return;
        Bitmap iconBitmap = drawableToBitmap(app.getIcon());
        bitmapToFile(iconBitmap, nameImage);
    }
    /**
     * The cached icon's path, shared with HttpServer, which serves the file written here.
     */
    static String iconPath(Context context, String name) {
        return context.getFilesDir() + "/icons/" + name.replace("/", "_") + ".png";
    }
    private boolean isSystemPackage(ResolveInfo resolveInfo) {
        // Any app carrying FLAG_SYSTEM counts as system, including system apps the user updated.
        return ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Returns the byte length of the package's public APK file, or 0 when the package is not
     * found.
     */
    long getApkSize(Context context, String packageName){
        long size = 0L;
        try {
            size = new File(context.getPackageManager().getApplicationInfo(
                    packageName, 0).publicSourceDir).length();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return size;
    }
    String readableFileSize(long size) {
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        // The unit index is floor(log base 1024 of size). For 1536 bytes that is 1, giving
        // 1536/1024 = 1.5 and "1.5 kB"; for 500 it is 0, giving "500 B". Sizes below 1024^5 stay
        // within the units array.
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
    private static Bitmap drawableToBitmap (Drawable drawable) {
        Bitmap bitmap = null;
        // A BitmapDrawable's own bitmap is returned directly, without drawing a copy.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        // Drawables with no intrinsic size, such as plain colors, are drawn into a 1x1 bitmap so
        // createBitmap gets valid dimensions.
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    private File bitmapToFile(Bitmap bitmap, String filePath) {
        File file = null;
        // PNG output is lossless, so the quality value does not change the result. The method
        // returns null if writing fails.
        try (OutputStream fOutputStream = new FileOutputStream(filePath)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
            fOutputStream.flush();
            file = new File(filePath);
        } catch(Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }
        return file;
    }

}
