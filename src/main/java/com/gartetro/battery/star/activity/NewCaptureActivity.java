/*
 * Screen that only inflates activity_capture_new; all other behaviour comes from BaseActivity.
 */
package com.gartetro.battery.star.activity;

import android.os.Bundle;

import com.gartetro.battery.star.R;

public class NewCaptureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_new);
    }
}
