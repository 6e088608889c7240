// Stand-in for the obfuscated name of org.xutils.ImageManager (xUtils 3.8.5, served), as g.a.m.c()
// returns it: hands every call on to x.image().
package g.a.k;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class e_2 {

    /** bind(ImageView, String, ImageOptions). */
    public void a(ImageView view, String uri, ImageOptions options) {
        x.image().bind(view, uri, options);
    }

    /** bind(ImageView, String, ImageOptions, CommonCallback). */
    public void a(ImageView view, String uri, ImageOptions options, final g.a.f.a_2.d_2<Drawable> callback) {
        x.image().bind(view, uri, options, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.a(ex, isOnCallback);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callback.a(new g.a.f.a_2.c_2(cex.getMessage()));
            }

            @Override
            public void onFinished() {
                callback.a();
            }
        });
    }
}
