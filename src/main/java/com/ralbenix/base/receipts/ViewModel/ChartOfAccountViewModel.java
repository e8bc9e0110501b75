/*
 * Loads the chart of accounts through the API into the table data when the request ends, and
 * supplies the row comparators: sections by account type, rows within a section by account number.
 */
package com.ralbenix.base.receipts.ViewModel;

import com.ralbenix.base.API.ChartOfAccountsAPI;
import com.ralbenix.base.receipts.Model.ChartOfAccount;
import com.ralbenix.surancore.API.RalbenixSession;

// This ViewModel tracks the Chart of Accounts, which contain the relationship
// between account numbers and account names.
public class ChartOfAccountViewModel extends TableViewModel<Integer, ChartOfAccount> {

    public void fetchChartOfAccounts(RalbenixSession session) {

        final ChartOfAccountsAPI api = new ChartOfAccountsAPI(session);

        api.sessionResponseHandler = new RalbenixSession.SessionResponseHandler() {
            @Override
            public void requestFinished(RalbenixSession.ResponseType responseType) {
                // No response type is checked, so the map is replaced whenever the request
                // finishes.
                innerMap = api.getChartOfAccounts();
                setTableData(innerMap);
            }
        };

        api.execute();
    }

    @Override
    protected int compareRowsWithinSection(ChartOfAccount row1, ChartOfAccount row2) {

        // Numbers are compared as text ignoring case, so "10" sorts before "9".
        return row1.getNumber().compareToIgnoreCase(row2.getNumber());
    }

    @Override
    protected int compareRowsBetweenSections(ChartOfAccount rowFromSection1, ChartOfAccount rowFromSection2) {

        // Enum order decides: ASSET, LIABILITY, FUND_BALANCE, INCOME, then EXPENSE.
        return rowFromSection1.getType().compareTo(rowFromSection2.getType());
    }

}
