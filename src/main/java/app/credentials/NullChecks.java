/*
 * requireNonNull throws NullPointerException for null and otherwise returns its argument, so it
 * can be used inline.
 */
package app.credentials;

public abstract class NullChecks {

    public static Object requireNonNull(Object object) {
        if (object == null) throw new NullPointerException();
        return object;
    }
}
