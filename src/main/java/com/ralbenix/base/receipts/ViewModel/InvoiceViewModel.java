/*
 * Holds the receipt invoice text as an observable string, starting empty.
 */
package com.ralbenix.base.receipts.ViewModel;

public class InvoiceViewModel extends SingleObservableItemViewModel<String> {

    @Override
    protected String defaultItem() {
        return "";
    }
}
