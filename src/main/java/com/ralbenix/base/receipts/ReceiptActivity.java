/*
 * Hosts the receipt screens in one frame and swaps fragments in it as the router asks, through the
 * transition callback. On creation it builds the router, gets the shared view models, starts
 * fetching payment methods, accounts and payees with the app session, and measures the frame once
 * after layout. The system back action pops the router's history except on the main screen.
 * Permission and activity results complete photo capture or gallery picking, then scale the image
 * from the measured frame height and append it to the receipt images.
 */
package com.ralbenix.base.receipts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.ralbenix.base.API.DefaultPaymentMethodAPI;
import com.ralbenix.base.API.ReceiptAPI;
import com.ralbenix.base.R;
import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.base.receipts.Exception.CameraFailedError;
import com.ralbenix.base.receipts.Exception.CameraPermissionsDeniedException;
import com.ralbenix.base.receipts.Exception.NoCameraActivityException;
import com.ralbenix.base.receipts.Fragment.ChartOfAccountFragment;
import com.ralbenix.base.receipts.Fragment.NewReceiptFragment;
import com.ralbenix.base.receipts.Fragment.PayeesFragment;
import com.ralbenix.base.receipts.Fragment.PaymentMethodsFragment;
import com.ralbenix.base.receipts.Fragment.TextEntryFragment;
import com.ralbenix.base.receipts.ViewModel.ChartOfAccountViewModel;
import com.ralbenix.base.receipts.ViewModel.PayeeViewModel;
import com.ralbenix.base.receipts.ViewModel.PaymentMethodsViewModel;
import com.ralbenix.base.receipts.ViewModel.ReceiptDateViewModel;
import com.ralbenix.base.receipts.ViewModel.ReceiptGUIViewModel;
import com.ralbenix.base.receipts.ViewModel.ReceiptImageViewModel;
import com.ralbenix.surancore.API.MobileProvisionAPI;
import com.ralbenix.surancore.RalbenixApplication;

public class ReceiptActivity extends BaseActivity implements ReceiptRouter.TransitionDelegate {
    /**
     * Static, so it is shared by all instances and set again each time init runs.
     */
    public static String token;
    ReceiptImageViewModel receiptImageViewModel;
    PaymentMethodsViewModel paymentMethodsViewModel;
    ChartOfAccountViewModel chartOfAccountViewModel;
    PayeeViewModel payeeViewModel;
    ReceiptGUIViewModel receiptGUIViewModel;
    ReceiptDateViewModel receiptDateViewModel;

    Toolbar toolbar;
    ReceiptRouter router;


    // Initialize members.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);

        // The router starts with the main screen as its only entry and calls back into
        // transitionToFragment here.
        router = new ReceiptRouter( this);

        // Set up view models.
        payeeViewModel = new ViewModelProvider(this).get(PayeeViewModel.class);
        // ViewModelProvider scoped to this activity returns the same instances across
        // configuration changes, so fetched data and chosen images survive a rotation.
        receiptImageViewModel = new ViewModelProvider(this).get(ReceiptImageViewModel.class);
        paymentMethodsViewModel = new ViewModelProvider(this).get(PaymentMethodsViewModel.class);
        chartOfAccountViewModel = new ViewModelProvider(this).get(ChartOfAccountViewModel.class);
        receiptGUIViewModel = new ViewModelProvider(this).get(ReceiptGUIViewModel.class);
        receiptDateViewModel = new ViewModelProvider(this).get(ReceiptDateViewModel.class);


        // All three fetches use the application's session object.
        paymentMethodsViewModel.fetchPaymentMethods(((RalbenixApplication)getApplication()).session);
        chartOfAccountViewModel.fetchChartOfAccounts(((RalbenixApplication)getApplication()).session);
        payeeViewModel.fetchPayees(((RalbenixApplication)getApplication()).session);

        // Connection info may be null; in that case no default payment method is set.
        MobileProvisionAPI connectionInfo = getProvisionConnectionInfo();
        if (connectionInfo != null) {
            paymentMethodsViewModel.setDefaultPaymentMethodId(connectionInfo.defaultPaymentMethodId);
        }

