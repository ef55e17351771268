package com.gartetro.battery.star;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name built from the application ID for JPush message delivery.
     */
    public static final String JPUSH_MESSAGE="com.gartetro.battery.star.permission.JPUSH_MESSAGE";
  }
}
