package com.ralbenix.base.receipts.ViewModel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ralbenix.base.API.PayeeAPI;
import com.ralbenix.base.models.LiveList;
import com.ralbenix.base.receipts.Model.Payee;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The live list shows the filtered payees of both maps sorted by title ignoring case; positions
 * index that list, not the maps.
 */
public class PayeeViewModel extends ViewModel {

    // Queries to fetch payee data will return the payee title and iDs. The following
    // HashMaps will map payee ids to payee names.
    private HashMap<Integer, Payee> payeeMap;
    /**
     * Custom payees live only here; fetchPayees replaces payeeMap but leaves this map untouched.
     */
    private HashMap<Integer, Payee> customPayeeMap;

    // This member variable contains the payee entry that was selected by the user.
    private MutableLiveData<Payee> currentPayee;

    // This member variable is a live list copy of the contents of the payee map
    // that contains all payees provided by the API.
    private LiveList<Payee> payeeLiveList;

    // The highest custom id is used to add new custom payees.
    private int customPayeeHighestID;

    // The filterText member variable will track anything entered by the user into
    // the payee filter UI component.
    public String filterText;

    /**
     * True from the start of fetchPayees until the full fetch finishes, so a late first-page
     * result is ignored.
     */
    public boolean payeesAreLoading;

    public PayeeViewModel() {
        currentPayee = new MutableLiveData();
        payeeLiveList = new LiveList();
        payeeMap = new HashMap();
        customPayeeMap = new HashMap();
        // Starts at -1 so the first custom payee gets id 0.
        customPayeeHighestID = -1;
        filterText = "";
        payeesAreLoading = false;
    }

    /**
     * The new payee is inserted into the displayed list whether or not it matches filterText.
     */
    public Payee addCustomPayee(String aCustomPayeeTitle) {

        // Create the payee and add to the internal map structure.
        Payee newCustomPayee = newCustomPayee(aCustomPayeeTitle);
        customPayeeMap.put(newCustomPayee.getPayeeID(), newCustomPayee);

        // Add the payee to the filtered array for display in the UI.
        safeAddPayeeToList(newCustomPayee.getPayeeID(), newCustomPayee.isPayeeCustom());

        return newCustomPayee;
    }

    private Payee newCustomPayee(String aCustomPayeeTitle) {

        // Ids increase by one per call and are not reused after a delete.
        customPayeeHighestID++;
        return new Payee(customPayeeHighestID, aCustomPayeeTitle, true);
    }

    // This method inserts the payee with the provided id and custom status into
    // the payee list at its alphabetical position. If no such payee exists in the
    // corresponding map then this method has no effect.
    private void safeAddPayeeToList(int aPayeeID, boolean aIsPayeeCustom) {

        HashMap<Integer, Payee> theContainingMap;

        if (aIsPayeeCustom) {
            theContainingMap = customPayeeMap;
        } else {
            theContainingMap = payeeMap;
        }

        // A payee absent from its map is not added.
        if (!theContainingMap.containsKey(aPayeeID)) { return; }

        Payee theNewPayee = theContainingMap.get(aPayeeID);

        // Inserting at the binary-search position keeps the list sorted by title.
        int thePayeeIndex = indexForPayeeInArray(theNewPayee, getPayeeList());
        getPayeeLiveList().addItem(thePayeeIndex, theNewPayee);
    }

    private void setPayeeDisplayData(HashMap<Integer, Payee> aPayeeDisplayData,
                                     HashMap<Integer, Payee> aCustomPayeeDisplayData) {

        // This method is responsible for updating the payees that are display in the payee
        // list. This method must be called any time new payees are added to either the
        // non-custom or custom payee HashMaps, loaded from the server, or filtered by the
        // user.
        ArrayList<Payee> theNewDisplayPayeeData = alphabeticalListFromMap(aPayeeDisplayData);
        // Custom payees are inserted one by one at their sorted positions among the non-custom
        // ones.
        alphabeticallyAddMapToList(theNewDisplayPayeeData, aCustomPayeeDisplayData);

        getPayeeLiveList().replaceList(theNewDisplayPayeeData);
    }

    public void setCurrentPayeeByPosition(int aPosition) {

        int theNewPayeeID = getIdByPosition(aPosition);
        boolean theNewPayeeCustomStatus = getIsCustomByPosition(aPosition);

        setCurrentPayee(theNewPayeeID, theNewPayeeCustomStatus);
    }

