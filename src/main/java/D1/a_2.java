package D1;

import android.net.Uri;

import com.google.android.gms.common.annotation.KeepName;
import com.google.android.gms.games.Player;

public interface a_2 extends n1.e_2 {
    Uri A1();

    String K1();

    String Q();

    String e1();

    long f0();

    @Deprecated
    @KeepName
    String getScoreHolderHiResImageUrl();

    @Deprecated
    @KeepName
    String getScoreHolderIconImageUrl();

    long j0();

    long k0();

    Uri k1();

    String m1();

    Player w();
}
