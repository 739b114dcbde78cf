/*
 * Fetches the signed-in user's name and email from the IdP on the calling thread and turns a
 * refused call into an ApiError carrying the HTTP status and path.
 */
package com.dradavia.personifyevents.api.idpLogin

import com.dradavia.personifyevents.api.RetrofitService
import com.dradavia.personifyevents.error.ApiError

class IdpLoginFetcher : IIdpLoginFetcher {

    override fun getUserInfo(idpLoginUserInfo: IdpLoginUserInfo): IdpUserDetail {
        // The client is built on each call, so a changed idpUrl takes effect at once.
        val call = RetrofitService.createForIdp().getIdpUserInfo("Bearer ${idpLoginUserInfo.accessToken}")
        val response = call.execute()
        if (!response.isSuccessful) {
            throw ApiError(this, response.message(), "Unable to obtain user info", call.request().url.toUri().path, response.code())
        }
        return response.body()!!
    }
}
