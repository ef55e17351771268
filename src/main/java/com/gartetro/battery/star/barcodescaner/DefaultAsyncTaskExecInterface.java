package com.gartetro.battery.star.barcodescaner;

import android.os.AsyncTask;

/**
 * Runs the task on the shared thread pool, so several tasks can run at once
 * (available from API 11; the app's minimum is 14).
 */
final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

  @Override
  public <T> void execute(AsyncTask<T,?,?> task, T... args) {
    // Plain execute() would queue tasks on one serial thread on newer platforms.
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
  }

}
