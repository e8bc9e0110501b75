package com.ralbenix.base.receipts.Model;

// This class stores data about each account in the chart of accounts. The chart of
// accounts is used to categorize receipts. The display description is built once in
// the constructor from the number and description; changing the description with
// setDescription() does not update it.
public class ChartOfAccount {

    // The id is used to logically link ChartOfAccount models with receipts. The
    // receipt stores the id of the ChartOfAccount.
    private int mId;

    // The number is a numeric identifier given to each account by the organization.
    private String mNumber;

    // This describes the account to the user.
    private String mDescription;

    // The display description is a formatted version of the description suitable
    // for display in the UI.
    private String displayDescription;

    // This enum tracks what class of financial summary the account belongs to, e.g.
    // ASSET, LIABILITY, etc.
    private ChartOfAccountType mType;

    /**
     * The display description is fixed here, e.g. number "4010" and description "Rent" give "4010
     * Rent"; a null description is concatenated as the text "null".
     */
    public ChartOfAccount(int id, String number,
                          String description, ChartOfAccountType type) {
        mId = id;
        mNumber = number;
        mDescription = description;
        displayDescription = mNumber + " " + mDescription;
        mType = type;
    }

    /**
     * The values are declared in order 0 to 4, so each getValue() equals its ordinal; sections are
     * ordered by this declaration order.
     */
    public enum ChartOfAccountType {
        ASSET(0), LIABILITY(1), FUND_BALANCE(2), INCOME(3), EXPENSE(4);

        private int _value;

        ChartOfAccountType(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }
    }

    public int getId() {
        return mId;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getDescription() {
        return mDescription;
    }

    public ChartOfAccountType getType() {
        return mType;
    }

    // In some cases number and description are displayed together in the
    // UI. In these circumstances use this member variable.
    public String getDisplayDescription() { return displayDescription; }

    // Only the description is changed; the display description keeps the
    // value built in the constructor.
    public void setDescription(String newDescription) {
        mDescription = newDescription;
    }

    public static ChartOfAccountType typeFromNumber(int typeNumber) {
        // Indexes by ordinal, not by _value; only 0 to 4 are valid, any other number throws
        // ArrayIndexOutOfBoundsException.
        return ChartOfAccountType.values()[typeNumber];
    }
}
