package com.garrenor.staywithyou;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the stack trace that protectApplication passes as the "error" extra after a crash.
 */
public class DebugActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug);
		
		((TextView) findViewById(R.id.error)).setText(getIntent().getStringExtra("error"));
	}
}
