/*
 * Reads one score entry from a Gson JsonReader into a Score: an id first, then two strings used as
 * the title and description keys, in that fixed order.
 */
package unnamed;

import com.google.gson.stream.JsonReader;
import com.ellaro.autofugue.util.IoTransformer;

import java.io.IOException;

final class ScoreReader implements IoTransformer {
	ScoreReader(ContentStructureReader parser) {
		this.parser = parser;
	}
	
	@Override
	public final Object apply(Object input) throws IOException {
		JsonReader reader = (JsonReader)input;
		
		Identifier id = ContentStructureReader.readId(reader);
		String titleId = parser.readString(reader);
		String descriptionId = parser.readString(reader);
		
		return new Score(id, titleId, descriptionId);
	}
	
	final ContentStructureReader parser;
}
