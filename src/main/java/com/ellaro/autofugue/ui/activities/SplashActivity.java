package com.ellaro.autofugue.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.ellaro.autofugue.R;
import com.ellaro.autofugue.util.UiThread;

import unnamed.Logger;

public class SplashActivity extends Activity {

    static final Logger LOG = Logger.getLogger(SplashActivity.class);
    static final Class nextActivity = TabbedMainActivity.class;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void onStart() {
        super.onStart();
        UiThread.postDelayed(2500L, new SplashFinishTask(this));
    }
}
