/*
 * An inspiration source backed by one RSS feed URL. load fetches and parses the feed and turns
 * each item into an Inspiration keyed by its link and titled by its item title. hasNext and next
 * then iterate over that list. Before load, or after a failed load, the iterator is empty.
 */
package unnamed;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.matshofman.saxrssreader.RssFeed;
import nl.matshofman.saxrssreader.RssItem;
import nl.matshofman.saxrssreader.RssReader;

import org.xml.sax.SAXException;

public class RssInspirationSource implements InspirationSource {
	private static final Logger log = Logger.getLogger(RssInspirationSource.class);

    private final String url;
    private Iterator items;

    public RssInspirationSource(String url) {
    	this.url = url;
        // Starting with an empty iterator makes hasNext false until a load succeeds.
        this.items = (new ArrayList()).iterator();
    }

    @Override
    public final Inspiration next() {
        // Per the Iterator contract, calling this when hasNext is false throws
        // NoSuchElementException.
        return (Inspiration)this.items.next();
    }

    @Override
    public final boolean hasNext() {
        return this.items.hasNext();
    }

    @Override
    public final void load() {
		// get an rss-resource:
		log.info("loading rss inspirations from " + this.url);
		URL wb;
		try {
			wb = new URL(this.url);
		}
		catch(MalformedURLException e) {
			log.warn(e.toString());
			// On a bad URL, a parse error or an I/O error, the failure is logged and the previous
			// items are left in place.
			return;
		}
		RssFeed feed;
		try {
			feed = RssReader.read(wb);
		}
		catch(SAXException e) {
			log.warn(e.toString());
			return;
		}
		catch(IOException e) {
			log.warn(e.toString());
			return;
		}

		ArrayList rssItems = feed.getRssItems();
		List inspirations = new ArrayList();
		Iterator iter = rssItems.iterator();
		while (iter.hasNext()) {
			RssItem item = (RssItem) iter.next();

			// Keying by link gives the same article the same key across feeds and across runs,
			// which lets the repository skip entries it already has.
			InspirationKey key = new InspirationKey(item.getLink());
			Inspiration inspiration = new Inspiration(key, item.getTitle());
			inspirations.add(inspiration);
			log.verbose("RSS Reader " + item.getTitle());
		}

        this.items = inspirations.iterator();
    }
}
