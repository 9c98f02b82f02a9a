/*
 * Presents the rows of a DataHolder as LeaderboardScore objects, one per position, through the
 * AbstractDataBuffer base. The holder's metadata bundle is wrapped in a header when the buffer is
 * made.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.common.data.DataHolder;

public class LeaderboardScoreBuffer extends AbstractDataBuffer<LeaderboardScore> {

    /**
     * Built from the holder's metadata; the header turns a null bundle into an empty one.
     */
    private final LeaderboardScoreBufferHeader header;

    public LeaderboardScoreBuffer(DataHolder holder) {
        super(holder);
        this.header = new LeaderboardScoreBufferHeader(holder.getMetadata());
    }

    @Override
    public LeaderboardScore get(int position) {
        // Each call creates a fresh LeaderboardScoreRef for the position; nothing is cached.
        return new LeaderboardScoreRef(this.mDataHolder, position);
    }

}
