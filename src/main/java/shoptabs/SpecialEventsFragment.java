/*
 * The shop's special events tab: the Fragment constructor inflates its layout, and its one button
 * sends a WATCH_AD command, with no product id, through the ShopViewModel it shares with the
 * activity.
 */
package shoptabs;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import events.ShopCommand;

import viewmodels.ShopViewModel;

/**
 * The shop's special events tab: watches the rewarded ad for coins.
 */
public class SpecialEventsFragment extends Fragment {
    public SpecialEventsFragment() {
        super(R.layout.fragment_shop_special_events);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Scoped to the activity, so this tab and the shop screen get the same model and the same
        // command LiveData.
        ShopViewModel shopViewModel = new ViewModelProvider(requireActivity()).get(ShopViewModel.class);
        view.findViewById(R.id.watchAdBtn).setOnClickListener(v -> shopViewModel.sendCommand(ShopCommand.WATCH_AD, null));
    }
}
