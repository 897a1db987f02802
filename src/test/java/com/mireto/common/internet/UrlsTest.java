/*
 * Pins which request URLs Urls.isAccessTokenLessRequest lets go without an access token. These are
 * the token and refresh-token grants, the registration check (even with a query holding a second
 * question mark), null, and hosts other than the app's own. The app's own paths that are not
 * listed need the token, including a path that only shares the token URL's prefix.
 */
package com.mireto.common.internet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UrlsTest {

    @Test
    public void tokenGrantsAndRegistrationGoWithoutToken() {
        assertTrue(Urls.isAccessTokenLessRequest(Urls.URL_GET_TOKEN));
        assertTrue(Urls.isAccessTokenLessRequest(Urls.URL_GET_RefreshTOKEN));
        assertTrue(Urls.isAccessTokenLessRequest(Urls.URL_GET_HadRegistered + "?loginName=a?b"));
        assertTrue(Urls.isAccessTokenLessRequest(null));
    }

    @Test
    public void ownServerPathsNotListedNeedToken() {
        assertFalse(Urls.isAccessTokenLessRequest(Urls.URL_PUT_EditUserInfo));
        assertFalse(Urls.isAccessTokenLessRequest(Urls.URL_GET_GLSign + "?x=1"));
        assertFalse(Urls.isAccessTokenLessRequest(Urls.URL_GET_TOKEN_PREFIX + "/x"));
    }

    @Test
    public void otherHostsGoWithoutToken() {
        assertTrue(Urls.isAccessTokenLessRequest("https://restapi.amap.com/v3/ip"));
    }
}
