/*
 * Plain id, description and code triple, built either empty or with all three values at once.
 */
package com.ralbenix.base.models;

public class ContactType {

    public String id;
    public String description;
    public String code;

    public ContactType() {}

    public ContactType(String id, String description, String code) {
        this.id = id;
        this.description = description;
        this.code = code;
    }

}
