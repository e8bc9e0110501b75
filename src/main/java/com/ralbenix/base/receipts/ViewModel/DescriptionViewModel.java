/*
 * Holds the receipt description as an observable string, starting empty.
 */
package com.ralbenix.base.receipts.ViewModel;

public class DescriptionViewModel extends SingleObservableItemViewModel<String> {

    @Override
    protected String defaultItem() {
        return "";
    }
}
