package shoptabs;

import androidx.fragment.app.Fragment;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

/**
 * The shop's battles tab, a plain page.
 */
public class BattlesFragment extends Fragment {
    public BattlesFragment() {
        super(R.layout.fragment_shop_battles);
    }
}
