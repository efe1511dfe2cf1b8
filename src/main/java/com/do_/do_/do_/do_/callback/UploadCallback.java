/*
 * A listener with a no-argument success method and a failure method taking bytes.
 */
package com.do_.do_.do_.do_.callback;

/**
 * Outcome of one upload; onFailure gets back the bytes that were not delivered.
 */
public interface UploadCallback {
    void onSuccess();

    void onFailure(byte[] data);
}
