package nl.matshofman.saxrssreader;

import java.util.ArrayList;

/**
 * Stand-in (see RssReader): the items of a feed, in feed order.
 */
public final class RssFeed {
	private final ArrayList<RssItem> items = new ArrayList<RssItem>();

	public ArrayList<RssItem> getRssItems() {
		return items;
	}
}
