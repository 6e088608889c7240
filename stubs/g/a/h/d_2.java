// Stand-in for the obfuscated name of org.xutils.db.Selector (xUtils 3.8.5, served): hands every call on to it.
package g.a.h;

import org.xutils.db.Selector;
import org.xutils.ex.DbException;

import java.util.List;

public class d_2<T> {

    private final Selector<T> selector;

    public d_2(Selector<T> selector) {
        this.selector = selector;
    }

    /** where(column, op, value). */
    public d_2<T> b(String column, String op, Object value) {
        selector.where(column, op, value);
        return this;
    }

    /** and(column, op, value). */
    public d_2<T> a(String column, String op, Object value) {
        selector.and(column, op, value);
        return this;
    }

    /** orderBy(column, desc). */
    public d_2<T> a(String column, boolean desc) {
        selector.orderBy(column, desc);
        return this;
    }

    /** findAll(). */
    public List<T> b() throws g.a.i.b_2 {
        try {
            return selector.findAll();
        } catch (DbException e) {
            throw new g.a.i.b_2(e);
        }
    }

    /** findFirst(). */
    public T c() throws g.a.i.b_2 {
        try {
            return selector.findFirst();
        } catch (DbException e) {
            throw new g.a.i.b_2(e);
        }
    }
}
