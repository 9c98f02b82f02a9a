// Stand-in for Play services' Freezable (the name the code calls), which D1.a_2 extends.
package n1;

public interface e_2 {
}
