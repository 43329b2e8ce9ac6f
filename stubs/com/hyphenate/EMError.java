// Stands for the IM SDK's EMError (com.hyphenate): the disconnect reasons the app compares.
package com.hyphenate;

public class EMError {
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int USER_REMOVED = 207;
}
