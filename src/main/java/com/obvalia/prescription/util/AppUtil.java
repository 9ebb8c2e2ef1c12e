/*
 * Static helpers for a prescription app. They copy the database file, check form input, fill and
 * show or hide views, and build display names for medicines, supplies and tests from cursor rows
 * or objects. They also turn stored JSON rows into typed objects, and show dialogs, handle the
 * keyboard and send local broadcasts. Each method stands alone and keeps no state. Methods that
 * read cursors expect fixed column names and never close or rewind the cursor, except
 * getPrescriptionNumber, which closes its own query. Several helpers post Runnables to a view so
 * their work runs after the pending layout pass, when sizes and hit rectangles are known.
 */
package com.obvalia.prescription.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvalia.prescription.DefaultKeyboardVisibilityCallback;
import com.obvalia.prescription.HomeActivity;
import com.obvalia.prescription.R;
import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.database.TabletSharedPreferences;
import com.obvalia.prescription.dto.MedicalSupply;
import com.obvalia.prescription.dto.Medicine;
import com.obvalia.prescription.dto.Note;
import com.obvalia.prescription.dto.Prescription;
import com.obvalia.prescription.dto.Test;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class AppUtil extends DateUtils {

	/**
	 * Copies the app's TABlet.db into the root of external storage under the same name. Nothing
	 * happens when that directory is not writable, and any exception is shown to the user as a
	 * long toast instead of being thrown.
	 */
	public static void backupDB(Context context) {
		try {
			File sd = Environment.getExternalStorageDirectory();

			if (sd.canWrite()) {
				String backupDBPath = "TABlet.db";
				File currentDB = context.getDatabasePath("TABlet.db");
				File backupDB = new File(sd, backupDBPath);

				FileChannel src = new FileInputStream(currentDB).getChannel();
				FileChannel dst = new FileOutputStream(backupDB).getChannel();
				// transferFrom copies src.size() bytes starting at offset 0, so the backup is a
				// byte copy of the live file at that moment.
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();

			}
		} catch (Exception e) {
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Overwrites the app's TABlet.db with the copy bundled in the assets, so any data already in
	 * that file is replaced. Returns whether the whole copy was written.
	 */
	public static boolean copyDatabase(Context context) {
		try {

			// Open your local db as the input stream
			InputStream myInput = context.getAssets().open("TABlet.db");

			// The target is built from a fixed /data/data path plus the package name, unlike
			// backupDB, which asks the context for the database path.
			String outFileName = "/data/data/" + context.getPackageName()
					+ "/databases/TABlet.db";

			// Open the empty db as the output stream
			OutputStream myOutput = new FileOutputStream(outFileName);
			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, so the loop stops there; each pass writes only the
			// bytes actually read, at most 1024.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();
			// false is returned only from the catch paths below, after the stack trace is printed.
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Length is measured after trimming, so "  a  " counts as 1 and fails while "ab" passes. A
	 * null argument throws. The other length validators below follow the same rule with their own
	 * bounds.
	 */
	public static boolean validateName(String name) {
		return (name.trim().length() >= 2 && name.trim().length() <= 20);
	}

	public static boolean validateEmail(String email) {
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	public static boolean validateDegree(String degree) {
		return (degree.trim().length() >= 2 && degree.trim().length() <= 30);
	}

	/**
	 * Only a lower bound applies here, so any trimmed value of two or more characters passes.
	 */
	public static boolean validateRegNo(String regNo) {
		return (regNo.trim().length() >= 2);
	}

	public static boolean validateAddress(String address) {
		return (address.trim().length() >= 4 && address.trim().length() <= 100);
	}

	public static boolean validateNote(String note) {
		return (note.trim().length() >= 4 && note.trim().length() <= 300);
	}

	public static boolean validatePhoneNumber(String number) {
		return (number.trim().length() >= 6 && number.trim().length() <= 15);
	}
	
	public static void showKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		editText.requestFocus();
		imm.showSoftInput(editText, 0);
	}

	public static void hideKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static ProgressDialog getProgressDialog(Context context, String msg) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(false);
		return progressDialog;
	}

	/**
	 * An empty or null text hides the view but keeps its layout space, and leaves its old text in
	 * place instead of clearing it.
	 */
	public static void setText(TextView textView, String text) {
		if (!TextUtils.isEmpty(text)) {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.INVISIBLE);
		}
	}

	public static void setText(TextView textView, CharSequence text) {
		if (!TextUtils.isEmpty(text)) {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same as setText, except that an empty value collapses the view with GONE so it takes no
	 * space.
	 */
	public static void setTextVisibleGone(TextView textView, String text) {
		if (!TextUtils.isEmpty(text)) {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	public static void setTextVisibleGone(TextView textView, CharSequence text) {
		if (!TextUtils.isEmpty(text)) {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * An empty or null value leaves whatever the field already holds.
	 */
	public static void etSetText(EditText editText, String text) {
		if (!TextUtils.isEmpty(text)) {
			editText.setText(text);
		}
	}

	/**
	 * A non-numeric value such as "abc" throws NumberFormatException instead of returning false. A
	 * value like "70" passes because it lies within 1 to 500.
	 */
	public static boolean validateWeight(String sWeight) {
		int weight = Integer.valueOf(sWeight);
		return (weight >= 1 && weight <= 500);

	}

	/**
	 * A whole value drops its fraction and a fractional one keeps it: 2.0 % 2 is 0, giving "2",
	 * and 2.5 % 2 is 0.5, giving "2.5". Between 0 and 1 the cast gives 0, and x % 0 is NaN, which
	 * is never 0, so 0.5 yields "0.5". Zero is handled first and returns "0".
	 */
	public static String getIntOrDouble(double val) {
		return val == 0 ? "0" : ((val % ((int) val)) == 0) ? ((int) val) + ""
				: val + "";
	}

	public static String getDoseValue(double dose) {
		return getIntOrDouble(dose);
	}

	/**
	 * Each part is added only when non-empty, so brand "A", suffix "B", mg "10" and form "tab"
	 * give "A B - 10 (tab)". If the brand is missing, the result starts with a space.
	 */
	public static String getMedication(Cursor cursor) {
		String sBrandName = cursor.getString(cursor
				.getColumnIndex("brand_name"));
		String sBrandSuffix = cursor.getString(cursor
				.getColumnIndex("brand_stuff"));
		String sMg = cursor.getString(cursor
				.getColumnIndex("mg"));
		String sForm = cursor.getString(cursor
				.getColumnIndex("form"));

		StringBuffer sMedicineName = new StringBuffer();
		if (!TextUtils.isEmpty(sBrandName) && sBrandName != null) {
			sMedicineName.append(sBrandName);
		}
		if (!TextUtils.isEmpty(sBrandSuffix) && sBrandSuffix != null) {
			sMedicineName.append(' ');
			sMedicineName.append(sBrandSuffix);
		}
		if (!TextUtils.isEmpty(sMg) && sMg != null) {
			sMedicineName.append(' ');
			sMedicineName.append("-");
			sMedicineName.append(' ');
			sMedicineName.append(sMg);
		}
		if (!TextUtils.isEmpty(sForm) && sForm != null) {
			sMedicineName.append(' ');
			sMedicineName.append("(");
			sMedicineName.append(sForm);
			sMedicineName.append(")");
		}

		return sMedicineName.toString();
	}

	/**
	 * Returns the brand_name column of the current row, or an empty string when it is null or
	 * empty. getMedicalTest below does the same.
	 */
	public static String getMedicalSupply(Cursor cursor) {
		StringBuffer sbMedicalSupply = new StringBuffer();
		String sBrandName = cursor.getString(cursor
				.getColumnIndex("brand_name"));

		if (!TextUtils.isEmpty(sBrandName) && sBrandName != null) {
			sbMedicalSupply.append(sBrandName);
		}

		return sbMedicalSupply.toString();
	}

	public static String getMedicalTest(Cursor cursor) {
		StringBuffer sbMedicalTest = new StringBuffer();
		String sBrandName = cursor.getString(cursor
				.getColumnIndex("brand_name"));

		if (!TextUtils.isEmpty(sBrandName) && sBrandName != null) {
			sbMedicalTest.append(sBrandName);
		}

		return sbMedicalTest.toString();
	}

	/**
	 * Whitespace-only input counts as blank.
	 */
	public static boolean checkIfBlank(EditText editText) {
		return editText.getText().toString().trim().length() == 0;
	}

	public static void setError(EditText editText, int id) {
		editText.setError(editText.getContext().getString(id));
	}

	public static String getText(EditText editText) {
		return editText.getText().toString();
	}

	public static String getText(TextView textView) {
		return textView.getText().toString();
	}

	/**
	 * The first assignment joins every field as is and serves as the fallback if the split branch
	 * throws. In that case a null field shows up as the text "null".
	 */
	public static String getMedicineNameInRequiredFormat(Medicine medicine) {
		String name = medicine.getBrand_name() + " "
				+ medicine.getBrand_suffix() + " - " + medicine.getMg() + " "
				+ medicine.getUnit() + " (" + medicine.getForm() + ")";

		// A ';' in mg marks several strengths, each paired by index with a unit. mg "500;125" and
		// unit "mg;mg" give "500mg 125mg ", with a trailing space. If there are fewer units than
		// strengths, the index overruns, the exception is caught, and the fallback name above is
		// returned.
		if (medicine.getMg() != null && medicine.getMg().contains(";")) {
			try {
				String[] mgs = medicine.getMg().split(";");
				String[] units = medicine.getUnit().split(";");

				String mg_unit_str = "";
				for (int i = 0; i < mgs.length; i++) {
					mg_unit_str = mg_unit_str + mgs[i] + units[i] + " ";
				}
				name = medicine.getBrand_name() + " "
						+ medicine.getBrand_suffix() + " - " + mg_unit_str;
				if (medicine.getForm() != null
						&& medicine.getForm().length() > 0) {
					name += " (" + medicine.getForm() + ")";
				}
				return name;

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A single strength adds the suffix, strength and form only when each is non-empty.
			// The brand name is always used as the start.
			name = medicine.getBrand_name();
			if (medicine.getBrand_suffix() != null
					&& medicine.getBrand_suffix().length() > 0)
				name += " " + medicine.getBrand_suffix();

			if (medicine.getMg() != null && medicine.getMg().length() > 0)
				name += " - " + medicine.getMg() + " " + medicine.getUnit();

			if (medicine.getForm() != null && medicine.getForm().length() > 0)
				name += " (" + medicine.getForm() + ")";
		}

		return name;
	}

	/**
	 * Without a ';' the two values are joined with no space, so "500" and "mg" give "500mg". With
	 * one, the values are paired by index as in getMedicineNameInRequiredFormat, and a mismatch
	 * falls back to the plain join.
	 */
	public static String createStrength(String mg, String unit) {
		String name = mg + unit;

		if (mg != null && mg.contains(";")) {
			try {
				String[] mgs = mg.split(";");
				String[] units = unit.split(";");

				String mg_unit_str = "";
				for (int i = 0; i < mgs.length; i++) {
					mg_unit_str = mg_unit_str + mgs[i] + units[i] + " ";
				}
				name = mg_unit_str;

				return name;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return name;
	}

	/**
	 * Only 1 maps to true; 0, 2 and negative values all give false.
	 */
	public static boolean intToBoolean(int i) {
		boolean value = false;
		switch (i) {
		case 1:
			value = true;
			break;
		default:
			break;
		}
		return value;
	}

	/**
	 * The next number is the highest stored _id plus one, so a largest id of 41 gives 42. A null
	 * or empty cursor leaves the base at 0, so the result is 1.
	 */
	public static int getPrescriptionNumber(Activity activity) {
		int nextPrescriptionID = 0;
		Cursor cursor = activity
				.getContentResolver()
				.query(TabletContentProvider.PRESCRIPTION_CONTENT_URI,
						new String[] { "MAX(_id)" }, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			nextPrescriptionID = cursor.getInt(0);
			cursor.close();
		}
		nextPrescriptionID++;
		return nextPrescriptionID;
	}

	/**
	 * moveToNext starts from the cursor's current position, so a fresh cursor yields every row.
	 * The caller keeps ownership and must close it.
	 */
	public static ArrayList<Object> getPrescriptions(Cursor cursor) {
		ArrayList<Object> objects = new ArrayList<Object>();
		if (cursor != null && cursor.getCount() > 0) {
			Gson gson = new Gson();
			// Each row's prescription_type decides which class its prescription_json is parsed
			// into. The list holds those mixed objects in row order.
			while (cursor.moveToNext()) {
				Object object = null;
				int type = cursor
						.getInt(cursor
								.getColumnIndex("prescription_type"));
				switch (type) {
				case AppConstants.MEDICINE_CAT_MEDICINE_INT:
					object = gson
							.fromJson(
									cursor.getString(cursor
											.getColumnIndex("prescription_json")),
									Medicine.class);
					break;
				case AppConstants.MEDICINE_CAT_MEDICAL_SUPPLY_INT:
					object = gson
							.fromJson(
									cursor.getString(cursor
											.getColumnIndex("prescription_json")),
									MedicalSupply.class);
					break;
				case AppConstants.MEDICINE_CAT_TEST_INT:
					object = gson
							.fromJson(
									cursor.getString(cursor
											.getColumnIndex("prescription_json")),
									Test.class);
					break;
				case AppConstants.MEDICINE_CAT_NOTE_INT:
					object = gson
							.fromJson(
									cursor.getString(cursor
											.getColumnIndex("prescription_json")),
									Note.class);
					break;
				default:
					// unknown prescription type, skip the row
					continue;
				}
				objects.add(object);
			}
		}

		return objects;
	}

	/**
	 * Takes effect only for a HomeActivity that has an action bar. It sets a green background in
	 * demo mode and a blue one otherwise, based on the shared-preference flag.
	 */
	public static void setDemoModeProperties(Activity activity) {
		ActionBar ac = activity.getActionBar();
		if (ac != null && activity instanceof HomeActivity) {
			if (TabletSharedPreferences.getInstance(activity)
					.getIsDemoSelected()) {
				ac.setDisplayShowCustomEnabled(true);
				ac.setBackgroundDrawable(activity.getResources().getDrawable(
						R.drawable.green_back));
				ac.setDisplayShowCustomEnabled(false);
				Log.e("Home", "Demo selected");
			} else {
				ac.setDisplayShowCustomEnabled(true);
				ac.setBackgroundDrawable(activity.getResources().getDrawable(
						R.drawable.blue_backg));
				ac.setDisplayShowCustomEnabled(false);
				Log.e("Home", "Demo not selected");
			}
		}
	}

	/**
	 * The title argument is not shown; the message goes into the custom title view. The dialog is
	 * shown before it is returned.
	 */
	public static AlertDialog showAlertDialog(Activity activity, String title,
			String message, String positive_bt_text, String negative_bt_text,
			DialogInterface.OnClickListener positive_bt_listener,
			DialogInterface.OnClickListener negative_bt_listener) {

		int paddingPx = (int) activity.getResources().getDimension(
				R.dimen.v15dp);
		int textSizePx = (int) activity.getResources().getDimension(
				R.dimen.v18sp);

		View alertView = activity.getLayoutInflater().inflate(
				R.layout.alert_dialog_title, null);
		TextView titleView = (TextView) alertView
				.findViewById(R.id.tv_alert_dialog_title);
		titleView.setText(message);

		// standard alert dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(alertView);
		builder.setPositiveButton(positive_bt_text, positive_bt_listener);

		if (negative_bt_listener != null)
			builder.setNegativeButton(negative_bt_text, negative_bt_listener);

		final AlertDialog alertDialog = builder.create();

		// Buttons exist only once the dialog is shown, so their text size is set in the show
		// listener, not at build time.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				Button btnPositive = alertDialog
						.getButton(AlertDialog.BUTTON_POSITIVE);
				btnPositive.setTextSize(18f);

				Button btnNegative = alertDialog
						.getButton(AlertDialog.BUTTON_NEGATIVE);
				// the negative button is only added when a listener is given
				if (btnNegative != null)
					btnNegative.setTextSize(18f);
			}
		});

		alertDialog.show();
		return alertDialog;
	}

	/**
	 * A limit of -1 keeps trailing empty pieces, so the count of pieces minus one equals the
	 * number of occurrences. For example, "a;b;" with ";" splits into "a", "b" and "" for a count
	 * of 2. Pattern.quote treats subStr literally, so regex characters like "." are not special.
	 */
	public static int countSubstring(String subStr, String str) {
		return (str.split(Pattern.quote(subStr), -1).length) - 1;
	}
	
	/**
	 * A cat_name of "medicine" builds a Medicine and "medicalsupply" builds a MedicalSupply; any
	 * other value, null included, builds a Test. Each one is stamped with the current time and
	 * takes its prescribed count from the frequency column.
	 */
	public static Object  getMedicineObjectByType(Cursor cursor) {
		String sMedicineType = cursor.getString(cursor.getColumnIndex("cat_name"));
		Prescription prescription;
		if(TextUtils.equals(sMedicineType, "medicine")) {
			Medicine medicine = new Medicine();
			prescription = medicine;
			medicine.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			medicine.setBrand_name(cursor.getString(cursor.getColumnIndex("brand_name")));
			medicine.setBrand_suffix(cursor.getString(cursor.getColumnIndex("brand_stuff")));
			medicine.setMg(cursor.getString(cursor.getColumnIndex("mg")));
			medicine.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
			medicine.setForm(cursor.getString(cursor.getColumnIndex("form")));
			
			medicine.setPrescription_created_at(DateUtils.getyyyyMMddHHmmssSSS());
			medicine.setMedicinePrescribedCount(cursor.getInt(cursor.getColumnIndex("frequency")));
			
		} else if(TextUtils.equals(sMedicineType, "medicalsupply")) {
			MedicalSupply mSupply = new MedicalSupply();
			mSupply.setMedical_supply_name(cursor.getString(cursor.getColumnIndex("brand_name")));
			mSupply.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			
			mSupply.setPrescription_created_at(DateUtils.getyyyyMMddHHmmssSSS());
			mSupply.setDirections(cursor.getString(cursor.getColumnIndex("directions")));
			mSupply.setOther_notes(cursor.getString(cursor.getColumnIndex("other_notes")));
			mSupply.setMedicinePrescribedCount(cursor.getInt(cursor.getColumnIndex("frequency")));
			prescription = mSupply;
		} else {
			Test test = new Test();
			test.setTest_name(cursor.getString(cursor.getColumnIndex("brand_name")));
			test.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			test.setPrescription_created_at(DateUtils.getyyyyMMddHHmmssSSS());
			
			test.setDirections(cursor.getString(cursor.getColumnIndex("directions")));
			test.setOther_notes(cursor.getString(cursor.getColumnIndex("other_notes")));
			test.setMedicinePrescribedCount(cursor.getInt(cursor.getColumnIndex("frequency")));
			prescription = test;
		}
		
		return prescription;
	}
	
	
	
	public static void increaseTouchArea(final View parent, final View delegate, final int top, final int bottom, final int left, final int right) {
		// Posting to the parent delays the work until after layout, when the delegate's hit rect
		// has real bounds.
		parent.post(getTouchDelegateAction(parent, delegate, top, bottom, left, right));
	}
    
    public static Runnable getTouchDelegateAction(final View parent, final View delegate, final int top, final int bottom, final int left, final int right) {
        return new Runnable() {
            @Override
            public void run() {
                Rect touchRect = new Rect();
                delegate.getHitRect(touchRect);
                // Negative amounts are clamped to 0, so the touch area can only grow, never
                // shrink.
                touchRect.top -= Math.max(0, top);
                touchRect.bottom += Math.max(0, bottom);
                touchRect.left -= Math.max(0, left);
                touchRect.right += Math.max(0, right);
                TouchDelegate touchDelegate = new TouchDelegate(touchRect, delegate);
                // A view holds one touch delegate, so a second call on the same parent replaces
                // the first enlarged area.
                parent.setTouchDelegate(touchDelegate);
            }
        };
    }

    
    public static boolean checkIfPhone(Context context) {
    	return context.getResources().getBoolean(R.bool.phone);
    }
    
    public static void setHint(EditText editText, int resId) {
    	editText.setHint(resId);
    }

    /**
     * To hide Keyboard
     * @param mActivity
     */
    public static void hideKeyboard(Activity mActivity) {
	    InputMethodManager inputMethodManager = (InputMethodManager)  mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    // Does nothing when no view in the activity has focus, because there is no window token to
	    // pass.
	    if(mActivity.getCurrentFocus() != null)
	    	inputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
	}
    
    public static void scrollToBottom(final ScrollView scrollView) {
		// Posting lets any pending layout finish first, so the scroll reaches content that was
		// just added.
		scrollView.post(new Runnable() { 
		        @Override
		        public void run() { 
		        	scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		        } 
		    });
	}
	
    public static void scrollToTop(final ScrollView scrollView) {
		scrollView.post(new Runnable() { 
		        @Override
		        public void run() { 
		        	scrollView.fullScroll(ScrollView.FOCUS_UP);
		        } 
		    });
	}
    
    public static void setDefaultKeyboardCallback(final View activityRootView, final DefaultKeyboardVisibilityCallback callBack) {
    	
    	activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
    	@Override
		public void onGlobalLayout() {
	    	 // The height difference between the root view and the activity's content grows when
	    	 // the soft keyboard resizes the window. Anything above the v100dp dimension is
	    	 // treated as the keyboard being open.
	    	 int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
	    	 // The listener runs on every layout pass and is never removed, so callbacks can fire
	    	 // many times in a row with the same state.
	    	 if (heightDiff > activityRootView.getContext().getResources().getDimension(R.dimen.v100dp)) { // larger than the threshold, probably a keyboard
	    		 callBack.onKeyboardVisible();
	    	 } else {
	    		 callBack.onKeyboardHide();
	    	 }
	    	}
    	});
    }
    
    /**
     * Receivers must register for the "cancel_event" action through LocalBroadcastManager to get
     * this; the scroll event below works the same way with "scroll_to_top_event".
     */
    public static void sendBroadCastCancelEvent(Activity activity) {
    	Intent intent = new Intent("cancel_event");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
    
    public static void sendBroadCastScrollToTopEvent(Activity activity) {
    	Intent intent = new Intent("scroll_to_top_event");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
    
    /**
     * Highlight Searched String in a string
     */
	public static CharSequence highlightText(String text, String search) {
		CharSequence highlightedText = text;

		if (search != null && text != null && text.length() != 0 && search.length() != 0) {
			// Only the text is normalized: accents are stripped through NFD decomposition and it
			// is lowercased. The search string is used as given, so it must already be lowercase
			// and unaccented. For example, "Café" becomes "cafe", which matches "cafe" but not
			// "Café".
			String normalizedText = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();

			int start = normalizedText.indexOf(search);
			if (start >= 0) { // only highlight when found

				highlightedText = new SpannableString(text);
				while (start >= 0) {
					// Positions found in the normalized copy are applied to the original text;
					// Math.min keeps each span inside the original's length.
					int spanStart = Math.min(start, text.length());
					int spanEnd = Math.min(start + search.length(), text.length());

					((SpannableString) highlightedText).setSpan(new ForegroundColorSpan(0xFFFFFFFF), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					((SpannableString) highlightedText).setSpan(new BackgroundColorSpan(Color.parseColor("#FFB14D")), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The next search starts at the end of the current match, so matches never
					// overlap. Each one gets white text on an orange background.
					start = normalizedText.indexOf(search, spanEnd);
				}
			}

		}

		return highlightedText;
	}
	
	/**
	 * Only a HomeActivity is handled; any other activity is ignored.
	 */
	public static void resetAllLoaders(Activity activity) {
		if(activity instanceof HomeActivity) {
			 ((HomeActivity)activity).getMedicineListFragment().resetLoader();
		}
	}
}
