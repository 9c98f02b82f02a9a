/*
 * Mutable two-component double coordinate whose public fields are set by the constructor.
 */
package room;

/** XY 坐标 */
public final class Point {
 public double posX;
 public double posY;

 public Point(double x, double y) {
  posX = x;
  posY = y;
 }
}
