// Stand-in for the JSON library's object (shortened name z); hands on to gson's JsonObject.
package com.google.a;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class z extends w {
    private final JsonObject object = new JsonObject();

    public void a(String name, String value) {
        object.addProperty(name, value);
    }

    public void a(String name, w value) {
        object.add(name, value.element());
    }

    @Override
    JsonElement element() {
        return object;
    }
}
