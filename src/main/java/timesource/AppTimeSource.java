package timesource;

/**
 * The time the program goes by (GameUtils.getAppTimeMillis): the device clock.
 */
public class AppTimeSource {
    /** The current time in milliseconds since the epoch. */
    public Long getTimeMillis() {
        return System.currentTimeMillis();
    }
}
