// Stand-in for the ad SDK's entry point (sdk.core.SdkManager, not served): no ads. init and attach
// only record that they were called.
package sdk.core;

import android.app.Activity;
import android.app.Application;

public class SdkManager {
    public static final Companion Companion = new Companion();
    private static final SdkManager INSTANCE = new SdkManager();
    private Application application;
    private Activity attached;

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void attach(Activity activity) {
        attached = activity;
    }

    public static final class Companion {
        public void init(Application application) {
            INSTANCE.application = application;
        }
    }
}
