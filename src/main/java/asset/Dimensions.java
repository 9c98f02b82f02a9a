/*
 * Boxed sizes, so a missing value stays null; AssetIndex requires only width.
 */
package asset;

public final class Dimensions {
    public Integer width;
    public Integer height;
    public Integer depth;
}
