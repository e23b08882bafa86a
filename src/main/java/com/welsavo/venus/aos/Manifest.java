/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package com.welsavo.venus.aos;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.welsavo.venus.aos.permission.C2D_MESSAGE";
    }
}
