// Stand-in for the obfuscated name of org.xutils.ex.DbException (xUtils 3.8.5, served).
package g.a.i;

import org.xutils.ex.DbException;

public class b_2 extends DbException {

    public b_2(Throwable cause) {
        super(cause);
    }
}