    private void setCurrentPayee(int aNewPayeeID, boolean aNewPayeeCustomStatus) {

        getCurrentPayee().setValue(getPayeeByID(aNewPayeeID, aNewPayeeCustomStatus));
    }

    public void setTitleOfPayeeByPosition(int aPosition, String aTitle) {

        // Edit the title of the Payee at the specified position.
        Payee thePayee = payeeLiveList.getItem(aPosition);

        // An unchanged title needs no reordering or reselection.
        if (thePayee.getPayeeTitle().equals(aTitle)) { return; }

        // Update the display data accounting for the fact that the old payee title reflects
        // its old alphabetical position. We do this by creating a new list manually removing
        // the payee, and then efficiently adding it into the correct position to the new list
        // copy.
        ArrayList<Payee> theNewPayeeList = new ArrayList<>(getPayeeList());
        // Searching a copy without the payee avoids matching its old entry, and the index found
        // applies to the live list after removeItem.
        theNewPayeeList.remove(aPosition);

        // Update the payee title of the Payee at the desired position.
        thePayee.setPayeeTitle(aTitle);
        // The title is changed on the shared object, so the map entry changes too; the edited
        // payee also becomes the current payee.
        setCurrentPayee(thePayee.getPayeeID(), thePayee.isPayeeCustom());

        // Efficiently update the display data.
        int theNewIndexForPayee = indexForPayeeInArray(thePayee, theNewPayeeList);
        // The position is unchanged, so only the item needs replacing.
        if (theNewIndexForPayee == aPosition) {
            payeeLiveList.replaceItem(theNewIndexForPayee, thePayee);
        } else {
            payeeLiveList.removeItem(aPosition);
            payeeLiveList.addItem(theNewIndexForPayee, thePayee);
        }
    }

    public void deletePayeeAtPosition(int aPosition) {

        Payee toDelete = payeeLiveList.getItem(aPosition);

        HashMap<Integer, Payee> theContainingMap;
        if (toDelete.isPayeeCustom()) {
            theContainingMap = customPayeeMap;
        } else {
            theContainingMap = payeeMap;
        }

        // Remove from the containing map and from the filtered list display
        // array.
        theContainingMap.remove(toDelete.getPayeeID());
        payeeLiveList.removeItem(aPosition);

        // Clear the current payee if it is the deleted payee.
        if (getCurrentPayee().getValue() == null) {
            return;
        } else if (getCurrentPayee().getValue().getPayeeID() == toDelete.getPayeeID()
                && getCurrentPayee().getValue().isPayeeCustom() == toDelete.isPayeeCustom()) {
            getCurrentPayee().setValue(null);
        }
    }

    public LiveList<Payee> getPayeeLiveList() {
        return payeeLiveList;
    }

    public ArrayList<Payee> getPayeeList() {
        return getPayeeLiveList().getList();
    }

    public Payee getPayeeByID(int aPayeeID, boolean aPayeeIsCustom) {

        if (aPayeeIsCustom) {
            return customPayeeMap.get(aPayeeID);
        } else {
            return payeeMap.get(aPayeeID);
        }
    }

    public int getIdByPosition(int aPosition) {
        return getPayeeLiveList().getItem(aPosition).getPayeeID();
    }

    public boolean getIsCustomByPosition(int aPosition) {
        return getPayeeLiveList().getItem(aPosition).isPayeeCustom();
    }

    public Payee getPayeeByPosition(int aPosition) {

        int thePayeeId = getIdByPosition(aPosition);
        boolean thePayeeCustomStatus = getIsCustomByPosition(aPosition);

        return getPayeeByID(thePayeeId, thePayeeCustomStatus);
    }

    public String getTitleByPosition(int aPosition) {
        return getPayeeLiveList().getItem(aPosition).getPayeeTitle();
    }

    public MutableLiveData<Payee> getCurrentPayee() {
        return currentPayee;
    }

    public int getIndexForCurrentPayee() {

        Payee theCurrentPayee = getCurrentPayee().getValue();
        if (theCurrentPayee == null) {
            return -1;
        }

        return getIndexForPayee(theCurrentPayee);
    }

    public int getIndexForPayee(Payee aPayee) {

        ArrayList<Payee> thePayeeList = getPayeeList();
        int theIndex = indexForPayeeInArray(aPayee, thePayeeList);
        // The match is by reference, so a different payee with the same title at that index counts
        // as not displayed; e.g. insertion point 3 returns -4.
        if (theIndex >= thePayeeList.size() || aPayee != getPayeeByPosition(theIndex)) {
            // If the Payee is not displayed in the list it will return a negative index. This
            // is done according to the Collections.binarySearch() method. The positive index
            // indicates where the Payee should be placed in the list.
            return -theIndex - 1;
        }

        return theIndex;
    }

