package com.ralbenix.base.receipts.ViewModel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ralbenix.base.receipts.Model.ChartOfAccount;

import java.math.BigDecimal;
import java.util.ArrayList;

// The BreakdownsViewModel class is used to allow multiple chart of account
// breakdowns for a single receipt. Each breakdown consists of a
// chart of account, a description, and an amount. See ChartOfAccount.java
// for details on the chart of accounts data.

public class BreakdownsViewModel extends ViewModel {

    // Each array is guaranteed to always have at least one element, and
    // additional rows are added at the end of each array.

    // The chart of account determines the category the receipt is assigned to.
    private ArrayList<MutableLiveData<ChartOfAccount>> chartOfAccounts;

    // The description is a short text segment that further describes the
    // receipt breakdown.
    private ArrayList<MutableLiveData<String>> descriptions;

    // The amount is the numeric value associated with the breakdown. It does
    // not includes a decimal point, the use should either insert a decimal
    // manually within the string (as two digits removed from the last digit)
    // or should divide the represenation  by a factor of 100.
    private ArrayList<MutableLiveData<String>> amounts;

    /**
     * Created lazily with one row whose value is null; the same list is returned until reset().
     * Row i of all three lists forms one breakdown.
     */
    public ArrayList<MutableLiveData<ChartOfAccount>> getChartOfAccounts(){
        if (chartOfAccounts != null) {
            return chartOfAccounts;
        }
        chartOfAccounts = new ArrayList<>();
        chartOfAccounts.add(new MutableLiveData<>());
        return chartOfAccounts;
    }

    public ArrayList<MutableLiveData<String>> getDescriptions() {
        if (descriptions != null) {
            return descriptions;
        }
        descriptions = new ArrayList<>();
        descriptions.add(new MutableLiveData<>(""));
        return descriptions;
    }

    public ArrayList<MutableLiveData<String>> getAmounts() {
        if (amounts != null) {
            return amounts;
        }
        amounts = new ArrayList<>();
        amounts.add(new MutableLiveData<>(""));
        return amounts;
    }

    public ArrayList<String> getChartOfAccountIds() {
        ArrayList<String> rList = new ArrayList<>();
        for (MutableLiveData<ChartOfAccount> a : getChartOfAccounts()) {
            // A row with no account yields "" so positions stay aligned with the other lists.
            ChartOfAccount and = a.getValue();
            if (and == null) {
                rList.add("");
            } else {
                rList.add(Integer.toString(and.getId()));
            }
        }
        return rList;
    }

    public ArrayList<String> getDescriptionsAsStrings() {
        ArrayList<String> rList = new ArrayList<>();
        for (MutableLiveData<String> a : getDescriptions()) {
            String s = a.getValue();
            if (s == null) {
                rList.add("");
            } else {
                rList.add(s);
            }
        }
        return rList;
    }

    public ArrayList<String> getAmountsAsStrings() {
        ArrayList<String> rList = new ArrayList<>();
        // Cents as typed, in major units without trailing zeros, e.g. "250" gives "2.5" and "100"
        // gives "1".
        for (MutableLiveData<String> a : getAmounts()) {
            String s = a.getValue();
            // Unlike the other getters, a null amount adds no entry; an empty string counts as 0.
            if (s == null) { continue; }
            long ll;
            if (s.length() == 0) {
                ll = 0;
            } else {
                // Throws NumberFormatException for anything other than an optionally signed
                // integer, e.g. "12.50".
                ll = Long.parseLong(s);
            }
            String ds = BigDecimal.valueOf(ll, 2).stripTrailingZeros().toPlainString();
            rList.add(ds);
        }
        return rList;
    }

    public void addBlankBreakdown() {
        getChartOfAccounts().add(new MutableLiveData<>());
        getDescriptions().add(new MutableLiveData<>(""));
        getAmounts().add(new MutableLiveData<>(""));
    }

    /**
     * The same index is removed from all three lists; removing the last remaining row throws
     * before any list is changed.
     */
    public void deleteBreakdown(int row) {
        if (numberOfBreakdowns() <= 1) {
            throw new AssertionError("There must always be at least one breakdown");
        }
        getChartOfAccounts().remove(row);
        getDescriptions().remove(row);
        getAmounts().remove(row);
    }

    /**
     * New list instances replace the old ones, so lists returned earlier no longer reflect this
     * model.
     */
    public void reset() {
        chartOfAccounts = new ArrayList<>();
        chartOfAccounts.add(new MutableLiveData<>());
        descriptions = new ArrayList<>();
        descriptions.add(new MutableLiveData<>(""));
        amounts = new ArrayList<>();
        amounts.add(new MutableLiveData<>(""));
    }

    public int numberOfBreakdowns() {
        // The number of breakdowns will by definition match across all component
        // arrays.
        return getChartOfAccounts().size();
    }

    /**
     * Amounts are in hundredths, e.g. "150" and "" sum to 1.5; null entries are skipped and the
     * result is not rounded.
     */
    public double totalAmount() {
        double rAmount = 0;
        for (MutableLiveData<String> i : this.getAmounts()) {
            String s = i.getValue();
            if (s == null) { continue; }
            long ll;
            if (s.length() == 0) {
                ll = 0;
            } else {
                ll = Long.parseLong(s);
            }
            rAmount = rAmount + (ll * 0.01);
        }
        return rAmount;
    }

    public boolean chartOfAccountsAreFilled() {
        // Every chart of account must be non-null.
        for (MutableLiveData<ChartOfAccount> i : this.getChartOfAccounts()) {
            if (i == null) {
                return false;
            }
            if (i.getValue() == null) {
                return false;
            }
        }
        return true;
    }

    public boolean amountsAreFilled() {
        // Every amount must be non-null and not empty.
        for (MutableLiveData<String> i : this.getAmounts()) {
            String s = i.getValue();
            if (s == null) {
                return false;
            }
            if (s.length() == 0) {
                return false;
            }
        }
        return true;
    }
}
