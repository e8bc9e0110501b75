/*
 * Loads the chart of accounts and indexes each account by its id in a map, which
 * getChartOfAccounts exposes. handleGSONResponse converts the string id and the numeric type code
 * of each data entry before building a ChartOfAccount.
 */
package com.ralbenix.base.API;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ralbenix.base.receipts.Model.ChartOfAccount;
import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import java.util.ArrayList;
import java.util.HashMap;

public class ChartOfAccountsAPI extends RalbenixAPI
{
    private HashMap<Integer, ChartOfAccount> chartOfAccounts = new HashMap<>();

    public ChartOfAccountsAPI(RalbenixSession session)
    {
        super(session);
        jsonDataType = new TypeToken<ChartOfAccountListModel>() {}.getType();
        endpoint = "chart_of_accts";
    }

    /**
     * Returns the map object itself, so callers see later additions and can change its contents.
     */
    public HashMap<Integer, ChartOfAccount> getChartOfAccounts() {
        return chartOfAccounts;
    }

    @Override
    protected void handleGSONResponse(Object response)
    {
        ChartOfAccountListModel coaList = (ChartOfAccountListModel)response;
        for (ChartOfAccountModel model : coaList.chartOfAccounts) {
            // The type attribute arrives as text, e.g. "2", which is parsed to 2 and mapped by
            // ChartOfAccount.typeFromNumber; non-numeric text throws NumberFormatException.
            ChartOfAccount coa = new ChartOfAccount(Integer.parseInt(model.id),
                    model.attributes.number,
                    model.attributes.description,
                    ChartOfAccount.typeFromNumber(Integer.parseInt(model.attributes.type)));
            // Keyed by the account id, so a repeated id replaces the earlier account.
            chartOfAccounts.put(coa.getId(), coa);
        }
    }

    static class ChartOfAccountModel
    {
        public String id;
        public String type;
        public Attributes attributes;
    }

    static class Attributes
    {
        public String description;
        public String number;
        public String type;
    }

    public static class ChartOfAccountListModel
    {
        @SerializedName("data")
        ArrayList<ChartOfAccountModel> chartOfAccounts;
    }
}
