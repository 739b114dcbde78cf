/*
 * Bundles the data and callbacks that a session details view renders from: an optional session,
 * event customization colors, a rating URL, and callbacks for its map, favorite toggle, links and
 * rating, all defaulting to null.
 */
package com.dradavia.personifyevents.presentation.eventDetails.pages.sessionDetails.sessionDetailsView

import android.net.Uri
import com.dradavia.personifyevents.business.eventDetails.EventCustomization
import com.dradavia.personifyevents.database.eventData.sessions.Session
import com.dradavia.personifyevents.presentation.Props

data class SessionDetailsViewProps(
        val session: Session? = null,
        val customizationColors: EventCustomization? = null,
        val openMapPage: ((session: Session) -> Unit)? = null,
        val toggleFavorite: ((session: Session) -> Unit)? = null,
        val openUrl: ((url: Uri) -> Unit)? = null,
        val rateSession: (() -> Unit)? = null ,
        val rateSessionUrl:String? = null
) : Props()
