/*
 * An embedded NanoHTTPD server that lets a browser download the device's launcher apps. serve()
 * routes each request by a substring of its path: ".img" paths get an app icon, ".apk" paths get
 * the app's installed package file, and every other path gets an HTML table of the activity's
 * application list. Each table row links "name.img" and "name.apk", so the page's links lead back
 * into the other two routes. Icons are cached as PNG files at Applications.iconPath and are drawn
 * from the app's Drawable the first time they are requested.
 */
package com.ralvatro.shareit.bussiness;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvatro.shareit.Beans.Application;
import com.ralvatro.shareit.activities.MainActivity;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class HttpServer extends NanoHTTPD {

    /**
     * Supplies both the app list (applications.listApplications) and the PackageManager used to
     * locate APK files.
     */
    MainActivity mainActivity;

    public HttpServer(int port, MainActivity mainActivity) throws IOException {
        super(port);
        this.mainActivity = mainActivity;
    }

    public void startServer() throws IOException {
        // 5000 is the socket read timeout in milliseconds; the server listens on the port passed
        // to the constructor, whatever the 8080 in the log line says.
        start(5000, false);
        Log.d("AShare", "Running! Point your browsers to http://localhost:8080/");
    }

    @Override
    public Response serve(IHTTPSession session) {

        // Substrings are checked in this order, so a path holding both, such as "/a.apk.img", is
        // served as an image.
        if (session.getUri().contains(".img")) {
            Log.d("AShere", "Serving image:"+ session.getUri());
            return serveImage(session.getUri());
        } else if (session.getUri().contains(".apk")) {
            return serveApk(session.getUri());
        } else {
           return newFixedLengthResponse(getHtmlApps());
        }
    }

    private String getHtmlApps() {
        // A local, so that pages built at the same time on other server threads do not mix.
        String body = "<body>";
        String rows = "";

        // One row per listed app; the HTML-encoded name is the link text and also the base of both
        // the ".apk" and ".img" links.
        for (Application app : mainActivity.applications.listApplications) {
            String appName = TextUtils.htmlEncode(app.getName());
            String link = "<a href=\"" + appName + ".apk\">";
            rows += "<tr bgcolor=\"#FF0000\"> <td>" + link;
            rows += "<img alt=\"Qries\" src=\"" + appName + ".img\" width=\"70\" height=\"70\">";
            rows += "</a></td>";
            rows += "<td>" + link + appName + "</a></td>";
            rows += "<td>" + link + app.getSize() + "</a></td></tr>\n";
        }
        // The style block goes in front of the "<body>" the string began with, and the result is
        // then wrapped in html, head and another body tag below.
        body = "<style type=\"text/css\">\n" +
                ".tftable {font-size:12px;color:#333333;width:100%;border-width: 1px;border-color: #729ea5;border-collapse: collapse;}\n" +
                ".tftable th {font-size:12px;background-color:#acc8cc;border-width: 1px;padding: 8px;border-style: solid;border-color: #729ea5;text-align:left;}\n" +
                ".tftable tr {background-color:#d4e3e5;}\n" +
                ".tftable td {font-size:18px;border-width: 1px;padding: 8px;border-style: solid;border-color: #729ea5;}\n" +
                ".tftable tr:hover {background-color:#ffffff;}\n" +
                "</style>" + body;
        body += "<table class=\"tftable\" border=\"1\"><tr><th></th><th>Name</th><th>Size</th></tr>";
        body += rows;
        body += "</table>";

        String s = "<html>" +
                   "<head> " +
                     "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"> " +
                   "</head>" +
                   "<body>\n";
        s += body;
        s += "</body></html>\n";
        return s;
    }

    private Response serveApk(String uri) {
        // Every ".apk" and every slash is removed. For example, "/My App.apk" becomes "My App".
        uri = uri.replace(".apk", "").replaceAll("/", "");

        FileInputStream myInput = null;
        // Resolves the name to an APK path by launcher label; no match or a missing file gives a
        // null response.
        File file = getFileApk(uri);
        if (file == null || !file.exists()){
            return  null;
        }

        try {
            myInput = new FileInputStream(file);
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            // For a freshly opened FileInputStream on a regular file, available() is the remaining
            // byte count, so it serves as the full file length.
            return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive", myInput, myInput.available());
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Exception in serveApk", e);
            return null;
        }
    }

    /**
     * Compares the user-visible label of each launcher activity, not the package name. There is no
     * break, so when several activities share a label the last one found wins; null when none
     * matches.
     */
    private File getFileApk(String appName) {
        File apk = null;
        Intent intent =new Intent(Intent.ACTION_MAIN,null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resInfos = mainActivity.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info: resInfos) {
            String name =  info.loadLabel(mainActivity.getPackageManager()).toString();
            if(appName.equals(name)) {
                apk = new File(info.activityInfo.applicationInfo.publicSourceDir);
            }
        }
        return apk;
    }


    private Response serveImage(String uri) {
        File file;
        // As with an APK, null is returned when no listed app has this name.
        Application app = getAppByUri(uri);
        if (app == null) return null;

        String fileIconPath = Applications.iconPath(mainActivity, app.getName());

        file = new File(fileIconPath);
        // The first request draws the app's icon to a bitmap and writes it to the icon path; later
        // requests read that file directly.
        if (!file.exists())
            file = bitmapToFile(drawableToBitmap(app.getIcon()),  fileIconPath);
        FileInputStream myInput = null;

        try {
            myInput = new FileInputStream(file);
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            return newFixedLengthResponse(Response.Status.OK, "image/png", myInput, myInput.available());
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Exception in serveImage", e);
            return null;
        }
    }

    private Application getAppByUri(String uri) {
        for (Application app : mainActivity.applications.listApplications) {
            // The whole path must be the app's name with ".img", so "Map" does not match "Maps.img".
            if(uri.equals("/" + app.getName() + ".img")) {
                return app;
            }
        }
        return null;
    }

    /**
     * Returns a BitmapDrawable's own bitmap when it has one; otherwise draws the drawable onto a
     * new ARGB_8888 bitmap of its intrinsic size, e.g. 96 by 96 for an icon reporting 96x96.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if(drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // createBitmap rejects non-positive sizes, which drawables without an intrinsic size
        // report.
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds are set before draw so the drawable fills the whole bitmap instead of rendering
        // at its previous bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect; returns the written file, or null
     * if opening or writing fails.
     */
    private File bitmapToFile(Bitmap bitmap, String fileNameToSave) {
        File file;
        try (OutputStream fos = new FileOutputStream(fileNameToSave)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            file = new File(fileNameToSave);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
            file = null;
        }
        return file;
    }
}
