package com.zallaria.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
