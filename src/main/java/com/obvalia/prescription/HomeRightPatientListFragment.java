/*
 * Shows patients in male and female tabs by swapping PatientAdapter instances into one
 * sticky-header list as each finishes loading. Tab clicks, search edits and refreshList all go
 * through setSelectedTab or searchOnSelectedTab, which either start a load on an adapter or, when
 * it already holds rows, attach it at once. Each adapter reports back through
 * onPatientLoadingStarted and onPatientLoadingFinished, and the latter picks the adapter to show
 * by its type. selectedAdapter is the shared state: the side letter index and displayListItem read
 * its sectionToIndexMap. Adding a patient opens EditProfileActivity, and its result refreshes the
 * tab of the returned gender.
 */
package com.obvalia.prescription;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalia.prescription.adapter.PatientAdapter;
import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.util.AppConstants;
import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.CustomLogs;
import com.obvalia.prescription.util.DragDropClass;

import java.util.Iterator;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Shows the patient list in male and female tabs, with a search box that filters within the
 * selected tab and a letter index down the side. Each tab has its own PatientAdapter; the search
 * uses a third one whose type is AppConstants.SEARCH_ADAPTER.
 */
public class HomeRightPatientListFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>,PatientAdapter.PatientLoadingCallback {

	private HomeActivity mActivity;
	private View mView;
	private EditText search_edit_text;
	private final String TAG = HomeRightPatientListFragment.class.getSimpleName();
	/**
	 * selectedAdapter is whichever adapter is attached to the list right now; the side index reads
	 * its section map, so it must be set before any index touch.
	 */
	private PatientAdapter maleAdapter,femaleAdapter,searchAdapter,selectedAdapter;
	private final int MALE_LOADER = 0, FEMALE_LOADER = 1, MALE_SEARCH_LOADER = 2, FEMALE_SEARCH_LOADER = 3;
	/**
	 * Holds a refresh type that refreshList could not act on; isTaskPendingForMale and
	 * isTaskPendingForFemale consume it by resetting it to -1 when it matches.
	 */
	private int pending_refresh_type;
	private GestureDetector mGestureDetector;
	private int sideIndexHeight,indexListSize;
	/**
	 * Static, so the last touch point in the side index is shared by every instance of this
	 * fragment; onScroll moves it by each scroll delta.
	 */
	private static float sideIndexY,sideIndexX;
	private boolean bFlipIt = false,isFromMedicineList = false;
	/**
	 * Id of the tab last selected; searches run against it and clearing the search box returns to
	 * it.
	 */
	private int prev_selected_tab;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a HomeActivity, since getDropView and the adapters need it; any other
		// activity fails this cast.
		mActivity = (HomeActivity) activity;
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if(getArguments() != null){
				bFlipIt = getArguments().getBoolean("flip_it");
		}
		super.onActivityCreated(savedInstanceState);
		mView.findViewById(R.id.tab_female).setOnClickListener(this);
		mView.findViewById(R.id.tab_male).setOnClickListener(this);
		mView.findViewById(R.id.iv_add_patient).setOnClickListener(this);
		assignTouchToListView();
		setTextChangeListener();
		// The adapters must exist before setSelectedTab below, because it reads maleAdapter's task
		// state; selecting the male tab is what starts the first load.
		createNewMaleAdapter();
		createNewFemaleAdapter();
		femaleAdapter = new PatientAdapter(mActivity, this,R.id.tab_female);
		searchAdapter = new PatientAdapter(mActivity, this,AppConstants.SEARCH_ADAPTER);
		setSelectedTab(R.id.tab_male);
		// Shown by the list whenever the attached adapter has no rows, for example a search with
		// no matches.
		getStickyHeaderList().setEmptyView(mView.findViewById(android.R.id.empty));
		setDragListener();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	private void setDragListener(){
		// The instance is not kept in a field, so anything it needs must be set up by its
		// constructor.
		new DragDropClass(getStickyHeaderList(), mActivity.getDropView(),AppConstants.DROP_TYPE_PATIENT,mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_home_right_patient_list,container, false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		search_edit_text = getSearchEditText();
	}

	private EditText getSearchEditText() {
		return (EditText) mView.findViewById(R.id.search_edit_text);
	}

	// Method to listen text changes
	private void setTextChangeListener() {
		getSearchEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String strToSearch = s.toString();
				// Whitespace-only text counts as empty, so it restores the tab's full list instead
				// of searching. A search still running is cancelled so it cannot replace that list.
				if(strToSearch.trim().length() > 0){
						// The untrimmed text is passed here, while setSelectedTab trims before
						// searching, so leading or trailing spaces reach the search only on this
						// path.
						searchOnSelectedTab(s.toString());
				}else{
					if(searchAdapter != null && searchAdapter.getIsTaskRunning())
						searchAdapter.cancelPreviousTask();
					setSelectedTab(prev_selected_tab);
				}
			}
		});
	}
	// Method to Search text inside selected tab ,
		private void searchOnSelectedTab(String strToSearch) {
			CustomLogs.printLog(TAG, "------------ String to search "+strToSearch);
			// Each query gets a fresh adapter, so a slower earlier search can only fill an adapter
			// that is no longer used. Its SEARCH_ADAPTER type makes setAdapterOnSelectedTab attach
			// it through setSearchAdapter.
			if(searchAdapter != null)
				searchAdapter.cancelPreviousTask();
			searchAdapter = new PatientAdapter(mActivity, this,AppConstants.SEARCH_ADAPTER);
			searchAdapter.setTextToSearch(strToSearch);
			switch (prev_selected_tab) {
			case R.id.tab_male:
				// The tab's own load is cancelled so its finish callback cannot swap the tab list
				// in over the search results.
				if(maleAdapter.getIsTaskRunning()){
					maleAdapter.cancelPreviousTask();
				}
				searchAdapter.searchMalePatient(strToSearch);
				break;
			case R.id.tab_female:
				if(femaleAdapter.getIsTaskRunning()){
					femaleAdapter.cancelPreviousTask();
				}
				searchAdapter.searchFemalePatient(strToSearch);
				break;

			// Before any tab is selected prev_selected_tab is still 0, so no search runs.
			default:
				break;
			}
		}

	/**
	 * With text in the search box the tab switch becomes a search on the new tab. Otherwise, if
	 * that tab's load is running, only the loading layout is shown and the finish callback
	 * attaches the adapter later. If it is idle, a consumed pending refresh first replaces the
	 * adapter, and a count of 0 starts a load. Example: returning to a male tab holding 120
	 * patients calls onPatientLoadingFinished(120, tab_male) without querying again. A tab that is
	 * truly empty re-queries on every selection, since 0 is read as not loaded.
	 */
	private void setSelectedTab(int id) {
		switch (id) {
		case R.id.tab_male:
			prev_selected_tab = id;
			mView.findViewById(R.id.tab_male).setSelected(true);
			mView.findViewById(R.id.tab_female).setSelected(false);
			String strToSearch = getSearchEditText().getText().toString().trim();
			if (strToSearch.length() > 0) {
				searchOnSelectedTab(strToSearch);
			} else {
				if(!maleAdapter.getIsTaskRunning()){
					if(isTaskPendingForMale()){
						createNewMaleAdapter();
					}
					if(maleAdapter.getPatientCount() == 0){
						loadMaleList();
					}else{
						onPatientLoadingFinished(maleAdapter.getPatientCount(),id);
					}
				}else{
					onPatientLoadingStarted();
				}
			}
			break;
		case R.id.tab_female:
			prev_selected_tab = id;
			mView.findViewById(R.id.tab_female).setSelected(true);
			mView.findViewById(R.id.tab_male).setSelected(false);
			strToSearch = getSearchEditText().getText().toString().trim();
			if (strToSearch.length() > 0) {
				searchOnSelectedTab(strToSearch);
			} else {
				if(!femaleAdapter.getIsTaskRunning()){
					if(isTaskPendingForFemale()){
						createNewFemaleAdapter();
					}
					if(femaleAdapter.getPatientCount() == 0){
						loadFemaleList();
					}else
						onPatientLoadingFinished(femaleAdapter.getPatientCount(),id);
				}else{
					onPatientLoadingStarted();
				}
			}
			break;
		}
	}

	public StickyListHeadersListView getStickyHeaderList() {
		return (StickyListHeadersListView) mView.findViewById(R.id.patient_list_view);
	}
	
	public View getPatientLoadingLayout(){
		return mView.findViewById(R.id.patient_loading_layout);
	}

	public View getPatientListParentView(){
		return mView.findViewById(R.id.patient_list_parent);
	}

	
	private void setMaleAdapter() {
		CustomLogs.printLog(TAG, "------------ Set Male Adpater "+maleAdapter.getPatientCount());
		StickyListHeadersListView headersListView = getStickyHeaderList();
		// Attaching through setAdapter also makes this adapter selectedAdapter, which the side
		// index and displayListItem use for letter positions.
		headersListView.setAdapter(maleAdapter);
		selectedAdapter = maleAdapter;
		selectedAdapter.notifyDataSetChanged();
	}

	private void setFemaleAdapter() {
		CustomLogs.printLog(TAG, "------------ Set Female Adpater "+femaleAdapter.getPatientCount());
		StickyListHeadersListView headersListView = getStickyHeaderList();
		headersListView.setAreHeadersSticky(true);
		headersListView.setAdapter(femaleAdapter);
		selectedAdapter = femaleAdapter;
		selectedAdapter.notifyDataSetChanged();

	}
	
	private void setSearchAdapter() {
		CustomLogs.printLog(TAG, "------------ Set Search Adpater "+searchAdapter.getPatientCount());
		StickyListHeadersListView headersListView = getStickyHeaderList();
		headersListView.setAreHeadersSticky(true);
		headersListView.setAdapter(searchAdapter);
		selectedAdapter = searchAdapter;
		selectedAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_add_patient:
			Intent intent  = new Intent(getActivity(), EditProfileActivity.class);
			// Started from the fragment, not the activity, so the result comes back to this
			// fragment's onActivityResult under REQ_CODE_ADD_PATIENT_ACTIVITY.
			HomeRightPatientListFragment.this.startActivityForResult(intent, AppConstants.REQ_CODE_ADD_PATIENT_ACTIVITY);
			break;
		case R.id.tab_male:
		case R.id.tab_female:
			setSelectedTab(id);
			break;
		}
	}
	
	private void loadMaleList(){
		maleAdapter.loadMaleList();
	}
	
	private void loadFemaleList(){
		femaleAdapter.loadFemaleList();
	}
	
	/**
	 * GENDER_MALE rebuilds the male list and GENDER_FEMALE the female list, and reselects that tab. A fresh adapter
	 * has no patients, so this reloads. While that tab's load is running the request does nothing.
	 * Any other type is kept in pending_refresh_type.
	 */
	public void refreshList(int type){
		if(type == AppConstants.GENDER_MALE ){
			if(!maleAdapter.getIsTaskRunning()){
				createNewMaleAdapter();
				setSelectedTab(R.id.tab_male);	
			}
				
		}else if(type == AppConstants.GENDER_FEMALE ){
			if(!femaleAdapter.getIsTaskRunning()){
				createNewFemaleAdapter();
				setSelectedTab(R.id.tab_female);
			}
		}else{
			pending_refresh_type = type;
		}
	}
	
	/**
	 * Returns true only once per stored GENDER_MALE value, because the value is cleared to -1 as
	 * it is read.
	 */
	public boolean isTaskPendingForMale(){
		  if(pending_refresh_type == AppConstants.GENDER_MALE){
			  pending_refresh_type = -1;
			  return true;
		  }
		  return false;
	}
	
	public boolean isTaskPendingForFemale(){
		  if(pending_refresh_type == AppConstants.GENDER_FEMALE){
			  pending_refresh_type = -1;
			return true;
		  }
		  return false;
	}
	
	private void createNewMaleAdapter(){
		maleAdapter = new PatientAdapter(mActivity, this,R.id.tab_male);
	}
	
	private void createNewFemaleAdapter(){
		femaleAdapter = new PatientAdapter(mActivity, this,R.id.tab_female);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The loader id is not checked, so every id gets the same query over the medicine content
		// URI, sorted by brand_name ascending.
		return new CursorLoader(mActivity,TabletContentProvider.MEDICINE_CONTENT_URI,null,null,null, "brand_name ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int id = loader.getId();
		switch (id) {
		case MALE_SEARCH_LOADER:
			
			break;
		case FEMALE_SEARCH_LOADER:
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private void initIndexItem() {
		 // Runs only once, from setAdapterOnSelectedTab while mGestureDetector is null, so the
		 // side letters come from the first adapter attached and are not rebuilt on later tab
		 // switches or searches.
		 mGestureDetector = new GestureDetector(mActivity, new SideIndexGestureListener());
		 setIndexList();
	}

	private void setIndexList() {
		// One TextView is added per map key in keySet order, each with layout weight 1. The
		// letters therefore share the column height evenly, which displayListItem relies on to map
		// a Y offset to a key.
		Iterator<Character> iterator = selectedAdapter.sectionToIndexMap.keySet().iterator();
		LinearLayout sideIndex = (LinearLayout) mView.findViewById(R.id.sideIndex);
		while (iterator.hasNext()) {
            Character character = iterator.next();
            TextView tmpTV = new TextView(mActivity);
            tmpTV.setText(character +"");
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextSize(10);
            tmpTV.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            tmpTV.setLayoutParams(params);
            sideIndex.addView(tmpTV);
        }
		// This height can be 0 if the column is not laid out yet, so displayListItem reads it
		// again on each touch.
		sideIndexHeight = sideIndex.getHeight();
		sideIndex.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                sideIndexX = event.getX();
                sideIndexY = event.getY();
                displayListItem();
                return false;
            }
        });
	}
	
	/**
	 * Fragment does not receive touch events by itself, so this only acts when called from
	 * outside. It returns false until initIndexItem has created the detector.
	 */
	public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector != null && mGestureDetector.onTouchEvent(event);
    }
	
	private void assignTouchToListView(){
		StickyListHeadersListView lv = (StickyListHeadersListView) mView.findViewById(R.id.patient_list_view);
		lv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 // Keeps parent views from taking over the list's touch stream mid-gesture;
				 // returning false still lets the list scroll normally.
				 v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The distance is the previous point minus the current one, so subtracting it moves
            // the stored point with the finger. Points above or left of the column are skipped.
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;
            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
	
	public void displayListItem() {
		LinearLayout sideIndex = (LinearLayout) mView.findViewById(R.id.sideIndex);
        sideIndexHeight = sideIndex.getHeight();
        // latter we ses that which character is touched
        indexListSize = selectedAdapter.sectionToIndexMap.size();
        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

        // check boundary
        if (itemPosition < selectedAdapter.sectionToIndexMap.size()) {
            // The same keySet order that setIndexList used to lay out the letters turns the
            // position back into a character.
            Character character = (Character) selectedAdapter.sectionToIndexMap.keySet().toArray()[itemPosition];
            Log.d("MainActivity", "--------------- TouchedChar = "+character+ " position "+selectedAdapter.sectionToIndexMap.get(character));
            // A section index of -1 marks a letter with no rows, so the list is not moved for it.
            if (selectedAdapter.sectionToIndexMap.get(character) != -1) {
                StickyListHeadersListView stickyList = (StickyListHeadersListView) mView.findViewById(R.id.patient_list_view);
                stickyList.setSelection(selectedAdapter.sectionToIndexMap.get(character));
            }
        }
    }

	@Override
	public void onPatientLoadingStarted() {
		// Both the list and its parent are hidden while the loading layout shows, and
		// onPatientLoadingFinished reverses all three.
		getStickyHeaderList().setVisibility(View.GONE);
		getPatientListParentView().setVisibility(View.GONE);
		getPatientLoadingLayout().setVisibility(View.VISIBLE);
	}

	@Override
	public void onPatientLoadingFinished(int count,int adapterType) {
		getStickyHeaderList().setVisibility(View.VISIBLE);
		getPatientListParentView().setVisibility(View.VISIBLE);
		getPatientLoadingLayout().setVisibility(View.GONE);
		// The count is not used; only the adapter type decides which list is attached.
		setAdapterOnSelectedTab(adapterType);
	}
	
	public void setAdapterOnSelectedTab(int type){
		switch (type) {
		case AppConstants.SEARCH_ADAPTER:
			setSearchAdapter();
			break;
		case R.id.tab_male:
			setMaleAdapter();
			break;
		case R.id.tab_female:
			setFemaleAdapter();
			break;
		}
		
		// An unknown type leaves selectedAdapter as it was. The attached adapter is then refreshed
		// and its task state reset.
		if(selectedAdapter != null){
			selectedAdapter.notifyDataSetChanged();
			selectedAdapter.resetPreviousTask();
		}
		if(mGestureDetector == null){
			initIndexItem();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void setIsFromMedicineList(boolean value){
		isFromMedicineList = value;
		bFlipIt = true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case AppConstants.REQ_CODE_ADD_PATIENT_ACTIVITY:
			switch (resultCode) {
			case Activity.RESULT_OK:
				if(data != null){
					data.getIntExtra("patient_id", -1);
					String gender = data.getStringExtra("patient_gender");
					// Only "F", compared without case, selects the female list; any other gender
					// string refreshes the male list. Each path hides the soft keyboard again
					// after returning from the other activity.
					if(gender.equalsIgnoreCase("F")){
						refreshList(AppConstants.GENDER_FEMALE);
						mActivity.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						return;
					}else{
						refreshList(AppConstants.GENDER_MALE);
						mActivity.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						return;
					}
				}
				else
					AppUtil.showToast(mActivity, getString(R.string.toast_contact_developer));
				mActivity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				return;

			default:
				mActivity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				return;
			}

		default:
			break;
		}
		mActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
}
