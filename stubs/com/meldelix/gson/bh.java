// Stand-in for the maker's bundled JSON parser: it hands on to Gson.
package com.meldelix.gson;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class bh {
    /** Parses a JSON text into an element. */
    public be a(String json) throws bg {
        try {
            return new be(JsonParser.parseString(json));
        } catch (JsonParseException e) {
            throw new bg(e);
        }
    }
}
