// Stand-in for a Play services callbacks interface (the name the code calls); NoOpCallbacks implements it and it declares nothing.
package f1;

public interface a_2 {
}
