/*
 * Holds one row of the challenge table, keyed by challenge index with its move count, and the
 * no-argument constructor lets the DAO build an object and then set its public fields.
 */
package app.levels.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Challenge {
    @PrimaryKey
    @ColumnInfo(name = "challenge_index")
    public int challengeIndex;

    @ColumnInfo(name = "move_count")
    public int moveCount;

    public Challenge(){}

    public Challenge(int challengeIndex, int moveCount) {
        this.challengeIndex = challengeIndex;
        this.moveCount = moveCount;
    }

    public int getChallengeIndex() {return this.challengeIndex; }
    public int getMoveCount() {
        return this.moveCount;
    }

}
