// Stand-in for an obfuscated name of the image display options: the xUtils ImageOptions
// (org.xutils:xutils, served), which VideoEditorApplication.displayImage hands to x.image().bind.
package d.b.a.b;

import org.xutils.image.ImageOptions;

public class c_2 extends ImageOptions {

    protected c_2() {
    }

    /** The xUtils builder, building a c_2. */
    public static class Builder extends ImageOptions.Builder {
        @Override
        protected void newImageOptions() {
            options = new c_2();
        }

        @Override
        public c_2 build() {
            return (c_2) super.build();
        }
    }
}
