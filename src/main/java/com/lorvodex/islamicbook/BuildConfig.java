package com.lorvodex.islamicbook;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
