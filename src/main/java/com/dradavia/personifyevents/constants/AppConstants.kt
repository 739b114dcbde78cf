package com.dradavia.personifyevents.constants

object AppConstants {
    // The event this build is for; the manifest's redirect scheme a2zmobile1001 carries it too.
    const val eventId = 1001
}
