/*
 * Robolectric test that the info dialog's more-apps row starts a view intent. Its data must be the
 * store prefix string, then the developer name, then a fixed referrer query, all built from the
 * app's own string resources.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;
import com.calvofen.puzzle.i.love.hue.blendoku.game.ScreenTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoDialogTest {
    @Test
    public void moreAppsRowOpensTheDevelopersStorePage() {
        MainActivity activity = ScreenTestSupport.startMain();
        new InfoDialog(activity).show();
        // ShadowDialog records the dialog on show(), so the latest dialog is the one just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.more_apps).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.appshare_game_play) + activity.getString(R.string.developer_name)
                + "&referrer=utm_source%3Dcolorpuzzle", intent.getDataString());
    }
}
