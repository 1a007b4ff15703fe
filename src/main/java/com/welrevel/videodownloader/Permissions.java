/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant.
 */
package com.welrevel.videodownloader;

public final class Permissions {

    public static final class Permission {
        public static final String C2D_MESSAGE = "com.welrevel.videodownloader.permission.C2D_MESSAGE";
    }
}
