package shoptabs;

import androidx.fragment.app.Fragment;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

/**
 * The shop's achievements tab, a plain page.
 */
public class AchievementsFragment extends Fragment {
    public AchievementsFragment() {
        super(R.layout.fragment_shop_achievements);
    }
}
