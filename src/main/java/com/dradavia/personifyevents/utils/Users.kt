package com.dradavia.personifyevents.utils

/**
 * An empty interface that declares no members at all.
 */
interface Users
