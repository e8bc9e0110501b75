/*
 * Lets the user view, add, change or delete one contact of an individual: a phone number when its
 * code type is "PT", otherwise an address that gets an email-style keyboard. The contact being
 * edited and the lists it belongs to live on the hosting IndividualInfoSuper activity, which this
 * fragment reads and rewrites directly. Each onResume runs fragmentSetup, which fills the form
 * from the activity's contactEdited, or starts a fresh contact with a negative ID when there is
 * none, and wires the type, delete and save buttons. Save validates the entry, then updates both
 * the display list editedContactNums and the pending-change list contactsForDB, while delete
 * removes or flags the entry. Every button ends by setting the view model's currentTab and asking
 * the activity to redraw, through init() on the phone host and showTab() otherwise.
 */
package com.ralbenix.base.individuals.Contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralbenix.base.API.ContactTypesAPI;
import com.ralbenix.base.API.EmailValidation;
import com.ralbenix.base.API.IndividualInfoAPI;
import com.ralbenix.base.R;
import com.ralbenix.base.individuals.Contacts.model.ContactForDB;
import com.ralbenix.base.individuals.IndividualInfoPhone;
import com.ralbenix.base.individuals.IndividualInfoSuper;
import com.ralbenix.base.individuals.IndividualInfoTablet;
import com.ralbenix.base.models.ContactNumber;
import com.ralbenix.base.models.FormatPhone;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * Keeps only references to its views and a few strings; everything other tabs need lives on the
 * activity, so the host must be an IndividualInfoSuper and also either IndividualInfoPhone or
 * IndividualInfoTablet for the navigation casts to succeed.
 */
