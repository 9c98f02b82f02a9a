/*
 * Maps an asset id to a category by integer division by 10000. For example, 12345 / 10000 is 1,
 * which is big. Any id of 60000 or more has no matching code and throws.
 */
package asset;

public enum AssetCategory {
    small(0),   // ids 0-9999
    big(1),     // ids 10000-19999
    hang(2),    // ids 20000-29999
    rug(3),     // ids 30000-39999
    wall(4),    // ids 40000-49999
    floor(5);   // ids 50000-59999

    public final int code;
    AssetCategory(int code) { this.code = code; }

    public static AssetCategory fromAssetId(int assetId) {
        int k = assetId / 10000;
        for (AssetCategory c : values()) {
            if (c.code == k) return c;
        }
        throw new IllegalArgumentException("Invalid assetId category: " + assetId);
    }
}
