// Stand-in for the JSON library's element (shortened name w); hands on to gson's JsonElement.
package com.google.a;

import com.google.gson.JsonElement;

public abstract class w {
    abstract JsonElement element();

    @Override
    public String toString() {
        return element().toString();
    }
}
