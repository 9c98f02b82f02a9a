package app.startup;

/**
 * An exception that encapsulates a message describing the failure.
 *
 */
public class MessageStartupException extends StartupException {

  /** Constructs a new {@code MessageStartupException}.
   *
   * @param message a {@code String} message describing the exceptional case.
   */
  public MessageStartupException(String message) {
    // A null or empty message is rejected by StartupException.
    super(message);
  }
}
