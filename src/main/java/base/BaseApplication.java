package base;

import android.app.Application;

/**
 * The application base that PhotoBubbleApplication builds on.
 */
public class BaseApplication extends Application {
}
