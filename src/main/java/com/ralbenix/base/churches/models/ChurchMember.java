/*
 * One church member: the individual's record plus position and term-date strings.
 */
package com.ralbenix.base.churches.models;

import com.ralbenix.base.models.Individual;

public class ChurchMember {

    public Individual indvInfo = new Individual();
    public String position_desc;
    public String termbegin;
    public String termend;
}
