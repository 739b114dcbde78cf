/*
 * Tests the community-portal clients from the container (token grant, user lookup, adding, listing
 * and deleting favourites) against CommunityPortalServer, a MockWebServer that checks a JWT bearer
 * grant and refuses expired tokens with 401. Each test instance opens its own portal and stores
 * the portal's base URL under EVENT_PORTAL_URL before any client call, and the tests rely on the
 * clients reading that key. The server's recorded requests and its request count show which calls
 * a client made and in what order. Each portal is shut down after its test.
 */
package com.dradavia.personifyevents

import com.dradavia.personifyevents.api.community.auth.CommAuthFetcher
import com.dradavia.personifyevents.api.community.auth.ICommAuthFetcher
import com.dradavia.personifyevents.api.community.auth.model.CommAuthToken
import com.dradavia.personifyevents.api.community.user.CommUser
import com.dradavia.personifyevents.api.community.user.CommUserFetcher
import com.dradavia.personifyevents.api.community.user.ICommUserFetcher
import com.dradavia.personifyevents.api.community.userFav.deleteUserFav.CommUserFavDeleter
import com.dradavia.personifyevents.api.community.userFav.deleteUserFav.ICommUserFavDeleter
import com.dradavia.personifyevents.api.community.userFav.getUserFav.CommUserFavFetcher
import com.dradavia.personifyevents.api.community.userFav.getUserFav.CommUserFavItem
import com.dradavia.personifyevents.api.community.userFav.getUserFav.ICommUserFavFetcher
import com.dradavia.personifyevents.api.community.userFav.sendUserFav.IPostCommUserFavService
import com.dradavia.personifyevents.api.community.userFav.sendUserFav.PostCommUserFavService
import com.dradavia.personifyevents.api.idpLogin.IdpUserDetail
import com.dradavia.personifyevents.business.eventDetails.exhibitors.model.CommFavSync
import com.dradavia.personifyevents.utils.DradaviaSharedPreferenceKeys
import com.dradavia.personifyevents.utils.F
import com.dradavia.personifyevents.utils.IDradaviaSharedPreference
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import stubs.CommunityPortalServer

@RunWith(RobolectricTestRunner::class)
class CommunityPortalTest {
    /**
     * Must be declared above portal: property initializers run top to bottom, and openPortal
     * writes through preference, which would still be null if portal came first.
     */
    private val preference: IDradaviaSharedPreference = F.serviceLocator!!.instance()
    /**
     * A var because aRefusedGrantFailsWithTheHttpCode swaps in a portal with another key, and
     * stopPortal then shuts down whichever portal is current.
     */
    private var portal = openPortal("YOUR_SIGNING_KEY")

    /**
     * The portal accepts a grant only when the assertion verifies with signingKey and names
     * "YOUR_CLIENT_ID" as its issuer, so grants pass only if the app signs with the same values.
     */
    private fun openPortal(signingKey: String) = CommunityPortalServer("YOUR_CLIENT_ID", signingKey).also {
        preference.setSharedPref(DradaviaSharedPreferenceKeys.EVENT_PORTAL_URL, it.server.url("/").toString())
    }

