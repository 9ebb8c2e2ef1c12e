package com.obvalia.prescription;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvalia.prescription.adapter.MedicinePagerAdapter;
import com.obvalia.prescription.database.TabletSharedPreferences;
import com.obvalia.prescription.util.AppConstants;
import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.CustomLogs;
import com.obvalia.prescription.util.DragDropClass;
import com.obvalia.tablet.fragment.AllMedicineFragment;
import com.obvalia.tablet.fragment.FrequentMedicineFragment;
import com.obvalia.tablet.fragment.RecentMedicineFragment;

/**
 * Fragment to show Medicine Lists. And contains search/ Filter on Medicines.
 * Contains three tabs:
 * <ul>
 * <li>Recent Medicines List Tab
 * <li>Frequent Medicines List Tab
 * <li>All Medicines List Tab
 * </ul>
 *
 */
public class MedicineListFragment extends Fragment implements TextWatcher, OnPageChangeListener, OnClickListener {
	/**
	 * Tab order assumed by every lookup below: position 0 is Recent, 1 is Frequent, 2 is All
	 * Medicines.
	 */
	private final String TAG = "MedicineListFragment";
	private HomeActivity mActivity;

	private ViewPager vpMedicinePager = null;
	private EditText etSearchMedicine = null;
	private ImageView ivAddMedicineBtn = null;
	private MedicinePagerAdapter medicineAdapter = null;

	private PagerTabStrip ptsMedicineTabs = null;
	private boolean bFlipIt = false;
	private DragDropClass dragDropClass = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if this fragment is attached to any activity other
		// than HomeActivity.
		mActivity = (HomeActivity) activity;
		/**
		 * Preventing Soft Keyboard to get open on creation of activity.
		 */
		mActivity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TabletSharedPreferences sharedPreferences = TabletSharedPreferences
				.getInstance(getActivity());
		boolean bIsMedicineUsed = sharedPreferences.getIsMedicineUsed();

