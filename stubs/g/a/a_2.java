// Stand-in for the obfuscated name of org.xutils.DbManager (xUtils 3.8.5, served): hands every call on to it.
package g.a;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class a_2 {

    final DbManager db;

    a_2(DbManager db) {
        this.db = db;
    }

    /** update(Object, String...). */
    public void a(Object entity, String[] columns) throws g.a.i.b_2 {
        try {
            db.update(entity, columns);
        } catch (DbException e) {
            throw new g.a.i.b_2(e);
        }
    }

    /** save(Object). */
    public void a(Object entity) throws g.a.i.b_2 {
        try {
            db.save(entity);
        } catch (DbException e) {
            throw new g.a.i.b_2(e);
        }
    }

    /** execNonQuery(String). */
    public void b(String sql) throws g.a.i.b_2 {
        try {
            db.execNonQuery(sql);
        } catch (DbException e) {
            throw new g.a.i.b_2(e);
        }
    }

    /** delete(Object). */
    public void c(Object entity) throws g.a.i.b_2 {
        try {
            db.delete(entity);
        } catch (DbException e) {
            throw new g.a.i.b_2(e);
        }
    }

    /** selector(Class). */
    public <T> g.a.h.d_2<T> c(Class<T> entityType) throws g.a.i.b_2 {
        try {
            return new g.a.h.d_2<T>(db.selector(entityType));
        } catch (DbException e) {
            throw new g.a.i.b_2(e);
        }
    }

    /** saveOrUpdate(Object). */
    public void d(Object entity) throws g.a.i.b_2 {
        try {
            db.saveOrUpdate(entity);
        } catch (DbException e) {
            throw new g.a.i.b_2(e);
        }
    }

    /** DbManager.DaoConfig. */
    public static class a_3 {
        final DbManager.DaoConfig config = new DbManager.DaoConfig();

        /** setDbName. */
        public a_3 a(String dbName) {
            config.setDbName(dbName);
            return this;
        }

        /** setDbVersion. */
        public a_3 a(int version) {
            config.setDbVersion(version);
            return this;
        }

        /** setDbUpgradeListener. */
        public a_3 a(final b_2 listener) {
            config.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) throws DbException {
                    listener.a(new a_2(db), oldVersion, newVersion);
                }
            });
            return this;
        }

        /** setAllowTransaction. */
        public a_3 a(boolean allow) {
            config.setAllowTransaction(allow);
            return this;
        }
    }

    /** DbManager.DbUpgradeListener. */
    public interface b_2 {
        void a(a_2 db, int oldVersion, int newVersion) throws g.a.i.b_2;
    }
}
