package asset;

/**
 * An asset's outline colour ("ol"). The colour stays null when the value could not be parsed.
 */
public final class Frame {
    public Integer color;
}
