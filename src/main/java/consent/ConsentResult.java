package consent;

/**
 * The answer to a consent status request: granted when ads may be requested.
 */
public class ConsentResult {
    private final boolean granted;

    ConsentResult(boolean granted) {
        this.granted = granted;
    }

    public boolean isGranted() {
        return granted;
    }
}
