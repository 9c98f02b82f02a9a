// Stand-in for Google Play services Tasks' Continuation (the name the code calls).
package b2;

public interface b_2<T, R> {
    R a(j_2<T> task) throws Exception;
}
