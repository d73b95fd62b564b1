/*
 * Reads one beat entry from a Gson JsonReader into a Beat: an id first, then two strings taken as
 * the title and detail keys, and the reads must follow that field order.
 */
package unnamed;

import com.google.gson.stream.JsonReader;
import com.ellaro.autofugue.util.IoTransformer;

import java.io.IOException;

final class BeatReader implements IoTransformer {
	BeatReader(ContentStructureReader parser) {
		this.parser = parser;
	}
	
	@Override
	public final Object apply(Object input) throws IOException {
		JsonReader reader = (JsonReader)input;
		
		Identifier id = ContentStructureReader.readId(reader);
		String titleId = parser.readString(reader);
		String detailId = parser.readString(reader);
		
		return new Beat(id, titleId, detailId);
	}
	
	final ContentStructureReader parser;
}
