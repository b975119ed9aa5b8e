package com.ralvatro.shareit.bussiness;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a single file, or a whole folder with everything under it, creating the destination's
 * folders as needed.
 */
public class CopyUtil {

    public static void copySingleFile(File src, File dest) throws IOException {
        dest.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    public static void copyDirectory(File src, File dest) throws IOException {
        dest.mkdirs();
        for (File child : src.listFiles()) {
            File target = new File(dest, child.getName());
            if (child.isDirectory()) {
                copyDirectory(child, target);
            } else {
                copySingleFile(child, target);
            }
        }
    }
}
