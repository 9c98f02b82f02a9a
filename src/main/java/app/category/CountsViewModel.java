/*
 * Keeps the latest DecorData in LiveData. load passes setValue as the DataLoader callback, and
 * DataLoader posts it on the main thread, as setValue requires.
 */
package app.category;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public class CountsViewModel extends ViewModel {
    private final MutableLiveData<DecorData> counts = new MutableLiveData<>();

    public void load(Context ctx, DataLoader loader) {
        loader.loadCounts(ctx, counts::setValue);
    }

    public LiveData<DecorData> getCounts() { return counts; }
}
