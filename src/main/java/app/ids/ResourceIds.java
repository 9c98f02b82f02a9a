package app.ids;

/** Resource ids from the compiled R class. */
public abstract class ResourceIds {
  /**
   * These values must match the generated R class and are not looked up at runtime.
   */
  public static final int firstResId = 2131230914;

  public static final int secondResId = 2131231303;

  public static final int thirdResId = 2131231510;
}
