/*
 * Wraps one private SharedPreferences file with string, int, list and object accessors, and stores
 * lists and objects as Gson JSON strings. Every write goes through an editor and apply. Readers
 * fall back to an empty string, 0, an empty list or null when a key is absent.
 */
package com.dradavia.personifyevents.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dradavia.personifyevents.application.DradaviaEvents
import java.util.ArrayList

/**
 * The eager sharedPref initializer means DradaviaEvents.instance must already be set when this
 * class is constructed.
 */
class DradaviaSharedPreference()  : IDradaviaSharedPreference{
    /***********************************
     *
     * This is common utility for shared preference
     **********************************/
    private val sharedPrefName: String = "DradaviaSharedPreference"
    private val sharedPref: SharedPreferences =
        DradaviaEvents.instance.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE)


    override fun setSharedPref(keyString: String, valueString: String) {

        val editor = sharedPref.edit()
        editor.putString(keyString, valueString)
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call sees the new value.
        editor.apply()
    }


    override fun contains(key: String): Boolean {
        return sharedPref.contains(key)

    }


    override fun removeKey(key: String) {
        val editor = sharedPref.edit()
        editor.remove(key)
        editor.apply()

    }

    override fun getSharedPref(keyString: String): String {
        var defaultValue: String? = null
        val storedValue = sharedPref.getString(keyString, defaultValue)

        // A missing key and a stored empty string both return an empty string, so callers that
        // need to tell them apart must use contains.
        if (storedValue == null) {
            // handle default value
            defaultValue = ""
        } else {
            defaultValue = storedValue
        }

        return defaultValue
    }



    override fun setIntSharedPref(keyString: String, value: Int) {
        val editor = sharedPref.edit()
        editor.putInt(keyString, value)
        editor.apply()
    }

    override fun getIntSharedPref(keyString: String):Int {

        // An unset key reads as 0, the same as a stored 0.
        return sharedPref.getInt(keyString, 0)
    }
    override fun saveObjectToSharedPreference(serializedObjectKey: String?, `object`: Any?)  {
        // A null object serializes to the text null, which getSavedObjectFromPreference later
        // parses back to null.
        val sharedPreferenceString: String = Gson().toJson(`object`)
        val editor = sharedPref.edit()
        editor.putString(serializedObjectKey, sharedPreferenceString)
        editor.apply()
    }


    override fun <GenericClass> getSavedObjectFromPreference(
        preferenceKey: String?,
        classType: Class<GenericClass>
    ): GenericClass? {
        return if (sharedPref.contains(preferenceKey)) {
            // classType carries no generic arguments, so a generic class is parsed with its type
            // parameters erased.
            Gson().fromJson(sharedPref.getString(preferenceKey, ""), classType)
        } else null
    }

    override fun setList(keyString: String, list: ArrayList<String>) {
        val sharedPreferenceString: String = Gson().toJson(list)
        val editor = sharedPref.edit()
        editor.putString(keyString, sharedPreferenceString)
        editor.apply()
    }

    /**
     * Expects keyString to hold a JSON string list written by setList; a key never saved gives an
     * empty list.
     */
    override fun getList(keyString: String): ArrayList<String>{
        val gson = Gson()
        val jsonText = sharedPref.getString(keyString, null)
        // The anonymous TypeToken subclass keeps the ArrayList<String> type argument, so Gson
        // builds a list of strings.
        val type = object : TypeToken<ArrayList<String>>() {}.type
        val textList: ArrayList<String> = gson.fromJson(jsonText, type) ?: ArrayList()
        return textList
    }
}
