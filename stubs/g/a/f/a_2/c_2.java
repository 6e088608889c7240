// Stand-in for the obfuscated name of org.xutils.common.Callback.CancelledException (xUtils 3.8.5, served).
package g.a.f.a_2;

import org.xutils.common.Callback;

public class c_2 extends Callback.CancelledException {

    public c_2(String detailMessage) {
        super(detailMessage);
    }
}
