/*
 * Declares the Room database's four DAO accessors; AppDatabase_Impl implements each one by
 * creating its DAO once and then reusing it.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game.database;

import app.levels.db.ChallengeDao;
import app.levels.db.CreativeDao;
import app.levels.db.LevelDao;
import app.levels.db.UserLevelDao;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract LevelDao levelDao();
    public abstract ChallengeDao challengeDao();
    public abstract CreativeDao creativeDao();
    public abstract UserLevelDao userLevelDao();
}
