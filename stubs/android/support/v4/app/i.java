// Stand-in for the obfuscated name "android.support.v4.app.i" of the support library's
// FragmentPagerAdapter (com.android.support:support-fragment, served): a thin class over it that
// maps the obfuscated members a() = getCount(), b(int) = getItem(int), a(Object) =
// getItemPosition(Object). Subclasses override either set of names.
package android.support.v4.app;

public abstract class i extends FragmentPagerAdapter {

    public i(FragmentManager fm) {
        super(fm);
    }

    /** getCount() under its obfuscated name. */
    public int a() {
        return 0;
    }

    /** getItem(int) under its obfuscated name. */
    public Fragment b(int position) {
        return null;
    }

    /** getItemPosition(Object) under its obfuscated name: the served default. */
    public int a(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return a();
    }

    @Override
    public Fragment getItem(int position) {
        return b(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return a(object);
    }
}
