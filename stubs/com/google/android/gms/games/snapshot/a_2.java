// Stand-in for Play Games' SnapshotMetadataChange (the name the code calls) and its Builder a_3.
package com.google.android.gms.games.snapshot;

public class a_2 {
    public final Long progressValue;

    private a_2(Long progressValue) {
        this.progressValue = progressValue;
    }

    public static class a_3 {
        private Long progressValue;

        /** setDescription; descriptions are not kept */
        public a_3 b(String description) {
            return this;
        }

        /** setProgressValue */
        public a_3 c(long progressValue) {
            this.progressValue = progressValue;
            return this;
        }

        /** build */
        public a_2 a() {
            return new a_2(progressValue);
        }
    }
}
