/*
 * Hands out one fragment per type number so that screens can be reused, holding each in a
 * BoundedLruCache, created with 5, through a SoftReference keyed by the type as a string.
 * getFragment returns the cached instance if its reference is still live and its activity is not
 * finishing. Otherwise it creates a new instance for types 1, 2, 3, 7, 8 and 9 and caches it. Any
 * other type returns null.
 */
package app.album.detail;

import java.lang.ref.SoftReference;

public class FragmentCache{
    
    /**
     * Created on the first getInstance call.
     */
    private static FragmentCache instance;
    
    /**
     * A soft reference lets the collector reclaim a fragment; getFragment then finds null and
     * builds a new one.
     */
    private BoundedLruCache<String, SoftReference<BaseFragment>> cache;
    
    private FragmentCache(){
        cache = new BoundedLruCache<>(5);
    }
    
    public static FragmentCache getInstance(){
        if(instance == null){
            instance = new FragmentCache();
        }
        return instance;
    }
    
    public BaseFragment getFragment(int fragmentType){
        BaseFragment fragment = null;
        BaseFragment cachedFragment;
        SoftReference<BaseFragment> fragmentRef = cache.get("" + fragmentType);
        if(fragmentRef != null && fragmentRef.get() != null){
            cachedFragment = fragmentRef.get();
            // A fragment whose activity is finishing is removed from the cache and replaced with a
            // new one.
            if(cachedFragment != null && cachedFragment.getActivity() != null && cachedFragment.getActivity().isFinishing()){
                cache.remove("" + fragmentType);
                cachedFragment = null;
            }
        } else{
            cachedFragment = null;
        }
        try{
            // 只有 fragmentType / 10 为0的类型会被创建
            if(fragmentType / 10 == 0){
                // Types of 10 and above never reach this switch; for example 12 / 10 is 1, so null
                // is returned.
                switch(fragmentType){
                    case 1:
                        if(cachedFragment == null){
                            fragment = new AlbumFragment();
                        } else{
                            fragment = cachedFragment;
                        }
                        break;
                    case 2:
                        if(cachedFragment == null){
                            fragment = new FavouriteFragment();
                        } else{
                            fragment = cachedFragment;
                        }
                        break;
                    case 3:
                        if(cachedFragment == null){
                            fragment = new MomentFragment();
                        } else{
                            fragment = cachedFragment;
                        }
                        break;
                    case 7:
                        if(cachedFragment == null){
                            fragment = new FolderListFragment();
                        } else{
                            fragment = cachedFragment;
                        }
                        break;
                    case 8:
                        if(cachedFragment == null){
                            fragment = new FolderSelectFragment();
                        } else{
                            fragment = cachedFragment;
                        }
                        break;
                    case 9:
                        if(cachedFragment == null){
                            fragment = new ImageDetailFragment();
                        } else{
                            fragment = cachedFragment;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Only new fragments are stored; a reused one keeps its existing entry.
            if(cachedFragment == null && fragment != null){
                fragmentRef = new SoftReference<BaseFragment>(fragment);
                cache.put("" + fragmentType, fragmentRef);
            }
        } catch(Exception e){
            e.printStackTrace();
        } catch(OutOfMemoryError e){
            e.printStackTrace();
            // On OutOfMemoryError the whole cache is emptied and a collection is requested. A
            // fragment created before the error is still returned.
            cache.clear();
            System.gc();
        }
        if(fragment != null){
            // The type is set on every returned fragment, whether new or reused.
            fragment.type = fragmentType;
        }
        return fragment;
    }
    
    public void clearCache(){
        cache.clear();
    }
}
