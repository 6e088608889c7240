/*
 * Receives album operation outcomes: results via onResult, failures via onError.
 */
package album.scan;

//加载相册回调
public interface AlbumCallback {
    void onResult(Object o, Object o2);

    void onError();
}
