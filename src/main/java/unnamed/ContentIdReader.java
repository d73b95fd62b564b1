/*
 * Reads one string through the shared parser and wraps it as an Identifier; ComposerReader uses it
 * for each element of an item id list.
 */
package unnamed;

import com.google.gson.stream.JsonReader;
import com.ellaro.autofugue.util.IoTransformer;

import java.io.IOException;

final class ContentIdReader implements IoTransformer {
	ContentIdReader(ContentStructureReader parser) {
		this.parser = parser;
	}
	
	@Override
	public final Object apply(Object input) throws IOException {
		JsonReader reader = (JsonReader)input;
		String uuid = parser.readString(reader);
		return new Identifier(uuid);
	}
	
	final ContentStructureReader parser;
}
