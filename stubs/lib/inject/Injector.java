// Stand-in for a renamed org.xutils.x (xUtils 3.8.5, served): Setup.init is x.Ext.init, view() the
// view injector reading lib.inject's annotations.
package lib.inject;

import android.app.Activity;
import android.app.Application;

import lib.inject.view.annotation.InjectLayout;
import lib.inject.view.annotation.InjectView;

import org.xutils.x;

public final class Injector {

    private static final ViewBinder VIEW = new ViewBinder();

    public static ViewBinder view() {
        return VIEW;
    }

    public static class Setup {
        public static void init(Application application) {
            x.Ext.init(application);
        }
    }

    public static class ViewBinder {
        private final g.a.d_2 injector = new g.a.d_2(InjectLayout.class, InjectView.class);

        public void inject(Activity activity) {
            injector.a(activity);
        }
    }
}
