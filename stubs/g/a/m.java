// Stand-in for the obfuscated name of org.xutils.x (xUtils 3.8.5, served): hands every call on to it.
package g.a;

import android.app.Application;

import org.xutils.DbManager;
import org.xutils.x;

public final class m {

    /** x.getDb(DaoConfig). */
    public static g.a.a_2 a(g.a.a_2.a_3 config) throws g.a.i.b_2 {
        try {
            return new g.a.a_2(x.getDb(config.config));
        } catch (org.xutils.ex.DbException e) {
            throw new g.a.i.b_2(e);
        }
    }

    /** x.image(): the image loader. */
    public static g.a.k.e_2 c() {
        return IMAGE;
    }

    private static final g.a.k.e_2 IMAGE = new g.a.k.e_2();

    /** x.view(): the view injector. */
    public static d_2 f() {
        return d_2.DEFAULT;
    }

    /** x.Ext. */
    public static class a_2 {
        /** x.Ext.init(Application). */
        public static void a(Application application) {
            x.Ext.init(application);
        }
    }
}
