package com.do_.do_.do_.do_.device;

import android.content.ContentValues;

/**
 * Plain data holder pairing a data string and version with a ContentValues row.
 */
public final class ContentRecord {
    public String data;
    public int version;
    public ContentValues values;
}
