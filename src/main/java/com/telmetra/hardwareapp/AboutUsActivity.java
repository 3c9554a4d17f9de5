/*
 * Shows a static screen: on creation it inflates the about-us layout and holds no state or
 * behavior.
 */
package com.telmetra.hardwareapp;

import android.os.Bundle;

public class AboutUsActivity extends android.support.v7.app.AppCompatActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_about_us);
	}

}
