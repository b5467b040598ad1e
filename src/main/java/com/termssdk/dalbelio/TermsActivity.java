/*
 * Builds the terms screen in code, with the text above one button; the button returns
 * RESULT_ACCEPTED and closes, while back leaves Activity's default RESULT_CANCELED.
 */
package com.termssdk.dalbelio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelio.doodlegod_ifree_phone.R;

/**
 * The terms screen that GameService opens for result. Accepting returns RESULT_ACCEPTED; back
 * cancels.
 */
public class TermsActivity extends Activity {
	/**
	 * A value of its own, apart from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
	 * tell acceptance from any other ending.
	 */
	public static final int RESULT_ACCEPTED = 21;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView terms = new TextView(this);
		terms.setText(R.string.terms_text);
		layout.addView(terms);
		Button accept = new Button(this);
		accept.setText(R.string.terms_accept);
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_ACCEPTED);
				finish();
			}
		});
		layout.addView(accept);
		setContentView(layout);
	}
}
