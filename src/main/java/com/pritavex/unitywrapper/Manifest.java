/*
 * Holds the C2D_MESSAGE permission name as a compile-time constant.
 */
package com.pritavex.unitywrapper;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.example.unityapp.permission.C2D_MESSAGE";
    }
}
