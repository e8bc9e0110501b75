package com.ralbenix.base.models;

/**
 * Plain holder for one group row.
 */
public class CICOGroup {
    public int ID;               // ID number
    public String groupName;		// Name of Groups
    public String groupType;
    public boolean selected;		// is group selected

}
