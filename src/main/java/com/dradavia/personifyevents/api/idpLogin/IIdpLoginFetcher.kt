package com.dradavia.personifyevents.api.idpLogin

interface IIdpLoginFetcher {
    /**
     * Blocks until the IdP answers; throws when it refuses or cannot be reached.
     */
    fun getUserInfo(idpLoginUserInfo: IdpLoginUserInfo): IdpUserDetail
}
