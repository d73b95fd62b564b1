/*
 * Keeps only each item's title and link and ignores text outside items, unlike the SAX RSS reader
 * library, which also fills in channel fields and further item fields.
 */
package nl.matshofman.saxrssreader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the SAX RSS reader library, which no registry serves: reads the title and link of
 * each item of an RSS 2.0 feed with the platform's SAX parser.
 */
public final class RssReader {
	private RssReader() {
	}

	public static RssFeed read(URL url) throws SAXException, IOException {
		final RssFeed feed = new RssFeed();
		try (InputStream in = url.openStream()) {
			SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
				private final StringBuilder text = new StringBuilder();
				private RssItem item;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					text.setLength(0);
					if ("item".equals(qName)) {
						item = new RssItem();
					}
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					text.append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					if (item == null) {
						return;
					}
					if ("item".equals(qName)) {
						feed.getRssItems().add(item);
						item = null;
					} else if ("title".equals(qName)) {
						item.title = text.toString().trim();
					} else if ("link".equals(qName)) {
						item.link = text.toString().trim();
					}
				}
			});
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		return feed;
	}
}
