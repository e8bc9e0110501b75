/*
 * Holds a group's id, its name and an int selection value for editing an individual's groups.
 */
package com.ralbenix.base.models;

public class IndvGroupForEdit {
    public int ID;
    public String groupName;
    public int selected;

    public IndvGroupForEdit(int ID, String groupName, int selected) {
        this.ID = ID;
        this.groupName = groupName;
        this.selected = selected;
    }

    /**
     * Hashing the name alone stays consistent with equals, which also needs the ids to match.
     */
    @Override
    public int hashCode() {
        return groupName.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        IndvGroupForEdit group = (IndvGroupForEdit) o;
        return (groupName.equals(group.groupName) && ID == group.ID);
    }
}
