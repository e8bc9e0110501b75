/*
 * Edit form for an existing visit, working through the reminders activity's shared
 * visitOccurrence. The option buttons push staff, type, comment, reminder or access fragments onto
 * the back stack, and those write their choice into visitOccurrence. onResume redraws the button
 * labels and date each time the form comes back to the front. Number and mileage stay in the text
 * fields until Save. Save builds a VisitationRecord from the fields plus visitOccurrence and sends
 * it with VisitationCreateEditAPI. The date comes from a DatePickerFragment through
 * onDateSelected.
 */
package com.ralbenix.base.Reminders.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbenix.base.API.Visitation.VisitationCreateEditAPI;
import com.ralbenix.base.BaseFragment;
import com.ralbenix.base.R;
import com.ralbenix.base.Reminders.RemindersInfoSuper;
import com.ralbenix.base.individuals.visitation.models.VisitationOccurrence;
import com.ralbenix.base.models.DatePickerFragment;
import com.ralbenix.base.models.VisitationRecord;
import com.ralbenix.surancore.API.RalbenixSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReminderVisitUpdateFragment extends BaseFragment implements DatePickerFragment.onDateSelectedListener{
	
	Button Button_Save;
	Button Button_Cancel;
	Button Button_Option_Reminder;
	Button Button_Option_Comment;
	Button Button_Option_Access;
	Button Button_Option_Staff;
	Button Button_Option_Type;
	Button Button_Owner;
	Button Button_SetDate;
	EditText EditText_Mil;
	EditText EditText_Num;
	TextView TextView_Date;
	
	//datepicker variables
	int yyyy = 0;
	/**
	 * Last year, month and day handed over by the date picker. The date that is saved is the
	 * string in visitOccurrence.date, not these fields.
	 */
	int mm = 0;
	int dd = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		((RemindersInfoSuper)getActivity()).currentTab = RemindersInfoSuper.ReminderTabs.UPDATEVISIT;
		// Every control below is looked up in this layout, so each id must exist in it or the
		// following call on the null result fails.
		View v = inflater.inflate(R.layout.fragment_visitation_add, container, false);
		
		//Staff button
		Button_Option_Staff = (Button)v.findViewById(R.id.bStaff);
		// Each option button swaps a picker into the left frame with replace plus addToBackStack,
		// so popping the picker brings this form back and its onResume redraws the labels.
		Button_Option_Staff.setOnClickListener(new android.view.View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				((RemindersInfoSuper)getActivity()).currentTab = RemindersInfoSuper.ReminderTabs.VISITSTAFF;
				((RemindersInfoSuper)getActivity()).fragMan = getActivity().getSupportFragmentManager();
				((RemindersInfoSuper)getActivity()).fragTrans = ((RemindersInfoSuper)getActivity()).fragMan.beginTransaction();
				
				ReminderVisitStaffFragment fragStaff = new ReminderVisitStaffFragment();
				
				((RemindersInfoSuper)getActivity()).fragTrans.replace(R.id.fragFrameLeft, fragStaff, "VISSTAFF");
				//This adds to back stack allowing for onBack to get last view
				((RemindersInfoSuper)getActivity()).fragTrans.addToBackStack(null);
				((RemindersInfoSuper)getActivity()).fragTrans.commit();
			}
		});
		
		//Type button
		Button_Option_Type = (Button)v.findViewById(R.id.bType);
		Button_Option_Type.setOnClickListener(new android.view.View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				((RemindersInfoSuper)getActivity()).currentTab = RemindersInfoSuper.ReminderTabs.VISITTYPE;
				((RemindersInfoSuper)getActivity()).fragMan = getActivity().getSupportFragmentManager();
				((RemindersInfoSuper)getActivity()).fragTrans = ((RemindersInfoSuper)getActivity()).fragMan.beginTransaction();
				
				ReminderVisitTypeFragment fragType = new ReminderVisitTypeFragment();
				
				((RemindersInfoSuper)getActivity()).fragTrans.replace(R.id.fragFrameLeft, fragType, "VISTYPE");
				//This adds to back stack allowing for onBack to get last view
				((RemindersInfoSuper)getActivity()).fragTrans.addToBackStack(null);
				((RemindersInfoSuper)getActivity()).fragTrans.commit();
			}
		});
		
		//comment button
		Button_Option_Comment = (Button)v.findViewById(R.id.bComment);
		Button_Option_Comment.setOnClickListener(new android.view.View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				((RemindersInfoSuper)getActivity()).fragMan = getActivity().getSupportFragmentManager();
				((RemindersInfoSuper)getActivity()).fragTrans = ((RemindersInfoSuper)getActivity()).fragMan.beginTransaction();
				
				ReminderVisitCommentFragment fragComment = new ReminderVisitCommentFragment();
				
				((RemindersInfoSuper)getActivity()).fragTrans.replace(R.id.fragFrameLeft, fragComment, "VISCOMMENT");
				//This adds to back stack allowing for onBack to get last view
				((RemindersInfoSuper)getActivity()).fragTrans.addToBackStack(null);
				((RemindersInfoSuper)getActivity()).fragTrans.commit();
			}
		});
		
		//reminder button
		Button_Option_Reminder = (Button)v.findViewById(R.id.bReminder);
		Button_Option_Reminder.setOnClickListener(new android.view.View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				((RemindersInfoSuper)getActivity()).fragMan = getActivity().getSupportFragmentManager();
				((RemindersInfoSuper)getActivity()).fragTrans = ((RemindersInfoSuper)getActivity()).fragMan.beginTransaction();
				
				VisitReminderFragment fragReminder = new VisitReminderFragment();
				
				((RemindersInfoSuper)getActivity()).fragTrans.replace(R.id.fragFrameLeft, fragReminder, "VISREMIND");
				//This adds to back stack allowing for onBack to get last view
				((RemindersInfoSuper)getActivity()).fragTrans.addToBackStack(null);
				((RemindersInfoSuper)getActivity()).fragTrans.commit();
			}
		});
		
		//access button
		Button_Option_Access = (Button)v.findViewById(R.id.bAccess);
		Button_Option_Access.setOnClickListener(new android.view.View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				((RemindersInfoSuper)getActivity()).fragMan = getActivity().getSupportFragmentManager();
				((RemindersInfoSuper)getActivity()).fragTrans = ((RemindersInfoSuper)getActivity()).fragMan.beginTransaction();
				
				ReminderVisitAccessFragment fragAccess = new ReminderVisitAccessFragment();
				
				// The access fragment gets an empty arguments Bundle; no keys are put into it
				// here.
				Bundle args = new Bundle();
				fragAccess.setArguments(args);
				
				((RemindersInfoSuper)getActivity()).fragTrans.replace(R.id.fragFrameLeft, fragAccess, "VISACCESS");
				//This adds to back stack allowing for onBack to get last view
				((RemindersInfoSuper)getActivity()).fragTrans.addToBackStack(null);
				((RemindersInfoSuper)getActivity()).fragTrans.commit();
			}
		});
		
		//Update visit date button
		Button_SetDate = (Button)v.findViewById(R.id.bDate);
		
		//Visit owner button
		Button_Owner = (Button)v.findViewById(R.id.bOwner);
		// Owner is display only: the button is disabled and its label is read once from
		// visitOccurrence.owner, which must be non-null when the view is created.
		Button_Owner.setEnabled(false);
		Button_Owner.setText("OWNER: "+ ((RemindersInfoSuper)getActivity()).visitOccurrence.owner.ownerName);

		//Save approved visit button
		Button_Save = (Button)v.findViewById(R.id.bSave);
		Button_Save.setOnClickListener(new android.view.View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

				// The keyboard is closed for both text fields before the form is left.
				imm.hideSoftInputFromWindow(EditText_Num.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(EditText_Mil.getWindowToken(), 0);
				// saveRecord only starts the request, and the back navigation below runs straight
				// away without waiting; requestFinished also pops on an OK response, provided the
				// fragment is still added.
				saveRecord();
				((RemindersInfoSuper)getActivity()).onBackPressed();
				((RemindersInfoSuper)getActivity()).fragMan.popBackStack();
			}
		});
		
		//Cancel approved visit button
		Button_Cancel = (Button)v.findViewById(R.id.bCancel);
		Button_Cancel.setOnClickListener(new android.view.View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				((RemindersInfoSuper)getActivity()).onBackPressed();
				((RemindersInfoSuper)getActivity()).fragMan.popBackStack();	
			}
		});
		
		//Edit text for Visit Number
		EditText_Num = (EditText)v.findViewById(R.id.etNumber);
		EditText_Num.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				// Checked when focus leaves the field: a negative whole number is rewritten as its
				// absolute value, so -12 becomes 12, and other text is left as typed.
				if(!hasFocus)
				{
					String temp = EditText_Num.getText().toString();
					int num = 0;
					
					// A value such as 99999999999 matches the pattern but overflows int, so the
					// catch keeps num at 0 and the field is not touched.
					if(temp.matches("-?\\d+")) {
						try {
							num = Integer.parseInt(temp);
						} catch (NumberFormatException e) {
							num = 0;
						}
					}
					
					if(num < 0)
						EditText_Num.setText(""+(num * -1));
				}
			}
		});
		
		//edit text for Visit Mileage
		EditText_Mil = (EditText)v.findViewById(R.id.etMileage);
		EditText_Mil.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
				{
					if(!hasFocus)
					{
						// Same sign rule for mileage, but the text is rebuilt from a double, so -3
						// becomes 3.0 and -2.5 becomes 2.5. The pattern needs digits before any
						// point, so .5 or 1e3 stay as typed.
						String temp = EditText_Mil.getText().toString();
						double mil = 0;
						
						if(temp.matches("-?\\d+(\\.\\d+)?"))
							mil = Double.parseDouble(temp);
						
						if(mil < 0)
							EditText_Mil.setText(""+(mil * -1));
					}
				}
		});
		
		//put existing text into text fields
		EditText_Num.setText(""+((RemindersInfoSuper)getActivity()).visitOccurrence.number);
		EditText_Mil.setText(""+((RemindersInfoSuper)getActivity()).visitOccurrence.mileage);
		
		TextView_Date = (TextView)v.findViewById(R.id.tvDate);
		Button_SetDate.setOnClickListener(new android.view.View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				setDate();
			}
		});
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Keeps the soft keyboard hidden whenever the form becomes visible.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		((RemindersInfoSuper)getActivity()).setNavBar("Update Visitation");
		
		// The stored date must be yyyy-MM-dd and is shown as weekday, day, short month name and
		// year. If parsing fails, the stack trace is printed and the label keeps its previous
		// text.
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
		if(((RemindersInfoSuper)getActivity()).visitOccurrence.date != null)
		{
			try
			{
				Date dateFull = inputFormat.parse(((RemindersInfoSuper)getActivity()).visitOccurrence.date); 
				CharSequence text = android.text.format.DateFormat.format("EEE, dd MMM yyyy", dateFull);
				TextView_Date.setText(text.toString());
			}
			catch(ParseException pe)
			{
				pe.printStackTrace();
			}
		}
		else
		{
			TextView_Date.setText("No Date");
		}
		
		//Update staff name on staff button
		if(((RemindersInfoSuper)getActivity()).visitOccurrence.staff != null && !((RemindersInfoSuper)getActivity()).visitOccurrence.staff.name.equals(""))
			Button_Option_Staff.setText(((RemindersInfoSuper)getActivity()).visitOccurrence.staff.name);
		else
			Button_Option_Staff.setText("Staff: <None Selected>");
		
		//Update type name on type button
		if(((RemindersInfoSuper)getActivity()).visitOccurrence.visitType != null && !((RemindersInfoSuper)getActivity()).visitOccurrence.visitType.name.equals(""))
			Button_Option_Type.setText(((RemindersInfoSuper)getActivity()).visitOccurrence.visitType.name);
		else
			Button_Option_Type.setText("Type: <None Selected>");
		
		//Update comment on comment button
		if(!((RemindersInfoSuper)getActivity()).visitOccurrence.visComment.equals(""))
		{
			// The comment and reminder labels are replaced only when there is text; with an empty
			// value the button keeps the text it already has.
			String temp = "Comment: "+((RemindersInfoSuper)getActivity()).visitOccurrence.visComment;
			Button_Option_Comment.setText(temp);
		}
		
		//Update reminder memo on reminder button
		if(((RemindersInfoSuper)getActivity()).visitOccurrence.reminder != null && !((RemindersInfoSuper)getActivity()).visitOccurrence.reminder.reminderMemo.equals(""))
		{
			String temp = "Reminder: "+((RemindersInfoSuper)getActivity()).visitOccurrence.reminder.reminderMemo;
			Button_Option_Reminder.setText(temp);
		}
	}
	
	private void setDate()
	{
		// The existing date goes to the picker as dateString only when it is non-null and
		// non-empty, so a first pick opens the picker without arguments.
		DatePickerFragment picker = new DatePickerFragment();
		
		//If we have a valid date already pass it to the picker
		if(((RemindersInfoSuper)getActivity()).visitOccurrence.date != null && !((RemindersInfoSuper)getActivity()).visitOccurrence.date.isEmpty() )
		{
			Bundle args = new Bundle();
			args.putString("dateString", ((RemindersInfoSuper)getActivity()).visitOccurrence.date);
			picker.setArguments(args);
		}
        // The picker gets both a target fragment and a direct listener, and the chosen date comes
        // back through onDateSelected.
        picker.setTargetFragment(this, 0);
        picker.setOnDateSelectedListener(this);
        picker.show(getFragmentManager(), "datePicker");
	}
	
	/**
	 * Builds the payload from two sources: number and mileage come from the text fields, and the
	 * rest comes from visitOccurrence and the activity's selectedIndvID. A missing staff, type,
	 * reminder or access choice falls back to 0 or empty strings. The exception is accessIds,
	 * which is only assigned when an access choice exists.
	 */
	private VisitationRecord getVisitationRecord(){
		//UI information
		VisitationOccurrence vis = ((RemindersInfoSuper) requireActivity()).visitOccurrence;
		VisitationRecord mVisitationRecord;
		
		//Create VisitationRecord
		mVisitationRecord = new VisitationRecord();
		
		//Set values based on the UI
		mVisitationRecord.indvID = ((RemindersInfoSuper) requireActivity()).selectedIndvID;
		mVisitationRecord.visitationID = ((RemindersInfoSuper) requireActivity()).visitOccurrence.visID;
		
		String mileageString = EditText_Mil.getText().toString().trim();
		// Trimmed mileage is parsed only when it looks like a decimal: 12.5 gives 12.5, while
		// empty text or 12,5 gives 0. A negative value is not flipped here.
		mVisitationRecord.mileage = mileageString.matches("-?\\d+(\\.\\d+)?") ? Double.parseDouble(mileageString) : 0;
		
		String numberString = EditText_Num.getText().toString().trim();
		// Number is taken from its field the same way; text that is not a whole number is sent as 0.
		try {
			// Text such as 99999999999 passes the pattern but overflows int, and the catch then
			// stores 0.
			mVisitationRecord.number = numberString.matches("-?\\d+") ? Integer.parseInt(numberString) : 0;
		} catch (NumberFormatException e) {
			mVisitationRecord.number = 0;
		}
		// Sent as 1 only when a reminder exists and its needsReminder flag is true, else 0.
		mVisitationRecord.needsReminder = vis.reminder != null && vis.reminder.needsReminder ? 1 : 0;
		// Both option codes come from the access choice and are 0 when there is none.
		mVisitationRecord.accessOption = vis.access != null ? vis.access.accessOption : 0;
		mVisitationRecord.reminderOption = vis.access != null ? vis.access.reminderOption : 0;
		mVisitationRecord.typeID = vis.visitType != null ? vis.visitType.id : 0;
		mVisitationRecord.visitdate = vis.date;
		// indvName is filled from the visit type's name, or empty when no type is chosen.
		mVisitationRecord.indvName = vis.visitType != null ? vis.visitType.name : "";
		
		// Line breaks in the comment and in the reminder memo are sent as carriage returns, each
		// newline becoming a single carriage return.
		mVisitationRecord.visComment = vis.visComment.replaceAll("\n", "\r");
		
		if(vis.reminder != null){
			mVisitationRecord.remindDate = vis.reminder.reminderDate;
			mVisitationRecord.remindTime = vis.reminder.reminderTime;
			mVisitationRecord.remindMemo = vis.reminder.reminderMemo.replaceAll("\n", "\r");
			// reminderIds is read from the access choice only when a reminder exists; without a
			// reminder all four reminder fields are sent as empty strings.
			mVisitationRecord.reminderIds = vis.access != null ? vis.access.reminderIds : "";
		}
		else{
			mVisitationRecord.remindDate = "";
			mVisitationRecord.remindTime = "";
			mVisitationRecord.remindMemo = "";
			mVisitationRecord.reminderIds = "";
		}
		
		// Without an access choice, accessIds is not assigned and keeps whatever a new
		// VisitationRecord starts with.
		if (vis.access != null)
			mVisitationRecord.accessIds = vis.access.accessIds;
		
		if (vis.staff != null) {
			mVisitationRecord.staffName = vis.staff.name;
			mVisitationRecord.staffID = vis.staff.id;
		}
		else {
			mVisitationRecord.staffName = "";
			mVisitationRecord.staffID = 0;
		}
		
		return mVisitationRecord;
	}

	private void saveRecord()
	{
		//Grab record information
		VisitationRecord mVisitationRecord = getVisitationRecord();
		
		//Create API helper and execute 
		VisitationCreateEditAPI createVisitation = new VisitationCreateEditAPI(getSession(), mVisitationRecord, false);
		
		createVisitation.sessionResponseHandler = this;
		createVisitation.execute();
	}
	
	@Override
	public void onDateSelected(String dateId, int yyyy, int mm, int dd) 
	{
		// Builds a zero-padded yyyy-MM-dd string from the picker's numbers: mm 3 and dd 7 give
		// -03-07, and mm 11 and dd 25 give -11-25. mm is used as received, with no offset added.
		String date = "";
		this.yyyy = yyyy;
		this.mm = mm;
		this.dd = dd;
		date = yyyy+"";

		if(mm < 10)
			date += "-0"+mm;
		else
			date += "-"+mm;
		
		if(dd < 10)
			date += "-0"+dd;
		else
			date += "-"+dd;
		
		((RemindersInfoSuper)getActivity()).visitOccurrence.date = date;
		
		// Refreshes the date label with the same parse and format steps as onResume.
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
		if(((RemindersInfoSuper)getActivity()).visitOccurrence.date != null)
		{
			try
			{
				Date dateFull = inputFormat.parse(((RemindersInfoSuper)getActivity()).visitOccurrence.date);
				CharSequence text = android.text.format.DateFormat.format("EEE, dd MMM yyyy", dateFull);
				TextView_Date.setText(text.toString());
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			TextView_Date.setText("No Date");
		}
	}

	@Override
	public void requestFinished(RalbenixSession.ResponseType responseType){
		super.requestFinished(responseType);
		
		// A late response after the user has left is ignored, because requireActivity throws when
		// the fragment is detached.
		if(isAdded()){
			if(responseType == RalbenixSession.ResponseType.OK){
				//If creation was successful then return to previous fragment 
				((RemindersInfoSuper)requireActivity()).fragMan = requireActivity().getSupportFragmentManager();
				
				// On a successful save the back stack is popped once more through the activity's
				// refreshed fragMan.
				if(((RemindersInfoSuper)requireActivity()).fragMan != null)
					((RemindersInfoSuper)requireActivity()).fragMan.popBackStack();
			}
		}
	}
}
