// Stand-in for Play Games' AuthenticationResult (the name the code calls).
package y1;

public class b_2 {
    private final boolean authenticated;

    b_2(boolean authenticated) {
        this.authenticated = authenticated;
    }

    /** isAuthenticated */
    public boolean a() {
        return authenticated;
    }
}
