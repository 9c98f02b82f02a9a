package app.category;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.w_2;

public class CountsViewModel extends ViewModel {
    private final w_2<DecorData> counts = new w_2<>();

    public void load(Context ctx, DataLoader loader) {
        // DataLoader invokes this on the main thread with the loaded DecorData.
        loader.loadCounts(ctx, counts::n);
    }

    public LiveData<DecorData> getCounts() { return counts; }
}
