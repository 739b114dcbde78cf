/*
 * An open class with no members, so subclasses supply everything.
 */
package com.dradavia.personifyevents.presentation

open class Props
