package com.lorvazo.wikitest;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
