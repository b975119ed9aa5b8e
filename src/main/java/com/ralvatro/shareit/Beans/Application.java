package com.ralvatro.shareit.Beans;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the share page lists it: its label, package, readable APK size and icon.
 */
public class Application {
    private String name;
    private String packageName;
    private String size;
    private Drawable icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
