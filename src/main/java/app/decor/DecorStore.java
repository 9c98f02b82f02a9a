/*
 * Persists which decor items the user owns as one small JSON object per category in a "room-decor"
 * folder under the app's files directory, and forwards drawable lookups to DecorConfigLoader.
 * Public getters and markers pass the application context and a Category to readCounts or
 * markOwned. Each of those holds that category's lock across its whole read, or its whole
 * read-modify-write. readJson and writeAtomically do the actual reading and writing, and
 * unreadable or malformed content surfaces as a RuntimeException rather than an empty result.
 */
package app.decor;

import android.content.Context;

import room.DecorConfigLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 装饰“我的拥有”的本地持久化存储。
 *
 * <p>【设计目标】
 * <ul>
 *   <li><b>简单</b>：用 org.json 手动处理。</li>
 *   <li><b>占用小</b>：每个分类一份独立文件，体积小、读写快，且文件级隔离。</li>
 *   <li><b>幂等</b>：标记拥有为“设置值”操作，重复调用无副作用。</li>
 *   <li><b>健壮</b>：文件缺失视为空集；原子写入 {@code tmp → rename}，避免半截文件。</li>
 * </ul>
 *
 * <h3>【文件结构（每类 1 个文件）】</h3>
 * <pre>{@code
 * my_decor_small.json
 * my_decor_big.json
 * my_decor_hang.json
 * my_decor_rug.json
 * my_decor_wall.json
 * my_decor_floor.json
 * }</pre>
 * <b>注意：以文件存在性来判定“是否有拥有数据”，存在：存在；不存在：为空</b>
 * 每个文件的 JSON 为顶层对象，形如：
 * <pre>{@code
 * {
 *   "1": 1,
 *   "5": 1,
 *   "12": 0
 * }
 * }</pre>
 *
 * <h3>【隔离策略】</h3>
 * <ul>
 *   <li>每个类型独立锁，不同类型之间读写互不阻塞。</li>
 * </ul>
 */
public abstract class DecorStore {

    // 分类与文件映射
    private enum Category {
        SMALL("my_decor_small.json"),
        BIG("my_decor_big.json"),
        HANG("my_decor_hang.json"),
        RUG("my_decor_rug.json"),
        WALL("my_decor_wall.json"),
        FLOOR("my_decor_floor.json");

        final String fileName;
        /**
         * Each constant gets its own lock object, so calls on different categories never wait on
         * each other, while calls on the same category run one at a time.
         */
        final Object lock = new Object();
        Category(String f) { this.fileName = f; }
    }

    /**
     * The get...Drawable methods only map a category to DecorConfigLoader.DecorCategory and
     * delegate with the application context; none of them reads the ownership files.
     */
    public static int getBigDrawable(Context c, int id) {
        return DecorConfigLoader.getDecorDrawable(c.getApplicationContext(), DecorConfigLoader.DecorCategory.BIG, id);
    }

