package com.dradavia.personifyevents.api.community.user

import com.dradavia.personifyevents.api.community.ICommApiServices
import com.dradavia.personifyevents.api.idpLogin.IdpUserDetail
import com.dradavia.personifyevents.error.ApiError
import com.dradavia.personifyevents.utils.DradaviaSharedPreferenceKeys
import com.dradavia.personifyevents.utils.INetworkMonitor
import com.dradavia.personifyevents.utils.IDradaviaSharedPreference
import kotlin.coroutines.suspendCoroutine

/**
 * Wraps the community user lookup in a suspend call. A user id already cached in shared
 * preferences is returned without a request.
 */
class CommUserFetcher(private val networkMonitor: INetworkMonitor, internal val sharedPreference: IDradaviaSharedPreference) : ICommUserFetcher {

    sealed class UserResult
    data class SuccessAuthResult(val users: List<CommUser>) : UserResult()
    data class FailAuthResult(val apiError: ApiError) : UserResult()

    /**
     * The result holds either a list built from the cached id alone or the list the API returned,
     * which is empty when no IdP login is saved for the event.
     * The callback caches the first user's id, so later calls stay local.
     */
    override suspend fun fetchUser(eventId: Int): UserResult {
        // A cached community user id skips the API call
        if (sharedPreference.contains(DradaviaSharedPreferenceKeys.COMM_USER_ID)) {
            return SuccessAuthResult(
                listOf(
                    CommUser(
                        sharedPreference.getIntSharedPref(DradaviaSharedPreferenceKeys.COMM_USER_ID)
                    )
                )
            )
        }

        return fetchUserInfoFromApi(eventId)
    }


    private suspend fun fetchUserInfoFromApi(eventId: Int): UserResult {
        val api = ICommApiServices.create(sharedPreference)
        // IDP details are stored with the event id as the key, so the email used for the lookup
        // depends on the event.
        val idpDataFromSharedPref: IdpUserDetail? =
            sharedPreference
                .getSavedObjectFromPreference(eventId.toString(), IdpUserDetail::class.java)

        // Without a saved IdP login there is no e-mail to look up, so no portal user is found.
        val call = api.getUser(idpDataFromSharedPref?.email ?: return SuccessAuthResult(emptyList()))
        // suspendCoroutine allows only one resume, so each callback path may resume at most once.
        return suspendCoroutine { continuation ->
            call.enqueue(
                CommUserInfoCallback(continuation, this)
            )
        }
    }
}
