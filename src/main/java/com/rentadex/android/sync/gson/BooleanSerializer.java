/*
 * Converts booleans to and from JSON numbers. Writing emits 1 or 0. Reading accepts either a
 * number, where only 1 is true, or a JSON boolean.
 */
package com.rentadex.android.sync.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanSerializer implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {
    @Override
    public JsonElement serialize(Boolean aBoolean, Type type, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(aBoolean ? 1 : 0);
    }

    @Override
    public Boolean deserialize(JsonElement element, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // 1 = true, other numbers = false; non-numeric values are read as booleans
        Boolean result = null;
        try {
            // For example, 1 gives true and 2 or 0 give false. A JSON true fails the integer read
            // and is handled by the catch below.
            result = element.getAsInt() == 1;
        } catch (Exception e) {
            result = element.getAsBoolean();
        }
        return result;
    }
}
