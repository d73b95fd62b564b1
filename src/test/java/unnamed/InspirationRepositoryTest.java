/*
 * Exercises the inspiration repository's singleton: restart() drops the static instance by
 * reflection, and each test then reads titles through requestInspiration and nextInspiration. The
 * first test uses only built-in phrases and checks that no title repeats within six draws. The
 * second serves an RSS file from a loopback server, waits for its two items to download, and
 * checks that they come next and survive another restart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ellaro.autofugue.R;
import com.ellaro.autofugue.testing.EngineHarness;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SoundCloudServer;

/**
 * Inspiration phrases as the Inspiration tab asks for them: built in, and refreshed from RSS.
 */
@RunWith(RobolectricTestRunner.class)
public class InspirationRepositoryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The repository as a new process finds it. */
	static InspirationRepository restart() throws Exception {
		Field instance = InspirationRepository.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return InspirationRepository.getInstance();
	}

	@Test
	public void withNoFeedABuiltInPhraseComesAndPhrasesDoNotRepeatAmongTheLastFive() throws Exception {
		InspirationRepository repository = restart();
		List<String> builtIn = Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.pre_packaged_inspirations));
		List<String> shown = new ArrayList<>();
		// The first title arrives through the callback and thirty more follow, so up to 31 titles
		// are checked.
		repository.requestInspiration(inspiration -> shown.add(((Inspiration) inspiration).getTitle()));
		for (int i = 0; i < 30; i++) {
			shown.add(repository.nextInspiration().getTitle());
		}
		assertTrue(builtIn.containsAll(shown));
		for (int i = 5; i < shown.size(); i++) {
			// Each window of six consecutive titles must hold six distinct ones; at i = 5 the
			// window covers entries 0 to 5.
			assertEquals(6, new HashSet<>(shown.subList(i - 5, i + 1)).size());
		}
	}

	@Test
	public void feedTitlesComeNextAndAreCachedForTheNextStart() throws Exception {
		// Written into the served folder, the feed is returned by the server at
		// /files/inspirations.xml.
		Files.write(new File(folder.getRoot(), "inspirations.xml").toPath(), ("<rss version=\"2.0\"><channel><title>t</title>"
				+ "<item><title>Sing about a red kite</title><link>http://127.0.0.1/i/1</link></item>"
				+ "<item><title>Sing a train timetable</title><link>http://127.0.0.1/i/2</link></item>"
				+ "</channel></rss>").getBytes(StandardCharsets.UTF_8));
		SoundCloudServer server = new SoundCloudServer(folder.getRoot(), SoundCloudServer.PORT);
		InspirationRepository repository = restart();
		try {
			repository.requestInspiration(inspiration -> assertNotNull(inspiration));
			// Polls until both feed items are in recentlyDownloaded, and only then is the server
			// stopped.
			EngineHarness.waitFor(() -> repository.recentlyDownloaded.size() == 2);
		} finally {
			// Stopped in finally so the port is released even when the wait fails.
			server.stop();
		}
		Set<String> feed = new HashSet<>(Arrays.asList("Sing about a red kite", "Sing a train timetable"));
		assertEquals(feed, new HashSet<>(Arrays.asList(repository.nextInspiration().getTitle(), repository.nextInspiration().getTitle())));

		Set<String> cached = new HashSet<>();
		// A second restart discards the in-memory repository, so titles found here must come from
		// what the earlier instance stored.
		for (Object inspiration : restart().inspirations.values()) {
			cached.add(((Inspiration) inspiration).getTitle());
		}
		assertTrue(cached.containsAll(feed));
	}
}
