package com.ellaro.autofugue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaro.autofugue.testing.EngineHarness;
import com.ellaro.autofugue.testing.StandInBillingApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import standin.SoundCloudServer;

/**
 * The start, run by {@code mvn -q test -Dtest=RunApp}: the host's part only. It starts the
 * stand-ins (the billing service, registered before the app starts; the SoundCloud server on
 * loopback with the demo MP3s and an inspiration feed), binds the app's AudioService as Android
 * would, launches the launcher activity and follows it through the splash. On the main screen it
 * saves a screenshot of each tab to target/screens/ and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInBillingApplication.class)
public class RunApp {
	/**
	 * Raw resources copied into the served folder; each file is named after the resource's entry
	 * name plus .mp3.
	 */
	static final int[] DEMOS = {R.raw.meta_demo, R.raw.well_tempered_techno, R.raw.acid_house_handel_demo};
	Activity reached;

	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File folder = Files.createTempDirectory("soundcloud").toFile();
		// deleteOnExit deletes in reverse order of registration, so the folder, registered first,
		// is removed after its files.
		folder.deleteOnExit();
		for (int demo : DEMOS) {
			File mp3 = new File(folder, app.getResources().getResourceEntryName(demo) + ".mp3");
			mp3.deleteOnExit();
			try (InputStream in = app.getResources().openRawResource(demo)) {
				Files.copy(in, mp3.toPath());
			}
		}
		// Registered before the file is written so that it too is deleted before the folder.
		new File(folder, "inspirations.xml").deleteOnExit();
		Files.write(new File(folder, "inspirations.xml").toPath(), ("<rss version=\"2.0\"><channel><title>Inspirations</title>"
				+ "<item><title>Sing about a lighthouse keeper</title><link>http://127.0.0.1/i/1</link></item>"
				+ "<item><title>Sing the rules of a board game</title><link>http://127.0.0.1/i/2</link></item>"
				+ "</channel></rss>").getBytes(StandardCharsets.UTF_8));
		SoundCloudServer server = new SoundCloudServer(folder, SoundCloudServer.PORT);
		// Every source the media player opens reports a 2000 ms length and a 100 ms preparation
		// delay, so no real decoding is needed.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(2000, 100));
		EngineHarness engine = new EngineHarness();
		try {
			Activity current = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			// Each activity gets up to 3 s of real time to start another; the loop stops at the
			// first one that does not, such as the main screen after the splash.
			for (Intent next; (next = waitForNextActivity(current, 3000)) != null; ) {
				current = start(next);
			}
			reached = current;
			System.out.println("RunApp: showing " + current.getClass().getName());
			// The tab strip's first child holds one view per tab; if it is null, the tab loop is
			// skipped.
			ViewGroup tabs = (ViewGroup) ((ViewGroup) current.findViewById(R.id.sliding_tabs)).getChildAt(0);
			for (int i = 0; tabs != null && i < tabs.getChildCount(); i++) {
				tabs.getChildAt(i).performClick();
				// One second of looper time lets the selected page and pending posts settle before
				// the capture.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				File png = screenshot(current, "tab" + i + "-" + ((TextView) tabs.getChildAt(i).findViewById(R.id.tabtext)).getText());
				System.out.println("RunApp: tab " + i + ", screenshot " + png);
				printTexts(current.getWindow().getDecorView());
			}
		} finally {
			engine.shutDown();
			server.stop();
		}
	}

	static File screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Spaces in the name become underscores; the path is relative to the working directory.
		File png = new File("target/screens/" + name.replace(' ', '_') + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}

	static Intent waitForNextActivity(Activity activity, long realMs) throws InterruptedException {
		// The deadline is wall-clock time, while each pass advances the main looper by 500 ms of
		// virtual time; the 20 ms sleep gives background threads time to post their work.
		for (long end = System.currentTimeMillis() + realMs; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static Activity start(Intent intent) throws Exception {
		// An explicit component names the class directly; an implicit intent is resolved through
		// the package manager.
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		// setup() drives the activity through create, start, post-create, resume and visible.
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
	}

	/** The texts on screen (a pager's other pages are skipped). */
	static void printTexts(View view) {
		// A text is printed only when it is shown, lies within the window and is non-empty.
		if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect()) && ((TextView) view).length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
