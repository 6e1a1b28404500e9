/*
 * Pairs an organization user with the uppercased spelling of the first character of the trimmed
 * name, or a single space for a blank name; the virtual constructor leaves pinyin null. user and
 * its name must be non-null.
 */
package com.syvonix.finochat.model.db;

import com.syvonix.finochat.components.text.CharacterParser;

public class OrganizationUserWrapper {

    public final OrganizationUser user;

    public String pinyin;

    public OrganizationUserWrapper(OrganizationUser user) {
        this.user = user;
        String temp = user.name.trim();
        if (!temp.isEmpty()) {
            String firstName = temp.substring(0, 1);
            String namePinYin = CharacterParser.getInstance().getSpelling(firstName).toUpperCase();
            pinyin = namePinYin;
        } else {
            pinyin = " ";
        }
    }

    public OrganizationUserWrapper(OrganizationUser user, boolean virtual) {
        this.user = user;
        this.pinyin = null;
    }
}
