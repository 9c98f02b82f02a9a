// Stand-in for Google Play services Tasks' OnSuccessListener (the name the code calls).
package b2;

public interface g_2<T> {
    void onSuccess(T result);
}
