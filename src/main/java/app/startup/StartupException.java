/*
 * Base checked exception for startup failures. The message constructors reject a null or empty
 * message through checkNotEmpty, which throws IllegalArgumentException after super has already
 * run.
 */
package app.startup;

import com.google.android.gms.common.internal.Preconditions;

/**
 * An Exception that encapsulates details of the failure.
 *
 */
public abstract class StartupException extends Exception {

  /**
   * Skips the message check, leaving the message null.
   */
  protected StartupException() {}

  public StartupException(String message) {
    super(message);
    Preconditions.checkNotEmpty(message, "Detail message must not be empty");
  }

  public StartupException(String message, Throwable originalException) {
    super(message, originalException);
    Preconditions.checkNotEmpty(message, "Detail message must not be empty");
  }

}
