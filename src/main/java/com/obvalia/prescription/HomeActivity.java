/*
 * Runs the home screen as a hub between its fragments: it places them into the left, left-patient
 * and right containers, finds them again by their tags, and forwards each callback (a patient
 * drop, a medicine click or drop, a saved prescription) to the fragments it concerns. Opening a
 * patient swaps the right pane to the medicine list, and Back undoes that. Each medicine callback
 * that adds to the prescription goes through addToPrescription, which refuses an id already in the
 * list. A custom keyboard types into whichever field last called callCustomKeyboard, and results
 * from the history and add-medicine screens come back as a "copy_to_current" JSON of ids.
 */
package com.obvalia.prescription;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.obvalia.prescription.adapter.OptionMenuAdapter;
import com.obvalia.tablet.fragment.PatientInfoFragmentDialog;
import com.obvalia.prescription.util.AppConstants;
import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.BaseActivity;
import com.obvalia.prescription.util.DragDropClass;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The home screen: the doctor block and the patient pane on the left, the patient list or the
 * medicine list on the right, the custom keyboard of the search fields and the option list.
 */
public class HomeActivity extends BaseActivity implements DoctorProfileFragment.OnsetFragmentListener,
		DragDropClass.OnDropListener, PatientDetailFragment.PatientDetailFragmentCallback,
		PatientDetailFragment.OnPatientDetailFragmentCallback, AddInCurrentPrescriptionCallback
{
	private DrawerLayout drawerLayout = null;
	private ListView lvMenuOptions = null;
	private KeyboardView keyboardView = null;
	/**
	 * The field the custom keyboard types into; null until callCustomKeyboard sets it, and keys
	 * are ignored while it is null. Nothing clears it, so after the keyboard is hidden it still
	 * points at the last field.
	 */
	private EditText keyboardTarget = null;
	/**
	 * Set on each ACTION_DOWN and kept for the rest of that gesture, so the moves and the lift
	 * still reach the patient list after the finger leaves the side index.
	 */
	private boolean touchOnSideIndex = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_screen);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		initOptionMenu();
		initKeyboard();
		// Only on a first start: after recreation the fragment manager restores the fragments
		// itself, and replacing them here would throw away their restored state.
		if (savedInstanceState == null)
		{
			replaceFragment(R.id.home_left_container, new HomeLeftDetailFragment(), AppConstants.TAG_HOME_LEFT_FRAGMENT,
					new Bundle());
			setRightFragment(AppConstants.SHOW_PATIENT_LIST_FRAGMENT, new Bundle());
		}
	}

	/**
	 * Option rows in the icon order of OptionMenuAdapter: recent prescriptions, doctor profile, help.
	 */
	private void initOptionMenu()
	{
		lvMenuOptions = (ListView) findViewById(R.id.listview_menu_options);
		ArrayList<String> options = new ArrayList<String>();
		options.add(getString(R.string.recent_prescriptions));
		options.add(getString(R.string.doctor_prof_title));
		options.add(getString(R.string.help));
		lvMenuOptions.setAdapter(new OptionMenuAdapter(this, options));
		lvMenuOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				drawerLayout.closeDrawer(lvMenuOptions);
				// The positions follow the order the options were added above; adding or
				// reordering an option needs these cases changed to match.
				switch (position)
				{
					case 0:
						Intent recentIntent = new Intent(HomeActivity.this, RecentPrescriptionsActivity.class);
						// True when no patient is open, that is when the left-patient container
						// holds the add-patient form.
						recentIntent.putExtra("isFromPatientSelection", getPatientDetailFragment() == null);
						startActivityForResult(recentIntent, AppConstants.REQ_CODE_RECENT_PRESCRIPTIONS_ACTIVITY);
						break;
					case 1:
						startActivity(new Intent(HomeActivity.this, DoctorProfileActivity.class));
						break;
					case 2:
						startActivity(new Intent(HomeActivity.this, HelpActivity.class));
						break;
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.inflater_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.option_menu)
		{
			if (drawerLayout.isDrawerOpen(lvMenuOptions))
			{
				drawerLayout.closeDrawer(lvMenuOptions);
			}
			else
			{
				drawerLayout.openDrawer(lvMenuOptions);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The custom keyboard of the search fields: each key types its code into the field it was
	 * called for, -5 deletes the last character and -3 hides the keyboard.
	 */
	private void initKeyboard()
	{
		keyboardView = (KeyboardView) findViewById(R.id.keyboardview);
		keyboardView.setKeyboard(new Keyboard(this, R.xml.hexkbd));
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {

			@Override
			public void onKey(int primaryCode, int[] keyCodes)
			{
				if (keyboardTarget == null)
				{
					return;
				}
				// A field without a cursor reports -1; clamping to 0 makes such a key act at the
				// start of the text.
				int start = Math.max(keyboardTarget.getSelectionStart(), 0);
				int end = Math.max(keyboardTarget.getSelectionEnd(), 0);
				if (primaryCode == Keyboard.KEYCODE_DELETE)
				{
					// With a selection the delete key removes it; otherwise it removes the one
					// character before the cursor, and at position 0 it does nothing.
					if (start != end)
					{
						keyboardTarget.getText().delete(Math.min(start, end), Math.max(start, end));
					}
					else if (start > 0)
					{
						keyboardTarget.getText().delete(start - 1, start);
					}
				}
				else if (primaryCode == Keyboard.KEYCODE_CANCEL)
				{
					hideCustomKeyboard();
				}
				else
				{
					// Start and end are reversed when a selection was made backwards, so min and
					// max put them in order. The typed key replaces any selection: with the cursor
					// in "ab|c" and code 88 the text becomes "abXc".
					keyboardTarget.getText().replace(Math.min(start, end), Math.max(start, end),
							String.valueOf((char) primaryCode));
				}
			}

			@Override
			public void onPress(int primaryCode)
			{
			}

			@Override
			public void onRelease(int primaryCode)
			{
			}

			@Override
			public void onText(CharSequence text)
			{
			}

			@Override
			public void swipeLeft()
			{
			}

			@Override
			public void swipeRight()
			{
			}

			@Override
			public void swipeDown()
			{
			}

			@Override
			public void swipeUp()
			{
			}
		});
	}

	public void callCustomKeyboard(EditText editText, View view)
	{
		keyboardTarget = editText;
		// Hides the system soft keyboard so it and the custom one are not shown together.
		AppUtil.hideKeyboard(this);
		keyboardView.setVisibility(View.VISIBLE);
		keyboardView.setEnabled(true);
	}

	public void hideCustomKeyboard()
	{
		keyboardView.setVisibility(View.GONE);
		keyboardView.setEnabled(false);
	}

	public boolean isCustomKeyboardVisible()
	{
		return keyboardView.getVisibility() == View.VISIBLE;
	}

	/**
	 * The left pane, on which patients and medicines are dropped.
	 */
	public View getDropView()
	{
		return findViewById(R.id.home_left_container);
	}

	public MedicineListFragment getMedicineListFragment()
	{
		// Null whenever the right pane shows the patient list, because only the medicine list is
		// added under this tag.
		return (MedicineListFragment) getFragmentManager().findFragmentByTag(AppConstants.TAG_MEDICINE_LIST_FRAGMENT);
	}

	private PatientDetailFragment getPatientDetailFragment()
	{
		return (PatientDetailFragment) getFragmentManager().findFragmentByTag(AppConstants.TAG_PATIENT_DETAIL_FRAGMENT);
	}

	private HomeLeftDetailFragment getHomeLeftDetailFragment()
	{
		return (HomeLeftDetailFragment) getFragmentManager().findFragmentByTag(AppConstants.TAG_HOME_LEFT_FRAGMENT);
	}

	@Override
	public void setLeftFragment(int viewID, Bundle b)
	{
		// Any other viewID opens the add-patient form with no tag, so getPatientDetailFragment
		// then returns null; the rest of the class relies on that null to tell that no patient is
		// open.
		if (viewID == HomeLeftDetailFragment.SHOW_PATIENT_DETAIL_FRAGMENT)
		{
			replaceFragment(R.id.home_left_patient_container, new PatientDetailFragment(),
					AppConstants.TAG_PATIENT_DETAIL_FRAGMENT, b);
		}
		else
		{
			replaceFragment(R.id.home_left_patient_container, new AddPatientFragment(), null, b);
		}
	}

	@Override
	public void setRightFragment(int viewID, Bundle b)
	{
		if (viewID == AppConstants.SHOW_MEDICINE_LIST_FRAGMENT)
		{
			replaceFragment(R.id.home_right_container, new MedicineListFragment(),
					AppConstants.TAG_MEDICINE_LIST_FRAGMENT, b);
		}
		else
		{
			replaceFragment(R.id.home_right_container, new HomeRightPatientListFragment(),
					AppConstants.TAG_PATIENT_LIST_FRAGMENT, b);
		}
	}

	private void replaceFragment(int containerId, Fragment fragment, String tag, Bundle b)
	{
		fragment.setArguments(b);
		// The commit runs later on the main thread, so a fragment added here is not found by its
		// tag until the transaction has run. Committing after the activity's state is saved throws
		// IllegalStateException.
		getFragmentManager().beginTransaction().replace(containerId, fragment, tag).commit();
	}

	@Override
	public void onHideShowDoctorProf(boolean isDataInserted)
	{
		getHomeLeftDetailFragment().setDoctorProfileVisibility(isDataInserted);
	}

	/**
	 * Hands a slide that starts on the patient list's side index to that list. The drawer layout
	 * takes every touch that no view takes, so the activity's own onTouchEvent never sees them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		Fragment patientList = getFragmentManager().findFragmentByTag(AppConstants.TAG_PATIENT_LIST_FRAGMENT);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			View sideIndex = findViewById(R.id.sideIndex);
			Rect bounds = new Rect();
			touchOnSideIndex = sideIndex != null && sideIndex.getGlobalVisibleRect(bounds)
					&& bounds.contains((int) event.getX(), (int) event.getY());
		}
		if (touchOnSideIndex && patientList != null)
		{
			((HomeRightPatientListFragment) patientList).onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onBackPressed()
	{
		// Back first hides the custom keyboard, then closes an open patient and returns both panes
		// to their start state, and only after that leaves the screen.
		if (isCustomKeyboardVisible())
		{
			hideCustomKeyboard();
		}
		else if (getPatientDetailFragment() != null)
		{
			setLeftFragment(HomeLeftDetailFragment.SHOW_ADD_PATIENT_FRAGMENT, new Bundle());
			setRightFragment(AppConstants.SHOW_PATIENT_LIST_FRAGMENT, new Bundle());
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**************************** Patients ****************************/

	@Override
	public void onPatientClick(int patientId)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("patient_id", patientId);
		PatientInfoFragmentDialog.newInstance(bundle).show(getFragmentManager(), AppConstants.PATIENT_INFO_DIALOG);
	}

	@Override
	public void onPatientDropListener(int id)
	{
		Bundle bundle = new Bundle();
		// Opening a patient also swaps the right pane to the medicine list, from which items are
		// then added for that patient.
		bundle.putLong("patient_id", id);
		setLeftFragment(HomeLeftDetailFragment.SHOW_PATIENT_DETAIL_FRAGMENT, bundle);
		setRightFragment(AppConstants.SHOW_MEDICINE_LIST_FRAGMENT, new Bundle());
	}

	@Override
	public void onPatientLongClick(int id)
	{
	}

	@Override
	public void onDragStarted()
	{
		getDropView().setBackgroundColor(getResources().getColor(R.color.ligt_gray));
	}

	@Override
	public void onDropFinished()
	{
		getDropView().setBackgroundColor(Color.TRANSPARENT);
	}

	/**************************** Medicines ****************************/

	/**
	 * Adds a medicine, supply or test to the open patient's prescription, once.
	 */
	private void addToPrescription(int id, int position, Object medicineObject)
	{
		PatientDetailFragment patientDetail = getPatientDetailFragment();
		MedicineListFragment medicineList = getMedicineListFragment();
		// Both panes must show a patient and the medicine list; otherwise the item is ignored
		// without a message.
		if (patientDetail == null || medicineList == null)
		{
			return;
		}
		// An id already in the list shows a toast and adds nothing, so this path never adds the
		// same id twice.
		if (medicineList.checkMedicineIsAlreadyAdded(id))
		{
			AppUtil.showToast(this, getString(R.string.allready_added_medicine));
			return;
		}
		// The patient detail gets the item itself; the medicine list is told only its id and row
		// position.
		patientDetail.onMedicineDrop(id, position, medicineObject);
		medicineList.onMedicineDrop(id, position);
	}

	@Override
	public void onMedicineClick(int medId, int position, Object medicineObject)
	{
		addToPrescription(medId, position, medicineObject);
	}

	@Override
	public void onMedicineDropListener(int id, int position, Object medicineObject)
	{
		addToPrescription(id, position, medicineObject);
	}

	@Override
	public void addMedInfoInCurrentPrescription(int medType)
	{
		// No list row or object exists here, so position is -1 and the object null.
		addToPrescription(medType, -1, null);
	}

	@Override
	public void onMedicineLongClick(int id, int position)
	{
		getMedicineListFragment().onMedicineLongClick(id, position);
	}

	@Override
	public void onFormatRemoved(int medicine_id)
	{
		getMedicineListFragment().onMedicineRemoved(medicine_id);
	}

	@Override
	public void onMedicineCopyToCurrent(int medicineId)
	{
		getMedicineListFragment().onMedicineDrop(medicineId, -1);
	}

	@Override
	public void onPrescriptionSaved()
	{
		// After a save the medicine list is emptied and the left pane refreshes its prescription
		// number.
		getMedicineListFragment().removeAllMedicine();
		getHomeLeftDetailFragment().setPrescriptionNumber();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Anything but an OK result that carries a "copy_to_current" string is ignored, a
		// cancelled screen included.
		if (resultCode != RESULT_OK || data == null || data.getStringExtra("copy_to_current") == null)
		{
			return;
		}
		try
		{
			JSONObject copyToCurrent = new JSONObject(data.getStringExtra("copy_to_current"));
			if (requestCode == AppConstants.REQ_CODE_PATIENT_HISTORY_ACTIVITY
					|| requestCode == AppConstants.REQ_CODE_RECENT_PRESCRIPTIONS_ACTIVITY)
			{
				// From the history or recent-prescription screens the whole JSON goes to the open
				// patient, and it is dropped when no patient is open.
				PatientDetailFragment patientDetail = getPatientDetailFragment();
				if (patientDetail != null)
				{
					patientDetail.startCopyToCurrentTask(copyToCurrent);
				}
			}
			else if (requestCode == AppConstants.REQ_CODE_RECENT_ADD_MEDICINE_ACTIVITY)
			{
				// The loaders are reset first so the medicine list reloads with the new rows. Each
				// key is an item id: {"42":42} adds item 42 with no row position.
				AppUtil.resetAllLoaders(this);
				Iterator<String> keys = copyToCurrent.keys();
				while (keys.hasNext())
				{
					addToPrescription(Integer.parseInt(keys.next()), -1, null);
				}
			}
		}
		catch (JSONException e)
		{
			// Malformed JSON is only logged, and nothing is added.
			e.printStackTrace();
		}
	}
}