        final FrameLayout fragFrame = findViewById( R.id.frag_frame);
        ViewTreeObserver vto = fragFrame.getViewTreeObserver();
        // The frame has no height until the first layout pass, so it is read from a global layout
        // callback rather than directly in onCreate.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Only the first layout pass is needed to measure the frame height.
                fragFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Stored for onActivityResult, which scales each new receipt image from this
                // height.
                receiptGUIViewModel.receiptFrameHeight = fragFrame.getHeight();
            }

        });
    }

    @Override
    public void init(){
        token = ((RalbenixApplication) getApplication()).getToken();

        // Keep the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The back-titled navigation bar appears only when the application has connection info.
        if ( ((RalbenixApplication) getApplication()).getConnectionInfo() != null){
            // Back is enabled.
            setNavBar(R.string.back);
        }

        // MAIN has no case of its own in transitionToFragment and falls to the default, which
        // shows the new-receipt fragment.
        transitionToFragment( ReceiptRouter.ReceiptFragment.MAIN);
    }




    /**
     * The toolbar is looked up once and cached; later calls reuse it.
     */
    public void setNavBar( int tabTitle) {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.app_bar);
        }
        toolbar.setTitle(tabTitle);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() == null) return;
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        invalidateOptionsMenu();
    }

    /**
     * The toolbar is assigned only in setNavBar, so this needs setNavBar to have run first or
     * toolbar is still null.
     */
    public void setNavTitle( int tabTitle) {
        toolbar.setTitle(tabTitle);
    }

    @Override
    public void onBackPressed(){
        // On the main screen the platform handles back, normally closing the activity; on any
        // other screen the router pops its history and shows the previous fragment.
        if ( router.currentFragment() == ReceiptRouter.ReceiptFragment.MAIN){
            super.onBackPressed();
        }else{
            router.backButtonTapped();
        }
    }

    @Override
    public void transitionToFragment(ReceiptRouter.ReceiptFragment fragname) {

        Fragment frag;

        // Each name maps to one fragment; the three text screens share TextEntryFragment and
        // differ only by entry type.
        switch (fragname){


            case PAYEES:
                frag = PayeesFragment.newInstance();
                break;

            case PAYMENT_METHODS:
                frag = PaymentMethodsFragment.newInstance();

                break;

            case INVOICE:
                frag = TextEntryFragment.newInstance(TextEntryFragment.TextEntryType.INVOICE);
                break;

            case CHART_OF_ACCOUNTS:
                frag = ChartOfAccountFragment.newInstance();
                break;

            case DESCRIPTION:
                frag = TextEntryFragment.newInstance(TextEntryFragment.TextEntryType.DESCRIPTION);
                break;

            case AMOUNT:
                frag = TextEntryFragment.newInstance(TextEntryFragment.TextEntryType.AMOUNT);
                break;



            default:
                frag = NewReceiptFragment.newInstance();
                break;

        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replace is committed without adding to the fragment back stack, so navigation history is
        // kept only by the router.
        ft.replace( R.id.frag_frame, frag);
        ft.commit();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult( requestCode, permissions, grantResults);

        // An empty result array, as when the request is interrupted, is handled the same as a
        // denial.
        if (grantResults.length == 0){
            Toast.makeText( ReceiptActivity.this,
                    R.string.camera_permissions_warning,
                    Toast.LENGTH_LONG).show();
        }else if ( grantResults[0] == PackageManager.PERMISSION_DENIED){
            Toast.makeText( ReceiptActivity.this,
                    R.string.camera_permissions_warning,
                    Toast.LENGTH_LONG).show();
        }
        else {
            try {
                // With permission granted, the photo capture that required it is started here.
                receiptImageViewModel.getCameraIntentModel().dispatchTakePhotoIntent(this);
            } catch (CameraPermissionsDeniedException e){
                Toast.makeText( ReceiptActivity.this,
                        R.string.camera_permissions_warning,
                        Toast.LENGTH_LONG).show();
            } catch (NoCameraActivityException e) {
                Toast.makeText(ReceiptActivity.this,
                        R.string.camera_app_warning,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture or pick adds nothing; any other result code goes on.
        if ( resultCode == Activity.RESULT_CANCELED){
            return;
        }
        // Request code 2 is a gallery pick; anything else is a camera photo.
        Uri path;
        if ( requestCode == 2) {
            // A gallery pick returns its URI in the result intent, while a camera photo is written
            // to the path the camera model set before dispatching.
            path = data.getData();
        }
        else{
            path = receiptImageViewModel.getCameraIntentModel().currentPhotoPath;
        }

        // Scale the image to a third of the receipt frame height.
        try {
            // The target height is a third of the measured frame, so a 900-pixel frame gives 900 ×
            // 0.33 = 297 pixels after the cast drops the fraction.
            receiptImageViewModel.getCameraIntentModel().asyncGetScaledImageFromIntent(
                    this,
                    path,
                    (int) (receiptGUIViewModel.receiptFrameHeight * .33),

                    (Bitmap receiptImage) -> {
                        // The callback appends the scaled bitmap to the receipt images held by the
                        // shared view model.
                        receiptImageViewModel.getReceiptImages().addItem(receiptImage);
                    });
        } catch (CameraFailedError cameraFailedError) {
            Toast.makeText(this,
                    "Image failed: " + cameraFailedError.getMessage(), Toast.LENGTH_LONG)
                    .show();


        }

    }

    public ReceiptRouter getRouter(){
        return router;
    }

    /**
     * Returns a new API object on each call, built from the current session.
     */
    public ReceiptAPI getReceiptAPI(){
        return new ReceiptAPI( ((RalbenixApplication) getApplication()).session);
    }

    /**
     * Builds a request for the given id with the session and runs it through execute().
     */
    public void postDefaultPaymentMethod(String paymentMethodId){
        (new DefaultPaymentMethodAPI( ((RalbenixApplication) getApplication()).session, paymentMethodId)).execute();
    }

    /**
     * Returns null when the application has no connection info, which callers above check for.
     */
    public MobileProvisionAPI getProvisionConnectionInfo(){
        return ((RalbenixApplication) getApplication()).getConnectionInfo();
    }

}
