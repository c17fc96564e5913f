package com.pritaro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission string is namespaced with the application id, so it only matches when the package
   * is com.pritaro.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.pritaro.permission.C2D_MESSAGE";
  }
}
