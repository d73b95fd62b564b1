package com.ellaro.autofugue.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ellaro.autofugue.AutoFugueApplication;
import com.ellaro.autofugue.R;

/**
 * Activity with links to the website, licenses, support e-mail and social pages.
 */
public class AboutActivity extends Activity {


    public void onClickyClack(final View v) {
        final String url;
        switch (v.getId()) {
            case R.id.action_email_us:
                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "support@vendor.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "AutoFugue Support");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
                return;
            case R.id.action_website:
                url = "http://vendor.example/app";
                break;
            case R.id.action_show_licenses:
                url = "http://vendor.example/app/license.txt";
                break;
            case R.id.action_twitter:
                url = "http://twitter.com/example";
                break;
            case R.id.action_soundcloud:
                url = "http://soundcloud.com/example";
                break;
            case R.id.action_facebook:
                url = "http://facebook.com/example";
                break;
            case R.id.image_naughty_ray:
                url = "https://youtu.be/kXG9poOVvqc?autoplay=1";
                break;
            default:
                return;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        AutoFugueApplication.applyPressTint((ImageView) findViewById(R.id.action_website));
        AutoFugueApplication.applyPressTint((ImageView) findViewById(R.id.action_show_licenses));
        AutoFugueApplication.applyPressTint((ImageView) findViewById(R.id.action_email_us));
        AutoFugueApplication.applyPressTint((ImageView) findViewById(R.id.action_twitter));
        AutoFugueApplication.applyPressTint((ImageView) findViewById(R.id.action_soundcloud));
        AutoFugueApplication.applyPressTint((ImageView) findViewById(R.id.action_facebook));
        AutoFugueApplication.applyPressTint((ImageView) findViewById(R.id.image_naughty_ray));
    }
}
