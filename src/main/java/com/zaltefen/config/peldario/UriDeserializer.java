/*
 * Gson adapter that writes an Android Uri as its string form and reads it back with Uri.parse.
 * Register it for the Uri type in both directions so that saved values round-trip.
 */
package com.zaltefen.config.peldario;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class UriDeserializer implements JsonDeserializer<Uri>, JsonSerializer<Uri> {

    @Override
    public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Uri.parse accepts any string, so malformed text becomes a Uri rather than a parse error.
        return Uri.parse(json.getAsString());
    }

    @Override
    public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }
}
