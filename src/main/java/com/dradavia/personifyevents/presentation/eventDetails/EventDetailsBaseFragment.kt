/*
 * Base for pages hosted in EventDetailsActivity, giving typed access to it and a way to close the
 * keyboard.
 */
package com.dradavia.personifyevents.presentation.eventDetails

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

/**
 * A page of EventDetailsActivity.
 */
abstract class EventDetailsBaseFragment : Fragment() {

    /**
     * requireActivity throws IllegalStateException when the fragment is unattached, and the cast
     * fails under any other activity.
     */
    val rootActivity: EventDetailsActivity
        get() = requireActivity() as EventDetailsActivity

    fun hideSearchKeyboard() {
        val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
    }
}
