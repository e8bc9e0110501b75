/*
 * Holds one payee's id, title, custom flag and chart of account id; getTitlesFromPayees turns a
 * list of payees into their titles.
 */
package com.ralbenix.base.receipts.Model;

import java.util.ArrayList;

public class Payee {

    public int payeeID;
    public String payeeTitle;
    public boolean isCustom = false;
    /**
     * Not set by the constructor, so it stays 0 until setChartOfAccountID is called.
     */
    public int chartOfAccountID;

    public Payee(int aPayeeID, String aPayeeTitle, boolean aIsCustom) {

        payeeTitle = aPayeeTitle;
        payeeID = aPayeeID;
        isCustom = aIsCustom;
    }

    public void setPayeeTitle(String aNewTitle) {
        payeeTitle = aNewTitle;
    }

    public void setChartOfAccountID(int aNewChartOfAccountID) {
        chartOfAccountID = aNewChartOfAccountID;
    }

    public String getPayeeTitle() {
        return payeeTitle;
    }

    public int getPayeeID() {
        return payeeID;
    }

    public boolean isPayeeCustom() {
        return isCustom;
    }

    /**
     * A null list gives an empty list rather than null; otherwise titles come back in the input
     * order.
     */
    public static ArrayList<String> getTitlesFromPayees(ArrayList<Payee> aPayeeArray) {

        if (aPayeeArray == null) {
            return new ArrayList<>();
        }

        ArrayList<String> rTitleArray = new ArrayList<String>();

        for (Payee thePayee : aPayeeArray) {
            rTitleArray.add(thePayee.getPayeeTitle());
        }

        return rTitleArray;
    }
}
