package app.startup;

/**
 * Three clock readings taken at one moment, one per time base.
 */
abstract class StartupTimeInfo {

  public abstract long epochMillis();

  public abstract long elapsedRealtimeMillis();

  public abstract long uptimeMillis();
}
