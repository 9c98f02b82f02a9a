/*
 * Saves the creative puzzle on a background thread. It encodes the activity's marks into
 * fixedCells, builds a Creative record from the activity's current fields and hands it to the DAO.
 * It then posts UploadLauncher to the UI thread to show the follow-up dialog. It reads and writes
 * the activity's fields directly, so it relies on the state set up by onCreate and regenerateGrid.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import app.levels.db.Creative;

class SavePuzzleTask implements Runnable {

    final CreativeActivity activity;
    final String name;

    SavePuzzleTask(CreativeActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void run() {

        // Builds the string column by column, one '0' or '1' per cell, in the order onCreate
        // decodes; e.g. a 3 by 3 grid gives 9 characters, with column 1 row 2 at index 5.
        activity.fixedCells = "";
        for (int x=0; x<activity.width; x++){
            for (int y=0; y<activity.height; y++) {
                if (activity.filled[x][y]) {
                    activity.fixedCells += "1";
                }
                else {
                    activity.fixedCells += "0";
                }
            }
        }

        Creative puzzle;
        // Edited puzzles keep their creativeId, and the record is saved with passed 0 whenever the
        // size, any corner color or the marks differ from what was loaded.
        if(activity.fromIntent){
            // if changed anything, the passed state is reset
            if (!(activity.originalHeight == activity.height &&
                    activity.originalWidth == activity.width &&
                    activity.originalColor1 == activity.color1 &&
                    activity.originalColor2 == activity.color2 &&
                    activity.originalColor3 == activity.color3 &&
                    activity.originalColor4 == activity.color4 &&
                    activity.originalFixedCells.equals(activity.fixedCells))) {
                puzzle = new Creative(activity.creativeId, activity.color1, activity.color2, activity.color3, activity.color4, activity.width, activity.height, activity.fixedCells, name, activity.passed, activity.uploadId);

                puzzle = new Creative(activity.creativeId, activity.color1, activity.color2, activity.color3, activity.color4, activity.width, activity.height, activity.fixedCells, name, 0, activity.uploadId);

            }
            else {
                puzzle = new Creative(activity.creativeId, activity.color1, activity.color2, activity.color3, activity.color4, activity.width, activity.height, activity.fixedCells, name, activity.passed, activity.uploadId);
            }
            activity.puzzleDao.insertAndReturnId(puzzle);
        }
        else {
            puzzle = new Creative(activity.color1, activity.color2, activity.color3, activity.color4, activity.width, activity.height, activity.fixedCells, name, activity.passed, activity.uploadId);
            // The new row id becomes creativeId, which UploadLauncher then passes to the dialog.
            activity.creativeId = (int) activity.puzzleDao.insertAndReturnId(puzzle);
        }

        // The dialog is shown from the UI thread; by then fixedCells and, for a new puzzle,
        // creativeId hold the saved values.
        activity.runOnUiThread(new UploadLauncher(this));
    }

}
