package com.telbeRa;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
