/*
 * Supplies a row count from a database cursor to list views and leaves subclasses to build each
 * row in getView. The constructor stores the inflater, the context and the cursor, and moves the
 * cursor to its first row. The two holder classes give subclasses slots for the widgets of reused
 * rows.
 */
package dz.condor.emergency.view.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class BaseCursorAdapter extends BaseAdapter {
	protected View							view			= null;
	protected LayoutInflater				mInflater;
	protected ViewHolder					holder;
	protected ViewHolderFacContacts	holderContacts;
	public Cursor							mCursor;
	protected Context						mContext;


	/**
	 * The cursor must not be null, since it is moved to its first row here; on an empty cursor
	 * that move returns false without throwing.
	 */
	public BaseCursorAdapter(Context context, Cursor cursor) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCursor = cursor;
		mCursor.moveToFirst();
		mContext = context;
	}

	public int getSectionForPosition(int position) {
		return position;
	}


	@Override
	public int getCount() {
		return mCursor.getCount();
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
