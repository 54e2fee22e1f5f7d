/*
 * Holds the full names of two custom permissions for this package as string constants.
 */
package com.zenvevia.amp.pbnpreview;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zenvevia.amp.pbnpreview.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.zenvevia.amp.pbnpreview.permission.MAPS_RECEIVE";
    }
}
