/*
 * Shows a fixed array of medical-data labels as single-choice rows with a radio image. getView
 * fills in the label and marks the row selected when its position equals mSelectedPosition, which
 * starts at 0. update moves the selection and triggers a redraw.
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

public class MedicalDataAdapter extends BaseAdapter {
	private View		view	= null;

	private int			mSelectedPosition;

	private Context		mContext;
	LayoutInflater		mInflater;
	private ViewHolder	holder;

	private String[]	mDataList;


	public MedicalDataAdapter(Context context, String[] list) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSelectedPosition=0;
		mDataList = list;
		mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		view = convertView;

		// Fonts are applied and the holder is built only when a row is inflated; a recycled row
		// reuses the holder kept in its tag.
		if (view == null) {
			view = mInflater.inflate(R.layout.row_mediacal_data, null, false);
			FontsUtils.updateFonts(view.findViewById(R.id.linear_parent), FontsUtils.getHelverticaNeue(mContext));
			holder = new ViewHolder();
			holder.img_radio_btn = (ImageView) view.findViewById(R.id.row_medical_data_radio_image);
			holder.row_mediacal_data_name = (TextView) view.findViewById(R.id.row_medical_data_name);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.row_mediacal_data_name.setText(mDataList[position]);
		// The label is also stored as the text view's tag, so code holding the view can read the
		// label back.
		holder.row_mediacal_data_name.setTag(mDataList[position]);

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
		return mDataList.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Stores the new position and notifies observers; the list then calls getView again, so the
	 * old row loses its mark and the new one gains it.
	 */
	public void update(int position) {
		mSelectedPosition=position;
		notifyDataSetChanged();
	}
	class ViewHolder {
		ImageView	img_radio_btn;
		TextView	row_mediacal_data_name;
	}
}
