/*
 * Reads a response body as JSON through the adapter b and returns the value that b builds.
 */
package d.a.a;

import b.ac;

import com.google.b.f;
import com.google.b.v;

import d.e;

import java.io.IOException;

final class c_2<T> implements e<ac, T> {
    private final f a;
    private final v<T> b;

    c_2(f gson, v<T> adapter) {
        this.a = gson;
        this.b = adapter;
    }

    @Override
    public T a(ac value) throws IOException {
        com.google.b.d.a_2 jsonReader = a.a(value.e());
        try {
            return b.b(jsonReader);
        } finally {
            value.close();
        }
    }
}
