/*
 * Checks that the singleton fragment cache maps numeric page types to fragment classes and returns
 * the same instance on repeated lookups. Unknown types yield null, and once more than five pages
 * are held the least recently used one is dropped. clearCache runs first because the singleton
 * keeps its contents between tests.
 */
package app.album.detail;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentCacheTest {

    @Test
    public void pageTypesMapToTheirFragmentsWhichAreKept() {
        FragmentCache cache = FragmentCache.getInstance();
        cache.clearCache();
        assertTrue(cache.getFragment(1) instanceof AlbumFragment);
        assertTrue(cache.getFragment(2) instanceof FavouriteFragment);
        assertTrue(cache.getFragment(3) instanceof MomentFragment);
        assertTrue(cache.getFragment(7) instanceof FolderListFragment);
        assertTrue(cache.getFragment(8) instanceof FolderSelectFragment);
        BaseFragment detail = cache.getFragment(9);
        assertSame(detail, cache.getFragment(9));
        assertTrue(detail.type == 9);
        assertNull(cache.getFragment(4));
        assertNull(cache.getFragment(10));
        // at most five pages are kept: the least recently used one is made again
        BaseFragment folders = cache.getFragment(7);
        for (int type : new int[]{1, 2, 3, 8, 9}) {
            cache.getFragment(type);
        }
        assertTrue(folders != cache.getFragment(7));
    }
}
