/*
 * Plain mutable record of a group's name, type, type ID and string ID.
 */
package com.ralbenix.base.models;

public class PersonalGroup
{
    public String groupName;
    public String groupType;
    public int groupTypeID;
    public String id;

    public PersonalGroup()
    {
    }
}
