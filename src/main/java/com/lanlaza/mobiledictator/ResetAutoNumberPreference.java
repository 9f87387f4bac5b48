/*
 * A preference row that, when tapped, resets the stored recording counter to 1 and shows a short
 * toast if the write succeeds.
 */
package com.lanlaza.mobiledictator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

public class ResetAutoNumberPreference  extends Preference  {

	SharedPreferences sharedPreferences = null;
	SharedPreferences.Editor editor = null;
	Context mContext;

	public ResetAutoNumberPreference(Context context, AttributeSet attrs) {  
		super(context, attrs);
		this.mContext=context;
	} 
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// sharedPreferences is assigned only here, so onClick relies on the row's view having been
		// bound before it is tapped.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}


	@Override
	protected void onClick() {
		super.onClick();
		editor = sharedPreferences.edit();
		editor.putInt(mContext.getString(R.string.pref_k_recordingCount),1);
		// commit returns false when the write fails, and in that case no toast is shown.
		if (editor.commit()) {
			Toast.makeText(mContext, "Reset Done.", Toast.LENGTH_SHORT).show();
		}
		
	}
}