public class IndividualEditContactDetailFragment extends Fragment {
    /**
     * Read in onCreate and read again in onResume, so the value follows any change the application
     * makes while the fragment is paused.
     */
    String token;
    String provision;
    /**
     * Mask from the activity, used by the formatting watcher and by isValidPhone, which requires a
     * digit wherever the mask has '#'.
     */
    String phoneMask;
    /**
     * Root of the inflated layout; fragmentSetup finds every widget through it, so it only works
     * once onCreateView has run.
     */
    View view;
    TextView tvAddressLabel;
    TextView tvName;
    Button btnType;
    EditText etContactNum;
    Button btnDelete;
    Button btnSave;
    RelativeLayout relativeLayout;
    /**
     * Kept so the next fragmentSetup can detach it before attaching a new one; without that, each
     * resume would stack another watcher on the same field.
     */
    TextWatcher contactWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        provision = ((RalbenixApplication)requireActivity().getApplication()).getProvisionCode();
        token = ((RalbenixApplication)requireActivity().getApplication()).getToken();
        // Taken once per fragment instance; the cast fails unless the host activity is an
        // IndividualInfoSuper.
        phoneMask = ((IndividualInfoSuper)requireActivity()).getPhoneMask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Compares exact classes, so only IndividualInfoPhone itself gets the phone layout; any
        // other host, including a subclass of it, gets the default layout.
        if (requireActivity().getClass() == IndividualInfoPhone.class){
            view = inflater.inflate(R.layout.fragment_individual_edit_contact_detail_phone, container, false);
        }
        else{
            view =  inflater.inflate(R.layout.fragment_individual_edit_contact_detail, container, false);
        }
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        token = ((RalbenixApplication)requireActivity().getApplication()).getToken();
        // Setup runs on every resume rather than once, so coming back from the contact-type tab
        // redraws the form from whatever contactEdited holds at that moment.
        fragmentSetup();
    }

    /**
     * Binds the widgets, attaches the phone formatter, loads or creates the contact being edited
     * and sets the three button listeners; it is re-run on every resume, which is why the old
     * watcher is detached first.
     */
    public void fragmentSetup(){

        // The name label is looked up only for the phone host; the name falls back to an empty
        // string when the view model has no individual or its indv is null.
        if (requireActivity().getClass() == IndividualInfoPhone.class){
            tvName = view.findViewById(R.id.tvNameForContact);
            IndividualInfoAPI individInfo = ((IndividualInfoSuper)requireActivity()).individualInfoViewModel.individualInfo;
            if (individInfo != null && individInfo.indv != null){
                tvName.setText(individInfo.indv.fullName);
            }
            else{
                tvName.setText("");
            }
            tvName.setVisibility(View.VISIBLE);
        }
        relativeLayout = view.findViewById(R.id.edit_contact_detail_layout);
        tvAddressLabel = view.findViewById(R.id.addressLabel);
        btnType = view.findViewById(R.id.btnType);
        btnDelete = view.findViewById(R.id.btnDelete);
        btnSave = view.findViewById(R.id.btnSave);
        // Re-enabled here because the save handler disables the button on click and, within this
        // fragment, only displayWarning or a new setup turns it back on.
        btnSave.setEnabled(true);
        etContactNum = view.findViewById(R.id.etContactNum);
        if (contactWatcher != null){
            etContactNum.removeTextChangedListener(contactWatcher);
        }
        contactWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // format phone only if this is phone
                if (((IndividualInfoSuper)requireActivity()).contactEdited != null && ((IndividualInfoSuper)requireActivity()).contactEdited.codeType.equals("PT")){
                    // The watcher detaches itself before setText, since setText would call
                    // afterTextChanged again and recurse without end; it is re-attached as the
                    // last step.
                    etContactNum.removeTextChangedListener(this);

                    //record cursor position before pattern applied
                    int nLength = etContactNum.getText().length();
                    int nOriginalPosn = etContactNum.getSelectionStart();

                    FormatPhone formatPhone = new FormatPhone();
                    String sFormatted = formatPhone.formatPhone(s.toString(), phoneMask);

                    etContactNum.setText(sFormatted);

                    //adjust offset pattern character to new cursor location after pattern chars inserted
                    int nFormattedLen = etContactNum.getText().length();
                    // The cursor shifts by as many characters as formatting added: with the cursor
                    // at 3 in a 6-character entry that formats to 9 characters, nFinal is 3 + (9 -
                    // 6) = 6.
                    int nFinal = nOriginalPosn+(nFormattedLen-nLength);

                    System.out.println("selection location:"+nFinal);

                    // Only positions from 1 up to one before the end are kept; 0, negatives and
                    // the end itself fall to the else branch. With the cursor at 6 in the 6-to-9
                    // example, nFinal is 9, past the limit of 8, so the cursor goes to the end at
                    // 9.
                    if(nFinal > 0 && nFinal <= etContactNum.getText().length()-1) {
                        etContactNum.setSelection(nFinal);
                    }
                    else {
                        //otherwise move cursor to the end
                        etContactNum.setSelection(nFormattedLen);
                    }

                    etContactNum.setInputType(InputType.TYPE_CLASS_PHONE);
                    etContactNum.addTextChangedListener(this);
                }
            }
        };
        // Attached before the stored number is written into the field below, so a phone number
        // loaded from contactEdited passes through the formatter as well.
        etContactNum.addTextChangedListener(contactWatcher);
        // A contact with a code type is shown for editing; with no contactEdited, or one without a
        // codeType, a blank new contact is created and the input fields stay hidden.
        if(((IndividualInfoSuper)requireActivity()).contactEdited != null && ((IndividualInfoSuper)requireActivity()).contactEdited.codeType != null){
            tvAddressLabel.setVisibility(View.VISIBLE);
            etContactNum.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
            btnSave.setVisibility(View.VISIBLE);

            if (((IndividualInfoSuper)requireActivity()).contactEdited.codeType.equals("PT")){
                tvAddressLabel.setText("Number");
            }
            else{
                tvAddressLabel.setText("Address");
            }
            // PT gets the phone input type; every other code type gets an email-address text
            // input.
            etContactNum.setInputType(((IndividualInfoSuper)requireActivity()).contactEdited.codeType.equals("PT") ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            etContactNum.setEnabled(true);
            ((IndividualInfoSuper)requireActivity()).contactEdited.newContact = false;

            // A contact whose ID is zero or negative may still switch between phone and email
            // types, while a positive ID limits the type list to its own kind.
            if(((IndividualInfoSuper)requireActivity()).contactEdited.ID <= 0){
                ((IndividualInfoSuper)requireActivity()).displayContactTypes = ContactTypesAPI.Type.ALL;
            }
            else{
                if(((IndividualInfoSuper)requireActivity()).contactEdited.codeType.equals("PT")){
                    ((IndividualInfoSuper)requireActivity()).displayContactTypes = ContactTypesAPI.Type.PHONE;
                }
                else{
                    ((IndividualInfoSuper)requireActivity()).displayContactTypes = ContactTypesAPI.Type.EMAIL;
                }
            }

            // Setting the text here fires the watcher attached above, so a PT number is shown
            // formatted.
            etContactNum.setText(((IndividualInfoSuper)requireActivity()).contactEdited.number);
            btnType.setText(((IndividualInfoSuper)requireActivity()).contactEdited.typeDescr);

            // for save to db
            ContactForDB contactForDB = new ContactForDB();
            contactForDB.number = ((IndividualInfoSuper)requireActivity()).contactEdited.number;
            contactForDB.typeDescr = ((IndividualInfoSuper)requireActivity()).contactEdited.typeDescr;
            contactForDB.ID = ((IndividualInfoSuper)requireActivity()).contactEdited.ID;
            // contactType must be non-null here, because its fgMasterCodeID is read without a
            // check.
            contactForDB.fgMasterCodeID = ((IndividualInfoSuper)requireActivity()).contactEdited.contactType.fgMasterCodeID;
            contactForDB.codeType = ((IndividualInfoSuper)requireActivity()).contactEdited.codeType;
            // condition is 0 for a contact whose ID is zero or negative and 1 for a positive ID;
            // deleteContactInDBList later sets 2 on an entry it flags.
            if (((IndividualInfoSuper)requireActivity()).contactEdited.ID <= 0) {
                contactForDB.condition = 0;
            }
            else {
                contactForDB.condition = 1;
            }
            // Overwrites the ID copied above with editContactIndex, the key that isInSaveList uses
            // to stop a second copy on later resumes and that save uses to replace this entry.
            contactForDB.ID = ((IndividualInfoSuper)requireActivity()).editContactIndex;
            if (!isInSaveList(contactForDB, ((IndividualInfoSuper)requireActivity()).contactsForDB)){
                ((IndividualInfoSuper)requireActivity()).contactsForDB.add(contactForDB);
            }
        }
        else{
            ((IndividualInfoSuper)requireActivity()).contactEdited = new ContactNumber();
            ((IndividualInfoSuper)requireActivity()).contactEdited.isIndividual = true;
            ((IndividualInfoSuper)requireActivity()).contactEdited.newContact = true;
            ((IndividualInfoSuper)requireActivity()).contactEdited.ID = (((IndividualInfoSuper)requireActivity()).newContactID)*-1;
            ((IndividualInfoSuper)requireActivity()).newContactID++;
            ((IndividualInfoSuper)requireActivity()).displayContactTypes = ContactTypesAPI.Type.ALL;
            // The new contact got the negative of newContactID before the counter went up, so with
            // newContactID at 3 it gets ID -3 and the next new contact -4, giving each new contact
            // its own ID.
            btnType.setText("Please choose a type...");
            tvAddressLabel.setVisibility(View.INVISIBLE);
            etContactNum.setVisibility(View.INVISIBLE);
            btnDelete.setVisibility(View.INVISIBLE);
            btnSave.setVisibility(View.INVISIBLE);
        }

        // "Type" button clicked - show contact type tab
        btnType.setOnClickListener(new View.OnClickListener() {

            // The typed text is copied into contactEdited first, because the next resume refills
            // the field from contactEdited.number and would otherwise lose it.
            @Override
            public void onClick(View view) {
                // keep the number being edited while the type is chosen
                ((IndividualInfoSuper)requireActivity()).contactEdited.number = etContactNum.getText().toString();
                ((IndividualInfoSuper)requireActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.CONTACTTYPE;
                // Any host that is not exactly IndividualInfoPhone is cast to
                // IndividualInfoTablet, so a host of another class would fail this cast.
                if (requireActivity().getClass() == IndividualInfoPhone.class){
                    ((IndividualInfoPhone)requireActivity()).init();
                }
                else {
                    ((IndividualInfoTablet) requireActivity()).showTab();
                }
            }
            
        });

        // Delete is disabled only when both the field and the type button show empty text; a new
        // contact's type button shows its prompt, so delete is enabled for it.
        if (etContactNum.getText().toString().equals("") && (btnType.getText().toString().equals(""))){
            btnDelete.setEnabled(false);
        }
        else{
            btnDelete.setEnabled(true);
        }
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete from contact list and contactsForSave list

                //find contact number in edit list
                deleteContactInDBList();
                // Runs after deleteContactInDBList, which may already have removed contactEdited
                // from editedContactNums; this lookup then matches by number and type description
                // via isEqualTo and removes the first entry it finds, if one remains.
                int listIndex = contactNumberInList();
                if (listIndex >= 0){
                    if (((IndividualInfoSuper)requireActivity()).editedContactNums != null){
                        ((IndividualInfoSuper)requireActivity()).editedContactNums.remove(listIndex);
                    }
                }
                ((IndividualInfoSuper)requireActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVEDITCONTACTS;
                if (requireActivity().getClass() == IndividualInfoPhone.class){
                    ((IndividualInfoPhone)requireActivity()).init();
                }
                else {
                    ((IndividualInfoTablet) requireActivity()).showTab();
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            // The button disables itself so a second tap cannot run the save again; a failed check
            // re-enables it through displayWarning.
            @Override
            public void onClick(View v) {
                // don't let the user click twice
                btnSave.setEnabled(false);

                // update number
                ((IndividualInfoSuper)requireActivity()).contactEdited.number = etContactNum.getText().toString().trim();

                // validate so both the type and the contact number give valid data
                String validateString = validateContact();
                // Only these two results go on to update the lists; every other validateContact
                // result becomes a warning below.
                if (validateString.equals("Valid Phone") || validateString.equals("Valid Email")){
                    // contactNum is the same object as contactEdited, so each assignment made
                    // through it also changes the contact the activity holds.
                    ContactNumber contactNum = ((IndividualInfoSuper)requireActivity()).contactEdited;
                    ContactForDB contactForDB = new ContactForDB();
                    if (btnType.getText().toString().equals("None")){
                        contactForDB.typeDescr = "unknown";
                        contactNum.typeDescr = "unknown";
                    }
                    else {
                        contactForDB.typeDescr = btnType.getText().toString();
                        contactNum.typeDescr = btnType.getText().toString();
                    }
                    contactNum.isIndividual = ((IndividualInfoSuper)requireActivity()).contactEdited.isIndividual;
                    if (isPhone()){
                        contactForDB.number = ((IndividualInfoSuper)requireActivity()).contactEdited.number;
                        contactNum.number = ((IndividualInfoSuper)requireActivity()).contactEdited.number;

                    }
                    else{
                        contactForDB.number = ((IndividualInfoSuper)requireActivity()).contactEdited.number;
                        contactNum.number = ((IndividualInfoSuper)requireActivity()).contactEdited.number;
                    }
                    // only when the contact list exists
                    if (((IndividualInfoSuper)requireActivity()).editedContactNums != null){
                        // When editedContactNums is null neither list is touched and only the
                        // navigation below runs.
                        contactForDB.ID = ((IndividualInfoSuper)requireActivity()).contactEdited.ID;
                        // a contact type was selected
                        if(IndividualInfoSuper.selectedContactType != null){
                            // The static selectedContactType, when set, takes priority over the
                            // type already stored on contactEdited.
                            contactNum.codeType = IndividualInfoSuper.selectedContactType.codeType;
                            contactForDB.codeType = IndividualInfoSuper.selectedContactType.codeType;
                            contactNum.fgMasterCodeID = IndividualInfoSuper.selectedContactType.fgMasterCodeID;
                            contactForDB.fgMasterCodeID = IndividualInfoSuper.selectedContactType.fgMasterCodeID;
                        }
                        else {
                            // didn't change the selectedContactType value because you didn't click on the type you wanted
                            // but you selected it before
                            contactForDB.codeType = ((IndividualInfoSuper)requireActivity()).contactEdited.codeType;
                            contactNum.codeType = contactForDB.codeType;
                            // fgMasterCodeID falls back to the one on contactEdited.contactType
                            // when the contact has none of its own.
                            contactForDB.fgMasterCodeID = ((((IndividualInfoSuper)requireActivity()).contactEdited.fgMasterCodeID != null) ? ((IndividualInfoSuper)requireActivity()).contactEdited.fgMasterCodeID :((IndividualInfoSuper)requireActivity()).contactEdited.contactType.fgMasterCodeID);
                            contactNum.fgMasterCodeID = contactForDB.fgMasterCodeID;
                        }
                        // when you add a contact and save it to DB
                        if (((IndividualInfoSuper)requireActivity()).isAddContact){
                            // you added a contact - previously there wasn't any, but now there is
                            ((IndividualInfoSuper)requireActivity()).editedContactNums.add(((IndividualInfoSuper)requireActivity()).contactEdited);
                            // In add mode the contact is appended to the display list and its
                            // snapshot to contactsForDB with condition 0.
                            contactForDB.condition = 0;
                            ((IndividualInfoSuper)requireActivity()).contactsForDB.add(contactForDB);

                        }
                        else{

                            // when you update an existing contact in DB

                            // add to insert or update list
                            if (((IndividualInfoSuper)requireActivity()).editContactIndex <= 0){
                                // When editing, the condition hangs on editContactIndex rather
                                // than the contact's ID: 0 or below gives 0, above 0 gives 1. The
                                // entries keyed by editContactIndex are then taken out of both
                                // lists and the new ones put in, the display entry at the old
                                // position.
                                contactForDB.condition = 0;
                            }
                            else{
                                contactForDB.condition = 1;
                            }
                            // replace old contact with new contact
                            int displayListIndex = removeContactFromDisplayList(((IndividualInfoSuper)requireActivity()).editContactIndex);
                            ((IndividualInfoSuper)requireActivity()).editedContactNums.add(displayListIndex, contactNum);

                            // remove old contact from save to DB list and replace with new contact
                            removeContactFromSaveToDBList(((IndividualInfoSuper)requireActivity()).editContactIndex);
                            ((IndividualInfoSuper)requireActivity()).contactsForDB.add(contactForDB);
                        }
                    }
                    ((IndividualInfoSuper)requireActivity()).individualInfoViewModel.currentTab = IndividualInfoSuper.Tabs.INDVEDITCONTACTS;
                    // Same return to the contact list tab as the delete handler uses.
                    if (requireActivity().getClass() == IndividualInfoPhone.class){
                        ((IndividualInfoPhone)requireActivity()).init();
                    }
                    else {
                        ((IndividualInfoTablet) requireActivity()).showTab();
                    }
                }
                else {
                    // Each failure reason from validateContact gets its own message and any other
                    // value gets the generic one; every path goes through displayWarning, which
                    // re-enables save.
                    if (validateString.equals("No Type")){
                        displayWarning("You didn't select contact type");
                    }
                    else if (validateString.equals("No Contact")){
                        displayWarning("You didn't enter contact");
                    }
                    else if (validateString.equals("Invalid Phone")){
                        displayWarning("Phone number is invalid");
                    }
                    else if (validateString.equals("Invalid Email")){
                        displayWarning("Email address is invalid");
                    }
                    else {
                        displayWarning("Either the type or the contact is invalid");
                    }
                }
            }
        });
    }

    /**
     * Removes the first display entry whose ID equals contactIndex and returns where it stood, so
     * the caller re-inserts at the same place: with IDs [5, 8, 12] and contactIndex 8 it removes
     * position 1 and returns 1. With no match nothing is removed and 0 is returned, so the caller
     * inserts at the front.
     */
    private int removeContactFromDisplayList(int contactIndex){
        int index = 0;
        for (int i = 0; i < ((IndividualInfoSuper)requireActivity()).editedContactNums.size(); i++){
            ContactNumber contactNumber = ((IndividualInfoSuper)requireActivity()).editedContactNums.get(i);
            if (contactNumber.ID == contactIndex){
                index = i;
                ((IndividualInfoSuper)requireActivity()).editedContactNums.remove(contactNumber);
                break;
            }
        }
        return index;
    }

    /**
     * Drops only the first pending entry whose ID equals contactIndex; fragmentSetup stored its
     * snapshot under editContactIndex, which is the value save passes in.
     */
    private void removeContactFromSaveToDBList(int contactIndex){
        for (int i = 0; i < ((IndividualInfoSuper)requireActivity()).contactsForDB.size(); i++){
            ContactForDB contact = ((IndividualInfoSuper)requireActivity()).contactsForDB.get(i);
            if (contact.ID == contactIndex){
                ((IndividualInfoSuper)requireActivity()).contactsForDB.remove(contact);
                break;
            }
        }
    }

    /**
     * Matches on ID alone; the empty-list check returns the same false the loop would.
     */
    private boolean isInSaveList(ContactForDB contact, ArrayList<ContactForDB> contactsList){
        if (contactsList.size() == 0){
            return false;
        }
        for (ContactForDB contactForDB : contactsList){
            if (contact.ID == contactForDB.ID){
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in a fixed order and the first failure wins: a type button reading None, then a
     * null or empty number, then the format check picked by codeType. A code type that is neither
     * PT nor Email Types yields Invalid. Save copies the trimmed field text into
     * contactEdited.number before calling this.
     */
    private String validateContact(){
        // makes sure that the both the contact type and the contact (number or email) have valid data

        // contact type check
        if(btnType.getText().toString().trim().equals("None")){
            return "No Type";
        }

        // contact check
        String contact = ((IndividualInfoSuper)requireActivity()).contactEdited.number;
        if (contact == null || contact.equals("")){
            return "No Contact";
        }

        // phone check
        if (((IndividualInfoSuper)requireActivity()).contactEdited.codeType.equals("PT")){
            if (isValidPhone(contact)){
                return "Valid Phone";
            }
            else{
                return "Invalid Phone";
            }
        }

        //email check
        else if (((IndividualInfoSuper)requireActivity()).contactEdited.codeType.equals("Email Types")){
            if (isValidEmail(contact)){
                return "Valid Email";
            }
            else{
                return "Invalid Email";
            }
        }
        return "Invalid";
    }

    /**
     * Only positions where the mask has '#' are checked, and only for being a digit; other
     * positions and any characters beyond the mask's length are not checked. With mask ##-##,
     * 12-34 and 12x34 pass, 1a-34 fails on a letter, and 12-3 fails on length.
     */
    private boolean isValidPhone(String phone){
        // makes sure the phone number that the user entered matched the expected phone mask
        if (phoneMask.length() > phone.length()){
            return false;
        }
        for (int i = 0; i < phoneMask.length(); i++){
            if (phoneMask.charAt(i) == '#'){
                if (!Character.isDigit(phone.charAt(i))){
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Calls get() on what execute() returns to wait for the EmailValidation result before reading
     * it. If the wait is interrupted or fails, the stack trace is printed and isValidEmail is
     * still read; only the exact string true counts as valid.
     */
    private boolean isValidEmail(String email){
        // lets the server decide if the email is in the proper format
        EmailValidation emailValidation = new EmailValidation(((RalbenixApplication)requireActivity().getApplication()).session, email);
        try {
            emailValidation.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return (emailValidation.isValidEmail.equals("true"));
    }

    private boolean isPhone(){
        if (((IndividualInfoSuper)requireActivity()).contactEdited.codeType.equals("PT")){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Turns save back on so the user can correct the entry and try again; the dialog's OK button
     * only cancels the dialog.
     */
    private void displayWarning(String message){
        // shows diff errors in validateContact()

        btnSave.setEnabled(true);
        AlertDialog dialog;
        ContextThemeWrapper myWrapper = new ContextThemeWrapper(requireActivity(), R.style.AlertDialogCustom);
        dialog = new AlertDialog.Builder(myWrapper)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                }).show();

    }

    /**
     * Builds a probe from the trimmed field text and type-button text and returns the position of
     * the first editedContactNums entry that isEqualTo reports equal, or -1 when the list is null
     * or nothing matches.
     */
    private int contactNumberInList(){
        int index = 0;
        ContactNumber compareContact = new ContactNumber();
        compareContact.number = etContactNum.getText().toString().trim();
        compareContact.typeDescr = btnType.getText().toString().trim();
        if (((IndividualInfoSuper)requireActivity()).editedContactNums == null){
            return -1;
        }
        for (ContactNumber contact : ((IndividualInfoSuper)requireActivity()).editedContactNums){
            if (compareContact.isEqualTo(contact)){
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * In add mode the pending entry is removed outright; when editing, the contact is dropped from
     * the display list and its pending entry stays but is flagged with condition 2.
     */
    private void deleteContactInDBList(){
        ArrayList<ContactForDB> contactsInSave = ((IndividualInfoSuper)requireActivity()).contactsForDB;
        if (((IndividualInfoSuper)requireActivity()).isAddContact){
            // contactInList stays this fresh object unless the loop finds a match; removal happens
            // only when the chosen object has both number and typeDescr set.
            ContactForDB contactInList = new ContactForDB();
            for (ContactForDB contact : contactsInSave){
                // A pending entry matches on exact number and type description, compared with the
                // trimmed text on screen.
                if (contact.number.equals(etContactNum.getText().toString().trim()) && contact.typeDescr.equals(btnType.getText().toString().trim())){
                    contactInList = contact;
                    break;
                }
            }
            if (contactInList.number != null && contactInList.typeDescr != null){
                ((IndividualInfoSuper)requireActivity()).contactsForDB.remove(contactInList);
            }
        }
        else{
            ContactNumber contact = ((IndividualInfoSuper)requireActivity()).contactEdited;
            for (ContactNumber contact1 : ((IndividualInfoSuper)requireActivity()).editedContactNums){
                // Uses equals, so what counts as the same contact depends on ContactNumber; only
                // the first match is removed, and the break stops the loop right after the list
                // changes.
                if (contact.equals(contact1)){
                    ((IndividualInfoSuper)requireActivity()).editedContactNums.remove(contact1);
                    break;
                }
            }
            for (int i = 0; i < contactsInSave.size(); i++){
                ContactForDB contact1 = contactsInSave.get(i);
                // Matches by number, type description and code type, and flags the first match
                // with condition 2 instead of removing it from contactsForDB.
                if (contact1.number.equals(contact.number) && contact1.typeDescr.equals(contact.typeDescr) && contact1.codeType.equals(contact.codeType)){
                    ((IndividualInfoSuper)requireActivity()).contactsForDB.get(i).condition = 2;
                    break;
                }
            }
        }
    }
}
