/*
 * Checks that cookies stored through a java.net.CookieManager backed by PersistentCookieStore are
 * found again by a second manager with a new store, so the stored cookies outlive the store
 * instance that took them. Each test feeds a Set-Cookie response header for a URI, then reads back
 * the Cookie request header the manager builds for that URI.
 */
package co.brivalix.vast;

import static org.junit.Assert.assertEquals;

import co.brivalix.ads.AdComponent;
import co.brivalix.localstore.CacheLocation;
import co.brivalix.sdk.BrivalixSDK;

import java.net.CookieManager;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistentCookieStoreTest {

    /**
     * Runs before each test, so every store below is created after CacheLocation is initialised
     * with the Robolectric application and BrivalixSDK.Ads holds a new AdComponent.
     */
    @Before
    public void setUp() {
        CacheLocation.init(RuntimeEnvironment.getApplication());
        BrivalixSDK.Ads = new AdComponent();
    }

    @Test
    public void cookiesAreReadBackByANewStore() throws Exception {
        URI uri = URI.create("http://127.0.0.1/vast/request");

        // A null policy makes CookieManager use CookiePolicy.ACCEPT_ORIGINAL_SERVER, which accepts
        // this cookie because it comes from the URI's own host; Path=/vast covers the request path
        // /vast/request.
        new CookieManager(new PersistentCookieStore(), null).put(uri,
                Collections.singletonMap("Set-Cookie", Collections.singletonList("session=abc; Path=/vast")));

        // A separate manager over a separate store, so the cookie can only come back through what
        // the first store kept.
        Map<String, List<String>> sent = new CookieManager(new PersistentCookieStore(), null)
                .get(uri, Collections.<String, List<String>>emptyMap());
        // The Cookie header carries only name=value; the Path attribute is not sent back.
        assertEquals(Collections.singletonList("session=abc"), sent.get("Cookie"));
    }

    @Test
    public void aCookieKeepsItsExpiryInANewStore() throws Exception {
        URI uri = URI.create("http://127.0.0.1/age");

        // Two cookies with different lifetimes: gone lives 1 second, kept lives 3600 seconds.
        new CookieManager(new PersistentCookieStore(), null).put(uri, Collections.singletonMap("Set-Cookie",
                Arrays.asList("gone=1; Max-Age=1; Path=/age", "kept=2; Max-Age=3600; Path=/age")));
        // After 1.1 s gone is 0.1 s past its Max-Age, while kept still has about 3598.9 s left.
        Thread.sleep(1100);

        Map<String, List<String>> sent = new CookieManager(new PersistentCookieStore(), null)
                .get(uri, Collections.<String, List<String>>emptyMap());
        // kept=2 alone shows the new store honours the expiry each cookie was given, leaving out
        // the expired one.
        assertEquals(Collections.singletonList("kept=2"), sent.get("Cookie"));
    }

    @Test
    public void aDomainCookieIsSentToTheHostsOfItsDomain() throws Exception {
        // One manager and store serve both hosts here, so this checks domain matching, not
        // persistence.
        CookieManager manager = new CookieManager(new PersistentCookieStore(), null);

        manager.put(URI.create("http://ads.example.com/vast"), Collections.singletonMap("Set-Cookie",
                Collections.singletonList("shared=3; Domain=.example.com; Path=/vast")));

        // cdn.example.com ends in .example.com and /vast/request lies under /vast, so the cookie
        // set from ads.example.com matches.
        Map<String, List<String>> sent = manager.get(URI.create("http://cdn.example.com/vast/request"),
                Collections.<String, List<String>>emptyMap());
        assertEquals(Collections.singletonList("shared=3"), sent.get("Cookie"));
    }
}