    /**
     * Replaces the portal's dispatcher, so every request, the token grant included, gets this bare
     * status with no body.
     */
    private fun answerEveryCallWith(code: Int) {
        portal.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(code)
        }
    }

    /**
     * The fetcher stores the whole CommAuthToken as JSON under authAccessTokenKey; this reads it
     * back and keeps only the access token.
     */
    private fun storedToken() =
        Gson().fromJson(preference.getSharedPref(CommAuthFetcher.authAccessTokenKey), CommAuthToken::class.java).access_token

    @After
    fun stopPortal() = portal.server.shutdown()

    @Test
    fun signsInAndRenewsAnExpiredToken() = runBlocking {
        val authFetcher: ICommAuthFetcher = F.serviceLocator!!.instance()
        val favFetcher: ICommUserFavFetcher = F.serviceLocator!!.instance()

        // The first fetchToken performs a grant. The token it returns must be the one that was
        // persisted.
        val token = (authFetcher.fetchToken() as CommAuthFetcher.SuccessAuthResult).authToken.access_token
        assertEquals(token, storedToken())
        assertEquals(CommUserFavFetcher.SuccessAuthResult(emptyList()), favFetcher.fetchUserFavorites(7))
        // Drops the grant from the recorded queue, so the next takeRequest is the favourites call.
        portal.server.takeRequest()
        assertEquals("Bearer $token", portal.server.takeRequest().getHeader("Authorization"))

        // Sets every issued token's expiry to 0, so the portal now answers 401 to the stored
        // token.
        portal.expireTokens()
        assertEquals(CommUserFavFetcher.SuccessAuthResult(emptyList()), favFetcher.fetchUserFavorites(7))
        // Expected order: the call with the old token is refused, a new grant is made, and the
        // call is retried. That gives exactly three requests, destructured in that order.
        val (refused, grant, retried) = (1..3).map { portal.server.takeRequest() }
        assertEquals("Bearer $token", refused.getHeader("Authorization"))
        assertTrue(grant.path!!.endsWith("services/4.0/token"))
        assertNotEquals(token, storedToken())
        assertEquals("Bearer ${storedToken()}", retried.getHeader("Authorization"))
    }

    @Test
    fun aRefusedGrantFailsWithTheHttpCode() = runBlocking {
        // Replaces the default portal with one whose key differs from the app's. The JWT signature
        // check then fails, and the grant gets 400 invalid_grant.
        portal.server.shutdown()
        portal = openPortal("another-signing-key")
        val authFetcher: ICommAuthFetcher = F.serviceLocator!!.instance()

        assertEquals(400, (authFetcher.fetchToken() as CommAuthFetcher.FailAuthResult).authError.statusCode)

        // With every answer 401, the failure keeps the HTTP code rather than mapping it to another
        // one.
        answerEveryCallWith(401)
        assertEquals(401, (authFetcher.fetchToken() as CommAuthFetcher.FailAuthResult).authError.statusCode)
    }

    @Test
    fun findsThePortalUserByTheIdpEmail() = runBlocking {
        val userFetcher: ICommUserFetcher = F.serviceLocator!!.instance()
        portal.addUser(7, "ada@example.com")

        // fetchUser(1001) reads the IdP user saved under the key "1001". Bob's e-mail matches no
        // portal user, so the result is an empty success and no COMM_USER_ID is stored.
        preference.saveObjectToSharedPreference("1001", IdpUserDetail("Bob", "bob@example.com"))
        assertEquals(CommUserFetcher.SuccessAuthResult(emptyList()), userFetcher.fetchUser(1001))
        assertFalse(preference.contains(DradaviaSharedPreferenceKeys.COMM_USER_ID))

        preference.saveObjectToSharedPreference("1001", IdpUserDetail("Ada", "ada@example.com"))
        assertEquals(CommUserFetcher.SuccessAuthResult(listOf(CommUser(7))), userFetcher.fetchUser(1001))
        // The second lookup for the same user must not reach the portal: the request count stays
        // the same, yet the same CommUser(7) comes back.
        val requests = portal.server.requestCount
        assertEquals(CommUserFetcher.SuccessAuthResult(listOf(CommUser(7))), userFetcher.fetchUser(1001))
        assertEquals(requests, portal.server.requestCount)
    }

    @Test
    fun aLookupAnsweredWithoutABodyFindsNoUser() = runBlocking {
        val userFetcher: ICommUserFetcher = F.serviceLocator!!.instance()
        preference.saveObjectToSharedPreference("1001", IdpUserDetail("Ada", "ada@example.com"))

        // Every call gets 204 with an empty body, the grant included. The lookup still reports
        // success with no users rather than a failure.
        answerEveryCallWith(204)
        assertEquals(CommUserFetcher.SuccessAuthResult(emptyList()), userFetcher.fetchUser(1001))
    }

    @Test
    fun addsListsAndDeletesFavouriteBooths() = runBlocking {
        val poster: IPostCommUserFavService = F.serviceLocator!!.instance()
        val favFetcher: ICommUserFavFetcher = F.serviceLocator!!.instance()
        val deleter: ICommUserFavDeleter = F.serviceLocator!!.instance()

        assertTrue(poster.postFav(CommFavSync(7, 12)) is PostCommUserFavService.SuccessAuthResult)
        poster.postFav(CommFavSync(7, 13))
        // The portal lists favourites sorted by booth id, so the expected order is 12 then 13.
        assertEquals(listOf(CommUserFavItem(7, 12), CommUserFavItem(7, 13)),
            (favFetcher.fetchUserFavorites(7) as CommUserFavFetcher.SuccessAuthResult).userfavs)

        // The portal answers a successful delete with 204, which the deleter reports as
        // SuccessAuthResult(true).
        assertEquals(CommUserFavDeleter.SuccessAuthResult(true), deleter.deleteFav(CommFavSync(7, 12)))
        assertEquals(CommUserFavFetcher.SuccessAuthResult(listOf(CommUserFavItem(7, 13))), favFetcher.fetchUserFavorites(7))
        // Booth 12 is already gone, so the portal answers 404 and the deleter passes that code
        // through in its FailAuthResult.
        assertEquals(404, (deleter.deleteFav(CommFavSync(7, 12)) as CommUserFavDeleter.FailAuthResult).apiError.statusCode)
    }
}
