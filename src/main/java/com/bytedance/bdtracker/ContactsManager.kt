/*
 * A single shared instance turns the phone rows of the contacts provider into Contact pairs.
 * loadContacts wraps the blocking read in an Observable, so the read happens on subscription, on
 * the IO scheduler.
 */
package com.bytedance.bdtracker

import android.provider.ContactsContract
import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.application.EvviDexApplication
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Reads the names and phone numbers of the device's contacts.
 */
class ContactsManager private constructor() {

    class Contact(@SerializedName("name") val name: String, @SerializedName("phone") val phone: String)

    /**
     * Emits the contacts, read on an IO thread; null when they can't be read (no permission or
     * no contacts provider).
     */
    fun loadContacts(): Observable<List<Contact>?> {
        return Observable.fromCallable<List<Contact>?> { readContacts() }.subscribeOn(Schedulers.io())
    }

    private fun readContacts(): List<Contact>? {
        val resolver = EvviDexApplication.instance().contentResolver
        val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER)
        // A SecurityException from the query and a null cursor both end the read with null rather
        // than an empty list.
        val cursor = try {
            resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)
        } catch (e: SecurityException) {
            null
        } ?: return null
        val contacts = ArrayList<Contact>()
        cursor.use {
            while (it.moveToNext()) {
                // Rows without a number are skipped, and a missing name becomes an empty string. A
                // contact with two numbers yields two entries. Spaces and dashes are stripped, so
                // "12 34-56" becomes "123456".
                val phone = it.getString(1) ?: continue
                contacts.add(Contact(it.getString(0) ?: "", phone.replace(" ", "").replace("-", "")))
            }
        }
        return contacts
    }

    companion object {
        private val instance = ContactsManager()

        @JvmStatic
        fun getInstance(): ContactsManager = instance
    }
}
