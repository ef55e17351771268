/*
 * Runs an AsyncTask with arguments typed to the task's own parameter type.
 */
package com.gartetro.battery.star.barcodescaner;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {

    <T> void execute(AsyncTask<T,?,?> task, T... args);

}
