package D1;

import com.google.android.gms.common.data.DataHolder;

public class b_2 extends n1.a_2 {

    private final f_2 s;

    public b_2(DataHolder holder) {
        super(holder);
        this.s = new f_2(holder.getMetadata());
    }

    @Override
    public a_2 get(int position) {
        // Each call creates a fresh d_2 for the position; nothing is cached.
        return new d_2(this.r, position);
    }

}
