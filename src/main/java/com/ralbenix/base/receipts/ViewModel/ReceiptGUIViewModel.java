package com.ralbenix.base.receipts.ViewModel;

import androidx.lifecycle.ViewModel;

/**
 * A ViewModel keeps the scroll position and frame height across configuration changes.
 */
public class ReceiptGUIViewModel extends ViewModel {

    // These member variables track how far the receipt screen is scrolled down and
    // how tall the receipt frame is.
    public int scrollY;
    public int receiptFrameHeight;

}
