/*
 * Lists the stored medications from MedicationDBAdapter and opens MedicationAddEditActivity to add
 * a medication ("key" = "Add") or edit one ("key" = "Edit" plus "id"). The database and cursor are
 * opened in onResume and closed in onPause, so the list is rebuilt each time the screen returns,
 * for example after an add, edit or delete. Each row view's id is set to that row's medicineId,
 * and the item click handler passes view.getId() to the editor. When there are no rows, the list
 * is hidden and a large add button is shown instead. Adding and editing are refused with a toast
 * while "lockCheck" is set.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dz.condor.emergency.database.MedicationDBAdapter;
import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;
import dz.condor.emergency.view.adapters.BaseCursorAdapter;

public class MedicationActivity extends Activity implements OnClickListener {

	private TextView mAddContactBigButton, mTextviewName;
	private FrameLayout mAddView;
	private ListView mListviewMedication;

	protected ImageView mHomeButton, mRightButton;
	protected TextView mTextviewNav;

	protected Context mContext;

	private Cursor cursorMedication;
	private MedicationDBAdapter db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		Utility.setWindowFlagPref(mContext);
		setContentView(R.layout.medical_history_sections_list);

		FontsUtils.updateFonts(findViewById(R.id.linear_parent),
				FontsUtils.getHelverticaNeue(this));

		mAddView = (FrameLayout) findViewById(R.id.layout_add_view);
		mAddContactBigButton = (TextView) findViewById(R.id.emergecy_contact_list_add_button_big_in_center);
		mListviewMedication = (ListView) findViewById(R.id.medical_history_list);

		// Header Items
		mHomeButton = (ImageView) findViewById(R.id.activity_nav_back_button);
		mRightButton = (ImageView) findViewById(R.id.activity_nav_right_button);
		mTextviewNav = (TextView) findViewById(R.id.activity_nav_textview);
		mTextviewName = (TextView) findViewById(R.id.medical_list_user_name);

		mTextviewNav.setText(getResources().getString(R.string.header_medication));

		mTextviewName.setText(Utility.getSharedPrefStringData(mContext,
				"userNamePref"));

		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setBackgroundResource(R.drawable.plus_icon);
		mRightButton.setOnClickListener(this);
		mHomeButton.setOnClickListener(this);

		mAddContactBigButton.setOnClickListener(this);

		mListviewMedication.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				if (!Utility.getSharedPrefBooleanData(mContext,
						"lockCheck")) {

					Intent editMedication = new Intent(mContext,
							MedicationAddEditActivity.class);

					editMedication.putExtra("key", "Edit");
					// The id comes from the row view, which getView set to medicineId, not from
					// the list position.
					editMedication.putExtra("id", view.getId());

					startActivity(editMedication);

				} else {
					Toast.makeText(
							mContext,
							getResources().getString(
									R.string.label_from_lock_screen),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		db = new MedicationDBAdapter(mContext);
		// The cursor is opened here and closed in onPause. The adapter reads it lazily while the
		// screen is visible, so it must stay open until then.
		db.openReadable();

		cursorMedication = db.fetchAll();

		// When moveToFirst returns false the table is empty, and the else branch shows the empty
		// state.
		if (cursorMedication.moveToFirst()) {

			mListviewMedication.setVisibility(View.VISIBLE);
			mAddView.setVisibility(View.GONE);
			mRightButton.setVisibility(View.VISIBLE);

			BaseCursorAdapter adapter = new BaseCursorAdapter(mContext,
					cursorMedication) {

				@Override
				public View getView(final int position, View v,
						ViewGroup parent) {
					ViewHolder holder;

					// The cursor is moved to the requested position before each read, because the
					// list can ask for rows in any order.
					mCursor.moveToPosition(position);
					// A row is inflated only when no recycled view is given; the ViewHolder kept
					// in the tag saves repeated findViewById lookups.
					if (v == null) {

						v = mInflater.inflate(R.layout.medication_list_row,
								null, false);

						holder = new ViewHolder();
						holder.textview_1 = (TextView) v
								.findViewById(R.id.medication_row_name_value);

						holder.textview_2 = (TextView) v
								.findViewById(R.id.medication_dosage_value);

						holder.textview_3 = (TextView) v
								.findViewById(R.id.medication_frequency_value);

						v.setTag(holder);

					} else {
						holder = (ViewHolder) v.getTag();
					}

					holder.textview_1.setText(mCursor.getString(mCursor
							.getColumnIndexOrThrow("medicineName")));

					holder.textview_2.setText(mCursor.getString(mCursor
							.getColumnIndexOrThrow("dosage")));

					holder.textview_3
							.setText(mCursor
									.getString(mCursor
											.getColumnIndexOrThrow("frequency")));

					// The id set here is what the item click handler sends to the editor as "id".
					v.setId(mCursor.getInt(mCursor
							.getColumnIndexOrThrow("medicineId")));

					return v;

				}
			};

			mListviewMedication.setAdapter(adapter);

		} else {

			mListviewMedication.setVisibility(View.GONE);
			mAddView.setVisibility(View.VISIBLE);
			// The header plus button is hidden when the list is empty, because the big centre
			// button offers the same action.
			mRightButton.setVisibility(View.INVISIBLE);

			Toast.makeText(mContext,
					getResources().getString(R.string.toast_no_data),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// These closes pair with the opens in onResume; the next resume builds a new cursor and
		// adapter.
		if (cursorMedication != null)
			cursorMedication.close();

		if (db != null)
			db.close();

	}

	@Override
	public void onClick(View v) {
		if (v == mHomeButton)
			Utility.launchHomeActivity(mContext);

		else if (v == mRightButton) {

			if (!Utility
					.getSharedPrefBooleanData(mContext, "lockCheck")) {

				startActivity(new Intent(mContext,
						MedicationAddEditActivity.class).putExtra("key",
						"Add"));

			} else {

				Toast.makeText(
						mContext,
						getResources()
								.getString(R.string.label_from_lock_screen),
						Toast.LENGTH_SHORT).show();

			}

		}

		else if (v == mAddContactBigButton)
			mRightButton.performClick();

	}

}
