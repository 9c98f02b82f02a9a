/*
 * Turns two JSON documents, read with Gson, into model objects: parseAssets builds a list of Asset
 * from an "assets" object keyed by integer id, and parseRooms builds a SceneData with one
 * SceneNode per entry of "rooms". Both walk the tree from the top down using the require helpers,
 * which throw IllegalArgumentException naming the missing or mistyped field, and the opt helpers,
 * which fall back to defaults. The class holds no state, and a failed required check aborts the
 * whole parse with no partial result.
 */
package app.decor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import asset.Asset;
import asset.Dimensions;
import asset.Frame;
import asset.Slot;

import room.Point;
import room.Point3D;
import room.SceneData;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class LayoutParser {

    // --- Assets ---

    private static JsonObject requireObject(JsonElement el, String who) {
        // A JSON null counts as missing here and in the other helpers, because Gson returns
        // JsonNull for it, which is neither an object nor a primitive.
        if (el == null || !el.isJsonObject()) {
            throw new IllegalArgumentException(who + " must be object");
        }
        return el.getAsJsonObject();
    }

    /**
     * An absent optional key gives a new empty array, so callers can loop without a null check. An
     * explicit null is present as JsonNull, so it fails the array check even when the key is
     * optional.
     */
    private static JsonArray requireArray(JsonObject obj, String key, boolean mustExist) {
        JsonElement el = obj.get(key);
        if (el == null) {
            if (mustExist) {
                throw new IllegalArgumentException("missing array: " + key);
            }
            return new JsonArray();
        }
        if (!el.isJsonArray()) {
            throw new IllegalArgumentException("field '" + key + "' must be array");
        }
        return el.getAsJsonArray();
    }

    private static double requireDouble(JsonObject f, String k) {
        JsonElement el = f.get(k);
        if (el == null || !el.isJsonPrimitive()) {
            throw new IllegalArgumentException("missing number: " + k);
        }
        // Only the element kind is checked; numeric strings such as "2.5" are accepted, and a
        // non-numeric primitive fails inside Gson's conversion with its own exception instead of
        // this message.
        return el.getAsDouble();
    }

    private static int requireInt(JsonObject f, String k) {
        JsonElement el = f.get(k);
        if (el == null || !el.isJsonPrimitive()) {
            throw new IllegalArgumentException("missing int: " + k);
        }
        // The same holds for ints: a non-numeric primitive throws from Gson's conversion rather
        // than from the check above.
        return el.getAsInt();
    }

    /**
     * Unlike requireArray, an absent optional key gives null rather than an empty value; with
     * mustExist true the result is never null.
     */
    private static JsonObject getObject(JsonObject obj, String key, boolean mustExist) {
        JsonElement el = obj.get(key);
        if (el == null) {
            if (mustExist) {
                throw new IllegalArgumentException("missing object: " + key);
            }
            return null;
        }
        if (!el.isJsonObject()) {
            throw new IllegalArgumentException("field '" + key + "' must be object");
        }
        return el.getAsJsonObject();
    }

    private static String requireString(JsonObject f, String k) {
        JsonElement el = f.get(k);
        if (el == null || !el.isJsonPrimitive()) {
            throw new IllegalArgumentException("missing string: " + k);
        }
        return el.getAsString();
    }

    /**
     * Example: {"assets": {"7": {"d": "lamp", "s": {"w": 2}}}} gives one Asset with id 7, drawable
     * "lamp" and width 2, with slots and frame left unassigned. Entries are visited in document
     * order because Gson's JsonObject keeps insertion order.
     */
    public static List<Asset> parseAssets(Reader in) {
        JsonElement root = JsonParser.parseReader(in);

        // ---- 根必须是 JsonObject 且必须有 assets ----
        if (root == null || !root.isJsonObject()) {
            throw new IllegalArgumentException("assets json invalid: root must be object");
        }
        JsonObject r = root.getAsJsonObject();
        JsonElement eAssets = r.get("assets");
        if (eAssets == null || !eAssets.isJsonObject()) {
            throw new IllegalArgumentException("assets json invalid: 'assets' must be object");
        }
        JsonObject assets = eAssets.getAsJsonObject();
        if (assets.entrySet().isEmpty()) {
            throw new IllegalArgumentException("assets json invalid: empty assets object");
        }

        List<Asset> out = new ArrayList<>();

        for (Map.Entry<String, JsonElement> e : assets.entrySet()) {
            String aid = e.getKey();
            int assetId;
            try {
                // Keys must parse with Integer.parseInt, so "12" works while "a1" aborts the whole
                // parse.
                assetId = Integer.parseInt(aid);
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("asset key is not an int: " + aid);
            }
            if (!e.getValue().isJsonObject()) {
                throw new IllegalArgumentException("asset entry must be object: id=" + aid);
            }
            JsonObject ao = e.getValue().getAsJsonObject();

            Asset asset = new Asset();
            asset.id = assetId;

            // d : 必填
            JsonElement d = ao.get("d");
            if (d == null || !d.isJsonPrimitive()) {
                throw new IllegalArgumentException("asset " + aid + " missing 'd'");
            }
            // A numeric 'd' is accepted too and kept in its string form.
            asset.drawable = d.getAsString();

            // d2 : 可选
            JsonElement d2 = ao.get("d2");
            // A 'd2' that is absent, null or not a primitive is ignored without error, unlike 'd'.
            if (d2 != null && d2.isJsonPrimitive()) {
                asset.label = d2.getAsString();
            }

            // s : 必填对象
            JsonObject s = getObject(ao, "s", true);
            Dimensions size = new Dimensions();
            // 容忍缺项：有则读，无则跳过
            if (s.has("w")) {
                size.width  = requireInt(s, "w");
            }
            if (s.has("d")) {
                size.height = requireInt(s, "d");
            }
            if (s.has("h")) {
                size.depth = requireInt(s, "h");
            }
            asset.size = size;

            // sl : 可选数组 Slot
            if (ao.has("sl")) {
                // Without "sl", asset.slots is not assigned; an "sl" that is present but null or
                // not an array throws.
                JsonElement slv = ao.get("sl");
                if (!slv.isJsonArray()) {
                    throw new IllegalArgumentException("asset " + aid + " 'sl' must be array");
                }
                JsonArray arr = slv.getAsJsonArray();
                List<Slot> slots = new ArrayList<>(arr.size());
                for (int i = 0; i < arr.size(); i++) {
                    // Each slot needs an id, a position object p with x, y and z, and a size
                    // object s whose w and d become the x and y of an asset.Point.
                    JsonObject sj = requireObject(arr.get(i), "sl[" + i + "]");
                    Slot slot = new Slot();

                    // id : 必填字符串
                    JsonElement id = sj.get("id");
                    if (id == null || !id.isJsonPrimitive()) {
                        throw new IllegalArgumentException("asset " + aid + " slot missing id");
                    }
                    slot.slotId = id.getAsString();

                    // p : 必填对象，x/y/z 三项
                    JsonObject p = getObject(sj, "p", true);
                    Point3D offset = new Point3D();
                    offset.posX = requireDouble(p, "x");
                    offset.posY = requireDouble(p, "y");
                    offset.posZ = requireDouble(p, "z");
                    slot.position = offset;

                    // s : 必填对象，w/d 两项
                    JsonObject ss = getObject(sj, "s", true);
                    asset.Point sp = new asset.Point();
                    sp.x = requireDouble(ss, "w");
                    sp.y = requireDouble(ss, "d");
                    slot.size = sp;

                    slots.add(slot);
                }
                asset.slots = slots;
            }

            // 可选：描边色
            if (ao.has("ol")) {
                Frame frame = new Frame();
                // parseColor returns null for unparsable text, so a bad "ol" still creates a
                // Frame, with a null color, rather than failing the asset.
                frame.color = parseColor(ao.get("ol").getAsString());
                asset.frame = frame;
            }

            out.add(asset);
        }

        return out;
    }

    private static Integer parseColor(String hex) {
        try {
            return android.graphics.Color.parseColor(hex);
        } catch (Exception e) {
            return null;
        }
    }

    // --- Rooms ---

    private static SceneData.Keyframe readStylePick(JsonObject styleF) {
        if (styleF == null) {
            throw new IllegalArgumentException("style pick missing");
        }
        // Only assetId is read from a style pick; any other fields of the style object are
        // ignored.
        SceneData.Keyframe k = new SceneData.Keyframe();
        k.assetId = requireInt(styleF, "assetId");
        return k;
    }

    public static SceneData parseRooms(Reader in) {
        // Expects {"schemaVersion": n, "rooms": [...]}. Each room needs sizeN (stored as depth), a
        // styles object with floor, leftWall and rightWall picks, and an instances object whose
        // rug, big, small and hang arrays are all optional.
        JsonElement root = JsonParser.parseReader(in);

        // 根必须是 JsonObject 且必须有 rooms 数组
        if (root == null || !root.isJsonObject()) {
            throw new IllegalArgumentException("rooms json invalid: root must be object");
        }
        JsonObject r = root.getAsJsonObject();

        SceneData rf = new SceneData();
        // Defaults to 1 when missing or not a primitive; the value is only stored, not checked
        // against an expected version.
        rf.version = optInt(r, "schemaVersion", 1);

        JsonArray arr = requireArray(r, "rooms", true);
        // An empty rooms array is rejected, not returned as a scene with no rooms.
        if (arr.size() == 0) {
            throw new IllegalArgumentException("rooms json invalid: rooms[] is empty");
        }

        rf.rooms = new ArrayList<>(arr.size());
        for (int i = 0; i < arr.size(); i++) {
            JsonObject ro = requireObject(arr.get(i), "rooms[" + i + "]");
            SceneData.SceneNode node = new SceneData.SceneNode();
            // The default uses the 1-based position, so a third room without roomId becomes
            // "room-3".
            node.roomId = optString(ro, "roomId", "room-" + (i + 1));
            node.depth = requireInt(ro, "sizeN");

            JsonObject styles = getObject(ro, "styles", true);
            node.keyframes = new SceneData.KeyframeSet();
            node.keyframes.floor = readStylePick(getObject(styles, "floor", true));
            node.keyframes.leftWall = readStylePick(getObject(styles, "leftWall", true));
            node.keyframes.rightWall = readStylePick(getObject(styles, "rightWall", true));

            JsonObject decor = getObject(ro, "instances", true);
            // 可选：instances.rug
            SceneData.SceneGroups groups = new SceneData.SceneGroups();
            // Each JSON group is read into a fixed type and field. rug goes to rugs as
            // PathLayer, big to bigs as ShapeLayer, small to smalls as ImageLayer, and
            // hang to hangs as TextLayer. Keep these pairings consistent with whatever reads
            // the groups.
            if (decor.has("rug") && decor.get("rug").isJsonArray()) {
                JsonArray pat = decor.getAsJsonArray("rug");
                groups.rugs = new ArrayList<>(pat.size());
                for (int pi = 0; pi < pat.size(); pi++) {
                    JsonObject t = requireObject(pat.get(pi), "rug[" + pi + "]");
                    SceneData.PathLayer pl = new SceneData.PathLayer();
                    pl.name = requireString(t, "id");
                    pl.type = requireInt(t, "assetId");
                    // pos（必填）
                    JsonObject piv = getObject(t, "pos", true);
                    // Rugs take only x and y from pos as a 2D Point; a z value, if present, is not
                    // read.
                    pl.pivot = new Point(requireDouble(piv, "x"), requireDouble(piv, "y"));

                    // rot（可选，默认 0）
                    pl.pointCount = optInt(t, "rot", 0);
                    groups.rugs.add(pl);
                }
            }
            // 可选：instances.big
            if (decor.has("big") && decor.get("big").isJsonArray()) {
                JsonArray ena = decor.getAsJsonArray("big");
                groups.bigs = new ArrayList<>(ena.size());
                for (int ei = 0; ei < ena.size(); ei++) {
                    JsonObject e = requireObject(ena.get(ei), "big[" + ei + "]");
                    SceneData.ShapeLayer el = new SceneData.ShapeLayer();
                    el.name = requireString(e, "id");
                    el.type = requireInt(e, "assetId");
                    // pos（必填）
                    JsonObject piv = getObject(e, "pos", true);
                    // Big items need x, y and z in pos, and their rot goes to shapeType.
                    el.origin = new Point3D(requireDouble(piv, "x"), requireDouble(piv, "y"), requireDouble(piv, "z"));
                    el.shapeType = optInt(e, "rot", 0);
                    groups.bigs.add(el);
                }
            }
            if (decor.has("small") && decor.get("small").isJsonArray()) {
                JsonArray tex = decor.getAsJsonArray("small");
                groups.smalls = new ArrayList<>(tex.size());
                for (int ti = 0; ti < tex.size(); ti++) {
                    JsonObject t = requireObject(tex.get(ti), "small[" + ti + "]");
                    SceneData.ImageLayer tl = new SceneData.ImageLayer();
                    tl.name = requireString(t, "id");
                    tl.assetId = requireInt(t, "assetId");
                    tl.rot = optInt(t, "rot", 0);
                    // attach（必填）
                    JsonObject pp = getObject(t, "attach", true);
                    SceneData.ImageLayer.ImageSource p = new SceneData.ImageLayer.ImageSource();
                    // The attach type string is kept in url, and for slot attachment, parentId and
                    // slotId go to label and checksum.
                    p.url = requireString(pp, "type");
                    // "floor" reads pos from the item itself, not from attach, and leaves label
                    // and checksum unset, while "slot" leaves position unset; for example
                    // {"attach": {"type": "slot", "parentId": "b1", "slotId": "top"}} needs no pos
                    // at all.
                    if ("floor".equals(p.url)) {
                        // FLOOR：读固定坐标
                        JsonObject piv = getObject(t, "pos", true);
                        tl.position = new Point3D(requireDouble(piv, "x"), requireDouble(piv, "y"), requireDouble(piv, "z"));
                    } else if ("slot".equals(p.url)) {
                        p.label = requireString(pp, "parentId");
                        p.checksum = requireString(pp, "slotId");
                    } else {
                        throw new IllegalArgumentException("small attach.type must be 'floor' or 'slot': " + p.url);
                    }
                    tl.source = p;
                    groups.smalls.add(tl);
                }
            }
            if (decor.has("hang") && decor.get("hang").isJsonArray()) {
                JsonArray tex = decor.getAsJsonArray("hang");
                groups.hangs = new ArrayList<>(tex.size());
                for (int ti = 0; ti < tex.size(); ti++) {
                    JsonObject t = requireObject(tex.get(ti), "hang[" + ti + "]");
                    SceneData.TextLayer tl = new SceneData.TextLayer();
                    tl.name = requireString(t, "id");
                    tl.type = requireInt(t, "assetId");
                    // The wall name is stored in text, and the uv pair u, v goes to the shadow's
                    // offsetX and offsetY.
                    tl.text = requireString(t, "wall");
                    // uv（必填）
                    JsonObject pp = getObject(t, "uv", true);
                    SceneData.TextLayer.ShadowOffset shadow = new SceneData.TextLayer.ShadowOffset();
                    shadow.offsetX = requireDouble(pp, "u");
                    shadow.offsetY = requireDouble(pp, "v");
                    tl.shadow = shadow;

                    groups.hangs.add(tl);
                }
            }

            node.groups = groups;
            rf.rooms.add(node);
        }
        return rf;
    }


    // ============ 通用工具 ============

    /** 扁平化（去 null）一个 List<List<T>> */
    public static <T> List<T> flattenLists(List<List<T>> lists) {
        List<T> out = new ArrayList<>();
        // A null outer list gives an empty list. Null sublists are skipped, but null elements
        // inside a sublist are kept by addAll; for example [[a, b], null, [c]] gives [a, b, c].
        if (lists == null) return out;
        for (int i = 0; i < lists.size(); i++) {
            List<T> sub = lists.get(i);
            if (sub != null) out.addAll(sub);
        }
        return out;
    }

    private static int optInt(JsonObject obj, String key, int def) {
        JsonElement el = obj.get(key);
        // Only a missing key or a non-primitive value such as null or an object falls back to def;
        // a present non-numeric primitive such as "rot": "x" throws from getAsInt.
        if (el == null || !el.isJsonPrimitive()) return def;
        return el.getAsInt();
    }

    private static String optString(JsonObject obj, String key, String def) {
        JsonElement el = obj.get(key);
        if (el == null || !el.isJsonPrimitive()) return def;
        // A numeric primitive is returned as its text, so "roomId": 5 gives "5".
        return el.getAsString();
    }
}
