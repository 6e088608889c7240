/*
 * Keeps cookies from responses in memory, grouped in buckets keyed by the cookie's Domain
 * attribute or, when it has none, by the request host. store files each cookie under that key
 * after checking that its domain matches the request host and filling in a default path. lookup
 * gathers live cookies from the exact host bucket and then from each parent domain below a public
 * suffix. Times are milliseconds from System.currentTimeMillis, and each bucket guards its list
 * with its own lock.
 */
package app.http;

import hl.productor.fxlib.http.HostPort;
import hl.productor.fxlib.pool.HostNameChecker;
import hl.productor.fxlib.pool.PublicSuffixes;
import ma.async.Promise;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

class ResponseCache implements Cache {

  ConcurrentHashMap<String, Bucket> cache = new ConcurrentHashMap<>();

  @Override
  public Promise<List<Cookie>> lookup(HttpRequest request) {
    long nanoTime = System.currentTimeMillis();

    ArrayList<Cookie> list = new ArrayList<>();
    HostPort hp = HostPort.parse(request.getAuthority());
    if (hp == null) {
      return Promise.completed(list);
    }
    String host = hp.getHost();
    String path = request.getPath();
    boolean secure = request.isSecure();

    Bucket b = cache.get(host);
    if (b != null) {
      // The exact-host bucket passes exact=true, so host-only cookies, which are stored without a
      // domain, match here and nowhere else.
      b.collectMatches(nanoTime, list, true, path, secure);
    }
    if (hp.address != null) {
      // Host is an IP address, so only exact host matches apply
      return Promise.completed(list);
    }
    // Walks up the parent domains, e.g. a.b.example.com, then b.example.com, then example.com, and
    // stops at a public suffix or when no parent remains. These buckets match only cookies that
    // carried a Domain attribute.
    while (true) {
      host = HostNameChecker.parentDomain(host);
      if (host == null || PublicSuffixes.isPublicSuffix(host)) {
        return Promise.completed(list);
      }
      b = cache.get(host);
      if (b != null) {
        b.collectMatches(nanoTime, list, false, path, secure);
      }
    }
  }

  @Override
  public Promise<Void> store(HttpRequest request, HttpResponse response) {
    long nanoTime = System.currentTimeMillis();

    HostPort hp = HostPort.parse(request.getAuthority());
    if (hp == null) {
      return Promise.VOID_COMPLETED;
    }
    String host = hp.getHost();

    for (Cookie entry : response.getCookies()) {
      String domain = entry.getDomain();
      // A Domain attribute that does not match the request host drops the cookie; a cookie with no
      // Domain is filed under the host itself.
      if (domain != null) {
        if (!Cookie.domainMatches(domain, host)) {
          continue;
        }
      }
      if (entry.getPath() == null) {
        String path = Cookie.defaultPath(request.getPath());
        entry = new Cookie(entry, path);
      }
      cache.computeIfAbsent(domain != null ? domain : host, Bucket::new).add(nanoTime, entry);
    }
    return Promise.VOID_COMPLETED;
  }

  static class Bucket {

    final ArrayList<CachedResponse> entries = new ArrayList<>();

    Bucket(String domain) {
    }

    static class CachedResponse {
      Cookie response;
      String key;
      long expiresAt;

      CachedResponse(Cookie response, String key, long nanoTime) {
        this.response = response;
        this.key = key;
        if (response.getMaxAge() == null) {
          expiresAt = Long.MAX_VALUE;
        } else {
          // Max-Age in seconds becomes an absolute millisecond deadline: time 1000 with Max-Age 60
          // gives 61000. With no Max-Age the entry never expires here.
          expiresAt = nanoTime + response.getMaxAge().getSeconds() * 1000;
        }
      }

      boolean hasKey(String key0) {
        return key.hashCode() == key0.hashCode() && key.equals(key0);
      }
    }

    static boolean matches(Cookie entry, boolean exact, String path, boolean secure) {
      return (exact || entry.getDomain() != null)
              && (secure || !entry.isSecureOnly())
              && Cookie.pathMatches(path, entry.getPath());
    }

    void collectMatches(long nanoTime, ArrayList<Cookie> list, boolean exact, String path, boolean secure) {
      ArrayList<Cookie> matches;
      // Expired entries are set to null in place under the lock, which leaves free slots for add
      // to reuse. Matching runs on a copy after the lock is released.
      synchronized (entries) {
        int size = entries.size();
        matches = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
          CachedResponse e = entries.get(i);
          if (e == null) {
            continue;
          }
          if (e.expiresAt < nanoTime) {
            entries.set(i, null);
            continue;
          }
          matches.add(e.response);
        }
      }
      for (Cookie entry : matches) {
        if (matches(entry, exact, path, secure)) {
          list.add(entry);
        }
      }
    }

    void add(long nanoTime, Cookie response) {
      // Name plus path identifies a cookie within the bucket, so a later cookie with the same pair
      // replaces the earlier one.
      String key = response.getName() + response.getPath();
      // computes and caches the hash before the key is compared under the lock
      key.hashCode();
      CachedResponse store;
      // A no-store cookie is kept as null: it erases an existing entry with the same key and is
      // otherwise never added.
      if (response.isNoStore()) {
        store = null;
      } else {
        store = new CachedResponse(response, key, nanoTime);
      }
      synchronized (entries) {
        int size = entries.size();
        int r = -1;
        for (int i = 0; i < size; i++) {
          CachedResponse e = entries.get(i);
          if (e == null) {
            // r remembers the last free slot seen, so a new entry fills a hole before the list
            // grows.
            r = i;
            continue;
          }
          if (e.hasKey(key)) {
            entries.set(i, store);
            return;
          }
        }
        if (store == null) {
          return;
        }
        if (r != -1) {
          entries.set(r, store);
        } else {
          entries.add(store);
        }
      }
    }

  }

}
