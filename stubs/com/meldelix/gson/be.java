// Stand-in for the maker's bundled JSON element: it hands on to Gson.
package com.meldelix.gson;

import com.google.gson.JsonElement;

public class be {
    private final JsonElement element;

    be(JsonElement element) {
        this.element = element;
    }

    /** The named member of this object. */
    public be a(String name) {
        return new be(element.getAsJsonObject().get(name));
    }

    /** This element as an int. */
    public int i() {
        return element.getAsInt();
    }
}
