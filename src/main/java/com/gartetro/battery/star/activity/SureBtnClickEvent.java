/*
 * Callback contract for a confirm button that gets the related file, the dialog and the pressed
 * button index.
 */
package com.gartetro.battery.star.activity;

import android.content.DialogInterface;

import java.io.File;

public interface SureBtnClickEvent {
    void fireEvent(File file, DialogInterface dialog, int whichButton);
}
