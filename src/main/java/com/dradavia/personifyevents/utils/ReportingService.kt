package com.dradavia.personifyevents.utils

/**
 * An empty class; it declares no members or behavior.
 */
class ReportingService
