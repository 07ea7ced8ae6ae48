package com.Zenvora.yanmei;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
