package consent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.ump.ConsentInformation;

/**
 * The consent library's information for this app.
 */
public class ConsentInfo {
    private final ConsentInformation information;

    ConsentInfo(ConsentInformation information) {
        this.information = information;
    }

    /**
     * Whether ads may be requested, as a task: its listeners hear the result on the main looper.
     */
    public Task<ConsentResult> requestStatus() {
        return Tasks.forResult(new ConsentResult(information.canRequestAds()));
    }
}
