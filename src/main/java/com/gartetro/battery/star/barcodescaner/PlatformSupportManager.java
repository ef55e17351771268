package com.gartetro.battery.star.barcodescaner;

/**
 * Gives the implementation of an interface that suits the running platform. No subclass
 * registers one for a newer platform, so build() returns the default implementation.
 */
public abstract class PlatformSupportManager<T> {

  private final T defaultImplementation;

  protected PlatformSupportManager(Class<T> managedInterface, T defaultImplementation) {
    this.defaultImplementation = defaultImplementation;
  }

  public final T build() {
    // The same instance is returned on every call, so all callers share one implementation.
    return defaultImplementation;
  }

}
