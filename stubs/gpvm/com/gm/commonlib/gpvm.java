/*
 * Stand-in for the request signer of the native library libnative-gamesdk.so, which is not part of
 * the project. The native side is stubs/gpvm/gpvm.c: it returns the plain hex MD5 digest of the
 * body's UTF-8 bytes. LoginManager loads the library with System.loadLibrary("native-gamesdk").
 */
package com.gm.commonlib;

public class gpvm {

    /**
     * Signs a request body; length is the body's char count.
     */
    public static native String stringFromJNI(String body, int length);
}
