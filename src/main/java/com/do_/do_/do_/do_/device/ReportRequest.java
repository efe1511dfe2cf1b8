package com.do_.do_.do_.do_.device;

import java.util.List;

/**
 * Plain data holder. status starts at -1 until something assigns it.
 */
public final class ReportRequest {
    public String name;
    public int status = -1;
    public List<String> items;
    public String message;
}
