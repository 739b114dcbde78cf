/*
 * Deletes a user's booth favourite through the community API. It enqueues the call and suspends
 * until CommUserFavDeleteCallback resumes it with a success or failure result.
 */
package com.dradavia.personifyevents.api.community.userFav.deleteUserFav

import com.dradavia.personifyevents.api.community.ICommApiServices
import com.dradavia.personifyevents.business.eventDetails.exhibitors.model.CommFavSync
import com.dradavia.personifyevents.error.ApiError
import com.dradavia.personifyevents.utils.INetworkMonitor
import com.dradavia.personifyevents.utils.IDradaviaSharedPreference
import kotlin.coroutines.suspendCoroutine

class CommUserFavDeleter(private val networkMonitor: INetworkMonitor, private val sharedPreference: IDradaviaSharedPreference) : ICommUserFavDeleter {

    sealed class UserResult
    data class SuccessAuthResult(val deleted: Boolean) : UserResult()
    data class FailAuthResult(val apiError: ApiError) : UserResult()

    /**
     * Each call goes straight to the API, with no cached shortcut.
     */
    override suspend fun deleteFav(commFavSync: CommFavSync): UserResult {
        return deleteFavApi(commFavSync)
    }


    private suspend fun deleteFavApi(commFavSync: CommFavSync): UserResult {
        val api = ICommApiServices.create(sharedPreference)

        // A null userId or boothId is sent as 0 instead of skipping the call.
        val call =
            api.deleteFav(commFavSync.userId ?: 0, commFavSync.boothId ?: 0)

        // The coroutine stays suspended until the callback resumes it once, from onResponse or
        // onFailure.
        return suspendCoroutine { continuation ->
            call.enqueue(
                CommUserFavDeleteCallback(continuation)
            )
        }
    }
}
