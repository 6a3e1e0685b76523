/*
 * Lets the user edit and save personal emergency settings: name, date of birth, weight and unit,
 * SOS message, nationality, hospital search radius and unit, lock-screen flag and a profile photo.
 * onCreate loads saved values from shared preferences, wires the listeners and fills the spinners
 * through setDataInCountrySpinner. When the country table is empty, that table is first filled on
 * a worker thread. The spinner and toggle listeners keep the current choices in fields, and the
 * save branch of onClick writes those fields to preferences, starts LockService and leaves the
 * screen. The photo comes from the camera or gallery in onActivityResult, is kept as bytes in
 * mProfileImageInBytes and is stored as Base64; the language dialog stores a locale and restarts
 * at HomeActivity.
 */
package dz.condor.emergency;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import dz.condor.emergency.customview.RoundedImageViewWithBorder;
import dz.condor.emergency.database.CountryLocalizedList;
import dz.condor.emergency.databean.ParseExcelData;
import dz.condor.emergency.services.LockService;
import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;
import dz.condor.emergency.view.adapters.SelectLanguageAdapter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.kobjects.base64.Base64;

public class SettingActivity extends Activity implements OnClickListener {
	/**
	 * Each spinner's selection listener copies its chosen item and position into the matching
	 * fields below; the save branch reads only those fields, never the spinners themselves.
	 */
	private Spinner mSpinnerHospital,mSpinnerDistanceUnit, mSpinnerWeightUnit,mSpinnerCountry;
	private String[] mListHospital,mListWeight,mListDistance;
	private ImageView  mHomeButton;
	private View mIncludeHeader;
	private TextView mRightButton,mTextviewNavBar,mTextViewMessageCharCount,mTextviewSOSValue;
	private ToggleButton mToggleLockScreen;
	private EditText mEditTextUsername,mEditTextDOB,mEditTextSOS,mEditTextWeight;
	Button mButtonSave,mButtonDatePicker,mCancelPhotoPanel,mDeletePick;
	/**
	 * Filled by the spinner listeners. The positions are saved too, so setDataInCountrySpinner can
	 * select the same rows when the screen opens again.
	 */
	private int mHospitalRangeValue,mHospitalUnitItmePos,mHospitalRangeItmePos;
	private String mHospitalUnitValue,mWeightUnitValue;
	/**
	 * Holds the date of birth that Save writes. It is set in setCurrentDateTime and changed
	 * afterwards only by updateDate, and only when the picked date is not in the future.
	 */
	private Calendar mCalenderInstance;
	private FrameLayout mButtonFBShare;
	private Handler handler;
	// Dob Dates value
	private int mYear, mMonth, mDay,pos;
	private int mWeightItemPos;
	private Context mContext;
	private ProgressDialog progressDialog;
	/**
	 * Follows the lock toggle and is written to "isLockEnabled" on Save.
	 */
	private Boolean mIsLockEnabledValue=true;
	private final int DATE_DIALOG_ID = 10;
	/**
	 * Screen position of the language button, set on every window focus change; onClick rereads
	 * the saved language row only once this is non-null.
	 */
	private Point point;
	/**
	 * Photo bytes written as Base64 on Save; an empty array stands for no photo chosen.
	 */
	private byte[] mProfileImageInBytes=new byte[0];
	
	
	private RoundedImageViewWithBorder mProfileImage;
	private LinearLayout takePickPanal;
	Button mTakePickFromCamera,mTakePickFromGallery;
	//Camera Capture images variables
	private final int REQUEST_CODE_IMAGE_CAPTURED = 2000,REQUEST_CODE_IMAGE_GALLERY = 2001;
	/**
	 * URI of the MediaStore row made just before launching the camera; onActivityResult queries it
	 * to find the picture the camera wrote.
	 */
	private Uri mCapturedImageURI;
	private Bitmap mImage;
	private String imagePath="";
	/**
	 * Used to post gallery thumbnail results from the worker thread back to the main thread.
	 */
	private Handler mImageHandler;
	private List<String> mListCountry=new ArrayList<String>();
	/**
	 * Database _id of the chosen nationality, set by the country listener and saved as
	 * "nationalityPref". It keeps its last value when a lookup finds no row.
	 */
	private int mCountryId;
	/**
	 * Working bitmap shared between the gallery worker thread and the runnable it posts to the
	 * main thread.
	 */
	private Bitmap bm = null;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Utility.setWindowFlagPref(mContext);	
		setContentView(R.layout.settings_my);
		FontsUtils.updateFonts(findViewById(R.id.linear_parent),FontsUtils.getHelverticaNeue(this));
		mListWeight = getResources().getStringArray(R.array.weight_unit_array);
		mListDistance = getResources().getStringArray(R.array.range_unit_array);
		// Every range entry must be integer text, because the hospital listener parses the chosen
		// one with Integer.parseInt.
		mListHospital = getResources().getStringArray(R.array.range_array);
		
		
		
