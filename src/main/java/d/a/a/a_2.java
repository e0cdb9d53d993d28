package d.a.a;

import b.aa;
import b.ac;

import com.google.b.f;
import com.google.b.v;

import d.e;
import d.m;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * A converter factory which uses Gson to convert instances
 * to and from JSON.
 */
public final class a_2 extends e.a_2 {
    private final f a;

    private a_2(f gson) {
        // Fail at construction rather than at the first conversion.
        if (gson == null) throw new NullPointerException("gson == null");
        this.a = gson;
    }

    /**
     * Create an instance using a default {@link f} instance for
     * conversion. Encoding to JSON will use UTF-8.
     */
    public static a_2 a() {
        return a(new f());
    }

    /**
     * Create an instance using {@code gson} for conversion. Encoding to JSON will use UTF-8.
     */
    public static a_2 a(f gson) {
        return new a_2(gson);
    }

    @Override
    public e<ac, ?> a(Type type,
                      Annotation[] annotations, m retrofit) {
        // The adapter is looked up once here and reused by every conversion the returned converter
        // performs.
        v<?> adapter = a.a(com.google.b.c.a_2.a(type));
        return new c_2<>(a, adapter);
    }

    @Override
    public e<?, aa> a(Type type,
                      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, m retrofit) {
        // The request side resolves its adapter the same way as the response side.
        v<?> adapter = a.a(com.google.b.c.a_2.a(type));
        return new b_2<>(a, adapter);
    }
}
