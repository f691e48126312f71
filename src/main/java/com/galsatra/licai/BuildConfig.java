package com.galsatra.licai;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
