/*
 * Lists stored vaccines and launches VaccineAddEditActivity to add or edit one. Each onResume
 * opens a VaccineDBAdapter, fetches all rows and binds them through a BaseCursorAdapter, and
 * onPause closes that cursor and database, so the list is rebuilt whenever the screen returns,
 * including after an edit. Each row carries its vaccine id as the view id, which the item click
 * passes on as the "id" extra. While the shared preference "lockCheck" is true, adding and editing
 * are refused with a toast.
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

import dz.condor.emergency.database.VaccineDBAdapter;
import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;
import dz.condor.emergency.view.adapters.BaseCursorAdapter;

public class VaccinesActivity extends Activity implements View.OnClickListener {
	
	private ImageView mHomeButton,mRightButton;
	private Context mContext;
	private ListView mListviewVaccine;
	/**
	 * Opened in onResume and closed in onPause; it must stay open for as long as the list adapter
	 * reads cursorVaccine.
	 */
	private VaccineDBAdapter db;
	private Cursor cursorVaccine;
	private TextView mTextviewNav,mTextviewName;
	private FrameLayout mAddView;
	private TextView mAddContactBigButton;

	@Override
	protected void onPause() {
		super.onPause();
		if(cursorVaccine!=null)
			cursorVaccine.close();
		if(db!=null)
			db.close();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext =  this;
		Utility.setWindowFlagPref(mContext);
		setContentView(R.layout.medical_history_sections_list);
		FontsUtils.updateFonts(findViewById(R.id.linear_parent), FontsUtils.getHelverticaNeue(this));
		mAddView = (FrameLayout) findViewById(R.id.layout_add_view);
		mAddContactBigButton = (TextView) findViewById(R.id.emergecy_contact_list_add_button_big_in_center);
		mListviewVaccine = (ListView)findViewById(R.id.medical_history_list);
		mHomeButton = (ImageView)findViewById(R.id.activity_nav_back_button);
		mRightButton = (ImageView)findViewById(R.id.activity_nav_right_button);
		mTextviewNav = (TextView)findViewById(R.id.activity_nav_textview);
		mTextviewName = (TextView)findViewById(R.id.medical_list_user_name);
		mTextviewNav.setText(getResources().getString(R.string.header_vaccince));
		// Shows the user name saved under "userNamePref" above the list.
		mTextviewName.setText(Utility.getSharedPrefStringData(mContext, "userNamePref"));
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setBackgroundResource(R.drawable.plus_icon);
		mAddContactBigButton.setText(getResources().getString(R.string.label_add_vaccine_detail));
		mRightButton.setOnClickListener(this);
		mAddContactBigButton.setOnClickListener(this);
		mHomeButton.setOnClickListener(this);
		mListviewVaccine.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Same lock rule as the plus button in onClick.
				if(!Utility.getSharedPrefBooleanData(mContext,"lockCheck"))
				{
					Intent edit = new Intent(mContext,VaccineAddEditActivity.class);
					edit.putExtra("key", "Edit");
					 // view.getId() is the vaccineId set in getView, not the list position.
					 edit.putExtra("id", view.getId());
					startActivity(edit);
				}
				else
				{
					Toast.makeText(mContext, 
							getResources().getString(R.string.label_from_lock_screen), 
							Toast.LENGTH_SHORT).show();
				}
				
			}
			
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// A new database handle, cursor and adapter on every resume, replacing the ones onPause
		// closed.
		db = new VaccineDBAdapter(mContext);
	    db.open();
	    cursorVaccine = db.fetchAll();
        // An empty table hides the list and the plus icon and shows the central add button
        // instead.
        if(cursorVaccine.moveToFirst())
        {
        	mListviewVaccine.setVisibility(View.VISIBLE);
    		mAddView.setVisibility(View.GONE);
    		mRightButton.setVisibility(View.VISIBLE);
    		
    		
    		BaseCursorAdapter adapter = new BaseCursorAdapter(mContext,cursorVaccine) {
    			
    			@Override
    			public View getView(int position, View convertView, ViewGroup parent) {
    				
    				// Reuses convertView when the list hands one back; the holder kept in its tag
    				// saves the view lookups.
    				view = convertView;
    				// Moves the shared cursor to this row before any column is read.
    				mCursor.moveToPosition(position);
    				if (view == null) {
    					view = mInflater.inflate(R.layout.vaccine_list_row, null, false);
    					FontsUtils.updateFonts(view.findViewById(R.id.linear_parent), FontsUtils.getHelverticaNeue(mContext));
    					holder = new ViewHolder();

    					holder.textview_1 = (TextView)view.findViewById(R.id.vac_value);
    					holder.textview_2 = (TextView)view.findViewById(R.id.vac_exp_value);
    					

    					view.setTag(holder);

    				} else {
    					holder = (ViewHolder) view.getTag();
    				}

    				holder.textview_1.setText(mCursor.getString(mCursor.getColumnIndexOrThrow(
    						"vaccineName")));
    				try {
    					// A formatting failure is only printed, and the expiry field keeps
    					// whatever text the reused view already had.
    					holder.textview_2.setText(Utility.getDateInFormatFromMilisecond(mCursor.getLong(mCursor.getColumnIndexOrThrow("vaccineExpiry"))));
    				} catch (IllegalArgumentException e) {
    					
    					e.printStackTrace();
    				} catch (Exception e) {
    					
    					e.printStackTrace();
    				}
    			
    				
    				// The row view carries the vaccine id, read back on item click
    				view.setId(mCursor.getInt(mCursor.getColumnIndexOrThrow(
    						"vaccineId")));
    				
    				
    			
    				return view;
    			}

    			
    		};
    		
    		
    		mListviewVaccine.setAdapter(adapter);
        }
        else
        {
        	mListviewVaccine.setVisibility(View.GONE);
    		mAddView.setVisibility(View.VISIBLE);
    		mRightButton.setVisibility(View.INVISIBLE);
        	Toast.makeText(mContext, getResources().getString(R.string.toast_no_data), Toast.LENGTH_SHORT).show();
        }
        
	}
	
	

	

	@Override
	public void onClick(View v) {
		if(v==mHomeButton)
		{
			Utility.launchHomeActivity(mContext);
		}
		else if(v==mRightButton)
		{
			if(!Utility.getSharedPrefBooleanData(mContext,"lockCheck"))
			{
				Intent add = new Intent(mContext,VaccineAddEditActivity.class);
				add.putExtra("key", "Add");
				startActivity(add);
			}
			else
			{
				Toast.makeText(mContext, 
						getResources().getString(R.string.label_from_lock_screen), 
						Toast.LENGTH_SHORT).show();
			}
			
		}
		else if(v==mAddContactBigButton)
		{
			// Runs the plus button's click handler even while that button is invisible, so the
			// lock check applies here too.
			mRightButton.performClick();			
			
		}
		
	}

}
