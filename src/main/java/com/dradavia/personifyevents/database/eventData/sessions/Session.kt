/*
 * Declares an empty class with no state or behavior.
 */
package com.dradavia.personifyevents.database.eventData.sessions

class Session
