package com.dradavia.personifyevents.utils

/**
 * Declares an empty class, holding no state or behavior.
 */
class PresenterContentApi
