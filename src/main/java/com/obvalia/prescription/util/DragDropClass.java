package com.obvalia.prescription.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.view.DragEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvalia.prescription.R;
import com.obvalia.prescription.dto.Patient;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Connects list clicks, long presses and drag events to an OnDropListener. drop_type 1 works on
 * patient rows, whose patient_details_tv is tagged with a Patient. drop_type 2 works on medicine
 * rows, whose tv_medicine_name is tagged with an Integer id. Any other value makes clicks and
 * drops do nothing.
 */
public class DragDropClass {
	private final String TAG = "DragDropClass";

	/**
	 * Drop listener to notify the events to be changed
	 */
	public interface OnDropListener {

		/**
		 * When a medicine item in the drag view is clicked.
		 * 
		 * @param medId
		 *            . medicine id
		 * @param position
		 *            . Position of the clicked view
		 * @param medicineObject
		 *            . medicine object built from the clicked row
		 */
		public abstract void onMedicineClick(int medId, int position,
				Object medicineObject);

		/**
		 * When a patient item in the drag view is clicked.
		 * 
		 * @param patientId
		 *            . patient id
		 */
		public abstract void onPatientClick(int patientId);

		/***
		 * Gets called when a drag action gets started
		 */
		public abstract void onDragStarted();

		/***
		 * Gets called when a drag action gets ended
		 */
		public abstract void onDropFinished();

		/**
		 * On Patient Drop Listener
		 * 
		 * @param id
		 *            . Dragged view id
		 */
		public abstract void onPatientDropListener(int id);

		/**
		 * On Medicine Drop Listener
		 * 
		 * @param id
		 *            . Dragged view id
		 */
		public abstract void onMedicineDropListener(int id, int position,
				Object medicineObject);

		/**
		 * On Patient long press event
		 * 
		 * @param id
		 *            . id of the patient who is clicked
		 */
		public abstract void onPatientLongClick(int id);

		/**
		 * On Medicine long press event
		 * 
		 * @param id
		 *            . id of the medicine who is clicked
		 * @param position
		 *            . position of the medicine in the list
		 */
		public abstract void onMedicineLongClick(int id, int position);
	}

	private MyDragEventListener myDragEventListener = null;
	/**
	 * A long press stores a DragDropInfo tag here and the drop reads it back, so this view must be
	 * set before the first long press.
	 */
	View dropView;
	OnDropListener onDropListener;
	private int drop_type;

