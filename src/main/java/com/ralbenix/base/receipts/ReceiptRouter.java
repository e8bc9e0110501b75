/*
 * Keeps the navigation history of the receipt screens and tells a delegate which screen to show.
 * It starts with the main screen, and each tapped method pushes a screen and then asks for that
 * transition. Going back pops the top entry and shows the screen below it.
 */
package com.ralbenix.base.receipts;

import java.util.Stack;

public class ReceiptRouter {
    // Used to tell the main activity what fragment to transition to.
    public enum ReceiptFragment {
        MAIN,
        PAYEES,
        PAYMENT_METHODS,
        INVOICE,
        CHART_OF_ACCOUNTS,
        DESCRIPTION,
        AMOUNT
    }

    // Implemented by the host that performs the fragment transitions.
    public interface TransitionDelegate {
        void transitionToFragment( ReceiptFragment fragname);
    }

    private TransitionDelegate transitionDelegate;
    /**
     * The top of the stack is always the screen on display; the bottom entry is MAIN, pushed in
     * the constructor.
     */
    private Stack<ReceiptFragment> fragHistory = new Stack<>();

    ReceiptRouter(TransitionDelegate delegate){
        transitionDelegate = delegate;
        fragHistory.push(ReceiptFragment.MAIN);
    }

    public void payeesTapped(){
        fragHistory.push(ReceiptFragment.PAYEES);
        // The push comes before the transition, so currentFragment already reports the new screen
        // while it is being shown.
        transitionDelegate.transitionToFragment(ReceiptFragment.PAYEES);
    }

    public void paymentMethodsTapped(){
        fragHistory.push(ReceiptFragment.PAYMENT_METHODS);
        transitionDelegate.transitionToFragment( ReceiptFragment.PAYMENT_METHODS);
    }

    public void invoiceTapped(){
        fragHistory.push(ReceiptFragment.INVOICE);
        transitionDelegate.transitionToFragment( ReceiptFragment.INVOICE);
    }

    public void chartOfAccountsTapped(){
        fragHistory.push(ReceiptFragment.CHART_OF_ACCOUNTS);
        transitionDelegate.transitionToFragment( ReceiptFragment.CHART_OF_ACCOUNTS);
    }

    public void descriptionTapped() {
        fragHistory.push(ReceiptFragment.DESCRIPTION);
        transitionDelegate.transitionToFragment( ReceiptFragment.DESCRIPTION);
    }

    public void amountTapped(){
        fragHistory.push(ReceiptFragment.AMOUNT);
        transitionDelegate.transitionToFragment( ReceiptFragment.AMOUNT);
    }

    public void backButtonTapped(){
        // Requires more than one entry: calling it while only MAIN remains empties the stack and
        // currentFragment then throws EmptyStackException, which is why the activity calls it only
        // away from MAIN.
        fragHistory.pop();
        transitionDelegate.transitionToFragment( currentFragment());
    }

    public ReceiptFragment currentFragment(){
        // Peek reads the top without removing it, so repeated calls return the same screen.
        return fragHistory.peek();
    }
}
