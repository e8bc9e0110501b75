/*
 * One pastoral row with its ids, date string, comment, access settings and a selection flag used
 * by the list. Sorting orders rows by pastoralID from highest to lowest, and isEqualTo compares
 * content fields to tell whether two rows hold the same data.
 */
package com.ralbenix.base.individuals.pastoral.models;

public class PastoralRecord implements Comparable<PastoralRecord> {
    public int pastoralID;
    public String pastoraldate;
    public int userID;
    public String owner;
    public int indvID;
    public int addressID;
    public String pasComment;
    public int accessOption;
    public String accessIds;
    public boolean selected;
    @Override
    public int compareTo(PastoralRecord o) {

            // The order is reversed so a sort puts higher ids first: comparing id 5 with id 9
            // returns 1, so 9 sorts before 5.
            if (this.pastoralID < o.pastoralID) {
                return 1;
            } else if (this.pastoralID > o.pastoralID) {
                return -1;
            } else {
                return 0;
            }
    }

    public boolean isEqualTo(PastoralRecord pasRecord){
        boolean is=false;
        // pastoralID, owner and selected are ignored. pastoraldate, pasComment and accessIds must
        // be non-null on this object, because equals is called on them.
        is=(this.userID==pasRecord.userID &&
                this.indvID==pasRecord.indvID &&
                this.addressID==pasRecord.addressID &&
                this.accessOption==pasRecord.accessOption &&
                this.pastoraldate.equals(pasRecord.pastoraldate) &&
                this.pasComment.equals(pasRecord.pasComment) &&
                this.accessIds.equals(pasRecord.accessIds))?true:false;
        return is;
    }
}
