/*
 * Holds one or more launcher entries as parallel lists, where position i in each list describes
 * the same app. Each constructor adds exactly one entry, and the whole object is serializable
 * except for its icon bitmaps.
 */
package com.zallatra;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;

public class Cell implements Serializable {

    /**
     * Transient, so it is not saved. After Java deserialization this field is null rather than
     * empty, because field initializers don't run then, and the icons must be rebuilt.
     */
    transient ArrayList<Bitmap> icons = new ArrayList<Bitmap>();
    ArrayList<String> packageNames = new ArrayList<String>();
    ArrayList<String> labels = new ArrayList<String>();
    ArrayList<Boolean> flags = new ArrayList<Boolean>();
    /**
     * The click listener passes the column at position 0 to the item menu.
     */
    ArrayList<Integer> columns = new ArrayList<Integer>();
    ArrayList<Integer> rows = new ArrayList<Integer>();
   String extraInfo;
   int spanX;
   int spanY;
    
    public Cell() {
        
    }
    
    public Cell(int column, int row, Bitmap icon, String packageName, String label, boolean flag) {
        this.columns.add(column);
        this.rows.add(row);
        this.icons.add(icon);
        this.packageNames.add(packageName);
        this.labels.add(label);
        this.flags.add(flag);
    }
    
    public Cell(int column, int row, Drawable icon, String packageName, String label, boolean flag) {
        this.columns.add(column);
        this.rows.add(row);
        this.icons.add(LauncherHelper.drawableToBitmap(icon));
        this.packageNames.add(packageName);
        this.labels.add(label);
        this.flags.add(flag);
    }

}
