package com.example.cartracing;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
