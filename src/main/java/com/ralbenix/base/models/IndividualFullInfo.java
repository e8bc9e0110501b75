/*
 * Holds the full record of one individual (location, family, contact numbers, groups and address)
 * plus the session needed to fetch the photo. getPhoto builds a PhotoAPI request from this
 * individual's id and modified date, waits for it, and keeps the request in picture so later calls
 * do nothing.
 */
package com.ralbenix.base.models;

import com.ralbenix.base.API.PhotoAPI;
import com.ralbenix.base.individuals.IndvPhotoInfo;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class IndividualFullInfo {
    private RalbenixSession ralbenixSession;
    public int id;
    public double latitude;
    public double longitude;
    public String gender;
    public String familystatus;

    public String pictureFile;
    public PhotoAPI picture;

    public String dateModified;
    public String personalHistory;
    public ArrayList<IndividualGroups> personalGroups;
    public String fullName;

    public int fmAddress_ID;
    public String addressString;
    public StreetAddress addressFields = new StreetAddress();

    public List<Family> familyMembers;
    public List<ContactNumber> contactNumbers;

    public String attendanceTable;
    public String contributionTable;

    public int age;

    public IndividualFullInfo(RalbenixSession ralbenixSession) {
        this.ralbenixSession = ralbenixSession;
    }

    /**
     * Set id and dateModified first, since both go into the request. The call blocks the current
     * thread until the task ends. Because picture is assigned before the task runs, a failed or
     * interrupted load is only printed and is not retried on later calls.
     */
    public void getPhoto() {
        if (picture == null) {
            ArrayList<IndvPhotoInfo> indvList = new ArrayList<>();
            indvList.add(new IndvPhotoInfo(id, dateModified));

            picture = new PhotoAPI(ralbenixSession, indvList);
            try {
                // Blocks until the photo has been loaded
                picture.execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }
}
