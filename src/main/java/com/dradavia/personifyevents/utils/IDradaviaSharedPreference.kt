/*
 * Contract for key-value storage of strings, ints, string lists and serialized objects.
 * EventDetailsActivity treats contains on an event ID's text as a record that the user logged in
 * to that event.
 */
package com.dradavia.personifyevents.utils

import java.util.ArrayList

interface IDradaviaSharedPreference {
    fun setSharedPref(keyString: String, valueString: String)
    fun contains(key: String): Boolean
    fun removeKey(key: String)
    fun getSharedPref(keyString: String): String
    fun setIntSharedPref(keyString: String, value: Int)
    fun getIntSharedPref(keyString: String): Int
    fun saveObjectToSharedPreference(serializedObjectKey: String?, `object`: Any?)
    /**
     * Reads the object saved under the key back as the given class, or returns null.
     */
    fun <GenericClass> getSavedObjectFromPreference(preferenceKey: String?, classType: Class<GenericClass>): GenericClass?
    fun setList(keyString: String, list: ArrayList<String>)
    fun getList(keyString: String): ArrayList<String>
}
