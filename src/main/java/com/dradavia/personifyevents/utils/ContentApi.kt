/*
 * An empty class with no members or behavior.
 */
package com.dradavia.personifyevents.utils

class ContentApi
