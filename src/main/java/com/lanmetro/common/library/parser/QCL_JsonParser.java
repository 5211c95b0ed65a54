package com.lanmetro.common.library.parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/** Reads a JSON reply; getTagValue gives the value of the first member of a name, at any depth. */
public class QCL_JsonParser {
    private Object root = null;

    public QCL_JsonParser(String json) {
        try {
            String s = json == null ? "" : json.trim();
            // A leading "[" makes the root an array, and anything else must parse as an object.
            // Null, empty or malformed text leaves root null, so every lookup gives "".
            root = s.startsWith("[") ? new JSONArray(s) : new JSONObject(s);
        } catch (Exception e) {
            root = null;
        }
    }

    /** The value of the first member named tag, as text, or "" when there is none. */
    public String getTagValue(String tag) {
        Object value = find(root, tag);
        // A JSON null reads as "", the same as a missing member. Numbers and nested objects come
        // back through toString.
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    /**
     * Depth-first search. A direct member of the current object wins over any deeper match. Among
     * siblings, the first match in keys() order wins.
     */
    private static Object find(Object node, String tag) {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            if (object.has(tag)) return object.opt(tag);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                Object found = find(object.opt(keys.next()), tag);
                if (found != null) return found;
            }
        } else if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                Object found = find(array.opt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }
}
