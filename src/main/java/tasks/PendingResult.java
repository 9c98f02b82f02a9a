package tasks;

/**
 * The outcome of a piece of work that may finish later. The work here finishes before its
 * PendingResult is handed out, so a listener is told at once.
 */
public class PendingResult {
    private final boolean successful;
    private final Object result;

    public PendingResult(boolean successful, Object result) {
        this.successful = successful;
        this.result = result;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /** The result; null when the work failed. */
    public Object getResult() {
        return result;
    }

    public void addCompletionListener(CompletionListener listener) {
        listener.onComplete(this);
    }
}
