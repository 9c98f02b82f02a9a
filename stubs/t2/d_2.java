// Stand-in for UMP's ConsentRequestParameters (the name the code calls) and its Builder a_2.
package t2;

public class d_2 {
    private d_2() {}

    public static class a_2 {
        /** setTagForUnderAgeOfConsent; not kept */
        public a_2 b(boolean underAgeOfConsent) {
            return this;
        }

        /** build */
        public d_2 a() {
            return new d_2();
        }
    }
}
