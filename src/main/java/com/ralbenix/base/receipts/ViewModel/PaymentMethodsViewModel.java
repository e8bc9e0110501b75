package com.ralbenix.base.receipts.ViewModel;

import com.ralbenix.base.API.PaymentMethodAPI;
import com.ralbenix.base.receipts.Model.PaymentMethod;
import com.ralbenix.surancore.API.RalbenixSession;

/**
 * Payment methods are keyed by their string id.
 */
public class PaymentMethodsViewModel extends TableViewModel<String, PaymentMethod>{

    private String defaultPaymentMethodId;

    public void fetchPaymentMethods(RalbenixSession session) {

        final PaymentMethodAPI api = new PaymentMethodAPI(session);

        api.sessionResponseHandler = new RalbenixSession.SessionResponseHandler() {
            @Override
            public void requestFinished(RalbenixSession.ResponseType responseType) {

                // A failed response keeps the previous table and selection.
                if (responseType != RalbenixSession.ResponseType.OK) {
                    return;
                }

                innerMap = api.getPaymentMethods();
                setTableData(innerMap);

                // Must follow setTableData so the selection logic sees the new map.
                handleSelectedPaymentMethodOnAPILoad();
            }
        };

        api.execute();
    }

    public void setDefaultPaymentMethodId(String aDefaultPaymentMethodId){

        defaultPaymentMethodId = aDefaultPaymentMethodId;
        // Selecting now handles a default set after loading; the stored id is used when a later
        // load finds nothing selected.
        setSelectedRowbyId(aDefaultPaymentMethodId);
    }

    private void handleSelectedPaymentMethodOnAPILoad() {

        // Automatically select the payment method if there is just one.
        if (getInnerMap().size() == 1){
            // With one entry it is section 0, row 0.
            setSelectedRow(0, 0);
            return;
        }

        // Default to the invoice payment method if there are no payment methods.
        if (getInnerMap().size() == 0){
            // This invoice entry is only selected, not added to the table.
            PaymentMethod defaultInvoicePaymentMethod = new PaymentMethod("invoice", "Invoice", "Invoice");
            setSelectedRow(defaultInvoicePaymentMethod);
            return;
        }

        // Check whether the user has already selected a row during this session which
        // indicates the table was reloaded after an edit (e.g. a name change).
        PaymentMethod previouslySelectedMethod = getSelectedRow().getValue();

        if (previouslySelectedMethod == null){
            // Select the default payment method.
            setSelectedRowbyId(defaultPaymentMethodId);
            return;
        }

        // Try to select the previously selected payment method.
        PaymentMethod sameMethodAfterReload = getInnerMap().get(previouslySelectedMethod.paymentMethodId);

        if (sameMethodAfterReload != null){
            // Select the reloaded instance of the same payment method.
            setSelectedRow(sameMethodAfterReload);
            return;
        }

        // No payment method is selected.
        setSelectedRow(null);
    }

    @Override
    protected int compareRowsWithinSection(PaymentMethod row1, PaymentMethod row2) {

        return row1.paymentMethodDescription.compareToIgnoreCase(row2.paymentMethodDescription);
    }

    @Override
    protected int compareRowsBetweenSections(PaymentMethod rowFromSection1, PaymentMethod rowFromSection2) {

        // Move the entry describing "invoice" to the top of the payment methods list.
        if (rowFromSection1.paymentMethodType.equals("Invoice") && !rowFromSection2.paymentMethodType.equals("Invoice")){
            return -1;
        } else if (rowFromSection2.paymentMethodType.equals("Invoice") && !rowFromSection1.paymentMethodType.equals("Invoice")){
            return 1;
        } else {
            return rowFromSection1.paymentMethodType.compareToIgnoreCase(rowFromSection2.paymentMethodType);
        }
    }

}
