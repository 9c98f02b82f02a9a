package com.calvofen.puzzle.i.love.hue.blendoku.game;

import app.dialog.CreativeDialog;

class UploadLauncher implements Runnable {

    final SavePuzzleTask task;

    UploadLauncher(SavePuzzleTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Runs on the UI thread after SavePuzzleTask has written fixedCells and, for a new puzzle,
        // creativeId.
        CreativeDialog creativeDialog = new CreativeDialog(
                task.activity, task.activity.width,
                task.activity.height, task.activity.fixedCells,
                task.activity.color1, task.activity.color2, task.activity.color3,
                task.activity.color4, task.activity.creativeId, task.name, task.activity.uploadId
        );
        creativeDialog.show();
    }
}
