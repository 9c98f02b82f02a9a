/*
 * A page whose only action is one button that asks the shop screen, through the shared view model,
 * to buy the hints product.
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
 * The shop's hints tab: buys a pack of hints through the shop screen's billing.
 */
public class HintsFragment extends Fragment {
    public HintsFragment() {
        super(R.layout.fragment_shop_hints);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Scoped to the activity, so the command reaches the ShopViewModel that the shop screen
        // observes.
        ShopViewModel shopViewModel = new ViewModelProvider(requireActivity()).get(ShopViewModel.class);
        // Sends the product id the view model names, so the shop screen starts the purchase for
        // it; the outcome comes back through billing, not here.
        view.findViewById(R.id.buyHintsBtn).setOnClickListener(v -> shopViewModel.sendCommand(ShopCommand.BUY, ShopViewModel.HINTS_PRODUCT));
    }
}
