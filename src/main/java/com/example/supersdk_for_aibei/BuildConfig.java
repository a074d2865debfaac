package com.example.supersdk_for_aibei;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
