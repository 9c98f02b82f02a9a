// Stand-in for Google Play services Tasks' OnFailureListener (the name the code calls).
package b2;

public interface f_2 {
    void c(Exception e);
}
