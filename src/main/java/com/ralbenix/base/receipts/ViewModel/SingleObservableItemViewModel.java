package com.ralbenix.base.receipts.ViewModel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public abstract class SingleObservableItemViewModel<T> extends ViewModel {

    // This member variable contains the observable item of interest for the Receipt
    // the ViewModel is responsible for.
    private MutableLiveData<T> innerItem;

    public MutableLiveData<T> getInnerItem() {

        // Created once from defaultItem(); afterwards the same instance is returned.
        if (innerItem != null) return innerItem;
        innerItem = new MutableLiveData<>(defaultItem());
        return innerItem;
    }

    /**
     * Observers on the previous instance are not moved over; passing null makes the next
     * getInnerItem() create a fresh default.
     */
    public void setInnerItem(MutableLiveData<T> newInnerItem) {
        innerItem = newInnerItem;
    }

    // This function provides the default item supported by the ViewModel, e.g. an empty
    // String for description models.
    protected abstract T defaultItem();

}
