package com.brareno.member.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The device address book as uploaded: one entry per contact with its phone numbers.
 */
public class Contacts {

    private final List<Item> contacts = new ArrayList<Item>();

    public List<Item> getContacts() {
        return contacts;
    }

    public static class Item {
        private final String name;
        private final List<String> phoneNumbers = new ArrayList<String>();

        public Item(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public List<String> getPhoneNumbers() {
            return phoneNumbers;
        }
    }
}
