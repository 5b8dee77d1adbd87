/*
 * Builds a Retrofit Gson converter whose Gson reads every String field leniently. Objects and
 * arrays become their compact JSON text, booleans and numbers become their text, and JSON null
 * stays null. Writing is unchanged: values go out as plain JSON strings.
 */
package retrofit2.converter.gson;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * GsonConverterFactory whose String fields also take a JSON object or array, kept as its JSON
 * text: the servers' responses carry their payload in a "data" member that the app reads as text
 * and parses again.
 */
public final class CustomGsonConvertFactory {

    /**
     * Registered for String.class, so it replaces Gson's own String handling everywhere in this
     * Gson.
     */
    private static final TypeAdapter<String> RAW_JSON_STRING = new TypeAdapter<String>() {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.value(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
                // The parser consumes the whole nested value; for example, {"a":[1,2]} becomes the
                // string {"a":[1,2]}.
                return new JsonParser().parse(in).toString();
            }
            if (token == JsonToken.BOOLEAN) {
                return Boolean.toString(in.nextBoolean());
            }
            // nextString also accepts numbers, so 12 reads as "12".
            return in.nextString();
        }
    };

    private CustomGsonConvertFactory() {
    }

    public static GsonConverterFactory create() {
        return GsonConverterFactory.create(new GsonBuilder()
                .registerTypeAdapter(String.class, RAW_JSON_STRING)
                .create());
    }
}
