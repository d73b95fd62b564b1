package com.ellaro.autofugue.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellaro.autofugue.R;

public class SoundCloudGalleryActivity extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, SoundCloudGalleryActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soundcloud_gallery);
    }
}
