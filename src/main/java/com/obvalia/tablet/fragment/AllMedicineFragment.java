/*
 * Shows the Medicine table in a sticky-header list, filtered by a search string through a
 * CursorLoader on the content provider, and counts how often each medicine has been dragged into
 * the current selection. onCreateView builds the views and starts the loader with an empty search.
 * resetLoader restarts it with new text, and onLoadFinished hands the cursor to the adapter.
 * hmSelectedMedicine maps a medicine _id to its count and is shared with the adapter, so every
 * change to it is followed by notifyDataSetChanged. setDragDropClass has to be called before
 * onActivityCreated, otherwise the fragment removes itself.
 */
package com.obvalia.tablet.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalia.prescription.HomeActivity;
import com.obvalia.prescription.R;
import com.obvalia.prescription.adapter.AllMedicineAdapter;
import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.CustomLogs;
import com.obvalia.prescription.util.DragDropClass;

import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AllMedicineFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> , AdapterView.OnItemClickListener {

	private final static String TAG = "AllMedicineFragment";

	/**
	 * Bundle key for the search text passed to onCreateLoader.
	 */
	private static final String SEARCH_QUERY = "search_query";
	/**
	 * A single loader id, so restartLoader replaces the running query instead of adding a second
	 * one.
	 */
	private static final int ALL_MEDICINE_LOADER = 101;

	private com.obvalia.prescription.HomeActivity mActivity = null;
	private StickyListHeadersListView lvAllMedicineList = null;
	/**
	 * Set in onCreate and not cleared here, so it refers to the most recently created instance.
	 */
	public static AllMedicineFragment instance = null;
	private AllMedicineAdapter allMedicineListAdapter = null;
	/**
	 * Medicine _id to number of times added; created in initView and given to the adapter, which
	 * uses the same map object.
	 */
	private HashMap<Integer,Integer> hmSelectedMedicine = null;
	
	private RelativeLayout rlMedicineEmptyLayout = null;
	private TextView tvMedicineEmptyText = null;
	private ProgressBar pgLoadingMedicine = null;
	
	private DragDropClass dragDropClass = null;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a HomeActivity, or this cast throws ClassCastException.
		mActivity = (HomeActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	public static AllMedicineFragment getAllMedicineFragmentInstance() {
		return instance;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CustomLogs.printLog(TAG, "------------ onActivity Created of AllMedicine");
		// A tab recreated without setDragDropClass leaves; the pager builds it again.
		if (dragDropClass == null) {
			getFragmentManager().beginTransaction().remove(this).commit();
			return;
		}
		// lvAllMedicineList already exists here, because onCreateView runs before
		// onActivityCreated.
		setDragListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_all_medicine, container,
				false);
		initView(view);

		Bundle bundle = new Bundle();
		bundle.putString(SEARCH_QUERY, "");
		// An empty search binds "%%", which matches every non-null brand_name, generic_name or
		// content.
		getLoaderManager().initLoader(ALL_MEDICINE_LOADER, bundle, this);

		return view;
	}
	
	public void setDragDropClass(DragDropClass dragDropClass){
		this.dragDropClass=dragDropClass;
	}
	
	private void initView(View v) {
		lvAllMedicineList = (StickyListHeadersListView) v
				.findViewById(R.id.lv_all_medicine);
		rlMedicineEmptyLayout = (RelativeLayout) v.findViewById(R.id.rl_medicine_empty_view);
		tvMedicineEmptyText = (TextView) v.findViewById(R.id.tv_medicine_empty_view);
		pgLoadingMedicine = (ProgressBar) v.findViewById(R.id.pgbar_loading_medicine);
		
		// The list shows this layout whenever the adapter has no rows; showEmptyView and
		// hideEmptyView only change the text and the spinner inside it.
		lvAllMedicineList.setEmptyView(rlMedicineEmptyLayout);
		lvAllMedicineList.setOnItemClickListener(this);
		lvAllMedicineList.setFastScrollEnabled(true);
		hmSelectedMedicine = new HashMap<Integer, Integer>();
		// The adapter starts with no cursor; rows arrive in onLoadFinished.
		allMedicineListAdapter = new AllMedicineAdapter(mActivity,
				null, 0, hmSelectedMedicine);
		lvAllMedicineList.setAdapter(allMedicineListAdapter);
		
	}
	
	/**
	 * Loading state: the text reads "loading" and the spinner is visible; onCreateLoader calls
	 * this on every initial load and restart.
	 */
	public void showEmptyView() {
		tvMedicineEmptyText.setVisibility(View.VISIBLE);
		tvMedicineEmptyText.setText(getString(R.string.loading));
		pgLoadingMedicine.setVisibility(View.VISIBLE);
	}

	/**
	 * Loaded state: the spinner is hidden and the text changes to "no medicine", which shows only
	 * while the list is empty.
	 */
	public void hideEmptyView() {
		tvMedicineEmptyText.setVisibility(View.VISIBLE);
		tvMedicineEmptyText.setText(getString(R.string.no_medicine));
		pgLoadingMedicine.setVisibility(View.GONE);
	}
	

	private void setDragListener() {
		CustomLogs.printLog(TAG, "--------------- SetDragListener");
		dragDropClass.setDragView(lvAllMedicineList);
	}

	public static AllMedicineFragment newInstance(Bundle bundle) {
		AllMedicineFragment allMedicineListFragment = new AllMedicineFragment();
		allMedicineListFragment.setArguments(bundle);
		return allMedicineListFragment;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		showEmptyView();
		// The bundle must not be null; both initLoader and restartLoader here always pass one with
		// SEARCH_QUERY set.
		String strSearchString = bundle.getString(SEARCH_QUERY);
		String[] asMedicineProjection = new String[] {
				"_id",
				"brand_name",
				"brand_stuff",
				"form",
				"mg",
				"cat_name",
				"unit",
				"frequency",
				"directions",
				"other_notes",
				"newly_medicne",
				"is_prescribed"  };
		// Rows with an empty brand_name are excluded. For example, searching "asp" binds "",
		// "%asp%", "%asp%", "%asp%", which matches rows whose brand_name, generic_name or content
		// contains "asp" in any case.
		String sMedicineQuery = "brand_name"
				+ " !=? AND ("+ "brand_name" + " like ? COLLATE NOCASE "+ " OR "
				+ "generic_name" + " like ? COLLATE NOCASE "+ " OR " + "content"
				+ " like ? COLLATE NOCASE )";
		String[] asMedicineQueryValues = new String[] { "",
				"%" + strSearchString + "%", "%" + strSearchString + "%","%" + strSearchString + "%"};
		// Results are sorted by brand_name, ignoring case.
		CursorLoader cursorLoader = new CursorLoader(getActivity(),
				TabletContentProvider.MEDICINE_CONTENT_URI, asMedicineProjection,
				sMedicineQuery, asMedicineQueryValues,
				"brand_name"+" COLLATE NOCASE"
				);
		
	
		allMedicineListAdapter.setTextToSearch(strSearchString);

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (allMedicineListAdapter != null && cursor != null) {
			// An empty result is swapped as null, so the adapter has no cursor and the empty view
			// appears.
			if (cursor.getCount() > 0) {
				allMedicineListAdapter.swapCursor(cursor);
			} else {
				allMedicineListAdapter.swapCursor(null);
			}
		}
		// Runs even when the adapter or the cursor is null, so the loading state always ends.
		hideEmptyView();
	}
	

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes its cursor.
		allMedicineListAdapter.swapCursor(null);
	}

	public void resetLoader(String strSearch) {
		Bundle bundle = new Bundle();
		bundle.putString(SEARCH_QUERY, strSearch);
		// Clears the old rows so they don't stay visible while the new query runs.
		allMedicineListAdapter.swapCursor(null);
		getLoaderManager().restartLoader(ALL_MEDICINE_LOADER, bundle, this);
	}
	
	/**
	 * Adds one to the medicine's count, starting at 1 if absent; for example, dragging id 5 twice
	 * stores 5 -> 2. Returns early if initView hasn't run yet.
	 */
	public void selectDraggedMedicine(int iMedicineId) {
		if (hmSelectedMedicine == null) {
			return;
		}
		Integer iMedicineCount = hmSelectedMedicine.get(iMedicineId);
		if (iMedicineCount != null) {
			iMedicineCount = iMedicineCount+1;
		}
		else{
			iMedicineCount = 1;
		}
		hmSelectedMedicine.put(iMedicineId, iMedicineCount);
		allMedicineListAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns 0 for a medicine never added. It relies on initView having created the map.
	 */
	public int getMedicineAddedCount(int iMedicineId) {
		Integer iMedicineCount = hmSelectedMedicine.get(iMedicineId);
		if(iMedicineCount!=null){
			return iMedicineCount;
		}
		else{
			return 0;
		}
	}

	/**
	 * Subtracts one and removes the entry at zero, so containsKey reflects only medicines still
	 * added; for example 2 -> 1 keeps the entry and 1 -> 0 removes it. An id that isn't in the map
	 * changes nothing and triggers no refresh.
	 */
	public void unselectDraggedMedicine(int iMedicineId) {
		if (hmSelectedMedicine == null) {
			return;
		}
		Integer iMedicineCount = hmSelectedMedicine.get(iMedicineId);
		if (iMedicineCount != null) {
			iMedicineCount = iMedicineCount -1;
			if(iMedicineCount.intValue()==0){
				hmSelectedMedicine.remove(iMedicineId);
			}
			else{
				hmSelectedMedicine.put(iMedicineId, iMedicineCount);
			}
			allMedicineListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The adapter is refreshed even if the map was never created.
	 */
	public void deselectAllMedicine(){
		if(hmSelectedMedicine!=null){
			hmSelectedMedicine.clear();
		}
		allMedicineListAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unused")
	public void onMedicineLongClick(int med_id ,int position,String strToSearch)
	{
		// Reads the row at this position from the adapter's current cursor; position must be
		// within the loaded rows.
		Cursor cursor = (Cursor)allMedicineListAdapter.getItem(position);
		DialogFragment fragmentToOpen = null ;
		String sMedicineType = cursor.getString(cursor.getColumnIndex("cat_name"));
		long lMedicineId= cursor.getLong(cursor.getColumnIndex("_id"));
		boolean isManuallyAdded=AppUtil.intToBoolean(cursor.getInt(cursor.getColumnIndex("newly_medicne")));
		boolean isPrescribed = AppUtil.intToBoolean(cursor.getInt(cursor.getColumnIndex("is_prescribed")));
		// A prescribed medicine is always passed as not manually added, whatever newly_medicne
		// holds.
		if(isPrescribed){
			isManuallyAdded = false;
		}
		// The long _id is cast to int because the map keys are Integer; a medicine counts as in
		// the current prescription while its count is above zero.
		boolean isAddedInCurrentPrescription = hmSelectedMedicine.containsKey((int)lMedicineId);
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_manually_added", isManuallyAdded);
		bundle.putLong("medicine_id", lMedicineId);
		bundle.putBoolean("is_prescription", isAddedInCurrentPrescription);
		bundle.putString("medicineSearchString", strToSearch);
		// Only these three cat_name values have a dialog; any other shows none.
		if(TextUtils.equals(sMedicineType, "medicine"))
		{
			bundle.putString("medicine_cat","medicine");
			fragmentToOpen = DialogMedicineInfo.newInstance(bundle);
		
		}
		else if(TextUtils.equals(sMedicineType, "medicalsupply"))
		{
			bundle.putString("medicine_cat","medicalsupply");
			fragmentToOpen = DialogSupplyInfo.newInstance(bundle);
		}
		else if(TextUtils.equals(sMedicineType, "test"))
		{
			bundle.putString("medicine_cat","test");
			fragmentToOpen = DialogTestInfo.newInstance(bundle);
		}
		if (fragmentToOpen == null) {
			return;
		}
		fragmentToOpen.setArguments(bundle);
		// Opens the chosen dialog under the tag "medicine".
		fragmentToOpen.show(getFragmentManager(), "medicine");
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning result reloads the unfiltered list, so the current search text is dropped.
		resetLoader("");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Builds the medicine object from the clicked row and passes the Integer tag of the row's
		// tv_medicine_name view as the first argument; the cast fails if that tag isn't an
		// Integer.
		Object obMedicine=AppUtil.getMedicineObjectByType((Cursor) allMedicineListAdapter.getItem(position));
		// -1: the click comes from the full medicine list, not a prescription
		mActivity.onMedicineClick((Integer)view.findViewById(R.id.tv_medicine_name).getTag(), -1, obMedicine);
	}
}
