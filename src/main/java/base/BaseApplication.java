package base;

import android.app.Application;

/**
 * The base of the program's Application class. It adds nothing to Application.
 */
public class BaseApplication extends Application {
}
