package com.dradavia.personifyevents.utils

/**
 * An empty class that declares no members or behavior.
 */
class LoginApi
