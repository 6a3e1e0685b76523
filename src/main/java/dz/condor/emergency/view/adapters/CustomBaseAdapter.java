/*
 * Backs a list view with a list of favourite-contact beans, counting rows by the list's size and
 * leaving row building to subclasses. After each data-change notification the list is fetched
 * again from the hosting FavoriteListActivity, so that activity holds the current data and this
 * adapter only keeps a reference to it.
 */
package dz.condor.emergency.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import dz.condor.emergency.FavoriteListActivity;
import dz.condor.emergency.databean.FavContactDataBean;

import java.util.List;

public abstract class CustomBaseAdapter extends BaseAdapter {
	protected View							view			= null;
	protected LayoutInflater				mInflater;
	protected ViewHolder					holder;
	protected ViewHolderFacContacts	holderContacts;
	public List<FavContactDataBean>	dataList;
	protected Context						mContext;


	/**
	 * The list is stored by reference, not copied, and getCount reads its size on every call.
	 */
	public CustomBaseAdapter(Context context, List<FavContactDataBean> list) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dataList = list;
		mContext = context;
	}

	public int getSectionForPosition(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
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
	 * Observers are notified first and the list reference is replaced afterwards. The context must
	 * be a FavoriteListActivity, or the cast throws ClassCastException.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		dataList = ((FavoriteListActivity) mContext).getDataList();
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}

	/**
	 * ViewHolder Class
	 * 
	 * 
	 */
	public class ViewHolder {
		public TextView	textview_1;
		public TextView	textview_2;
		public TextView	textview_3;

	}

	/**
	 * ViewHolderFacContacts Class
	 * 
	 * 
	 */
	public class ViewHolderFacContacts {
		public TextView		name;
		public ImageView	phone;
		public ImageView	sms;
		public Button		delete;
	}
}
