/*
 * Holds an integer id and a date-modified string, both set by the constructor.
 */
package com.ralbenix.base.individuals;

public class IndvPhotoInfo
{
    public int id;
    public String dateModified;

    public IndvPhotoInfo(int id, String dateModified)
    {
        this.id = id;
        this.dateModified = dateModified;
    }
}