    public void filterPayeesBySearch(String aFilterText) {
        // Update based upon the text that was entered in the search field.
        filterText = aFilterText;
        displayFilteredPayees();
    }

    private void displayFilteredPayees() {
        // Update based upon the text that was entered in the search field.
        setPayeeDisplayData(filterPayeeMap(payeeMap, filterText),
                filterPayeeMap(customPayeeMap, filterText));
    }

    public void fetchPayees(RalbenixSession session) {

        // Fetch the first page of payees so that the list can be shown quickly.
        final PayeeAPI partialPayeeAPI = new PayeeAPI(session);

        partialPayeeAPI.sessionResponseHandler = new RalbenixSession.SessionResponseHandler() {

            @Override
            public void requestFinished(RalbenixSession.ResponseType responseType) {

                // A first-page result arriving after the full result is dropped.
                if (!payeesAreLoading) { return; }

                payeeMap = partialPayeeAPI.getPayees();
                displayFilteredPayees();
            }
        };

        // Set before either request starts so the first-page handler sees it.
        payeesAreLoading = true;
        partialPayeeAPI.fetchPages(1);

        // Run the API to return the full set of Payees.
        final PayeeAPI fullPayeeAPI = new PayeeAPI(session);

        fullPayeeAPI.sessionResponseHandler = new RalbenixSession.SessionResponseHandler() {

            @Override
            public void requestFinished(RalbenixSession.ResponseType responseType) {

                // The full result replaces the whole map, including payees deleted locally before
                // it arrived.
                payeeMap = fullPayeeAPI.getPayees();
                payeesAreLoading = false;
                displayFilteredPayees();
            }
        };

        fullPayeeAPI.fetchPages();
    }

    private static HashMap<Integer, Payee> filterPayeeMap(
            HashMap<Integer, Payee> aPayeeMap, String aFilterText) {

        // An empty filter returns the same map, not a copy.
        if (aFilterText.length() == 0) { return aPayeeMap; }

        HashMap<Integer, Payee> rFilteredPayeeMap = new HashMap<>();

        for (int theKey : aPayeeMap.keySet()) {
            Payee theValue = aPayeeMap.get(theKey);
            if (theValue == null) { continue; }

            String theValueTitle = theValue.getPayeeTitle();
            // Case-insensitive substring match, e.g. "sto" matches "Corner Store".
            if (theValueTitle.toLowerCase().contains(aFilterText.toLowerCase())) {
                rFilteredPayeeMap.put(theKey, theValue);
            }
        }

        return rFilteredPayeeMap;
    }

    private static ArrayList<Payee> alphabeticalListFromMap(HashMap<Integer, Payee> aPayeeMap) {

        ArrayList<Payee> rPayeeArrayList = new ArrayList();
        alphabeticallyAddMapToList(rPayeeArrayList, aPayeeMap);

        return rPayeeArrayList;
    }

    /**
     * aPayeeArray must already be sorted by title ignoring case; each insert keeps it sorted.
     */
    private static void alphabeticallyAddMapToList(ArrayList<Payee> aPayeeArray, HashMap<Integer, Payee> aPayeeMap) {

        for (int theKey : aPayeeMap.keySet()) {
            Payee thePayee = aPayeeMap.get(theKey);
            int theIndex = indexForPayeeInArray(thePayee, aPayeeArray);
            aPayeeArray.add(theIndex, aPayeeMap.get(theKey));
        }
    }

    /**
     * Returns the index of an entry with an equal title or the insertion point, never negative;
     * e.g. searching "Banana" in ["Apple", "Cherry"] returns 1.
     */
    public static int indexForPayeeInArray(Payee aPayee, ArrayList<Payee> aSortedPayeeArray) {

        int theIndex = Collections.binarySearch(aSortedPayeeArray, aPayee, new Comparator<Payee> () {

            @Override
            public int compare(Payee o1, Payee o2) {
                return o1.getPayeeTitle().compareToIgnoreCase(o2.getPayeeTitle());
            }
        });

        if (theIndex >= 0) {
            return theIndex;
        } else {
            return -theIndex-1;
        }
    }

}
