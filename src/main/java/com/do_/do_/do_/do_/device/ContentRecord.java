package com.do_.do_.do_.do_.device;

import android.content.ContentValues;

/**
 * Plain data holder pairing a table name and record type with a ContentValues row.
 */
public final class ContentRecord {
    public String tableName;
    public int type;
    public ContentValues values;
}
