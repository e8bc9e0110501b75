/*
 * Mutable holder for one pastoral entry: its date, comment, id, an owner plus a second tmpOwner
 * slot, the selected individual and its access settings.
 */
package com.ralbenix.base.individuals.pastoral.models;

import com.ralbenix.base.models.IndividualFullInfo;

public class PastoralOccurrence {
    public String date;
    public String pasComment;
    public int pasID;
    public PastoralOwner owner;
    public PastoralOwner tmpOwner;
    public IndividualFullInfo selectedIndividual;
    public PastoralAccess access;
}
