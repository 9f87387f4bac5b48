/*
 * Lets the user pick patient dictation or general dictation and saves that choice in the default
 * shared preferences under the recording-option key. It then opens MainActivity with an empty
 * "patient_name" extra and closes itself. Cancel closes the screen without writing anything, so
 * the stored option keeps whatever value it had before.
 */
package com.lanlaza.mobiledictator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Recording_Option_Menu extends Activity{

	Intent intent;
	private Context mContext;
	/**
	 * Assigned in onCreate, and the click handlers read it, so they depend on onCreate having run
	 * first.
	 */
	SharedPreferences sharedPreferences = null;
	SharedPreferences.Editor editor = null;
	
	TextView btn_patient_dictation,btn_general_dictation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recording_option_dialog);
		
		mContext = this;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		btn_patient_dictation = (TextView) findViewById(R.id.btn_patient_dictation);
		btn_general_dictation = (TextView) findViewById(R.id.btn_general_dictation);
		
		((Button) findViewById(R.id.btn_cancel)).setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View v) {
				Recording_Option_Menu.this.finish();
				
			}
		});
		
		btn_patient_dictation.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// commit writes synchronously, so the choice is already stored by the time
				// MainActivity is launched on the next lines.
				editor = sharedPreferences.edit();
				editor.putString(getString(R.string.key_RecordingOption), getString(R.string.key_patient_dictation));
				editor.commit();
				intent=new Intent(mContext, MainActivity.class);
				// The name is passed as an empty string rather than left out, so the extra is
				// always present on this path.
				intent.putExtra("patient_name", "");
				startActivity(intent);
				// Finishing after startActivity removes this menu from the back stack, so Back
				// from MainActivity does not return here.
				Recording_Option_Menu.this.finish();
			}
		});
		
		btn_general_dictation.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				editor = sharedPreferences.edit();
				// Same flow as the patient button; only the stored option value differs.
				editor.putString(getString(R.string.key_RecordingOption), getString(R.string.key_general_dictation));
				editor.commit();
				intent=new Intent(mContext, MainActivity.class);
				intent.putExtra("patient_name", "");
				startActivity(intent);
				Recording_Option_Menu.this.finish();
			}
		});
		
	}
}
