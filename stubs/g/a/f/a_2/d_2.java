// Stand-in for the obfuscated name of org.xutils.common.Callback.CommonCallback (xUtils 3.8.5,
// served): the renamed callbacks, handed on by g.a.k.e_2.
package g.a.f.a_2;

public interface d_2<ResultType> {
    /** onSuccess. */
    void onSuccess(ResultType result);

    /** onError(Throwable, boolean). */
    void a(Throwable ex, boolean isOnCallback);

    /** onCancelled(CancelledException). */
    void a(c_2 cex);

    /** onFinished. */
    void a();
}
