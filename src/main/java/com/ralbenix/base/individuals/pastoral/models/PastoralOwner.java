/*
 * Owner subtype used by pastoral entries; it adds no fields or behaviour.
 */
package com.ralbenix.base.individuals.pastoral.models;

import com.ralbenix.base.models.Owner;

public class PastoralOwner extends Owner {
    public PastoralOwner(){

    }

}
