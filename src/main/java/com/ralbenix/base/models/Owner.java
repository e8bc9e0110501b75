/*
 * Plain holder for a numeric owner ID and its name; it has no behavior.
 */
package com.ralbenix.base.models;

public class Owner 
{
    public int ownerID;
    public String ownerName;


}
