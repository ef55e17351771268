package com.gartetro.battery.star.barcodescaner;

/**
 * Passes the interface class and a DefaultAsyncTaskExecInterface instance to its
 * PlatformSupportManager superclass.
 */
public final class AsyncTaskExecManager extends PlatformSupportManager<AsyncTaskExecInterface> {

  public AsyncTaskExecManager() {
    super(AsyncTaskExecInterface.class, new DefaultAsyncTaskExecInterface());
  }

}
