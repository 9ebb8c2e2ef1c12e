package com.obvalia.prescription.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obvalia.prescription.HomeActivity;
import com.obvalia.prescription.R;

/********************************************************************************
 * CustomEditText is a  subclass of Android EditText class and
 * handles all events onTouch, onDrag
 ********************************************************************************/
public class CustomEditText extends EditText {

	private final String TAG = "CustomEditText";
	
	/**
	 * Constructor sets CustomEditText Typeface and
	 * sets on Touch Listener to handle custom keyboard visibility
	 * @param context
	 * @param attrs
	 */
	@SuppressLint("ClickableViewAccessibility")
	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Touches are handled only when the view sits in a HomeActivity. Anywhere else the
		// listener returns false and the EditText behaves normally.
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int id = v.getId();
				if(v.getContext()  instanceof HomeActivity){
					HomeActivity homeActivity = ((HomeActivity)v.getContext());
					// Both search fields take input through the custom keyboard, which is opened
					// only if it is not already showing. Returning true consumes the touch, so the
					// EditText's own touch handling does not run.
					switch (id) {
					case R.id.search_edit_text:
						if (!homeActivity.isCustomKeyboardVisible()) {

							homeActivity.callCustomKeyboard((EditText) v, v);
							showCursor((EditText) v);
						}
						return true;

					case R.id.et_medicine_list_search:
						if (!homeActivity.isCustomKeyboardVisible()) {

							homeActivity.callCustomKeyboard((EditText) v, v);
							showCursor((EditText) v);
						}
						return true;
					// Any other field closes the custom keyboard and returns false, so normal
					// touch handling, including cursor placement, still happens.
					default:
						if (homeActivity.isCustomKeyboardVisible()) {
							homeActivity.hideCustomKeyboard();
						}
	
						hideShowDoctorProfile(v);
						break;
					}
				}
				return false;
			}
		});

		setCustomTypeface(context, attrs);
	}

	/**
	 * Shows Cursor in the edit text
	 * @param editText reference of edittext
	 */
	private void showCursor(EditText editText) {
		editText.requestFocus();
	}
	/**
	 * Hides the keyboard
	 * @param editText dependent to get token
	 */
	private void hideKeyboard(final EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Hides or Shows Dcotor Profile
	 * @param v
	 */
	private void hideShowDoctorProfile(View v) {
		int id = v.getId();

		switch (id) {

		// These patient fields pass true to onHideShowDoctorProf and then show the soft keyboard.
		// Other ids do nothing here.
		case R.id.tv_home_left_patient_fname:
		case R.id.et_home_left_patient_lname:
		case R.id.et_home_left_patient_weight:
		case R.id.et_home_left_patient_contact:
		case R.id.et_home_left_patient_email:
		case R.id.et_home_left_patient_address:
		case R.id.et_home_left_patient_add_note:
			if(v.getContext()  instanceof HomeActivity){
			((HomeActivity)v.getContext()).onHideShowDoctorProf(true);
			AppUtil.showKeyboard(v.getContext(), (EditText)v);
			}
			break;
		default:
			
			break;
		}

	}
	/**
	 * Loads CustomEditText Custom Font to the EditText View
	 * @param context
	 * @param attrs
	 */
	private void setCustomTypeface(Context context, AttributeSet attrs) {

		// The attribute is read with no namespace, so the layout must use a bare typeface="..."
		// whose value is a file name under assets/fonts. Any load failure keeps the default
		// typeface.
		String fontname = attrs.getAttributeValue(null, "typeface");

		if (fontname != null) {
			try {

				Typeface tf = Typeface.createFromAsset(context.getAssets(),
						"fonts/" + fontname);
				this.setTypeface(tf);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Method gets invoked when the drag actions are performed
	 */
	@Override
	public boolean onDragEvent(DragEvent event) {
		// This does not call super, so TextView's own drop handling never runs. Returning true for
		// every event keeps drags delivered to this field.
		return true;
	}

}
