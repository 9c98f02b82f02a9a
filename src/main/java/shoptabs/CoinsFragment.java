/*
 * A page whose only action is one button that sends a claim-gift command to the shop's view model;
 * the shop screen does the claiming.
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
 * The shop's coins tab: claims the one-time gift of hints its badge points at.
 */
public class CoinsFragment extends Fragment {
    public CoinsFragment() {
        super(R.layout.fragment_shop_coins);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Scoped to the activity, so this is the same ShopViewModel instance that the shop screen
        // and the other tabs share.
        ShopViewModel shopViewModel = new ViewModelProvider(requireActivity()).get(ShopViewModel.class);
        // The gift names no product, so productId is null.
        view.findViewById(R.id.claimGiftBtn).setOnClickListener(v -> shopViewModel.sendCommand(ShopCommand.CLAIM_GIFT, null));
    }
}
