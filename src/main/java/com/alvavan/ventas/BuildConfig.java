package com.alvavan.ventas;

/**
 * Build constants (the Android Gradle plugin would generate this class; the Maven build keeps it
 * as a source file). Only DEBUG is read, to switch Picasso's logging.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
