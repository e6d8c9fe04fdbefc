/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.bravevan.roku.remote;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.bravevan.roku.remote.permission.C2D_MESSAGE";
    }
}
