package tasks;

/**
 * Told once when a PendingResult is complete.
 */
public interface CompletionListener {
    void onComplete(PendingResult pendingResult);
}
