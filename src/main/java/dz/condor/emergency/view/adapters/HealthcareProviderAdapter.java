/*
 * Shows provider names as single-choice rows with a radio image, reusing the language-row layout.
 * getView inflates or recycles a row, fills in its text and marks it selected when its position
 * equals mSelectedPosition. update moves that mark and asks the list to redraw, so the selection
 * lives only in this adapter's field.
 */
package dz.condor.emergency.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dz.condor.emergency.R;
import dz.condor.emergency.utils.FontsUtils;

import java.util.List;

public class HealthcareProviderAdapter extends BaseAdapter {
	private View			view	= null;

	private int				mSelectedPosition;

	private Context			mContext;
	LayoutInflater			mInflater;
	private ViewHolder		holder;

	private List<String>	mHospitalList;


	public HealthcareProviderAdapter(Context context, List<String> list) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSelectedPosition=0;
		mHospitalList = list;
		mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		view = convertView;

		// Only newly inflated rows get fonts and a new holder; recycled rows bring their holder in
		// the view tag.
		if (view == null) {
			view = mInflater.inflate(R.layout.row_select_language, null, false);
			FontsUtils.updateFonts(view.findViewById(R.id.linear_parent), FontsUtils.getHelverticaNeue(mContext));
			holder = new ViewHolder();
			holder.img_radio_btn = (ImageView) view.findViewById(R.id.select_language_radio_imageview);
			holder.row_healthcare_provider_data_name = (TextView) view.findViewById(R.id.textview_language);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The shown name is trimmed, but the tag keeps the untrimmed string.
		holder.row_healthcare_provider_data_name.setText(mHospitalList.get(position).trim());
		holder.row_healthcare_provider_data_name.setTag(mHospitalList.get(position));

		// Selection starts at 0. Both branches set the image, so a recycled row never keeps its
		// old mark; after update(2), only position 2 shows radio_btn_selected.
		if(mSelectedPosition == position)
			holder.img_radio_btn.setImageResource(R.drawable.radio_btn_selected);
		else
			holder.img_radio_btn.setImageResource(R.drawable.radio_btn);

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

	public void update(int position) {
		mSelectedPosition=position;
		notifyDataSetChanged();
	}
	class ViewHolder {
		ImageView	img_radio_btn;
		TextView	row_healthcare_provider_data_name;
	}
}
