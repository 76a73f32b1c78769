package com.torralor.expert;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
