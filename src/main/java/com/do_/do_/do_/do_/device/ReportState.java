/*
 * Three constants, declared in the order OPEN, CLOSED, SAVE_ONLY.
 */
package com.do_.do_.do_.do_.device;

/**
 * OPEN uploads, SAVE_ONLY only caches, CLOSED drops every record.
 */
public enum ReportState {
    OPEN, CLOSED, SAVE_ONLY
}