		handler = new Handler();
		// Get Spinner
		mSpinnerHospital = (Spinner) findViewById(R.id.setting_spinner_range);
		mSpinnerDistanceUnit = (Spinner) findViewById(R.id.setting_spinner_range_distance_unit);
		mSpinnerCountry = (Spinner) findViewById(R.id.setting_nationality_value);
		
		// Get views from layout
		mHomeButton = (ImageView) findViewById(R.id.activity_nav_back_button);
		mIncludeHeader = findViewById(R.id.nav_bar_layout);
		mRightButton = (TextView) findViewById(R.id.activity_nav_right_button);
		mTextviewNavBar = (TextView) findViewById(R.id.activity_nav_textview);
		mEditTextUsername = (EditText) findViewById(R.id.setting_edittext_username_value);
		mEditTextDOB = (EditText) findViewById(R.id.setting_edit_text_dob);
		mEditTextSOS = (EditText) findViewById(R.id.setting_edittext_sos_message);
		mButtonSave = (Button) findViewById(R.id.settings_button_save);
		mButtonDatePicker = (Button) findViewById(R.id.settings_date_picker);
		mTextViewMessageCharCount = (TextView) findViewById(R.id.setting_textview_sosmsg_chars_value);
		mTextviewSOSValue = (TextView) findViewById(R.id.setting_textview_sosmsg_value);
		mSpinnerWeightUnit = (Spinner) findViewById(R.id.setting_spinner_weight);
		mEditTextWeight = (EditText) findViewById(R.id.setting_edit_text_weight);
		mToggleLockScreen = (ToggleButton) findViewById(R.id.setting_toggel_button_lockscreen);
		mButtonFBShare = (FrameLayout) findViewById(R.id.setting_button_fb_share);
		mProfileImage = (RoundedImageViewWithBorder) findViewById(R.id.myprofile_profileimage);
		takePickPanal =(LinearLayout)findViewById(R.id.takeImageOptionsLayout);
		mCancelPhotoPanel = (Button) findViewById(R.id.cancel);
		mTakePickFromCamera =(Button) findViewById(R.id.takePickFromCamera);
		mTakePickFromGallery =(Button) findViewById(R.id.takePickFromGallery);
		mDeletePick = (Button) findViewById(R.id.deletePick);
		
		
		mRightButton.setVisibility(View.VISIBLE);
		mImageHandler = new Handler();
		imageButtonClickListner();
		// A saved photo is Base64 text, decoded first to bytes and then to a bitmap. If decoding
		// throws, the stack trace is printed and the layout's own image stays.
		if(Utility.getSharedPrefStringData(mContext, "userImage").length()>0){
			try{
				mProfileImageInBytes = Base64.decode(Utility.getSharedPrefStringData(mContext, "userImage"));
				mProfileImage.setImageBitmap(BitmapFactory.decodeByteArray(mProfileImageInBytes, 0, mProfileImageInBytes.length));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// These setChecked calls run before the change listener is registered; mIsLockEnabledValue
		// takes the shown state below and then follows the user's toggles.
		mToggleLockScreen.setChecked(Utility.getSharedPrefBooleanData(mContext, "isLockEnabled"));
		// An "appInstallPref" of 0 marks first setup: the lock is forced on, and a radius of 50 at
		// row 7 is written as the default that setDataInCountrySpinner later selects. Save then
		// sets the flag to 1 and opens HomeActivity. Both branches show and wire the back button.
		if(Utility.getSharedPrefIntData(mContext, "appInstallPref")==0){
			mHomeButton.setVisibility(View.VISIBLE);
			mHomeButton.setOnClickListener(this);
			mToggleLockScreen.setChecked(true);
			Utility.setSharedPrefIntData(mContext, "hospitalRadius", 50);
			Utility.setSharedPrefIntData(mContext, "posHospitalRadius", 7);
			Utility.setSharedPrefBooleanData(mContext, "isLockEnabled", true);
		}else{
			mHomeButton.setOnClickListener(this);
			mHomeButton.setVisibility(View.VISIBLE);
		}
		mIsLockEnabledValue = mToggleLockScreen.isChecked();
		
		
		mButtonSave.setOnClickListener(this);
		mButtonDatePicker.setOnClickListener(this);
		mButtonFBShare.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
		mTextviewNavBar.setText(getResources().getString(R.string.header_settings));
		
		// Initialise the date of birth
		setCurrentDateTime();
	
		// Load data
		mEditTextUsername.setText(Utility.getSharedPrefStringData(mContext, "userNamePref"));
		// The weight number itself is stored under "weightUnit"; the unit name is stored
		// separately under "weightUnitValue".
		mEditTextWeight.setText(Utility.getSharedPrefStringData(mContext, "weightUnit"));
		
		// The counter shows how many of 58 characters are left; for example, 7 typed characters
		// give "51" followed by the limit label. The watcher is added before the saved message is
		// set, so that setText also updates the counter.
		mEditTextSOS.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				mTextViewMessageCharCount.setText((58-mEditTextSOS.getText().length()) + " "+ getResources().getString(R.string.label_sos_char_limit));
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
		
		if(Utility.getSharedPrefStringData(mContext, "sosMessagePref").length()>0){
			mEditTextSOS.setText(Utility.getSharedPrefStringData(mContext, "sosMessagePref"));
		}
		
		
		// Spinner calls these listeners for user picks and also for the selections made in
		// setDataInCountrySpinner, so the fields are filled even if the user changes nothing.
		mSpinnerHospital.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				mHospitalRangeItmePos =position;
				// For example, a chosen row with the text "20" sets a radius of 20; text that is
				// not a number throws here.
				mHospitalRangeValue =Integer.parseInt(mListHospital[position]);
				((TextView)parent.getChildAt(0)).setTextColor(Color.GRAY);
				
			}
			public void onNothingSelected(AdapterView<?> parent) {
	
			}
		});
		
		mSpinnerWeightUnit.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The unit is taken as the adapter item's text, which is the value Save stores.
				mWeightUnitValue =parent.getAdapter().getItem(position).toString();
				mWeightItemPos =position;
				((TextView)parent.getChildAt(0)).setTextColor(Color.GRAY);
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		mSpinnerDistanceUnit.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mHospitalUnitValue =parent.getAdapter().getItem(position).toString();
				mHospitalUnitItmePos =position;
				((TextView)parent.getChildAt(0)).setTextColor(Color.GRAY);
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Turns the shown country name back into its database _id by searching the name column for
		// the current locale, or "en" when no locale is saved.
		mSpinnerCountry.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,final int position, long id) {
				try {
					String countryValue =parent.getAdapter().getItem(position).toString();
					CountryLocalizedList db = new CountryLocalizedList(mContext);
					db.open();
					Cursor cursor=db.fetchIdForCountry(countryValue,Utility.getSharedPrefStringData(mContext, "locale").equals("")?"en":Utility.getSharedPrefStringData(mContext, "locale"));
					if(cursor.moveToFirst()){
						mCountryId =cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					}
					((TextView)parent.getChildAt(0)).setTextColor(Color.GRAY);
					((TextView)parent.getChildAt(0)).setGravity(Gravity.START);
					
					cursor.close();
					db.close();
	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Registered after the setChecked calls above, so only the user's own changes reach it.
		mToggleLockScreen.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				mIsLockEnabledValue = isChecked;
			}
		});
		
	
			try {
				CountryLocalizedList db = new CountryLocalizedList(mContext);
				db.open();
				Cursor cursor = db.fetchAll();
				// The progress dialog is shown in both branches; when the table already has rows,
				// it is dismissed at once.
				progressDialog = ProgressDialog.show(mContext,getResources().getString(R.string.dialog_title),getResources().getString(R.string.dialog_please_wiat), true, false);
				// An empty country table means first use. A worker thread parses the country list
				// into the database, then posts back to the main thread to hide the dialog and
				// fill the spinners, since views may only be changed on the main thread.
				if(!cursor.moveToFirst()){
					cursor.close();
					db.close();
					Thread thread = new Thread() {
						public void run() {
							ParseExcelData.parseCountryNameLOcalizedListFile(mContext);
							handler.post(new Runnable() {
								public void run() {
									try {
										progressDialog.dismiss();
										setDataInCountrySpinner();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					};
					
					thread.start();
				}else{
					progressDialog.dismiss();
					cursor.close();
					db.close();
					setDataInCountrySpinner();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override 
	protected void onResume() {
		super.onResume();
		// Refreshes the counter on every resume. When no message was saved, setText never ran and
		// the watcher never fired, so this gives the first value, for example "58" for an empty
		// field.
		mTextViewMessageCharCount.setText((58-mEditTextSOS.getText().length()) + " "+ getResources().getString(R.string.label_sos_char_limit));
		try {
			// Keeps the soft keyboard hidden whenever the screen comes back.
			this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Wires the photo panel: tapping the photo slides the panel in, and the camera, gallery,
	 * cancel and delete buttons each hide it again.
	 */
	private void imageButtonClickListner(){
		mProfileImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takePickPanal.setVisibility(View.VISIBLE);
				// Slides the panel from 100 pixels below its place up into place over 1000 ms, and
				// setFillAfter keeps the end position. The close handlers call clearAnimation to
				// drop that kept transform before setting GONE.
				TranslateAnimation slide = new TranslateAnimation(0,0,100,0);
				slide.setDuration(1000);
				slide.setFillAfter(true);
				takePickPanal.startAnimation(slide);
			}
		});
		
		mTakePickFromCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new MediaStore row, titled with the current milliseconds plus ".png", gives
				// the camera a URI to write the full picture to through EXTRA_OUTPUT. If the
				// insert or the launch throws, a toast is shown instead.
				ContentValues values = new ContentValues();
				String fileName = String.valueOf(System.currentTimeMillis())+ ".png";
				values.put(MediaStore.Images.Media.TITLE, fileName);
				try {
					mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
					startActivityForResult(intentPicture, REQUEST_CODE_IMAGE_CAPTURED);
				} catch (Exception e) {
					Toast.makeText(mContext,"SD Card Not Available", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				takePickPanal.clearAnimation();
				takePickPanal.setVisibility(View.GONE);
			}
		});
		
		
		mTakePickFromGallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// ACTION_PICK on the external images URI asks for one picture, whose content
					// URI arrives in onActivityResult as the intent data.
					Intent galleryIntent = new Intent();
					galleryIntent.setAction(Intent.ACTION_PICK);
					galleryIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(galleryIntent, REQUEST_CODE_IMAGE_GALLERY);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext,"SD Card Not Available", Toast.LENGTH_LONG).show();
				}
				takePickPanal.clearAnimation();
				takePickPanal.setVisibility(View.GONE);
			}
		});
		
		mCancelPhotoPanel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				takePickPanal.clearAnimation();
				takePickPanal.setVisibility(View.GONE);
			}
		});
		
		mDeletePick.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clears the photo only on screen and in memory; the empty bytes replace the
				// stored photo at the next Save.
				mProfileImage.setImageResource(R.drawable.default_profile);
				mProfileImageInBytes = new byte[0];
				mDeletePick.setVisibility(View.GONE);
				takePickPanal.clearAnimation();
				takePickPanal.setVisibility(View.GONE);
			}
		});
	}
	
	/** capture or pick Image orientation */
	private int getOrientationImageFile(Uri imageUri) {
		String[] proj = { MediaStore.Images.ImageColumns.ORIENTATION };
		Cursor cursor = getContentResolver().query(imageUri, proj, null, null,null);
		int orientationValue = -1;
		if (cursor.moveToFirst()) {
			orientationValue = cursor.getInt(0);
		}
		cursor.close();
		return orientationValue;
	}
	
	
	/**
	 * Acts only on RESULT_OK for the two photo requests. Both paths take a micro thumbnail by
	 * MediaStore id and copy it into a mutable ARGB_8888 bitmap. The bitmap is then rotated,
	 * turned into bytes for Save and shown, and the delete button is revealed.
	 */
	@Override
	protected void onActivityResult(final int requestCode,final int resultCode,Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			
			if (requestCode == REQUEST_CODE_IMAGE_CAPTURED) {
				try {
					String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
					// Reads the file path and the _id of the row that was made before the camera
					// was launched.
					Cursor cursor = getContentResolver().query(mCapturedImageURI, projection, null, null, null);
					int column_index_data = cursor  .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					int   column_id = cursor.getColumnIndex("_id");
					cursor.moveToFirst();
				    int id=	cursor.getInt(column_id);
				    imagePath =cursor.getString(column_index_data);
					cursor.close();
					mImage = MediaStore.Images.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
					bm = mImage.copy(Bitmap.Config.ARGB_8888, true);
					Canvas canvas = new Canvas(bm);
					// A landscape thumbnail is turned by 90 degrees, and createBitmap with the
					// matrix returns a new bitmap with width and height swapped; for example, 4 by
					// 3 becomes 3 by 4. Portrait thumbnails are left as they are.
					if (bm.getHeight() < bm.getWidth()) {
						Matrix matrix = new Matrix();
						matrix.setRotate(90);
						canvas.drawBitmap(bm, matrix, new Paint());
						bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),bm.getHeight(), matrix, true);
					}
					mProfileImageInBytes = Utility.getBitmapToByteArray(bm);
					mProfileImage.setImageBitmap(bm);
					mDeletePick.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == REQUEST_CODE_IMAGE_GALLERY) {
				try{
					// The picked URI is queried for its path, _id and orientation, where the
					// orientation column holds degrees.
					Uri selectedImage = data.getData();
					final Cursor cursor = getContentResolver()
							.query(selectedImage,
									new String[] { MediaStore.Images.Media.DATA,MediaStore.Images.Media._ID,MediaStore.Images.ImageColumns.ORIENTATION},
									null, null, null);
					 if (selectedImage != null) {
	                       try {
	                    	   final int column_index_data = cursor
	   								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	                    	   final int   column_id = cursor.getColumnIndex("_id");
	   						   cursor.moveToFirst();
	   						   final int id=	cursor.getInt(column_id);
	   						   imagePath =cursor.getString(column_index_data);
								// The thumbnail is built off the main thread. The cursor must stay
								// open until the runnable posted below closes it, and bm is a
								// field shared with that runnable, which stores its bytes and
								// shows it on the main thread. If the thread fails, bm keeps its
								// previous value, which is then stored and shown.
								new Thread(){
										public void run() {
											int orientation = 0;
											try {
												orientation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION));
												mImage = MediaStore.Images.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
												bm = mImage.copy(Bitmap.Config.ARGB_8888, true);
												Canvas canvas = new Canvas(bm);
												// Rotates by the stored number of degrees; 90 or 270
												// swap width and height, and 0 keeps the thumbnail
												// as it is.
												if (orientation != 0) {
													Matrix matrix = new Matrix();
													matrix.setRotate(orientation);
													canvas.drawBitmap(bm, matrix, new Paint());
													bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),bm.getHeight(), matrix, true);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											mImageHandler.post(new Runnable() {
												public void run() {
													try {
														mProfileImage.setImageBitmap(bm);
														if(cursor!=null){cursor.close();}
														mProfileImageInBytes = Utility.getBitmapToByteArray(bm);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											});
										};
								}.start();
								// Shown at once, before the worker thread has finished.
								mDeletePick.setVisibility(View.VISIBLE);
	                       }catch(Exception e){
	                    	   e.printStackTrace();
	                       }
					 }
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	
	
	@Override 
	protected void onPrepareDialog(int id, Dialog dialog) {
		// showDialog reuses the dialog that onCreateDialog built once, so each showing resets it
		// here to mYear, mMonth and mDay.
		switch (id) {
			case DATE_DIALOG_ID:
				
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
			default:
			break;
		}
	}

	// Load the saved date of birth, or today if none is saved
	private void setCurrentDateTime() {
		// The date of birth is saved as text holding epoch milliseconds and is parsed back with
		// Long.parseLong. When none is saved, the picker starts at today but the text field stays
		// empty.
		if(Utility.getSharedPrefStringData(mContext, "dobPref").length()>0){
			mCalenderInstance = Calendar.getInstance();
			mCalenderInstance.setTimeInMillis(Long.parseLong(Utility.getSharedPrefStringData(mContext, "dobPref")));
			mDay = mCalenderInstance.get(Calendar.DATE);
			mMonth = mCalenderInstance.get(Calendar.MONTH);
			mYear = mCalenderInstance.get(Calendar.YEAR);
			try {
				mEditTextDOB.setText(Utility.getDateInFormatFromMilisecond(mCalenderInstance.getTimeInMillis()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			mCalenderInstance = Calendar.getInstance();
			mDay = mCalenderInstance.get(Calendar.DATE);
			mMonth = mCalenderInstance.get(Calendar.MONTH);
			mYear = mCalenderInstance.get(Calendar.YEAR);
		}
	}

	// Date of birth picker callback
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int Year, int monthOfYear,
				int dayOfMonth) {
			// Passes the picker's year, zero-based month and day on to updateDate.
			updateDate(Year, monthOfYear, dayOfMonth);
		}
	};

	/**
	 * mYear, mMonth and mDay take the picked values even when the date is rejected, so the picker
	 * reopens on them. mCalenderInstance keeps the last accepted date.
	 */
	private void updateDate(int year, int month, int day) {
		mYear = year;
		mMonth = month;
		mDay = day;
		
		// seletedDate is created before now and keeps the current time of day, so for today's date
		// its milliseconds never exceed now. Only a later day shows the future-date dialog; for
		// example, tomorrow is rejected and today is accepted.
		Calendar seletedDate = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		seletedDate.set(Calendar.YEAR, year);
		seletedDate.set(Calendar.MONTH, month);
		seletedDate.set(Calendar.DAY_OF_MONTH, day);
		if(now.getTimeInMillis()<seletedDate.getTimeInMillis()){
			Utility.showdialog(getResources().getString(R.string.dialog_title),getResources().getString(R.string.dialog_msg_dob_larger), mContext, false);
		}else{
			mCalenderInstance.set(Calendar.YEAR, year);
			mCalenderInstance.set(Calendar.MONTH, month);
			mCalenderInstance.set(Calendar.DAY_OF_MONTH, day);
		}
		try {
		// The field always shows mCalenderInstance, so after a rejection it shows the previously
		// accepted date, or today on a first run.
		mEditTextDOB.setText(Utility.getDateInFormatFromMilisecond(mCalenderInstance.getTimeInMillis()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		// Returns null for any id other than DATE_DIALOG_ID.
		DatePickerDialog dateDialog = null;
		switch (id) {
			case DATE_DIALOG_ID:
					dateDialog = new DatePickerDialog(this, dateListener, mYear,mMonth, mDay);
					final DatePickerDialog pickerDialog = dateDialog;
					// These buttons replace the dialog's default ones. Only the positive button
					// passes the picker's values on; the negative one closes without changing
					// anything.
					dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.datepicker_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
								}
							});
					dateDialog.setButton(DialogInterface.BUTTON_POSITIVE,getResources().getString(R.string.label_ok), new DialogInterface.OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// getDatePicker is not available on the oldest API levels, hence the
							// lint suppression. The picker's current values go through
							// dateListener, the same path a normal onDateSet takes.
							DatePicker datePicker = pickerDialog.getDatePicker();
							dateListener.onDateSet(datePicker, datePicker.getYear(),
									datePicker.getMonth(),
									datePicker.getDayOfMonth());
							
						}
					});
					break;
		default:
			
			break;
		}
		return dateDialog;
	}

	@Override
	public void onClick(View v) {
		// Dispatches by the identity of the clicked view; each view given this listener in
		// onCreate matches one of these branches.
		if(v== mHomeButton){
			finish();
		}else if(v== mButtonSave){
			// Both fields must be non-empty as typed. Otherwise the first empty one, the name
			// before the SOS message, gets its own dialog, and nothing is saved.
			if(mEditTextUsername.getText().toString().length()>0 && mEditTextSOS.getText().toString().length()>0){
				Utility.setSharedPrefIntData(mContext, "hospitalRadius", mHospitalRangeValue);
				Utility.setSharedPrefIntData(mContext, "posHospitalRadius",mHospitalRangeItmePos);
				Utility.setSharedPreStringData(mContext, "weightUnitValue", mWeightUnitValue);
				Utility.setSharedPreStringData(mContext, "weightUnit", mEditTextWeight.getText().toString().trim());
				Utility.setSharedPrefIntData(mContext, "posWeightUnit", mWeightItemPos);
				Utility.setSharedPreStringData(mContext, "distanceUnit", mHospitalUnitValue);
				Utility.setSharedPrefIntData(mContext, "posDistanceUnit", mHospitalUnitItmePos);
				Utility.setSharedPrefIntData(mContext, "nationalityPref", mCountryId);
				try {
					// Capitalises only the first character, e.g. "ali" becomes "Ali". The first
					// character is matched literally. A name that is all spaces (charAt(0) on an
					// empty string) throws and the catch below saves the trimmed text unchanged.
					Utility.setSharedPreStringData(mContext, "userNamePref", mEditTextUsername.getText().toString().trim().replaceFirst(Pattern.quote(String.valueOf(mEditTextUsername.getText().toString().trim().charAt(0))), Matcher.quoteReplacement(String.valueOf(mEditTextUsername.getText().toString().trim().charAt(0)).toUpperCase())));
				} catch (Exception e) {
					e.printStackTrace();
					Utility.setSharedPreStringData(mContext, "userNamePref", mEditTextUsername.getText().toString().trim());
				}
				// Until a date is loaded or picked the date field is empty, and no date is stored.
				if(mEditTextDOB.getText().toString().length()>0){
					Utility.setSharedPreStringData(mContext, "dobPref", String.valueOf(mCalenderInstance.getTimeInMillis()));
				}
				Utility.setSharedPreStringData(mContext, "sosMessagePref", mEditTextSOS.getText().toString().trim());
				Utility.setSharedPrefBooleanData(mContext, "isLockEnabled", mIsLockEnabledValue);
				
				Toast.makeText(mContext, getResources().getString(R.string.toast_info_saved), Toast.LENGTH_SHORT).show();
				// LockService is started only when the helper reports that it is not already
				// running.
				if(!Utility.isEmergAppServiceRunning(this)){
					startService(new Intent(this,LockService.class));
				}
				
				// On first setup, Save opens HomeActivity and marks setup as done; otherwise it
				// only closes this screen.
				if(Utility.getSharedPrefIntData(mContext, "appInstallPref")==0){
					startActivity(new Intent(mContext,HomeActivity.class));
					Utility.setSharedPrefIntData(mContext, "appInstallPref", 1);
					finish();
				}else{
					finish();
				}
				// finish only asks for the activity to close, so this line still runs and stores
				// the photo bytes as Base64, including an empty array.
				Utility.setSharedPreStringData(mContext, "userImage", Base64.encode(mProfileImageInBytes));
			}else{
				if(mEditTextUsername.getText().toString().length()==0){
					Utility.showdialog(getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_msg_settings_name), mContext, false);
				}else if(mEditTextSOS.getText().toString().length()==0){
					Utility.showdialog(getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_msg_settings_sos), mContext, false);
				}
			}
		}else if(v== mButtonDatePicker){
			showDialog(DATE_DIALOG_ID);
		}else if(v== mButtonFBShare){
			// With a network, the share button shows a coming-soon dialog; without one, it shows
			// the no-network dialog.
			if(Utility.isNetworkAvailable(mContext)){
				try{
					Utility.showdialog(getResources().getString(R.string.app_name),getResources().getString(R.string.dialog_message_comming_soon),this,false);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				Utility.showdialog(getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_message_network_not_avail),mContext,false);
			}
		}
		else if(v==mRightButton){
			// pos is reread from "localePos" only after the window has had focus and point is set.
			// Until then it keeps its last value, 0 at the start.
			if(point!=null){
				pos = Utility.getSharedPrefIntData(mContext, "localePos");
			}
			openSelectLanguageDialog(pos);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Records the language button's screen position every time focus changes, whether focus is
		// gained or lost.
		int[] location = new int[2];
		mRightButton.getLocationOnScreen(location);

		// Initialize the Point with x, and y positions
		point = new Point();
		point.x = location[0];
		point.y = location[1];
	}
	
	
	/**
	 * Shows a full-screen list of languages, with selectedPos marked by the adapter. Choosing a
	 * row saves the row and its locale code, applies it, and restarts at HomeActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP before finishing this screen.
	 */
	private void openSelectLanguageDialog(int selectedPos){
		// The row order in R.array.array_language must match these codes, because the tapped
		// position indexes both; for example, row 1 stores "ar".
		final String languageLocale[] ={"en","ar","fr"};
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
		dialog.setContentView(R.layout.dialog_select_language);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.semi_transparent)));
		dialog.setCancelable(true);
		FontsUtils.updateFonts(dialog.findViewById(R.id.linear_parent), FontsUtils.getHelverticaNeue(this));
		final ListView listView = (ListView)dialog.findViewById(R.id.listview_select_language);
		final SelectLanguageAdapter simpleAdapter = new SelectLanguageAdapter(this, getResources().getStringArray(R.array.array_language));
		simpleAdapter.update(selectedPos);
		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pos =position;
				Utility.setSharedPrefIntData(mContext, "localePos", pos);
				Utility.setSharedPreStringData(mContext, "locale", languageLocale[pos]);
				
				// The locale is applied from the saved position, which is the row just written
				// above.
				Utility.setLocale(mContext,Utility.getSharedPrefIntData(mContext, "localePos"));
				dialog.dismiss();
				startActivity(new Intent(mContext,HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				((Activity) mContext).finish();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	
	
	// Load adapter to spinner
	private void setDataInCountrySpinner() {
		
		try {
			// The locale code also names the column read from the country table, with "en" used
			// when no locale is saved.
			final String column = Utility.getSharedPrefStringData(mContext, "locale").equals("")?"en":Utility.getSharedPrefStringData(mContext, "locale");
			
			CountryLocalizedList db = new CountryLocalizedList(mContext);
			db.open();
			Cursor cursor = db.fetchAll();
			// Cleared first so the list holds exactly one copy of each fetched row.
			mListCountry.clear();
				  if (cursor.moveToFirst()) {
					  do {
						  mListCountry.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
					  } while (cursor.moveToNext());
				  }
			  cursor.close();
			  db.close();
			  // Sorting uses the collation rules of the chosen language, so names are ordered as
			  // that language orders them rather than by raw character codes.
			  Collator collator =Collator.getInstance(new Locale(column));
			  Collections.sort(mListCountry,collator);
			  ArrayAdapter countryAdapter = new ArrayAdapter(mContext,R.layout.custom_spinner_item_settings, mListCountry) {
			  @Override public View getView(int position, View convertView, ViewGroup parent) {
			  View v = super.getView(position, convertView, parent);
			  // Checked rows are aligned left and vertically centred, and every row view gets the
			  // shared font.
			  if (v instanceof CheckedTextView) { CheckedTextView ctv = (CheckedTextView) v; ctv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			  } FontsUtils.updateFontsForViews(FontsUtils.getHelverticaNeue(SettingActivity.this), v); return v; }
		  
			  @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
			  View v = super.getDropDownView(position, convertView, parent);
			  if(v instanceof CheckedTextView) { CheckedTextView ctv = (CheckedTextView) v; ctv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			  } FontsUtils.updateFontsForViews(FontsUtils.getHelverticaNeue(SettingActivity.this), v); return v; }
			  }; countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
			 mSpinnerCountry.setAdapter(countryAdapter);
			
				 try {
						db.open();
						// Looks up the saved nationality id and selects its name in the current
						// language. A name missing from the list, or no saved nationality, gives
						// indexOf -1.
						Cursor nationalityCursor = db.fetchAllLangForId(String.valueOf(Utility.getSharedPrefIntData(mContext, "nationalityPref")));
						String countryName ="";
						if (nationalityCursor.moveToFirst()) {
							countryName=nationalityCursor.getString(nationalityCursor.getColumnIndexOrThrow(column));
						}
						nationalityCursor.close();
						db.close();
						mSpinnerCountry.setSelection(mListCountry.indexOf(countryName));
				} catch (Exception e) {
					e.printStackTrace();
				}
		  
			  // The weight, distance and range spinners get adapters built the same way; they
			  // differ only in their arrays and in how the drop-down rows are aligned.
			  ArrayAdapter weightAdapter = new ArrayAdapter(mContext,R.layout.custom_spinner_item_settings, mListWeight) {
						@Override
						public View getView(int position, View convertView,ViewGroup parent) {
	
							View v = super.getView(position, convertView, parent);
	
							FontsUtils.updateFontsForViews(FontsUtils.getHelverticaNeue(SettingActivity.this), v);
							return v;
	
						}
	
						@Override
						public View getDropDownView(int position, View convertView,ViewGroup parent) {
							View v = super.getDropDownView(position, convertView, parent);
							((TextView) v).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
							FontsUtils.updateFontsForViews(FontsUtils.getHelverticaNeue(SettingActivity.this), v);
							return v;
						}
					};
	
					weightAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					mSpinnerWeightUnit.setAdapter(weightAdapter);
	
			// Distance unit
			ArrayAdapter distanceAdapter = new ArrayAdapter(mContext,R.layout.custom_spinner_item_settings, mListDistance) {
				@Override
				public View getView(int position, View convertView,ViewGroup parent) {
	
					View v = super.getView(position, convertView, parent);
	
					FontsUtils.updateFontsForViews(FontsUtils.getHelverticaNeue(SettingActivity.this), v);
	
					return v;
				}
	
				@Override
				public View getDropDownView(int position, View convertView,ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);
					((TextView) v).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					FontsUtils.updateFontsForViews(FontsUtils.getHelverticaNeue(SettingActivity.this), v);
					return v;
				}
			};
			distanceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerDistanceUnit.setAdapter(distanceAdapter);
	
			// Hospital range
			 ArrayAdapter rangeAdapter = new ArrayAdapter(mContext,R.layout.custom_spinner_item_settings, mListHospital) {
				@Override
				public View getView(int position, View convertView,ViewGroup parent) {
					View v =super.getView(position, convertView, parent);
	
					FontsUtils.updateFontsForViews(FontsUtils.getHelverticaNeue(SettingActivity.this), v);
					return v;
				}
	
				@Override
				public View getDropDownView(int position, View convertView,ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);
					FontsUtils.updateFontsForViews(FontsUtils.getHelverticaNeue(SettingActivity.this), v);
					return v;
				}
			};
			rangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerHospital.setAdapter(rangeAdapter); 
			// Restores the saved rows. The spinners then report them to the listeners from
			// onCreate, which fill the fields that Save writes.
			mSpinnerHospital.setSelection(Utility.getSharedPrefIntData(mContext, "posHospitalRadius"));
			mSpinnerDistanceUnit.setSelection(Utility.getSharedPrefIntData(mContext, "posDistanceUnit"));
			mSpinnerWeightUnit.setSelection(Utility.getSharedPrefIntData(mContext, "posWeightUnit"));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@SuppressWarnings("unused")
	private void shareOnFacebook(){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Condor");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.matrix.emergency");
		boolean found = false;
		List<ResolveInfo> resolvedInfoList  = getPackageManager().queryIntentActivities(sharingIntent, PackageManager.MATCH_DEFAULT_ONLY );
		for (ResolveInfo resolveInfo : resolvedInfoList ) {
		   if(resolveInfo.activityInfo.packageName.startsWith("com.facebook.katana")){
		        sharingIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name );
			    found = true;
			   break;
		    }
		}
		if(!found){
			AlertDialog.Builder  alert = new AlertDialog.Builder(this);
			alert.setTitle("Warning");
			alert.setMessage("Facebook App not found");
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			        dialog.dismiss();                   
			    }
			});
			alert.show();
		}else{
			startActivity(sharingIntent);
		}
	}
}
