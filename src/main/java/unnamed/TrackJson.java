/*
 * Converts a Track to and from a JSON string whose fields use positional names "_0" to "_12".
 * fromJson ignores those names and reads the values strictly in the order toJson writes them, so
 * the two methods must keep the same order. The version number comes first; only version 1 is
 * parsed. Any other version, or input that is not a String, yields null.
 */
package unnamed;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;

public class TrackJson {

	private static final Logger log = LoggerFactory.getLogger(TrackJson.class);
	
	public static Track fromJson(Object trackJson) throws IOException {
		log.verbose("fromJson");
		
		Track track = null;
		if (trackJson instanceof String) {
			
			JsonReader reader = new JsonReader(new StringReader((String)trackJson));
			
			reader.beginObject();
			
			// The name is consumed without being checked; only its position gives the value its
			// meaning.
			reader.nextName();
			int version = reader.nextInt();
			
			switch (version) {
			case 1:
				reader.nextName();
				reader.beginObject();
				reader.nextName();
				String trackIdValue = reader.nextString();
				reader.endObject();
				
				reader.nextName();
				reader.beginObject();
				reader.nextName();
				String fileName = reader.nextString();
				reader.endObject();
				
				// get the rest of the fields
				reader.nextName();
				// This expects the name that toJson writes with encodingFormat.name().
				AudioFormat encodingFormat = AudioFormat.valueOf(reader.nextString());
				
				reader.nextName();
				String name = reader.nextString();
				
				reader.nextName();
				// The creation date is stored as epoch milliseconds from getTime.
				Date created = new Date(reader.nextLong());
				
				reader.nextName();
				long duration = reader.nextLong();

				reader.nextName();
				reader.beginObject();
				reader.nextName();
				Identifier composer = new Identifier(reader.nextString());
				reader.endObject();
				
				reader.nextName();
				reader.beginObject();
				reader.nextName();
				Identifier beat = new Identifier(reader.nextString());
				reader.endObject();
				
				reader.endObject();
				
				reader.close();
				
				track = new Track(trackIdValue, fileName, encodingFormat, name, created, duration, composer, beat);

				break;
			// For an unknown version, the reader is closed and null is returned without reading
			// further.
			default:
				log.error("unsupported version of track, must implement upgrade tool!" +
						" version=" + version + " currentVersion=1");
				reader.close();
				break;
			}
		}
		else {
			log.error("not a string! trackJson=" + trackJson.getClass());
		}
		
		return track;
	}
	
	public static String toJson(Track track) throws IOException {
		StringWriter stringWriter = new StringWriter();
		JsonWriter jsonWriter = new JsonWriter(stringWriter);
		// The indent only affects layout; JsonReader skips the whitespace when reading.
		jsonWriter.setIndent("  ");
		
		jsonWriter.beginObject();
		jsonWriter.name("_0");
		// The version is written first because fromJson reads it to choose the layout.
		jsonWriter.value(track.version);
		
		jsonWriter.name("_1");
		jsonWriter.beginObject();
		jsonWriter.name("_2");
		jsonWriter.value(track.id.toString());
		jsonWriter.endObject();
		
		jsonWriter.name("_3");
		jsonWriter.beginObject();
		jsonWriter.name("_4");
		jsonWriter.value(track.getFileName());
		jsonWriter.endObject();
		
		jsonWriter.name("_5");
		jsonWriter.value(track.encodingFormat.name());
		
		jsonWriter.name("_6");
		jsonWriter.value(track.name);
		
		jsonWriter.name("_7");
		jsonWriter.value(track.created.getTime());
		
		jsonWriter.name("_8");
		jsonWriter.value(track.duration);
		
		jsonWriter.name("_9");
		jsonWriter.beginObject();
		jsonWriter.name("_10");
		jsonWriter.value(track.composer.toString());
		jsonWriter.endObject();
		
		jsonWriter.name("_11");
		jsonWriter.beginObject();
		jsonWriter.name("_12");
		jsonWriter.value(track.beat.toString());
		jsonWriter.endObject();
		
		jsonWriter.endObject();
		
		String string = stringWriter.toString();
		
		jsonWriter.close();
		
		return string;
	}
}
