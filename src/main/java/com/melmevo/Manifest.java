package com.melmevo;

/**
 * Holds the custom permission name used to receive Google Play Services remote notifications.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission to receive remote notifications from Google Play Services
         */
        public static final String C2D_MESSAGE = "com.melmevo.permission.C2D_MESSAGE";
    }
}
