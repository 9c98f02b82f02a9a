/*
 * Holds one mutable reference to a scene node that can be reassigned.
 */
package room;

/** 包装一个 SceneNode */
public final class ItemWrapper {
 public SceneData.SceneNode item;

 public ItemWrapper(SceneData.SceneNode item) {
  this.item = item;
 }
}
