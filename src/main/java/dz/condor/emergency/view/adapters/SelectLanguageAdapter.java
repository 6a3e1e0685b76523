/*
 * Shows an array of language names as single-choice rows with a radio image, and the first row
 * starts out selected. Each getView call binds a name into a new or recycled row. It picks the
 * selected or plain radio drawable by comparing the position with mSelectedPosition, which only
 * update changes.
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

public class SelectLanguageAdapter extends BaseAdapter {
	private View		view	= null;

	private int			mSelectedPosition;

	private Context		mContext;
	LayoutInflater		mInflater;
	private ViewHolder	holder;

	private String[]	mLanguageList;


	public SelectLanguageAdapter(Context context, String[] list) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSelectedPosition=0;
		mLanguageList = list;
		mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		view = convertView;

		// Font setup and view lookups happen once for each inflated row; the holder saved in the
		// tag serves later binds.
		if (view == null) {
			view = mInflater.inflate(R.layout.row_select_language, null, false);
			FontsUtils.updateFonts(view.findViewById(R.id.linear_parent), FontsUtils.getHelverticaNeue(mContext));
			holder = new ViewHolder();
			holder.img_radio_btn = (ImageView) view.findViewById(R.id.select_language_radio_imageview);
			holder.row_language_data_name = (TextView) view.findViewById(R.id.textview_language);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.row_language_data_name.setText(mLanguageList[position]);
		holder.row_language_data_name.setTag(mLanguageList[position]);

		// Both images are set explicitly, so recycled rows lose old marks; with mSelectedPosition
		// 1, row 1 shows radio_btn_selected while rows 0 and 2 show radio_btn.
		if(mSelectedPosition == position)
			holder.img_radio_btn.setImageResource(R.drawable.radio_btn_selected);
		else
			holder.img_radio_btn.setImageResource(R.drawable.radio_btn);

		return view;
	}

	/**
	 * Maps each position to a section with the same number, giving one section per row.
	 */
	public int getSectionForPosition(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return mLanguageList.length;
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
		TextView	row_language_data_name;
	}
}
