package identifier.ipc;

import android.os.Binder;

/**
 * Service-side base for the binder interfaces of this package.
 */
public abstract class BaseStub extends Binder {
}
