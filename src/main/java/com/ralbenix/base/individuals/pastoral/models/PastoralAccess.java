/*
 * Holds an access id string for a pastoral entry, with an option that defaults to 0.
 */
package com.ralbenix.base.individuals.pastoral.models;

public class PastoralAccess {
    public String accessIds;
    public int accessOption=0;

    public PastoralAccess(String accessIds){
        this.accessIds=accessIds;

    }
}
