package com.valvatro.youyou;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
