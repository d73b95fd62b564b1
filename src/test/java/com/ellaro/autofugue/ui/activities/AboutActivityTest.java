/*
 * Clicks each control on the About screen and checks the intent it starts. The email action
 * arrives wrapped as the EXTRA_INTENT of the started activity, while the six links start
 * ACTION_VIEW directly.
 */
package com.ellaro.autofugue.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ellaro.autofugue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each About icon starts its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	@Test
	public void eachIconStartsItsIntent() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.action_email_us).performClick();
		// The started activity carries the mail intent as an extra, and the mail intent is checked
		// inside it.
		Intent email = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		assertEquals("AutoFugue Support", email.getStringExtra(Intent.EXTRA_SUBJECT));

		int[] links = {R.id.action_website, R.id.action_show_licenses, R.id.action_twitter, R.id.action_soundcloud,
				R.id.action_facebook, R.id.image_naughty_ray};
		for (int id : links) {
			about.findViewById(id).performClick();
			Intent view = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			// Comparing only the first four characters accepts both http and https links.
			assertEquals("http", view.getData().getScheme().substring(0, 4));
		}
	}
}
