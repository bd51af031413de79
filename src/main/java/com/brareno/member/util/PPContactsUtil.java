package com.brareno.member.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.util.PPSecureUtil;
import com.brareno.member.api.model.Contacts;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the device address book and tells whether it changed since the last upload.
 */
public class PPContactsUtil {

    private static PPLogger logger = PPLoggerFactory.getLogger(PPContactsUtil.class);

    private static final String KEY_CONTACTS_HASH = "pp_contacts_hash";

    /**
     * One entry per contact with all its phone numbers. Needs READ_CONTACTS; without it, or
     * without a contacts provider, the list is empty.
     */
    public static Contacts getContacts(Context context) {
        Contacts contacts = new Contacts();
        Map<Long, Contacts.Item> byContact = new LinkedHashMap<Long, Contacts.Item>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                Contacts.Item item = byContact.get(id);
                if (item == null) {
                    item = new Contacts.Item(cursor.getString(1));
                    byContact.put(id, item);
                    contacts.getContacts().add(item);
                }
                item.getPhoneNumbers().add(cursor.getString(2));
            }
        } catch (Exception e) {
            logger.w("getContacts : %s", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * True when force is set or the address book differs from the one last checked; the new state
     * is remembered either way.
     */
    public static boolean checkContactsChange(Contacts contacts, boolean force) {
        String hash = PPSecureUtil.getMd5(PPGsonManager.getInstance().toJson(contacts));
        boolean changed = !hash.equals(PPDataCacheManager.getString(KEY_CONTACTS_HASH, null));
        PPDataCacheManager.putString(KEY_CONTACTS_HASH, hash);
        return force || changed;
    }
}
