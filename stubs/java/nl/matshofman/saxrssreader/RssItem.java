package nl.matshofman.saxrssreader;

/**
 * Stand-in (see RssReader): one feed item's title and link.
 */
public final class RssItem {
	String title;
	String link;

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}
}