	/**
	 * Tags dropView with the pressed row's details before telling the listener, because the later
	 * drop reads that tag. Returning true consumes the long press, so no item click follows it.
	 */
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View longPressedView, int pos,
				long id) {

			Intent intent = getIntentOnType(longPressedView, pos);

			ClipData.Item item = new ClipData.Item(intent);
			String[] clipDescription = { ClipDescription.MIMETYPE_TEXT_PLAIN };

			ClipData dragData = new ClipData(drop_type + "", clipDescription,
					item);

			MyDragShadowBuilder myShadow = new MyDragShadowBuilder(
					longPressedView);

			switch (drop_type) {
			case AppConstants.DROP_TYPE_PATIENT:
				View patientDetailsTV = longPressedView
						.findViewById(R.id.patient_details_tv);
				final Patient patient = (Patient) patientDetailsTV.getTag();
				onDropListener.onPatientLongClick(patient.getId());
				break;

			case AppConstants.DROP_TYPE_MEDICINE:
				View medName = longPressedView
						.findViewById(R.id.tv_medicine_name);
				Integer med_id = (Integer) medName.getTag();
				onDropListener.onMedicineLongClick(med_id, pos);
				break;
			}
			longPressedView.startDrag(dragData, myShadow, null, 0);
			return true;
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			switch (drop_type) {
			case AppConstants.DROP_TYPE_PATIENT:
				View patientDetailsTV = v
						.findViewById(R.id.patient_details_tv);
				final Patient patient = (Patient) patientDetailsTV.getTag();
				onDropListener.onPatientClick(patient.getId());
				break;

			// Medicine clicks need a CursorAdapter, and with any other adapter the click is
			// ignored. The row's cursor is turned into the medicine object handed to the listener.
			case AppConstants.DROP_TYPE_MEDICINE:
				Object obj = parent.getAdapter();
				CursorAdapter cursorAdapter = null;
				if (obj instanceof CursorAdapter) {
					cursorAdapter = (CursorAdapter) obj;
				}
				if (cursorAdapter != null) {

					CustomLogs.printLog(TAG,
							"------- Before preparing medicine obj "
									+ System.currentTimeMillis());
					Cursor cursor = (Cursor) cursorAdapter.getItem(position);

					Object obMedicine = AppUtil
							.getMedicineObjectByType(cursor);
					CustomLogs.printLog(TAG,
							"------- After preparing medicine obj "
									+ System.currentTimeMillis());
					View medName = v
							.findViewById(R.id.tv_medicine_name);
					Integer med_id = (Integer) medName.getTag();
					onDropListener.onMedicineClick(med_id, position, obMedicine);
				}
				break;
			}
		}
	};

	public void setDropView(View view) {

		this.dropView = view;

		view.setOnDragListener(myDragEventListener);
	}

	public void setDragView(ListView view) {

		view.setOnDragListener(myDragEventListener);
		view.setOnItemClickListener(itemClickListener);
		view.setOnItemLongClickListener(onItemLongClickListener);

	}

	/**
	 * Registers only the long-press listener, so plain item clicks on this list type are not
	 * handled here.
	 */
	public void setDragView(StickyListHeadersListView view) {

		view.setOnDragListener(myDragEventListener);

		view.setOnItemLongClickListener(onItemLongClickListener);

	}

	/**
	 * Attaches no views. Call setDragView and setDropView before any interaction.
	 */
	public DragDropClass(int drop_type, OnDropListener onDropListener) {
		this.myDragEventListener = new MyDragEventListener();
		this.drop_type = drop_type;
		this.onDropListener = onDropListener;
	}

	/**
	 * The drag list and the drop view share one event listener, so mDragEntered is shared between
	 * them.
	 */
	public DragDropClass(ListView drag_view, View drop_view, int drop_type,
			OnDropListener onDropListener) {

		this.myDragEventListener = new MyDragEventListener();

		drag_view.setOnDragListener(myDragEventListener);
		drop_view.setOnDragListener(myDragEventListener);

		this.drop_type = drop_type;
		this.onDropListener = onDropListener;

		this.dropView = drop_view;
		drag_view.setOnItemClickListener(itemClickListener);
		drag_view.setOnItemLongClickListener(onItemLongClickListener);

	}

	public DragDropClass(StickyListHeadersListView drag_view, View drop_view,
			int drop_type, OnDropListener onDropListener) {

		this.myDragEventListener = new MyDragEventListener();

		drag_view.setOnDragListener(myDragEventListener);
		drop_view.setOnDragListener(myDragEventListener);

		this.drop_type = drop_type;
		this.onDropListener = onDropListener;

		this.dropView = drop_view;
		drag_view.setOnItemClickListener(itemClickListener);
		drag_view.setOnItemLongClickListener(onItemLongClickListener);

	}

	private Intent getIntentOnType(View longPressedView, int pos) {

		Intent intent = null;
		switch (drop_type) {
		case AppConstants.DROP_TYPE_PATIENT:

			intent = getPatientDetails(longPressedView);
			break;

		case AppConstants.DROP_TYPE_MEDICINE:
			intent = getMedicineDetails(longPressedView, pos);
			break;
		}

		return intent;
	}

	private Intent getPatientDetails(View longPressedView) {
		View patientDetailsTV = longPressedView
				.findViewById(R.id.patient_details_tv);
		final Patient patient = (Patient) patientDetailsTV.getTag();
		DragDropInfo dragDropInfo = new DragDropInfo();
		dragDropInfo.setDrop_id(patient.getId());
		dragDropInfo.setDrop_key(1);
		dropView.setTag(dragDropInfo);

		Intent intent = new Intent();

		intent.putExtra(AppConstants.DROP_ID_KEY, patient.getId());
		intent.putExtra(AppConstants.DROP_TYPE_KEY, AppConstants.DROP_TYPE_PATIENT);

		return intent;
	}

	private Intent getMedicineDetails(View longPressedView, int pos) {
		DragDropInfo dragDropInfo = new DragDropInfo();

		View medName = longPressedView
				.findViewById(R.id.tv_medicine_name);
		Integer med_id = (Integer) medName.getTag();

		dragDropInfo.setDrop_id(med_id);
		dragDropInfo.setDrag_view_position(pos);
		dragDropInfo.setDrop_key(1);

		// Medicine drags also record the list position, which is passed on when the drop happens.
		dropView.setTag(dragDropInfo);

		return new Intent();
	}

	private class MyDragEventListener implements View.OnDragListener {

		// This is the method that the system calls when it dispatches a drag
		// event to the
		// listener.
		@Override
		public boolean onDrag(View v, DragEvent event) {

			// Defines a variable to store the action type for the incoming
			// event
			final int action = event.getAction();

			// Handles each of the expected events
			switch (action) {

			// STARTED and ENTERED both call onDragStarted, so a listener can receive it twice
			// during one drag.
			case DragEvent.ACTION_DRAG_STARTED:
				CustomLogs.printLog(TAG, "---------- on Drag Started ");
				setHighlightedBackground();
				onDropListener.onDragStarted();
				return v == dropView;
			case DragEvent.ACTION_DRAG_ENTERED:
				CustomLogs.printLog(TAG, "---------- on Drag Entered ");
				onDropListener.onDragStarted();
				setHighlightedBackground();
				mDragEntered = true;
				break;

			// DROP clears mDragEntered after firing, so the ACTION_DRAG_ENDED that follows does
			// not fire the drop a second time.
			case DragEvent.ACTION_DROP:
				CustomLogs.printLog(TAG, "---------- on Drag Finished ");
				onDropListener.onDropFinished();
				if (mDragEntered) {
					// On Drop code here
					callOnDropEvent();
				}
				setNormalBackground();
				mDragEntered = false;
				break;
			// Leaving the view cancels the pending drop without calling callOnDropEvent.
			case DragEvent.ACTION_DRAG_EXITED:
				CustomLogs.printLog(TAG, "---------- on Drag Exited ");
				onDropListener.onDropFinished();
				mDragEntered = false;
				break;

			// Fires the drop only when ENTERED was seen and no DROP has already handled it.
			case DragEvent.ACTION_DRAG_ENDED:
				CustomLogs.printLog(TAG, "----------- onEnd Called ");
				onDropListener.onDropFinished();
				if (mDragEntered) {
					// On Drop code here
					callOnDropEvent();
				}
				setNormalBackground();
				mDragEntered = false;
				break;

			default:
				break;
			}
			return false;
		}

		private boolean mDragEntered;

		private void setHighlightedBackground() {
		}

		private void setNormalBackground() {
		}

		private void callOnDropEvent() {

			// Reads the tag that the long press stored. Medicine drops pass null as the object,
			// unlike medicine clicks.
			DragDropInfo dragDropInfo = (DragDropInfo) dropView.getTag();
			switch (drop_type) {

			case AppConstants.DROP_TYPE_PATIENT:

				onDropListener
						.onPatientDropListener(dragDropInfo.getDrop_id());
				break;
			case AppConstants.DROP_TYPE_MEDICINE:
				onDropListener.onMedicineDropListener(dragDropInfo.getDrop_id(), dragDropInfo.getDrag_view_position(), null);
				break;

			}

		}

	}

	/**
	 * Light gray rectangle the size of the dragged view, with the touch point at its centre. A
	 * 200x80 row gives touch (100, 40).
	 */
	private class MyDragShadowBuilder extends View.DragShadowBuilder {

		// The drag shadow image, defined as a drawable object
		private Drawable shadow = new ColorDrawable(Color.LTGRAY);

		// Defines the constructor for myDragShadowBuilder
		public MyDragShadowBuilder(View v) {

			// Stores the View parameter passed to myDragShadowBuilder.
			super(v);

		}

		// Defines a callback that sends the drag shadow dimensions and touch
		// point back to the
		// system.
		@Override
		public void onProvideShadowMetrics(Point size, Point touch) {
			// Defines local variables
			int width = getView().getWidth();
			int height = getView().getHeight();
			// Sets the bounds of the shadow to the view size

			shadow.setBounds(0, 0, width, height);

			// Sets the size parameter's width and height values. These get back
			// to the system
			// through the size parameter.
			size.set(width, height);

			// Sets the touch point's position to be in the middle of the drag
			// shadow
			touch.set(width / 2, height / 2);
		}

		// Defines a callback that draws the drag shadow in a Canvas that the
		// system constructs
		// from the dimensions passed to onProvideShadowMetrics().
		@Override
		public void onDrawShadow(Canvas canvas) {

			// Draws the ColorDrawable in the Canvas passed in from the system.
			shadow.draw(canvas);
		}
	}

}
