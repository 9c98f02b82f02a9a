/*
 * Implements f1.a_2 with an empty body, adding no members.
 */
package app.credentials;

public final class NoOpCallbacks implements f1.a_2 {

}
