package com.dradavia.personifyevents.utils

import org.kodein.di.DKodein

/**
 * The app's container, set by DradaviaEvents.onCreate.
 */
object F {
    var serviceLocator: DKodein? = null
}
