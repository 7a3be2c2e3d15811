/*
 * Builds a list of the device's contacts from two provider queries, mail rows first and phone rows
 * second, merged by contact id through contactOf into one insertion-ordered map so each contact
 * appears once with all its addresses and phones. The no-argument readContacts flattens that list
 * into one recipient per address using the application context from ContextHolder. saveContacts
 * registers the mail account with the device's account manager and turns on contacts sync for it.
 */
package nl.branorio.checkforhotmail.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ContactItem;
import nl.branorio.checkforhotmail.data.model.item.RecipientItem;

/**
 * The device's contacts (names with their mail addresses and phones), and the app's account in
 * the device's account list so its contacts sync there.
 */
public class ContactsReader {

    private ContactsReader() {
    }

    /** Every name and address of the device's contacts, for address suggestions. */
    public static List<RecipientItem> readContacts() {
        List<RecipientItem> recipients = new ArrayList<>();
        // When ContextHolder.get() yields null, readContacts(Context) returns an empty list, so
        // this returns an empty list as well.
        for (ContactItem contact : readContacts(ContextHolder.get())) {
            for (RecipientItem address : contact.emailAddresses) {
                // Each recipient takes the merged contact's display name, which is the name of the
                // first row seen for that id.
                recipients.add(new RecipientItem(contact.displayName, address.address));
            }
        }
        return recipients;
    }

    /** The device's contacts that have a mail address or phone; none without the permission. */
    public static List<ContactItem> readContacts(Context context) {
        // Insertion order is kept: contacts found by mail come first, in display-name order,
        // followed by phone-only contacts in provider order.
        Map<String, ContactItem> contacts = new LinkedHashMap<>();
        if (context == null || !PermissionUtils.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            return new ArrayList<>();
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS},
                null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC")) {
            // The provider may return a null cursor, in which case the loop is skipped and the try
            // block closes nothing.
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(0);
                String name = cursor.getString(1);
                String address = cursor.getString(2);
                // A row with an empty address does not create a contact here, though the phone
                // pass may still add that contact.
                if (TextUtils.isEmpty(address)) {
                    continue;
                }
                contactOf(contacts, id, name).emailAddresses.add(new RecipientItem(name, address));
            }
        }
        try (Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // A contact already found in the mail pass gets its phones appended; an unseen id
                // creates a new entry at the end.
                contactOf(contacts, cursor.getString(0), cursor.getString(1)).phones.add(cursor.getString(2));
            }
        }
        return new ArrayList<>(contacts.values());
    }

    private static ContactItem contactOf(Map<String, ContactItem> contacts, String id, String name) {
        // For two mail rows with id "7", the first row creates the entry and the second row reuses
        // it, so the name from the first row is the one kept.
        ContactItem contact = contacts.get(id);
        if (contact == null) {
            contact = new ContactItem(id, name, new ArrayList<>(), new ArrayList<>());
            contacts.put(id, contact);
        }
        return contact;
    }

    /** Adds the mail account to the device's accounts and lets the contacts sync run for it. */
    public static void saveContacts(Context context, AccountItem account) {
        if (account == null) {
            return;
        }
        Account deviceAccount = new Account(account.getEmail(), context.getString(R.string.ACCOUNT_TYPE));
        AccountManager.get(context).addAccountExplicitly(deviceAccount, null, null);
        // The account is made syncable before the immediate sync is requested, so the contacts
        // authority accepts the request.
        ContentResolver.setIsSyncable(deviceAccount, ContactsContract.AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(deviceAccount, ContactsContract.AUTHORITY, true);
        ContentResolver.requestSync(deviceAccount, ContactsContract.AUTHORITY, new Bundle());
    }
}
