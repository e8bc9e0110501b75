/*
 * Holds the receipt amount as an observable string, starting empty.
 */
package com.ralbenix.base.receipts.ViewModel;

public class AmountViewModel extends SingleObservableItemViewModel<String> {

    @Override
    protected String defaultItem() {
        return "";
    }
}
