/*
 * Builds a Composer from a Gson JsonReader in a fixed order: id, image key, name key, then a list
 * whose elements ContentIdReader turns into Identifier values, with a new ContentIdReader made on
 * each call.
 */
package unnamed;

import com.google.gson.stream.JsonReader;
import com.ellaro.autofugue.util.IoTransformer;

import java.io.IOException;
import java.util.List;

final class ComposerReader implements IoTransformer {
	ComposerReader(ContentStructureReader parser) {
		this.parser = parser;
	}
	
	@Override
	public final Object apply(Object input) throws IOException {
		JsonReader reader = (JsonReader)input;
		
		Identifier id = ContentStructureReader.readId(reader);
		String imageId = parser.readString(reader);
		String nameId = parser.readString(reader);
		List itemIds = ContentStructureReader.readList(reader, new ContentIdReader(parser));
		
		return new Composer(id, imageId, nameId, itemIds);
	}
	
	final ContentStructureReader parser;
}
