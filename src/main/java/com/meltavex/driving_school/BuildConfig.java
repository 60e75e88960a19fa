package com.meltavex.driving_school;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
