/*
 * Loads a deflate-compressed JSON score from storage with a streaming Gson reader and copies only
 * known keys into org.json objects. It passes the result to the engine's `fromJson`, then tells
 * each registered listener the meter and length. Unknown keys are skipped, and "absolute_tick" is
 * read and dropped. The `finally` block frees the Inflater's native memory and closes the stream
 * whether or not parsing failed.
 */
package com.ellaro.autofugue.engine;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;

import unnamed.StorageBackend;

public class ScoreReader {
    static Logger log = LoggerFactory.getLogger(ScoreReader.class);

    /**
     * Expects a top-level object and keeps only "events" and "metaData". Numeric fields are read
     * with nextInt, so a fractional value such as 1.5 makes it throw.
     */
    private static JSONObject parseScoreJson(JsonReader reader) throws IOException, JSONException {
        JSONObject score = new JSONObject();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("events")) {
                JSONArray eventsArray = new JSONArray();
                reader.beginArray();
                while (reader.hasNext()) {
                    reader.beginObject();
                    JSONObject eventObject = new JSONObject();

                    while (reader.hasNext()) {
                        String longName = reader.nextName();
                        // Only these event keys are copied; "chord" and "scale" are read as
                        // strings and the rest as ints.
                        if (longName.equals("division")) {
                            eventObject.put("division", reader.nextInt());
                        } else if (longName.equals("fifths")) {
                            eventObject.put("fifths", reader.nextInt());
                        } else if (longName.equals("denominator")) {
                            eventObject.put("denominator", reader.nextInt());
                        } else if (longName.equals("numerator")) {
                            eventObject.put("numerator", reader.nextInt());
                        } else if (longName.equals("ticksPerBeat")) {
                            eventObject.put("ticksPerBeat", reader.nextInt());
                        } else if (longName.equals("beat")) {
                            eventObject.put("beat", reader.nextInt());
                        } else if (longName.equals("duration")) {
                            eventObject.put("duration", reader.nextInt());
                        } else if (longName.equals("measure")) {
                            eventObject.put("measure", reader.nextInt());
                        } else if (longName.equals("pitch")) {
                            eventObject.put("pitch", reader.nextInt());
                        } else if (longName.equals("tick")) {
                            eventObject.put("tick", reader.nextInt());
                        } else if (longName.equals("type")) {
                            eventObject.put("type", reader.nextInt());
                        } else if (longName.equals("chord")) {
                            eventObject.put("chord", reader.nextString());
                        } else if (longName.equals("root")) {
                            eventObject.put("root", reader.nextInt());
                        } else if (longName.equals("scale")) {
                            eventObject.put("scale", reader.nextString());
                        } else if (longName.equals("absolute_tick")) {
                            // Consumed so the reader stays aligned with the next name; the value
                            // is not kept.
                            reader.nextInt();
                        } else {
                            // skipValue also skips nested arrays and objects whole.
                            reader.skipValue();
                        }
                    }

                    reader.endObject();
                    eventsArray.put(eventObject);
                }
                reader.endArray();
                score.put("events", eventsArray);
            } else if (name.equals("metaData")) {
                JSONObject metaData = new JSONObject();
                reader.beginObject();
                while (reader.hasNext()) {
                    String metaName = reader.nextName();
                    if (metaName.equals("ticksPerBeat")) {
                        metaData.put("ticksPerBeat", reader.nextInt());
                    } else if (metaName.equals("denominator")) {
                        metaData.put("denominator", reader.nextInt());
                    } else if (metaName.equals("numerator")) {
                        metaData.put("numerator", reader.nextInt());
                    } else if (metaName.equals("beatsPerMeasure")) {
                        metaData.put("beatsPerMeasure", reader.nextInt());
                    } else if (metaName.equals("drumMachineMeter")) {
                        // A list of ints; ScoreParser later uses elements 0 and 1 as numerator and
                        // denominator.
                        reader.beginArray();
                        JSONArray meter = new JSONArray();
                        while (reader.hasNext()) {
                            int whatIsThis = reader.nextInt();
                            meter.put(whatIsThis);
                        }
                        metaData.put("drumMachineMeter", meter);
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                score.put("metaData", metaData);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return score;
    }

    /**
     * The engine cache is cleared before anything is read, so a failure later still leaves it
     * empty.
     */
    static void loadScore(FugueEngine fugueEngine, List registeredListeners, StorageBackend storageBackend, String filePath) throws IOException, JSONException {
        InputStream stream = null;
        Inflater inflater = null;
        log.info("loading score " + filePath);
        try {
            fugueEngine.clearCache();
            stream = storageBackend.openInput(filePath);
            inflater = new Inflater();
            // InputStreamReader without a charset decodes with the platform default.
            JsonReader reader = new JsonReader(new InputStreamReader(new InflaterInputStream(stream, inflater)));
            JSONObject json = parseScoreJson(reader);

            // ParsedScore supplies beatsPerMeasure, numerator, denominator and totalMeasures to
            // the listeners.
            ParsedScore score = fugueEngine.fromJson(json);
            // Listeners are told only after parsing succeeds. Each element must be a MeterListener
            // or the cast fails.
            for (MeterListener listener : (Iterable<MeterListener>) registeredListeners) {
                listener.onBeatsPerMeasureChanged(score.beatsPerMeasure);
                listener.onTimeSignatureChanged(score.numerator, score.denominator);
                listener.onTotalMeasuresChanged(score.totalMeasures);
            }

        } finally {
            // The stream does not end an Inflater it was given, so its native memory goes here.
            if (inflater != null) {
                inflater.end();
            }
            if (stream != null) {
                // A close failure is printed, not thrown, so it cannot replace an exception
                // already leaving the try.
                try {
                    stream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
