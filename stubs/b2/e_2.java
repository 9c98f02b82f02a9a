// Stand-in for Google Play services Tasks' OnCompleteListener (the name the code calls).
package b2;

public interface e_2<T> {
    void onComplete(j_2<T> task);
}
