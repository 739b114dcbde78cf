/*
 * Answers OkHttp's 401 challenges on community requests by fetching a new token and resending the
 * request with it. authenticate blocks the network thread in runBlocking while CommAuthFetcher
 * requests and stores the token, then reports the outcome through ActionDispatcher. Returning a
 * request tells OkHttp to resend it, and returning null hands the 401 response back to the caller.
 */
package com.dradavia.personifyevents.api.community

import com.dradavia.personifyevents.api.community.auth.CommAuthFetcher
import com.dradavia.personifyevents.api.community.auth.ICommAuthFetcher
import com.dradavia.personifyevents.business.error.ErrorAction.SEND_ERROR
import com.dradavia.personifyevents.business.eventDetails.community.commAuth.CommAuthAction.OBTAIN_TOKEN_FAIL
import com.dradavia.personifyevents.business.eventDetails.community.commAuth.CommAuthAction.OBTAIN_TOKEN_SUCCESS
import com.dradavia.personifyevents.error.AppError
import com.dradavia.personifyevents.utils.F
import com.dradavia.personifyevents.utils.redux.ActionDispatcher
import com.dradavia.personifyevents.utils.redux.Logger

import kotlinx.coroutines.runBlocking

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

import org.kodein.di.generic.instance

class TokenAuthenticator : Authenticator {
    /**
     * Resolved from the dependency container whenever an authenticator is built, which
     * ICommApiServices.create does for each new client.
     */
    private val authFetcher : ICommAuthFetcher = F.serviceLocator!!.dkodein.instance()
    override fun authenticate(route: Route?, response: Response): Request? {
        // A 401 from the token call itself goes back to its caller, as fetching a token for it
        // would start the same call again.
        if (response.request.url.toUri().path.contains("services/4.0/token")) return null
        return runBlocking {
            when (val authResultStatus = authFetcher.fetchToken()) {
                is CommAuthFetcher.SuccessAuthResult -> {
                    try {
                        // By this point fetchToken has already stored the token. It stays saved
                        // even if emitting throws and the catch below gives up the retry.
                        ActionDispatcher.emit(OBTAIN_TOKEN_SUCCESS, authResultStatus.authToken)
                        // header() replaces any Authorization header on the failed request rather
                        // than adding a second one.
                        response.request.newBuilder()
                            .header("Authorization", "Bearer ${authResultStatus.authToken.access_token}")
                            .build()
                    } catch (e: Exception) {
                        Logger.logError(e)
                        null
                    }
                }
                is CommAuthFetcher.FailAuthResult -> {
                    ActionDispatcher.emit(OBTAIN_TOKEN_FAIL ,authResultStatus.authError)
                    handleError(authResultStatus.authError)
                    null
                }
                else -> null
            }
        }
    }

    /**
     * Only AppError instances are also dispatched as SEND_ERROR; any other throwable is just
     * logged.
     */
    private fun handleError(e: Throwable) {
        when (e is AppError) {
            true -> {
                ActionDispatcher.emit(SEND_ERROR, e)
                Logger.logError(e)
            }
            false -> {
                Logger.logError(e)
            }
        }
    }
}
