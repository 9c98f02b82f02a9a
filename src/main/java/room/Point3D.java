/*
 * Mutable three-component double coordinate; the no-argument constructor leaves every component at
 * 0.0.
 */
package room;

/** XYZ 坐标 */
public final class Point3D {
 public double posX;
 public double posY;
 public double posZ;

 public Point3D() {
 }

 public Point3D(double x, double y, double z) {
  posX = x;
  posY = y;
  posZ = z;
 }
}
