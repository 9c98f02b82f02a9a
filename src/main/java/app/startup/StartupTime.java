/*
 * Immutable value holding three millisecond clock readings: epoch wall-clock time, elapsed
 * realtime and uptime. equals accepts any StartupTimeInfo, not only this class, and compares all
 * three readings through its accessors. hashCode mixes the same three fields, so equal instances
 * hash alike.
 */
package app.startup;

final class StartupTime extends StartupTimeInfo {

  private final long epochMillis;
  private final long elapsedRealtimeMillis;
  private final long uptimeMillis;

  StartupTime(
      long epochMillis,
      long elapsedRealtimeMillis,
      long uptimeMillis) {
    this.epochMillis = epochMillis;
    this.elapsedRealtimeMillis = elapsedRealtimeMillis;
    this.uptimeMillis = uptimeMillis;
  }

  @Override
  public long elapsedRealtimeMillis() {
    return elapsedRealtimeMillis;
  }

  @Override
  public long epochMillis() {
    return epochMillis;
  }

  @Override
  public long uptimeMillis() {
    return uptimeMillis;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof  StartupTimeInfo) {
      StartupTimeInfo other = (StartupTimeInfo) o;
      return epochMillis == other.epochMillis()
          && elapsedRealtimeMillis == other.elapsedRealtimeMillis()
          && uptimeMillis == other.uptimeMillis();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each long is folded to an int by XOR of its high and low halves, then mixed in by
    // multiplying by 1000003 and XOR. Example: with epochMillis 1, h$ becomes 1 × 1000003 =
    // 1000003, and XOR with 1 gives 1000002.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (int) (epochMillis ^ (epochMillis >>> 32));
    h$ *= 1000003;
    h$ ^= (int) (elapsedRealtimeMillis ^ (elapsedRealtimeMillis >>> 32));
    h$ *= 1000003;
    h$ ^= (int) (uptimeMillis ^ (uptimeMillis >>> 32));
    return h$;
  }

  @Override
  public String toString() {
    return "StartupTime{epochMillis=" + epochMillis +
        ", elapsedRealtime=" + elapsedRealtimeMillis +
        ", uptimeMillis=" + uptimeMillis + "}";
  }

}
