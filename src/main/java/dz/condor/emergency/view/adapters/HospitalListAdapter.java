/*
 * Lists hospitals by name, with a distance line whose unit label follows a stored preference.
 * getView inflates or recycles a row and applies fonts again. It then reads posDistanceUnit from
 * shared preferences and appends the kilometre or mile label to the hospital's distance. The list
 * is held by reference and never changed here.
 */
package dz.condor.emergency.view.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dz.condor.emergency.R;
import dz.condor.emergency.databean.HospitalDetailData;
import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;

import java.util.List;

public class HospitalListAdapter extends BaseAdapter {
	private View							view	= null;

	private Context							mContext;
	LayoutInflater							mInflater;
	private ViewHolder						holder;

	private List<HospitalDetailData>	mHospitalList;


	public HospitalListAdapter(Context context, List<HospitalDetailData> list) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHospitalList = list;
		mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		view = convertView;

		// New rows keep their holder in the view tag, so recycled rows skip the lookups; the name
		// view gets the default typeface only here, when it is inflated.
		if (view == null) {
			view = mInflater.inflate(R.layout.hospital_list_row, null, false);
			holder = new ViewHolder();
			holder.textviewHospitalDistance = (TextView) view.findViewById(R.id.hospital_textview_distance);
			holder.textviewHospitalName = (TextView) view.findViewById(R.id.hospital_textview_name);
			holder.textviewHospitalName.setTypeface(Typeface.DEFAULT);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// This runs on every bind, for both new and recycled rows.
		FontsUtils.updateFonts(view.findViewById(R.id.linear_parent), FontsUtils.getHelverticaNeue(mContext));

		// A stored 1 picks kilometres and a stored 0 picks miles, so a distance of 3.5 with 1
		// gives "3.5 " followed by the range_unit_km string. Any other value sets no distance
		// text, and a recycled row keeps the text it showed before.
		if (Utility.getSharedPrefIntData(mContext, "posDistanceUnit") == 1) {
			holder.textviewHospitalDistance.setText(mHospitalList.get(position).getHospitalDistance() + " "
					+ mContext.getResources().getString(R.string.range_unit_km));
		} else if (Utility.getSharedPrefIntData(mContext, "posDistanceUnit") == 0) {
			holder.textviewHospitalDistance.setText(mHospitalList.get(position).getHospitalDistance() + " "
					+ mContext.getResources().getString(R.string.range_unit_miles));
		}
		holder.textviewHospitalName.setText(mHospitalList.get(position).getName());

		return view;
	}

	public int getSectionForPosition(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return mHospitalList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		TextView	textviewHospitalDistance;
		TextView	textviewHospitalName;
	}
}
