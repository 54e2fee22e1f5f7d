/*
 * Holds the full name of one custom permission as a string constant.
 */
package com.zenvevia.amp.preview;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zenvevia.amp.avaipreview.permission.C2D_MESSAGE";
    }
}
