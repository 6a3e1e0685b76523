/*
 * Lists the doctors stored through DoctorDBAdapter and is the entry point to adding, editing and
 * calling them. The cursor and database are opened in onResume and closed in onPause, so the list
 * is rebuilt each time the screen comes back, for example after DoctorAddEditActivity saves or
 * deletes a row. Each row view carries its doctorId as its view id, which the item click passes on
 * as the "id" extra for editing. A true "lockCheck" preference blocks adding and editing with a
 * toast.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dz.condor.emergency.database.DoctorDBAdapter;
import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;
import dz.condor.emergency.view.adapters.BaseCursorAdapter;

/**
 * 
 * this activity is to
 * Show doctors stored by the user in Respective view,adding ,editing,deleting is also managed from this activity 	{@link DoctorDBAdapter} is main table where doctors added
 * by user are stored.doctors list is seen by means of {@link BaseCursorAdapter} cursor adapter
 * 
 *
 */
public class DoctorsActivity extends Activity implements View.OnClickListener{

	private TextView mAddContactBigButton,mTextviewName;
	private FrameLayout mAddView;
	protected ImageView mHomeButton, mRightButton;
	protected TextView mTextviewNav;  
	private ListView mListviewDoctors;
	protected Context mContext;
	/**
	 * Held as fields so onPause can close whatever onResume opened; both stay null until the first
	 * onResume assigns them.
	 */
	private Cursor cursorDoctors;
	private DoctorDBAdapter db;
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The null checks cover a pause where onResume failed before assigning the cursor or the
		// adapter.
		if (cursorDoctors!=null) {
			cursorDoctors.close();		
		}
		if (db!=null) {
			db.close();
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		Utility.setWindowFlagPref(mContext);
		setContentView(R.layout.medical_history_sections_list);
		addListenerOnWindow();
	}

	/**
	 * method to find view by id and setting text,fonts,listners
	 */
	private void addListenerOnWindow() {
		FontsUtils.updateFonts(findViewById(R.id.linear_parent),FontsUtils.getHelverticaNeue(this));
		mAddView = (FrameLayout)findViewById(R.id.layout_add_view);
		mAddContactBigButton = (TextView) findViewById(R.id.emergecy_contact_list_add_button_big_in_center);
		mListviewDoctors=(ListView)findViewById(R.id.medical_history_list);
		mHomeButton=(ImageView)findViewById(R.id.activity_nav_back_button);	
		mRightButton=(ImageView)findViewById(R.id.activity_nav_right_button);	
		mTextviewNav=(TextView)findViewById(R.id.activity_nav_textview);
		mTextviewName=(TextView)findViewById(R.id.medical_list_user_name);
		mTextviewNav.setText(getResources().getString(R.string.header_medical_label_doctor));
		// Shows the user name saved under "userNamePref" above the list.
		mTextviewName.setText(Utility.getSharedPrefStringData(mContext, "userNamePref"));	
		mAddContactBigButton.setText(getResources().getString(R.string.label_add_Doctor_detail));
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setBackgroundResource(R.drawable.plus_icon);
		mRightButton.setOnClickListener(this);
		mHomeButton.setOnClickListener(this);
		mAddContactBigButton.setOnClickListener(this);
		mListviewDoctors.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (!Utility.getSharedPrefBooleanData(mContext,"lockCheck")) {  
					Intent edit=new Intent(mContext,DoctorAddEditActivity.class);
					edit.putExtra("key", "Edit");
					// view.getId() is the doctorId set on the row in getView, not the list
					// position, so the edit screen loads the matching row.
					edit.putExtra("id", view.getId());
					startActivity(edit);
				}
				else{
					Toast.makeText(mContext, getResources().getString(R.string.label_from_lock_screen), Toast.LENGTH_SHORT).show();
				}
				

		    }
		});
		
	}

	/**
	 * method to set data to the {@link BaseCursorAdapter}
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			db=new DoctorDBAdapter(mContext);
			db.openReadable();
			cursorDoctors=db.fetchAll();
			// An empty result swaps the list for the centered add view and hides the plus button,
			// leaving that add view as the way to add a first doctor.
			if (cursorDoctors.moveToFirst()) {
				mListviewDoctors.setVisibility(View.VISIBLE);
				mAddView.setVisibility(View.GONE);
				mRightButton.setVisibility(View.VISIBLE);
				BaseCursorAdapter adapter=new BaseCursorAdapter(mContext, cursorDoctors){

					@Override
					public View getView(int position, View convertView,ViewGroup parent) {
						// The cursor is moved to the row's position first so the reads below match
						// the row. Recycled rows reuse their ViewHolder from the tag; new rows are
						// inflated, given the font and tagged with a fresh holder.
						view=convertView;
						mCursor.moveToPosition(position);
						if (view==null) {
							view=mInflater.inflate(R.layout.doctor_list_row, null, false);
							FontsUtils.updateFonts(view.findViewById(R.id.linear_parent),FontsUtils.getHelverticaNeue(mContext));
							holder=new ViewHolder();
							holder.textview_1=(TextView)view.findViewById(R.id.doctor_name_value);
							holder.textview_2=(TextView)view.findViewById(R.id.doctor_contact_value);
							holder.textview_3=(TextView)view.findViewById(R.id.doctor_address_value);
							view.setTag(holder);
						}
						else{
							holder=(ViewHolder) view.getTag();
						}
						holder.textview_1.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("doctorFirstName")));
						holder.textview_2.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("contactMobile")));
						holder.textview_3.setText(mCursor.getString(mCursor.getColumnIndexOrThrow("address")));
						// Storing doctorId as the view id is what lets the item click listener
						// identify the doctor.
						view.setId(mCursor.getInt(mCursor.getColumnIndexOrThrow("doctorId")));
						// The number goes into the contact view's tag, so its click listener dials
						// the value bound by the latest getView even after the view is recycled.
						holder.textview_2.setTag(mCursor.getString(mCursor.getColumnIndexOrThrow("contactMobile")));
						holder.textview_2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Utility.makeCall(mContext, (String) v.getTag());
							}
						});

						return view;
					}
					
				};
				mListviewDoctors.setAdapter(adapter);
			}
			else{
				mListviewDoctors.setVisibility(View.GONE);
				mAddView.setVisibility(View.VISIBLE);
				mRightButton.setVisibility(View.INVISIBLE);
				Toast.makeText(mContext, getResources().getString(R.string.toast_no_data), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v==mHomeButton) {
			Utility.launchHomeActivity(mContext);
		}
		else if(v==mRightButton){
			// Same lock rule as the row click: while "lockCheck" is true no new doctor can be
			// added.
			if (!Utility.getSharedPrefBooleanData(mContext,"lockCheck")) {
				startActivity(new Intent(mContext, DoctorAddEditActivity.class).putExtra("key", "Add"));
			}
			else{
				Toast.makeText(mContext, getResources().getString(R.string.label_from_lock_screen), Toast.LENGTH_SHORT).show();
			}
				
		}
		else if (v==mAddContactBigButton) {
			// Delegating to the plus button keeps the lock check in one place.
			mRightButton.performClick();
		}
	}


}
