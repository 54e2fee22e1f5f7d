package com.zenvevia.amp.pbnpreview;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