		/**
		 * If no medicine is used, then go to 'All Meds'.
		 */
		if (!bIsMedicineUsed) {
			// Needs vpMedicinePager to be set already, which happens in initView during
			// onCreateView. Position 2 is the All Medicines tab.
			vpMedicinePager.setCurrentItem(2);
		} else {
			/**
			 * Go to Frequent tab.
			 */
			vpMedicinePager.setCurrentItem(1);
		}
		/**
		 * Reads the flip flag from the arguments.
		 */
		if (getArguments() != null) {
			bFlipIt = getArguments().getBoolean("flip_it");
		}
		CustomLogs.printLog(TAG, "--------------- OnActivityCreated");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		CustomLogs.printLog(TAG, "--------------- OnCreateView");
		View view = inflater.inflate(R.layout.fragment_right_medicine_list, container, false);
		/**
		 * Init all views on every creation of the view, also when state is being restored.
		 */
		initView(view);
		return view;
	}

	/**
	 * Initialize all views.
	 */
	private void initView(View view) {

		ptsMedicineTabs = (PagerTabStrip) view.findViewById(R.id.pts_medicine_tabs);
		ptsMedicineTabs.setDrawFullUnderline(true);
		ptsMedicineTabs.setTabIndicatorColor(getResources().getColor(R.color.ligt_gray));
		ptsMedicineTabs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

		ivAddMedicineBtn = (ImageView) view.findViewById(R.id.iv_add_medicine);
		ivAddMedicineBtn.setOnClickListener(this);
		/**
		 * EditText to add Search of Medicine operations
		 */
		etSearchMedicine = (EditText) view.findViewById(R.id.et_medicine_list_search);
		etSearchMedicine.addTextChangedListener(this);
		/**
		 * Setup view pager to get MedicineList from database from all 3 tabs.
		 */
		vpMedicinePager = (ViewPager) view.findViewById(R.id.vp_medicine_list_pager);
		// With only three pages, a limit of 3 keeps every page alive. That lets instantiateItem
		// below return the existing tab fragments instead of new ones.
		vpMedicinePager.setOffscreenPageLimit(3);
		vpMedicinePager.setOnPageChangeListener(this);

		// Uses mActivity, which onAttach set earlier because onAttach always runs before
		// onCreateView. The drop target view comes from HomeActivity.
		dragDropClass = new DragDropClass(AppConstants.DROP_TYPE_MEDICINE, mActivity);
		dragDropClass.setDropView(mActivity.getDropView());
		medicineAdapter = new MedicinePagerAdapter(getFragmentManager());
		medicineAdapter.setDragDropClass(dragDropClass);
		vpMedicinePager.setAdapter(medicineAdapter);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Called whenever search string is changed or needs to be showed.<br>
	 * Shows result on the All Medicines tab list.
	 */
	private void showResult(String text) {

		/**
		 * We are showing search result to All Medicines fragment, hence need to refresh it.
		 */

		if (!TextUtils.isEmpty(text)) {
			// Moves to the All tab only for non-empty text. Empty text still resets the All loader
			// with "", which removes the filter.
			vpMedicinePager.setCurrentItem(2);
		}
		AllMedicineFragment allMedicineFrag = (AllMedicineFragment) medicineAdapter.instantiateItem(vpMedicinePager, 2);
		// instantiateItem can return a fragment whose view is not created yet. The loader is reset
		// only once the view exists.
		if (allMedicineFrag != null && allMedicineFrag.getView() != null) {
			allMedicineFrag.resetLoader(text);
		}
	}

	/**
	 * Returns true if given medicine ID is already added in any of the medicine tabs else false.
	 *
	 * @param medicine_id
	 *            : ID of medicine to check
	 */
	public boolean checkMedicineIsAlreadyAdded(int medicine_id) {
		/**
		 * Get reference of All Medicines Fragment and check whether given medicine exist in adapter.
		 */
		boolean isMedicinePresent = true;
		// Checks All, then Frequent, then Recent, and stops at the first tab with a non-zero
		// count. Returns false only when every tab is null or reports zero.
		AllMedicineFragment allMedicineFrag = (AllMedicineFragment) medicineAdapter.instantiateItem(vpMedicinePager, 2);
		if (allMedicineFrag == null || allMedicineFrag.getMedicineAddedCount(medicine_id) == 0) {

			/**
			 * Get reference of Freqent Medicine Fragment and check whether given medicine exist in adapter.
			 */
			FrequentMedicineFragment freqMedicineFrag = (FrequentMedicineFragment) medicineAdapter.instantiateItem(
					vpMedicinePager, 1);

			if (freqMedicineFrag == null || freqMedicineFrag.getMedicineAddedCount(medicine_id) == 0) {

				/**
				 * Get reference of Recent Medicine Fragment and check whether given medicine exist in adapter.
				 */
				RecentMedicineFragment recentMedicineFrag = (RecentMedicineFragment) medicineAdapter.instantiateItem(
						vpMedicinePager, 0);

				if (recentMedicineFrag == null || recentMedicineFrag.getMedicineAddedCount(medicine_id) == 0) {
					isMedicinePresent = false;
				}
			}
		}

		return isMedicinePresent;
	}

	/**
	 * Marks all added medicine to check mark in each medicine Tab fragment i.e
	 * {@link AllMedicineFragment},{@link FrequentMedicineFragment},{@link RecentMedicineFragment}.
	 *
	 * @param medicine_id
	 */
	public void onMedicineDrop(int medicine_id, int position) {

		// The check mark is applied in all three tabs, so the medicine appears selected whichever
		// tab is shown. position is not used here.
		AllMedicineFragment allMedicineFrag = (AllMedicineFragment) medicineAdapter.instantiateItem(vpMedicinePager, 2);
		if (allMedicineFrag != null) {
			allMedicineFrag.selectDraggedMedicine(medicine_id);
		}

		FrequentMedicineFragment freqMedicineFrag = (FrequentMedicineFragment) medicineAdapter.instantiateItem(
				vpMedicinePager, 1);
		if (freqMedicineFrag != null) {
			freqMedicineFrag.selectDraggedMedicine(medicine_id);
		}

		RecentMedicineFragment recentMedicineFrag = (RecentMedicineFragment) medicineAdapter.instantiateItem(
				vpMedicinePager, 0);
		if (recentMedicineFrag != null) {
			recentMedicineFrag.selectDraggedMedicine(medicine_id);
		}
	}

	/**
	 * CallBack on activity result
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reset all loaders every time we return here, whatever the result.
		AppUtil.resetAllLoaders(getActivity());

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Resets all cursor loaders from "All Medicine" list, "Frequent Medicine" list and "Recent Medicine" list.
	 */
	public void resetLoader() {
		AllMedicineFragment allMedicineFrag = (AllMedicineFragment) medicineAdapter.instantiateItem(vpMedicinePager, 2);
		if (allMedicineFrag != null) {
			// Passing "" reloads the All list without any search filter.
			allMedicineFrag.resetLoader("");
		}

		FrequentMedicineFragment freqMedicineFrag = (FrequentMedicineFragment) medicineAdapter.instantiateItem(
				vpMedicinePager, 1);
		if (freqMedicineFrag != null) {
			freqMedicineFrag.resetLoader();
		}

		RecentMedicineFragment recentMedicineFrag = (RecentMedicineFragment) medicineAdapter.instantiateItem(
				vpMedicinePager, 0);
		if (recentMedicineFrag != null) {
			recentMedicineFrag.resetLoader();
		}
	}

	/**
	 * Removes check mark from selected medicine
	 *
	 * @param medicine_id
	 */
	public void onMedicineRemoved(int medicine_id) {
		// Mirrors onMedicineDrop: unselects the medicine in every tab so the three lists stay
		// consistent.
		AllMedicineFragment allMedicineFrag = (AllMedicineFragment) medicineAdapter.instantiateItem(vpMedicinePager, 2);
		if (allMedicineFrag != null) {
			allMedicineFrag.unselectDraggedMedicine(medicine_id);
		}

		FrequentMedicineFragment freqMedicineFrag = (FrequentMedicineFragment) medicineAdapter.instantiateItem(
				vpMedicinePager, 1);
		if (freqMedicineFrag != null) {
			freqMedicineFrag.unselectDraggedMedicine(medicine_id);
		}

		RecentMedicineFragment recentMedicineFrag = (RecentMedicineFragment) medicineAdapter.instantiateItem(
				vpMedicinePager, 0);
		if (recentMedicineFrag != null) {
			recentMedicineFrag.unselectDraggedMedicine(medicine_id);
		}
	}

	public void removeAllMedicine() {
		AllMedicineFragment allMedicineFrag = (AllMedicineFragment) medicineAdapter.instantiateItem(vpMedicinePager, 2);
		if (allMedicineFrag != null) {
			allMedicineFrag.deselectAllMedicine();
		}

		FrequentMedicineFragment freqMedicineFrag = (FrequentMedicineFragment) medicineAdapter.instantiateItem(
				vpMedicinePager, 1);
		if (freqMedicineFrag != null) {
			freqMedicineFrag.deselectAllMedicine();
		}

		RecentMedicineFragment recentMedicineFrag = (RecentMedicineFragment) medicineAdapter.instantiateItem(
				vpMedicinePager, 0);
		if (recentMedicineFrag != null) {
			recentMedicineFrag.deselectAllMedicine();
		}
	}

	/**
	 * Calls respective fragment long click event
	 *
	 */
	public void onMedicineLongClick(int med_id, int position) {
		AllMedicineFragment allMedicineFrag = (AllMedicineFragment) medicineAdapter.instantiateItem(vpMedicinePager, 2);
		// Only the fragment of the currently shown tab handles the long click. The All tab also
		// gets the current search text, so its list keeps the same filter.
		int currentList = vpMedicinePager.getCurrentItem();
		if (allMedicineFrag != null && currentList == 2) {
			String strToSearch = etSearchMedicine.getText().toString();
			allMedicineFrag.onMedicineLongClick(med_id, position, strToSearch);
		}

		FrequentMedicineFragment freqMedicineFrag = (FrequentMedicineFragment) medicineAdapter.instantiateItem(
				vpMedicinePager, 1);
		if (freqMedicineFrag != null && currentList == 1) {
			freqMedicineFrag.onMedicineLongClick(med_id, position);
		}

		RecentMedicineFragment recentMedicineFrag = (RecentMedicineFragment) medicineAdapter.instantiateItem(
				vpMedicinePager, 0);
		if (recentMedicineFrag != null && currentList == 0) {
			recentMedicineFrag.onMedicineLongClick(med_id, position);
		}
	}

	/********************************* TEXT WATCHER IMPLEMENTATION *********************************/
	/**
	 * Callback on text change in {@link EditText} field
	 */
	@Override
	public void afterTextChanged(Editable s) {
		showResult(s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Runs before each edit, so typing from any tab switches to the All tab where results are
		// shown. An edit that only removes text, as when a page change clears it, stays put.
		if (after > 0) {
			vpMedicinePager.setCurrentItem(2);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/********************************* END *********************************/

	/********************************* VIEW PAGER CHANGE LISTENER *********************************/
	/**
	 * Callback on medicine list page change.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		/**
		 * If the text field is not empty then blank it. i.e remove Search criteria.
		 */
		if (!TextUtils.isEmpty(etSearchMedicine.getText().toString().trim())) {
			// setText fires this fragment's TextWatcher, so afterTextChanged then reloads the All
			// list with an empty filter. Whitespace-only text is left untouched.
			etSearchMedicine.setText("");
		}
	}

	/********************************* END *********************************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add_medicine:
			/**
			 * Show view for adding new Medicine
			 */
			Intent intentAddMedicine = new Intent(mActivity, AddMedicineActivity.class);
			// Started through the activity, so the result goes to the activity's onActivityResult.
			// This fragment's onActivityResult sees it only if the activity forwards it.
			getActivity().startActivityForResult(intentAddMedicine, AppConstants.REQ_CODE_RECENT_ADD_MEDICINE_ACTIVITY);
			break;

		default:
			break;
		}
	}

}
