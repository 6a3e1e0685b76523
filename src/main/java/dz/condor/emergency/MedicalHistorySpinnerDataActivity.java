/*
 * Shows a single-choice list for blood group (key 1) or diabetic status (key 2), filled from a
 * string array resource through MedicalDataAdapter. The row position chosen last time is read from
 * an int preference and passed to adapter.update so the list marks it again. Tapping a row marks
 * it the same way and stores two preferences: the chosen value and its position. There is no save
 * button; each tap is stored at once.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;
import dz.condor.emergency.view.adapters.MedicalDataAdapter;

public class MedicalHistorySpinnerDataActivity extends Activity implements
		OnClickListener, OnItemClickListener {
	private Context mContext;

	private int mSection, position;

	private ArrayAdapter<String> spinnerArrayAdapter;
	private MedicalDataAdapter adapter;

	// Profile Header
	private ImageView mButtonHome, mButtonEdit;
	private TextView mTextviewNav;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		Utility.setWindowFlagPref(mContext);
		setContentView(R.layout.medical_spinner_data_new);

		FontsUtils.updateFonts(findViewById(R.id.linear_parent),
				FontsUtils.getHelverticaNeue(this));

		mButtonHome = (ImageView) findViewById(R.id.activity_nav_back_button);
		mButtonEdit = (ImageView) findViewById(R.id.activity_nav_right_button);
		mTextviewNav = (TextView) findViewById(R.id.activity_nav_textview);
		ListView mListViewMedicalData = (ListView) findViewById(R.id.medical_data_listview);

		mButtonEdit.setVisibility(View.INVISIBLE);

		mButtonHome.setOnClickListener(this);

		// getExtras() is used without a null check, so callers must supply the "key" extra.
		mSection = getIntent().getExtras().getInt("key");

		mListViewMedicalData.setOnItemClickListener(this);

		switch (mSection) {
		case 1:
			mTextviewNav.setText(getResources().getString(
					R.string.header_blood_group));

			adapter = new MedicalDataAdapter(this, getResources()
					.getStringArray(R.array.array_blood_grp));
			mListViewMedicalData.setAdapter(adapter);

			// Restores the mark on the position stored by the last tap in this section.
			adapter.update(Utility.getSharedPrefIntData(mContext,
					"posBloodGroupPref"));

			break;
		case 2:
			mTextviewNav.setText(getResources()
					.getString(R.string.header_diabitic));

			adapter = new MedicalDataAdapter(this, getResources()
					.getStringArray(R.array.array_diabitic));
			mListViewMedicalData.setAdapter(adapter);

			adapter.update(Utility.getSharedPrefIntData(mContext,
					"posDiabeticPref"));

			break;

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		if (v == mButtonHome)
			Utility.launchHomeActivity(mContext);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

		// The tapped row is marked before anything is stored, so the list updates even if the
		// section key matches neither case.
		adapter.update(pos);

		switch (mSection) {
		case 1:

			// The stored value is the tag of the row's name view, not its displayed text. The cast
			// assumes that tag is a String.
			Utility.setSharedPreStringData(
					mContext,
					"bloodGroupPref",
					(String) v.findViewById(R.id.row_medical_data_name)
							.getTag());

			// The position is kept apart from the value so that onCreate can hand it back to
			// adapter.update next time.
			Utility.setSharedPrefIntData(mContext,
					"posBloodGroupPref", pos);

			break;

		case 2:

			Utility.setSharedPreStringData(
					mContext,
					"diabeticPref",
					(String) v.findViewById(R.id.row_medical_data_name)
							.getTag());

			Utility.setSharedPrefIntData(mContext,
					"posDiabeticPref", pos);

			break;

		}

	}

}
