/*
 * Sets up a shared header screen: it loads the vaccine add/edit layout, puts the vaccine label in
 * the nav title, hides the right header button and sends taps on the back button to the home
 * screen. Subclasses can reach the header views and the context through the protected fields once
 * onCreate has run.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;

public class BaseHeaderActivity extends Activity implements View.OnClickListener{
 protected ImageView mHomeButton, mRightButton;
 protected TextView mTextviewNav;
 protected Context mContext;
 
 @Override
 protected void onCreate(Bundle savedInstanceState) {
 	super.onCreate(savedInstanceState);
 	setContentView(R.layout.vacinnes_add_edit);
 	FontsUtils.updateFonts(findViewById(R.id.linear_parent),FontsUtils.getHelverticaNeue(this));
 	mContext=this;
 	mHomeButton=(ImageView)findViewById(R.id.activity_nav_back_button);	
 	mRightButton=(ImageView)findViewById(R.id.activity_nav_right_button);	
 	mTextviewNav=(TextView)findViewById(R.id.activity_nav_textview);
 	mTextviewNav.setText(getResources().getString(R.string.label_vaccince));
 	mHomeButton.setOnClickListener(this);
 	// INVISIBLE rather than GONE keeps the button's space, so the header layout does not shift.
 	mRightButton.setVisibility(View.INVISIBLE);
 	
 }
 
 @Override
 public void onClick(View v) {
 	if (v==mHomeButton) {
 		Utility.launchHomeActivity(mContext);
 	}
 }
 }
