package com.do_.do_.do_.do_.device;

import java.util.List;

/**
 * Plain data holder. tableId starts at -1 until something assigns it.
 */
public final class ReportRequest {
    public String definition;
    public int tableId = -1;
    public List<String> items;
    public String tableName;
}
