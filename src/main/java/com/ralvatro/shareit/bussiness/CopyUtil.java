package com.ralvatro.shareit.bussiness;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies a single file, or a whole folder with everything under it, creating the destination's
 * folders as needed.
 */
public class CopyUtil {

    public static void copySingleFile(File src, File dest) throws IOException {
        dest.getParentFile().mkdirs();
        Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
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
