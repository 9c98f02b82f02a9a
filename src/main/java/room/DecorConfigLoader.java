/*
 * Turns a decor category and numeric id into a drawable resource id. getDecorDrawable asks
 * getConfigMap for the category's table, which is loaded from a JSON asset on first use and then
 * served from a static cache. It then looks up the id and resolves the stored name with
 * Resources.getIdentifier.
 */
package room;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class DecorConfigLoader {

 /**
  * Holds one parsed table per category; nothing removes entries, so each asset file is read at
  * most once per process unless loading fails.
  */
 private static final Map cache = new HashMap();

 /** 家具分类枚举 */
 public enum DecorCategory {
  SMALL, BIG, HANG, RUG, WALL, FLOOR
 }

 /** 分类对应配置文件名 */
 private static String configFileName(DecorCategory cat) {
  // A null category throws NullPointerException at this switch before any file is opened.
  switch (cat) {
   case SMALL:
    return "config_decor_small.json";
   case BIG:
    return "config_decor_big.json";
   case HANG:
    return "config_decor_hang.json";
   case RUG:
    return "config_decor_rug.json";
   case WALL:
    return "config_decor_wall.json";
   case FLOOR:
    return "config_decor_floor.json";
   default:
    throw new IllegalArgumentException("Unknown DecorCat " + cat);
  }
 }

 /** 根据分类和 id 获取 drawable 资源 ID，找不到时返回 0 */
 public static int getDecorDrawable(Context context, DecorCategory cat,
     int decorId) {
  Context app = context.getApplicationContext();
  Map map = getConfigMap(app, cat);

  // Keys are boxed Integers, so decorId autoboxes to match the keys that loadConfigFile put in the
  // table.
  DecorConfigLoader.AssetEntry entry = (DecorConfigLoader.AssetEntry) map
      .get(decorId);
  if (entry == null) return 0;

  // Also gives 0 when no drawable with the stored name exists.
  return resolveDrawableId(context, entry.assetPath);
 }

 /** 获取（或加载）对应分类配置表 */
 public static Map getConfigMap(Context context, DecorCategory cat) {
  // 从缓存里拿
  Map map = (Map) cache.get(cat);
  // 已缓存则直接返回
  if (map != null) return map;

  // For example, RUG gives "config/config_decor_rug.json".
  String fileName = "config/" + configFileName(cat);
  map = loadConfigFile(context, fileName);

  // Runs only after a successful load; a failed load throws first, so the next call tries the file
  // again.
  cache.put(cat, map);
  return map;
 }

 /** 读取 config_decor_X.json 并解析成 Map<id, AssetEntry> */
 public static Map loadConfigFile(Context context,
     String fileName) {
  try (InputStream in = context.getAssets().open(fileName);
       BufferedInputStream bis = new BufferedInputStream(in, 64 * 1024);
       ByteArrayOutputStream temp = new ByteArrayOutputStream(4096)) {
   byte[] buf = new byte[4096];
   int len;
   // Keeps reading until read returns -1, which buffers the whole file in memory.
   while ((len = bis.read(buf)) >= 0) {
    temp.write(buf, 0, len);
   }
   String json = temp.toString(StandardCharsets.UTF_8.name());

   JSONObject root = new JSONObject(json);
   // A missing "assets" object throws JSONException, which is wrapped in the RuntimeException
   // below.
   JSONObject assets = root.getJSONObject("assets");

   Map map = new HashMap();
   Iterator keys = assets.keys();
   while (keys.hasNext()) {
    String key = (String) keys.next();
    JSONObject item = assets.optJSONObject(key);
    if (item == null) continue;

    // Entries whose "d" value is absent or empty are skipped.
    String path = item.optString("d", null);
    if (path == null || path.isEmpty()) continue;

    try {
     // "12" gives 12, while "a1" or "1.5" is skipped; "012" and "12" both give 12, and whichever
     // is iterated later overwrites the other.
     int id = Integer.parseInt(key);
     map.put(id, new DecorConfigLoader.AssetEntry(path));
    } catch (NumberFormatException e) {
     // key 不是纯数字，忽略
    }
   }
   return map;
  } catch (Exception e) {
   throw new RuntimeException("Load config failed: " + fileName, e);
  }
 }

 /** 根据资源名获取 drawable 资源 ID */
 private static int resolveDrawableId(Context context, String path) {
  if (path == null || path.isEmpty()) return 0;
  Resources res = context.getResources();
  String pkg = context.getPackageName();
  // Returns 0 when the name does not match a drawable in this package.
  return res.getIdentifier(path, "drawable", pkg);
 }

 // ========= 内部持有类型 =========

 public static final class AssetEntry {
  public final String assetPath;

  AssetEntry(String assetPath) {
   this.assetPath = assetPath;
  }
 }
}
