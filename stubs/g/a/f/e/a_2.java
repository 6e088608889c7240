// Stand-in for the obfuscated name of org.xutils.common.util.DensityUtil (xUtils 3.8.5, served).
package g.a.f.e;

import org.xutils.common.util.DensityUtil;

public class a_2 {

    /** dip2px(float). */
    public static int a(float dp) {
        return DensityUtil.dip2px(dp);
    }
}
