/*
 * Provides static parse helpers over one shared Gson, which turns GeoJSON geometry objects into
 * MPPoint or MPPolygonGeometry wherever a field is declared as MPGeometry or a subtype. The
 * geometry deserializer reads the nested coordinate arrays with a second, plain Gson, so it never
 * calls back into itself.
 */
package com.quadarix.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the services' JSON with Gson. Geometries are GeoJSON objects:
 * {"type":"Point","coordinates":[lng,lat]} or {"type":"Polygon","coordinates":[[[lng,lat],...]]}.
 */
class MPJsonParser {
    private static final Gson GSON_PLAIN = new Gson();
    /**
     * Geometry JSON that is not an object, such as null, yields null. An object with no type gets
     * an empty type name and so reaches the throwing default branch.
     */
    private static final JsonDeserializer<MPGeometry> GEOMETRY = (json, type, context) -> {
        if (!json.isJsonObject()) {
            return null;
        }
        final JsonObject object = json.getAsJsonObject();
        final String geometryType = object.has("type") ? object.get("type").getAsString() : "";
        final JsonArray coordinates = object.getAsJsonArray("coordinates");
        switch (geometryType) {
            case "Point":
                // Coordinates arrive as [lng,lat], so index 1 is passed first and index 0 second.
                return new MPPoint(coordinates.get(1).getAsDouble(), coordinates.get(0).getAsDouble());
            case "Polygon":
                return new MPPolygonGeometry(GSON_PLAIN.fromJson(coordinates, double[][][].class));
            default:
                throw new JsonParseException("Unknown geometry type: " + geometryType);
        }
    };

    /**
     * registerTypeHierarchyAdapter is used rather than registerTypeAdapter, so fields declared as
     * MPPoint or MPPolygonGeometry also go through GEOMETRY.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeHierarchyAdapter(MPGeometry.class, GEOMETRY)
            .create();

    private MPJsonParser() {}

    static <T> T parse(JsonElement json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    static <T> T parse(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /**
     * A JSON array of T; null JSON gives an empty list.
     */
    static <T> List<T> parseList(String json, Class<T> type) {
        // Gson returns null for the JSON text null, and that result is replaced with an empty,
        // mutable list.
        final List<T> list = GSON.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
        return list != null ? list : new ArrayList<>();
    }

    static JsonElement toTree(String json) {
        return JsonParser.parseString(json);
    }
}
