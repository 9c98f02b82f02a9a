package room;

import java.util.List;

/** 场景数据 */
public final class SceneData {
 public int version;
 public List<SceneNode> rooms;

 // 抽象图层基类
 public static abstract class Layer {
  /**
   * type is a plain int, and nothing here ties it to the subclass.
   */
  public int type;
  public String name;
 }

 // TEXT 图层
 public static final class TextLayer extends Layer {
  public String text;
  public SceneData.TextLayer.ShadowOffset shadow;

  public static final class ShadowOffset {
   public double offsetX;
   public double offsetY;
  }
 }

 // IMAGE 图层
 public static final class ImageLayer extends Layer {
  /**
   * The asset id and rotation are whole numbers, while position and anchor use doubles.
   */
  public int assetId;
  public int rot;
  public SceneData.ImageLayer.ImageSource source;
  public Point3D position;

  public static final class ImageSource {
   public Point anchor;
   public String url;
   public String label;
   public String checksum;
  }
 }

 // SHAPE 图层
 public static final class ShapeLayer extends Layer {
  public Point3D origin;
  public int shapeType;
 }

 // Keyframe 相关
 public static final class Keyframe {
  public int assetId;
 }

 /**
  * None of the three slots is initialized, so any of them may be null.
  */
 public static final class KeyframeSet {
  public Keyframe floor;
  public Keyframe leftWall;
  public Keyframe rightWall;
 }

 // 路径图层
 public static final class PathLayer extends Layer {
  public int pointCount;
  public Point pivot;
 }

 // 图层分组
 public static final class SceneGroups {
   /**
   * Each list groups layers of one kind (rug, big, small, hang) and stays null until it is
   * assigned.
   */
  public List<PathLayer> rugs;
  public List<ShapeLayer> bigs;
  public List<ImageLayer> smalls;
  public List<TextLayer> hangs;
 }

 // 顶层的 item
 public static final class SceneNode {
  public int depth;
  public SceneData.SceneGroups groups;
  public SceneData.KeyframeSet keyframes;
  public String roomId;
 }
}
