// Stand-in for Play Games' SnapshotMetadataChange and its Builder.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    public final Long progressValue;

    private SnapshotMetadataChange(Long progressValue) {
        this.progressValue = progressValue;
    }

    public static class Builder {
        private Long progressValue;

        /** Descriptions are not kept. */
        public Builder setDescription(String description) {
            // Play Games keeps it and returns it from the change's getDescription.
            return this;
        }

        public Builder setProgressValue(long progressValue) {
            this.progressValue = progressValue;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(progressValue);
        }
    }
}
