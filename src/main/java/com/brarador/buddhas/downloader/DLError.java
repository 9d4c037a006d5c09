/*
 * Groups the downloader's integer error codes as static constants, and the private constructor
 * prevents instances. The codes are distinct but not consecutive, so compare them by name rather
 * than by range.
 */
package com.brarador.buddhas.downloader;

public final class DLError {
    public static final int ERROR_NOT_NETWORK = 0;
    public static final int ERROR_CREATE_FILE = 1;
    public static final int ERROR_INVALID_URL = 2;
    public static final int ERROR_REPEAT_URL = 101;
    public static final int ERROR_UNHANDLED_REDIRECT = 333;
    public static final int ERROR_CANNOT_GET_URL = 137;
    public static final int ERROR_OPEN_CONNECT = 138;
    private DLError() {
    }
}
