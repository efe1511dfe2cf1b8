/*
 * An enum with the single constant All, so values() has length one.
 */
package com.do_.do_.do_.do_.device;

public enum ReportMode {
    All
}
