package com.ralbenix.base.receipts.Model;

// Ralbenix currently tracks two forms of payment methods:
// 1. Payment methods (e.g. stored on a credit card)
// 2. Invoices which do not have or require associated payment methods.
public class PaymentMethod {

    public String paymentMethodId;
    public String paymentMethodDescription;
    /**
     * The type "Invoice" marks the invoice entry, which PaymentMethodsViewModel sorts first and
     * selects when none are loaded.
     */
    public String paymentMethodType;

    public PaymentMethod(String id, String description, String type){
        paymentMethodId = id;
        paymentMethodDescription = description;
        paymentMethodType = type;
    }

    public String getPaymentMethodDescription(){
        return paymentMethodDescription;
    }

    public String getPaymentMethodType(){
        return paymentMethodType;
    }
}
