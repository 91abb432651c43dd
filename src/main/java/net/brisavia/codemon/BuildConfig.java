package net.brisavia.codemon;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
