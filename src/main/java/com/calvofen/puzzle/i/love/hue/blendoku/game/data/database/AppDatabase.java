/*
 * Declares the Room database entry point, with four abstract accessors, one per DAO type; a
 * concrete subclass supplies their instances.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game.data.database;

import dao.ChallengeDao;
import dao.CreativeDao;
import dao.LevelDao;
import dao.UserLevelDao;

import room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract LevelDao levelDao();

    public abstract ChallengeDao challengeDao();

    public abstract UserLevelDao userLevelDao();

    public abstract CreativeDao creativeDao();
}