    private static File getDecorFile(Context c, String name) {
        File dir = new File(c.getFilesDir(), "room-decor");
        // The directory is checked and created on every call; if mkdirs fails, callers get a
        // RuntimeException before any file is opened.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new RuntimeException("Cannot create dir: " + dir);
        }
        return new File(dir, name);
    }

    /** The lock of the category stored in the named file, held by DecorSync while it syncs it. */
    static Object lockFor(String fileName) {
        // Linear search over the constants by exact file name, so "my_decor_rug.json" returns
        // RUG's lock and any other string throws.
        for (Category cat : Category.values()) {
            if (cat.fileName.equals(fileName)) return cat.lock;
        }
        throw new IllegalArgumentException("Unknown decor file: " + fileName);
    }

    public static int getFloorDrawable(Context c, int id) {
        return DecorConfigLoader.getDecorDrawable(c.getApplicationContext(), DecorConfigLoader.DecorCategory.FLOOR, id);
    }

    public static Map<Integer, Integer> getBigCounts(Context c) {
        return readCounts(c.getApplicationContext(), Category.BIG);
    }

    public static Map<Integer, Integer> getFloorCounts(Context c) {
        return readCounts(c.getApplicationContext(), Category.FLOOR);
    }

    public static Map<Integer, Integer> getHangCounts(Context c) {
        return readCounts(c.getApplicationContext(), Category.HANG);
    }

    public static Map<Integer, Integer> getRugCounts(Context c) {
        return readCounts(c.getApplicationContext(), Category.RUG);
    }

    public static Map<Integer, Integer> getSmallCounts(Context c) {
        return readCounts(c.getApplicationContext(), Category.SMALL);
    }

    /**
     * Returns item id to value for every key that parses as an int and holds a value above 0; for
     * example {"1": 1, "5": 1, "12": 0} gives {1=1, 5=1}.
     */
    private static Map<Integer, Integer> readCounts(Context c, Category cat) {
        synchronized (cat.lock) {
            File f = getDecorFile(c, cat.fileName);
            // With no file this returns Collections.emptyMap(), which is immutable, while the
            // other path returns a new HashMap, so callers must not modify the result.
            if (!f.exists()) return Collections.emptyMap();
            JSONObject root = readJson(f);
            Map<Integer, Integer> out = new HashMap<>();
            Iterator<String> it = root.keys();
            while (it.hasNext()) {
                String k = it.next();
                int v = root.optInt(k, 0);
                if (v <= 0) continue;
                // A key that is not a decimal int is skipped instead of failing the whole read.
                try { out.put(Integer.parseInt(k), v); } catch (NumberFormatException ignore) {}
            }
            return out;
        }
    }

    public static Map<Integer, Integer> getWallCounts(Context c) {
        return readCounts(c.getApplicationContext(), Category.WALL);
    }

    public static int getHangDrawable(Context c, int id) {
        return DecorConfigLoader.getDecorDrawable(c.getApplicationContext(), DecorConfigLoader.DecorCategory.HANG, id);
    }

    public static void markBigOwned(Context c, int id) {
        markOwned(c.getApplicationContext(), Category.BIG, id);
    }

    /**
     * Reads the whole file, sets the id's entry and rewrites the whole file under the category
     * lock, so two concurrent marks in one category cannot drop each other's additions. A missing
     * file starts as an empty object, so the first mark creates it. If the file is corrupt,
     * readJson throws and the file is left as it was.
     */
    private static void markOwned(Context c, Category cat, int id) {
        synchronized (cat.lock) {
            File f = getDecorFile(c, cat.fileName);
            JSONObject root = readJson(f);
            String key = Integer.toString(id);
            root.optInt(key, 0);
            // Always stores 1, never an increment, so a key stored as 0 becomes an owned entry
            // that readCounts returns.
            putJson(root, key, 1);
            writeAtomically(f, root.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void markFloorOwned(Context c, int id) {
        markOwned(c.getApplicationContext(), Category.FLOOR, id);
    }

    public static void markHangOwned(Context c, int id) {
        markOwned(c.getApplicationContext(), Category.HANG, id);
    }

    public static void markRugOwned(Context c, int id) {
        markOwned(c.getApplicationContext(), Category.RUG, id);
    }

    public static void markSmallOwned(Context c, int id) {
        markOwned(c.getApplicationContext(), Category.SMALL, id);
    }

    public static void markWallOwned(Context c, int id) {
        markOwned(c.getApplicationContext(), Category.WALL, id);
    }

    private static void putJson(JSONObject o, String k, Object v) {
        // org.json's put declares a checked JSONException, which is rethrown unchecked so the
        // markers need no throws clause.
        try { o.put(k, v); } catch (JSONException e) { throw new RuntimeException(e); }
    }

    /** 读取 JSON：文件不存在或内容为空时返回空对象；读取或解析失败时抛出 RuntimeException。 */
    private static JSONObject readJson(File file) {
        if (!file.exists()) return new JSONObject();
        try (InputStream is = new BufferedInputStream(new FileInputStream(file), 64 * 1024);
             ByteArrayOutputStream baos = new ByteArrayOutputStream(64 * 1024)) {
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) >= 0; ) baos.write(buf, 0, n);
            // Decoded as UTF-8, the same encoding markOwned writes with.
            String s = baos.toString(StandardCharsets.UTF_8.name());
            if (s.isEmpty()) return new JSONObject();
            return new JSONObject(s);
        } catch (Exception e) {
            throw new RuntimeException("Read failed: " + file, e);
        }
    }

    public static int getRugDrawable(Context c, int id) {
        return DecorConfigLoader.getDecorDrawable(c.getApplicationContext(), DecorConfigLoader.DecorCategory.RUG, id);
    }

    public static int getSmallDrawable(Context c, int id) {
        return DecorConfigLoader.getDecorDrawable(c.getApplicationContext(), DecorConfigLoader.DecorCategory.SMALL, id);
    }

    public static int getWallDrawable(Context c, int id) {
        return DecorConfigLoader.getDecorDrawable(c.getApplicationContext(), DecorConfigLoader.DecorCategory.WALL, id);
    }


    /** 原子写入：先写到同目录的 .tmp，再 renameTo 覆盖目标文件。 */
    private static void writeAtomically(File file, byte[] data) {
        // Keeping the temp file in the same directory keeps it on the same filesystem as the
        // target, which renameTo needs in order to replace it.
        File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
        try (FileOutputStream fos = new FileOutputStream(tmp);
             BufferedOutputStream bos = new BufferedOutputStream(fos, 64 * 1024)) {
            bos.write(data);
            // flush moves the buffered bytes into fos first, then sync forces them to storage
            // before the rename makes the new content visible under the real name.
            bos.flush();
            fos.getFD().sync();
        } catch (Exception e) {
            // 写 tmp 失败：删除 tmp 并抛出
            tmp.delete();
            throw new RuntimeException("Write tmp failed: " + tmp, e);
        }
        // On a failed rename the target keeps its previous content, and the next write recreates
        // the temp file from scratch because FileOutputStream truncates it.
        if (!tmp.renameTo(file)) {
            // rename 失败时删除 tmp
            tmp.delete();
            throw new RuntimeException("Rename failed: " + tmp + " -> " + file);
        }
    }
}
