package com.sylevan.savemepro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
