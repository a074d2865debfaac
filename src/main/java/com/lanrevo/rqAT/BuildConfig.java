package com.lanrevo.rqAT;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
