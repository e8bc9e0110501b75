/*
 * Owner subtype with no members of its own.
 */
package com.ralbenix.base.individuals.visitation.models;

import com.ralbenix.base.models.Owner;

public class VisitationOwner extends Owner{
}
