/*
 * Defines public constant index values and integer arrays of attribute ids; no code here reads
 * them, and each array stays mutable because final only fixes the reference.
 */
package app.ids;

/** Attribute name/id mappings exposed by the compiled R class. */
public abstract class StyleableIds {
  /**
   * The tag group takes the values 0, 1 and 2 while the alt group takes 0 and 1, so constants from
   * the two groups share values.
   */
  public static final int tagStart = 0;

  public static final int tagEnd = 1;

  public static final int tagCenter = 2;

  public static final int altStart = 0;

  public static final int altEnd = 1;

  public static final int[] attrsPrimary = {16843173, 16843551, 16844359, 2130903085, 2130903495};

  public static final int[] attrsSecondary = {
      2130903410, 2130903411, 2130903412, 2130903413, 2130903414, 2130903415, 2130903416
  };

  public static final int[] attrsExtended = {
      16844082, 16844083, 16844095, 16844143, 16844144, 2130903408, 2130903417, 2130903418, 2130903419, 2130903914
  };

  public static final int[] attrsBasic = {16842755, 16842960, 16842961};

  /**
   * Holds the first and third entries of attrsBasic, in the same order.
   */
  public static final int[] attrsCompact = {16842755, 16842961};

  public static final int[] attrsTextStyle = {
      16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
      16843265, 16843275, 16844048, 16844049, 16844050, 16844051
  };

  public static final int[] attrsPair = {16843173, 16844052};
}
