/*
 * Implements java.net.CookieStore by keeping cookies in memory by domain, then path, then a list,
 * and mirroring them to one file in the cache directory. The constructor reads the file once
 * through load and readStore. Each add, remove or removeAll then rewrites the whole file through
 * save and writeStore. The file holds a plain format version and tracking id, followed by a
 * StreamCodec-encoded block of cookies with absolute expiry times, which writeStore works out from
 * storedAt. A file with another version or tracking id loads as an empty store.
 */
package co.brivalix.vast;

import co.brivalix.codec.StreamCodec;

import co.brivalix.errorhandling.SDKException;
import co.brivalix.localstore.CacheLocation;
import co.brivalix.sdk.BrivalixSDK;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersistentCookieStore implements CookieStore {
    /**
     * The outer key is the cookie's domain attribute and the inner key is its path attribute.
     * storeCookie keeps at most one cookie of each name in a list.
     */
    private Map<String, Map<String, List<HttpCookie>>> domainCookies;
    /** When each cookie was stored, the time its max-age counts from. */
    private final Map<HttpCookie, Long> storedAt = new HashMap<HttpCookie, Long>();
    private static final String CFG_STORE_PATH = "/cfgstore";
    /**
     * writeStore puts this value first. readStore gives up on any other value before it reads a
     * cookie, so changing it drops the stored cookies on the next load.
     */
    private static final int FORMAT_VERSION = 2;

    /**
     * domainCookies is always assigned, because load returns a map in every case. A save failure
     * is passed to HandleError and is not thrown, so the store still works in memory even when the
     * file cannot be written.
     */
    public PersistentCookieStore() {
        String fileName = CacheLocation.getCacheDir().getAbsolutePath() + CFG_STORE_PATH;
        File f = new File(fileName);
        if (f.exists()) {
            domainCookies = load();
            // Nothing could be loaded; write the store file out again
            if (domainCookies.size() == 0) {
                try {
                    save();
                } catch (VASTException e) {
                    BrivalixSDK.HandleError(e);
                }
            }
        } else {
            domainCookies = new HashMap<String, Map<String, List<HttpCookie>>>();
            try {
                save();
            } catch (VASTException e) {
                BrivalixSDK.HandleError(e);
            }
        }
    }

    /**
     * The header is read straight off the raw stream, and the rest of that same stream is decoded
     * by StreamCodec. The header must therefore stay unencoded and sit directly in front of the
     * codec data. Any failure, including the version or id check, stops reading and returns the
     * cookies stored so far, which is none for a header mismatch.
     */
    private Map<String, Map<String, List<HttpCookie>>> readStore(InputStream in) throws SDKException {
        Map<String, Map<String, List<HttpCookie>>> cookieMap = new HashMap<String, Map<String, List<HttpCookie>>>();
        DataInputStream is = new DataInputStream(in);
        try {
            int version = is.readInt();
            if (version != FORMAT_VERSION)
                throw new SDKException("Cannot read out of date cfgstore");
            String id = is.readUTF();
            if (!id.equals(getTrackingId()))
                throw new SDKException("Invalid ID for cfgstore");
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            StreamCodec.decode(in, os);
            ByteArrayInputStream bais = new ByteArrayInputStream(os.toByteArray());
            DataInputStream dais = new DataInputStream(bais);
            int size = dais.readInt();
            for (int i=0; i<size; i++) {
                // Only the first cookie of each parsed header is kept. Domain, path and expiry time
                // are stored separately and reapplied after parsing, the expiry as the max-age left.
                HttpCookie ck = HttpCookie.parse(dais.readUTF()).get(0);
                String domain = dais.readUTF();
                String path = dais.readUTF();
                ck.setDomain(domain);
                ck.setPath(path);
                long expiresAt = dais.readLong();
                // For example, a stored expiry of now plus 90,000 ms gives max-age 90. A past
                // expiry clamps to 0, which HttpCookie reports as expired. A negative value such
                // as -1, the session marker, is kept unchanged.
                ck.setMaxAge(expiresAt < 0 ? expiresAt : Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000));
                storeCookie(cookieMap, ck);
            }
        } catch (IOException e) {
        } catch (Throwable t) {
            BrivalixSDK.Log.debug("cfgstore OOM, reseting contents");
        }
        return cookieMap;
    }

    private void save() throws VASTException {
        try {
            String fileName = CacheLocation.getCacheDir().getAbsolutePath() + CFG_STORE_PATH;
            FileOutputStream fos = new FileOutputStream(fileName);
            writeStore(fos, domainCookies);
            fos.close();
        } catch (FileNotFoundException e) {
            throw new VASTException("Could not save cfgstore", e);
        } catch (IOException e) {
            throw new VASTException("Could not save cfgstore", e);
        }
    }

    /**
     * This mirrors readStore: the version and tracking id are written unencoded, then the cookie
     * block is built in memory and encoded onto the file stream. Each record is the toString
     * header, the domain, the path and an absolute expiry in milliseconds. Expired cookies are
     * skipped.
     */
    private void writeStore(OutputStream os, Map<String, Map<String, List<HttpCookie>>> cookieMap) {
        DataOutputStream dos = new DataOutputStream(os);
        try {
            int size=0;
            for (Map<String, List<HttpCookie>> pathCookies : cookieMap.values()) {
                for (List<HttpCookie> cookies : pathCookies.values()) {
                    size += cookies.size();
                }
            }
            //Write out format version
            dos.writeInt(FORMAT_VERSION);
            //Write Tracking ID
            dos.writeUTF(getTrackingId());
            ByteArrayOutputStream os1 = new ByteArrayOutputStream();
            DataOutputStream dos1 = new DataOutputStream(os1);
            dos1.writeInt(size);
            for (Map<String, List<HttpCookie>> pathCookies : cookieMap.values()) {
                for (List<HttpCookie> cookies : pathCookies.values()) {
                    for (HttpCookie ck : cookies) {
                        if (!ck.hasExpired()) {
                            dos1.writeUTF(ck.toString());
                            dos1.writeUTF(ck.getDomain());
                            dos1.writeUTF(ck.getPath());
                            long maxAge = ck.getMaxAge();
                            // For example, a cookie stored at time T with max-age 3600 is written
                            // as T + 3,600,000, so readStore can later work out the max-age that
                            // remains.
                            dos1.writeLong(maxAge < 0 ? maxAge : storedAt.get(ck) + maxAge * 1000);
                        }
                    }
                }
            }
            byte[] data = os1.toByteArray();
            InputStream is = new ByteArrayInputStream(data);
            StreamCodec.encode(is, os);
        } catch (IOException e) {
        }
    }

    /**
     * Domain and path buckets are created on first use. The break right after remove ends the loop
     * before the iterator can notice the change. A reloaded cookie is stamped at load time, which
     * matches the max-age that readStore left on it.
     */
    private void storeCookie(Map<String, Map<String, List<HttpCookie>>> cookieMap, HttpCookie cookie) {
        Map<String, List<HttpCookie>> pathCookies = cookieMap.get(cookie.getDomain());
        if (pathCookies == null) {
            pathCookies = new HashMap<String, List<HttpCookie>>();
            cookieMap.put(cookie.getDomain(), pathCookies);
        }
        List<HttpCookie> cookies = pathCookies.get(cookie.getPath());
        if (cookies == null) {
            cookies = new ArrayList<HttpCookie>();
            pathCookies.put(cookie.getPath(), cookies);
        }
        for (HttpCookie ck : cookies) {
            if (ck.getName().equals(cookie.getName())) {
                cookies.remove(ck);
                break;
            }
        }
        cookies.add(cookie);
        storedAt.put(cookie, System.currentTimeMillis());
    }

    private Map<String, Map<String, List<HttpCookie>>> load() {
        String fileName = CacheLocation.getCacheDir().getAbsolutePath() + CFG_STORE_PATH;
        try (InputStream is = new FileInputStream(fileName)) {
            return readStore(is);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (SDKException e) {
        }
        return new HashMap<String, Map<String, List<HttpCookie>>>();
    }

    /**
     * Hyphens are removed before the id is compared in readStore or set as an OAID value.
     */
    private static String getTrackingId() {
        return BrivalixSDK.Ads.GetTrackingInfo().getId().replace("-", "");
    }

    /**
     * uri is ignored, so the cookie is filed under its own domain and path attributes. Every call
     * rewrites the whole file.
     */
    @Override
    public void add(URI uri, HttpCookie ck) {
        if (ck.getName().equals("OAID"))
            ck.setValue(getTrackingId());
        storeCookie(domainCookies, ck);
        try {
            save();
        } catch (VASTException e) {
            BrivalixSDK.HandleError(e);
        }
    }

    /**
     * A cookie is returned when it has not expired, its domain equals the host or domain-matches
     * it, and its path is a substring of the request path. For example, path /ads matches
     * /v1/ads/list.
     */
    @Override
    public List<HttpCookie> get(URI uri) {
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();
        try {
            String domain = uri.getHost();
            String path = uri.getPath();
            //Return all cookies on the path, of the host and of the domains that cover it
            for (String cookieDomain : domainCookies.keySet()) {
                if (!cookieDomain.equals(domain) && !HttpCookie.domainMatches(cookieDomain, domain))
                    continue;
                Map<String, List<HttpCookie>> pathCookies = domainCookies.get(cookieDomain);
                for (String cookiePath : pathCookies.keySet()) {
                    if (path.contains(cookiePath)) {
                        List<HttpCookie> cs = pathCookies.get(cookiePath);
                        for (HttpCookie ck : cs) {
                            if (!ck.hasExpired())
                                cookies.add(ck);
                        }
                    }
                }
            }
        } catch (Throwable t) {
        }
        return cookies;
    }

    @Override
    public List<HttpCookie> getCookies() {
        List<HttpCookie> allcookies = new ArrayList<HttpCookie>();
        for (Map<String, List<HttpCookie>> pathCookies : domainCookies.values()) {
            for (List<HttpCookie> cookies : pathCookies.values()) {
                for (HttpCookie ck : cookies) {
                    if (!ck.hasExpired())
                        allcookies.add(ck);
                }
            }
        }
        return allcookies;
    }

    @Override
    public List<URI> getURIs() {
        // URIs are not tracked by this store
        return new ArrayList<URI>();
    }

    /**
     * Unlike get, this checks only the bucket for the exact host and exact path. The file is
     * rewritten only when a cookie with a matching name is found there.
     */
    @Override
    public boolean remove(URI uri, HttpCookie ck) {
        String domain = uri.getHost();
        String path = uri.getPath();
        Map<String, List<HttpCookie>> pathCookies = domainCookies.get(domain);
        if (pathCookies == null)
            return false;
        List<HttpCookie> cookies = pathCookies.get(path);
        if (cookies == null)
            return false;
        for (HttpCookie cookie : cookies) {
            if (cookie.getName().equals(ck.getName())) {
                boolean removed = cookies.remove(cookie);
                try {
                    save();
                } catch (VASTException e) {
                    BrivalixSDK.HandleError(e);
                }
                return removed;
            }
        }
        return false;
    }

    @Override
    public boolean removeAll() {
        boolean isEmpty = domainCookies.isEmpty();
        domainCookies.clear();
        try {
            save();
        } catch (VASTException e) {
            BrivalixSDK.HandleError(e);
        }
        // This is true when any domain key existed before the clear, even if every one of its
        // lists was empty.
        return !isEmpty;
    }
}
