// Stand-in for Play Games' AnnotatedData (the name the code calls).
package y1;

public class a_2<T> {
    private final T data;

    a_2(T data) {
        this.data = data;
    }

    /** get */
    public T a() {
        return data;
    }
}
