/*
 * Turns a value into a request body. The adapter d writes it as JSON through c's writer into an
 * in-memory buffer, and the buffer's bytes become a body tagged with the JSON content-type string
 * held in a.
 */
package d.a.a;

import b.aa;
import b.u;

import com.google.b.f;
import com.google.b.v;

import d.e;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

final class b_2<T> implements e<T, aa> {
    private static final u a = u.a("application/json; charset=UTF-8");
    private static final Charset b_4 = Charset.forName("UTF-8");

    private final f c;
    private final v<T> d;

    b_2(f gson, v<T> adapter) {
        this.c = gson;
        this.d = adapter;
    }

    @Override
    public aa a(T value) throws IOException {
        return b(value);
    }

    public aa b(T value) throws IOException {
        c.c_2 buffer = new c.c_2();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.d(), b_4);
        com.google.b.d.c_2 jsonWriter = c.a(writer);
        d.a(jsonWriter, value);
        // Closed before the buffer is read, so text still held in the writers reaches it.
        jsonWriter.close();
        return aa.a(a, buffer.o());
    }
}
