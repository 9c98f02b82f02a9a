package D1;

import android.os.Bundle;

public final class f_2 {
    private final Bundle a;
    
    public f_2(Bundle bundle) {
        // A null bundle becomes an empty one, so a is never null.
        this.a = bundle != null ? bundle : new Bundle();
    }
    
}
