/*
 * Builds one editable medicine row inside the prescription list and keeps a Medicine object in
 * step with it. The constructor inflates the layout, wires the clicks and hands the view to the
 * base class, which puts it at the top of the container and adds a note row first when the
 * container is empty. setData then fills the fields. Text watchers on dose and duration, and the
 * frequency popup, write back into the Medicine and recompute the dispense quantity from dose,
 * doses per day and days. Before saving, validateData should pass; toJSON then copies the fields
 * back into the same Medicine.
 */
package com.obvalia.prescription.formats;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvalia.prescription.R;
import com.obvalia.prescription.dto.Medicine;
import com.obvalia.prescription.util.AppConstants;
import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.CustomLogs;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Set;

public class MedicinePrescription extends PrescriptionFormatsBaseClass implements View.OnClickListener {

    /**
     * Root of the inflated row; its tag is set to this object so code holding only the view can
     * reach the format.
     */
    View medicineView;
    LinearLayout prescriptionContainer;
    Activity mActivity;
    private Medicine medicine;
    private EditText etDirections;
    private EditText etDoseCount, etDispenseQnt, etDuration, etDispenseUnit;
    private TextView etDoseUnit,etFreq;
    private Button bt_medicine_close;
    private final String TAG = "MedicinePrescription";
    /**
     * Maps each frequency label shown in the popup to doses per day, in menu order; it stays null
     * until setData builds it.
     */
    LinkedHashMap<String,Integer> frequencyMap = null;

    /**
     * Same callback the base class stores; used here to report the medicine id when the row is
     * closed.
     */
    PrescriptionFormatsCallback callback = null;
    public MedicinePrescription(Activity mActivity, LinearLayout prescriptionContainer, Medicine medicine, View dropMedHereView,PrescriptionFormatsCallback callback) {
        super(mActivity,prescriptionContainer,dropMedHereView,callback);
        this.mActivity = mActivity;
        this.prescriptionContainer = prescriptionContainer;
        this.medicine = medicine;
        this.callback = callback;
        generateMedicineView();
    }

    private void generateMedicineView() {
        CustomLogs.printLog(TAG, "----- Before Inflate " + System.currentTimeMillis());
        if(medicineView== null){// Inflate only if the view has not been created yet
            medicineView = mActivity.getLayoutInflater().inflate(R.layout.prescription_medicine_format, null);
        }
        CustomLogs.printLog(TAG, "----- After Inflate " + System.currentTimeMillis());
        // Plus, minus, unit, frequency and close all go to onClick, which switches on the view id.
        medicineView.findViewById(R.id.bt_plus).setOnClickListener(this);
        medicineView.findViewById(R.id.bt_minus).setOnClickListener(this);
        medicineView.findViewById(R.id.bt_unit).setOnClickListener(this);
        medicineView.findViewById(R.id.bt_freq).setOnClickListener(this);
        medicineView.findViewById(R.id.et_dose_unit).setOnClickListener(this);
        medicineView.findViewById(R.id.et_freq).setOnClickListener(this);
        bt_medicine_close = (Button) medicineView.findViewById(R.id.bt_medicine_close);
        // Widens the close button's tap area by 5 on each side within its parent.
        AppUtil.increaseTouchArea((View)bt_medicine_close.getParent(), bt_medicine_close, 5, 5, 5, 5);
        bt_medicine_close.setOnClickListener(this);
        medicineView.findViewById(R.id.bt_dispense_unit).setOnClickListener(this);
        // The row is attached at index 0 before any field is filled.
        addPrescriptionFormatView(medicineView);
        CustomLogs.printLog(TAG, "-------- Before set data " + System.currentTimeMillis());
        setData(medicine);
        CustomLogs.printLog(TAG, "-------- After set data " + System.currentTimeMillis());
        medicineView.setTag(this);
        // Runs after setData because the hint targets are only assigned inside setData.
        ifPhoneSetHintText();
    }

    private void ifPhoneSetHintText() {
        // On phones the fields get hint text; otherwise they keep what the layout gives them.
        if(AppUtil.checkIfPhone(mActivity)){
            AppUtil.setHint(etDoseCount,R.string.dose);
            AppUtil.setHint(etDuration,R.string.days_hint);
            AppUtil.setHint(etDispenseQnt,R.string.hint_quantity);
            AppUtil.setHint(etDispenseUnit,R.string.unit);
            AppUtil.setHint(etDirections,R.string.directions);
        }
    }

    /**
     * Each call attaches a new watcher, so calling it twice for one field would make every edit
     * run the update twice.
     */
    private EditText getEditText(int id){
        EditText editText = (EditText) medicineView.findViewById(id);
        editText.addTextChangedListener(new GenericTextWatcher(editText));
        return editText;
    }
    private TextView getTextView(int id){
        return (TextView) medicineView.findViewById(id);
    }
    /**
     * Dose, duration, dispense quantity, dispense unit and directions get watchers; the dose unit
     * and frequency are plain TextViews without one, changed only through their popups.
     */
    private void setTextWatchers(){
        etDoseCount    = getEditText(R.id.et_dose_count);

        etDoseUnit     = getTextView(R.id.et_dose_unit);

        etFreq         = getTextView(R.id.et_freq);

        etDuration     = getEditText(R.id.et_duration);
        etDispenseQnt  = getEditText(R.id.et_dispense_quantity);
        etDispenseUnit = getEditText(R.id.et_dispense_unit);
        etDirections   = getEditText(R.id.et_directions);
    }

    /**
     * One watcher class serves all fields and branches on the id of the view it was built for;
     * fields with no case only have their error cleared.
     */
    private class GenericTextWatcher implements TextWatcher {

        EditText view;
        public GenericTextWatcher( EditText view) {
            this.view = view;
        }
        /**
         * Empty text, or a dose of only the decimal point, counts as 0. Any other text goes
         * straight to parseDouble or parseInt, so it must be numeric.
         */
        public void afterTextChanged(Editable s) {
            int id = view.getId();
            // Any edit clears an error that validateData may have set on this field.
            view.setError(null);

            switch (id) {

                case R.id.et_dose_count:
                    String dose = s.toString().trim();
                    if(dose.length()>0 && !dose.equals(".")){
                        medicine.setDose(Double.parseDouble(dose));
                    }else{
                        medicine.setDose(0.0);
                    }
                    // Recalculating on each edit keeps the quantity field current, e.g. changing
                    // dose from 1 to 2 with TiD and 5 days turns 15 into 30.
                    calculateDispenseQuantity();
                    break;
                case R.id.et_freq:
                    medicine.setFrequency(s.toString());
                    calculateDispenseQuantity();
                    break;
                case R.id.et_duration:
                    String durationText = s.toString().trim();
                    if(durationText.length()>0){
                        // Empty text stores 0 days, which makes the computed quantity 0 while a
                        // known frequency is set.
                        medicine.setDuration_in_days(Integer.parseInt(durationText));
                    }else{
                        medicine.setDuration_in_days(0);
                    }
                    calculateDispenseQuantity();
                    break;
                default:
                    break;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }
    /**
     * createFrequencyMap has to come before setTextWatchers and the setText calls. The watchers fire
     * immediately and read frequencyMap.
     */
    private void setData(Medicine medicine) {

        // Replaces the instance field, so the watchers and popups from here on update this object.
        this.medicine =  medicine;

        createFrequencyMap();
        setTextWatchers();
        // Each setText on a watched field fires its watcher at once, so dose and duration are
        // written back into medicine and the dispense quantity is recomputed from the stored
        // frequency during this method.
        etDoseCount.setText(AppUtil.getDoseValue(medicine.getDose()));
        etDoseUnit.setText(medicine.getDose_unit());
        etFreq.setText(medicine.getFrequency());
        etDuration.setText(medicine.getDuration_in_days() + "");
        // The dispense quantity field is not filled from medicine here; the watchers above have
        // already set it from the calculation, or cleared it when the frequency is not in the map.
        etDispenseUnit.setText(medicine.getDispense_unit());
        etDirections.setText(medicine.getDirections());

        // Any value other than "af" checks the bf button.
        if(medicine.getAf_bf().equals("af")){
            RadioButton radioButton = (RadioButton)medicineView.findViewById(R.id.rg_medicine_time_af);
            radioButton.setChecked(true);
        }else{
            RadioButton radioButton = (RadioButton)medicineView.findViewById(R.id.rg_medicine_time_bf);
            radioButton.setChecked(true);
        }

        String med_name = AppUtil.getMedicineNameInRequiredFormat(medicine);
        TextView textView = (TextView)medicineView.findViewById(R.id.tv_title);
        textView.setText(med_name);
    }

    /**
     * Counts are doses per 24 hours: each every-N-hours entry gives 24 / N, e.g. Q6h gives 4,
     * while Stat and Qhs count once.
     */
    private void createFrequencyMap(){
        frequencyMap = new LinkedHashMap<String, Integer>();
        frequencyMap.put("Stat (once immediately)", 1);
        frequencyMap.put("OD (once in a day)", 1);
        frequencyMap.put("BiD (twice a day)", 2);
        frequencyMap.put("TiD (thrice a day)", 3);
        frequencyMap.put("QiD (four times a day)", 4);
        frequencyMap.put("Qhs (at bed time)", 1);
        frequencyMap.put("Q1h (every 1 hr)", 24);
        frequencyMap.put("Q2h (every 2 hrs)", 12);
        frequencyMap.put("Q3h (every 3 hrs)", 8);
        frequencyMap.put("Q4h (every 4 hrs)", 6);
        frequencyMap.put("Q6h (every 6 hrs)", 4);
        frequencyMap.put("Q8h (every 8 hrs)", 3);
        frequencyMap.put("Q12h (every 12 hrs)", 2);

    }

    /**
     * Example: dose 1.5, "BiD (twice a day)" (2) and 5 days give 1.5 * 2 * 5 = 15.
     * The product is taken in decimal, so a dose of 0.3 thrice a day for 1 day gives 0.9, and
     * trailing zeros are dropped. If the frequency is not in the map, the field is cleared and the
     * Medicine gets null.
     */
    private void calculateDispenseQuantity(){
        Integer frequency = frequencyMap.get(medicine.getFrequency());
        BigDecimal dispenseQuantity = null;
        if(frequency!=null){
            // frequency * days is an int product first, e.g. TiD for 7 days gives 21, which is
            // then multiplied by the dose as a BigDecimal.
            dispenseQuantity = BigDecimal.valueOf(medicine.getDose()).multiply(BigDecimal.valueOf(frequency * medicine.getDuration_in_days())).stripTrailingZeros();
            CustomLogs.printLog(TAG,"------------- Total = "+dispenseQuantity + "  Dose "+medicine.getDose() + " frequency "+frequency + " days "+medicine.getDuration_in_days());
            etDispenseQnt.setText(dispenseQuantity.toPlainString());
        }else{
            etDispenseQnt.setText("");
        }

        medicine.setDispense_quantity(dispenseQuantity);

    }
    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.bt_medicine_close:

                // Removal must come before the check below, which counts the children still left
                // in the container.
                prescriptionContainer.removeView(medicineView);
                callback.onFormatRemoved(medicine.getId());
                checkIfIsOnlyNoteViewPresent();
                break;
            case R.id.bt_plus:
                double dose = medicine.getDose();
                dose = dose + AppConstants.DOSE_PLUS_MINUS_QUANTITY;
                // A step past 99999 is ignored, leaving the dose and the field as they were.
                if(dose<=99999.0){
                    medicine.setDose(dose);
                    // The watcher parses the formatted text back into medicine, so the stored dose
                    // is whatever getDoseValue displays.
                    etDoseCount.setText(AppUtil.getDoseValue(dose));
                }
                break;
            case R.id.bt_minus:
                // The dose does not go below 0. setText also fires the dose watcher, which
                // stores the dose again and recalculates the dispense quantity.
                dose = 0;
                if(medicine.getDose()>0){
                    dose = Math.max(0, medicine.getDose() - AppConstants.DOSE_PLUS_MINUS_QUANTITY);
                }
                medicine.setDose(dose);
                etDoseCount.setText(AppUtil.getDoseValue(dose));

                break;
            // Tapping the unit text or its button opens the same menu; the same holds for
            // frequency below.
            case R.id.et_dose_unit :
                showUnitPopUpMenu();
                break;
            case R.id.bt_unit:
                showUnitPopUpMenu();
                break;
            case R.id.et_freq :
                showFrequencyPopUpMenu();
                break;
            case R.id.bt_freq :
                showFrequencyPopUpMenu();
                break;
        }

    }

    private TextView getUnitEt(){
        return (TextView) medicineView.findViewById(R.id.et_dose_unit);
    }
    private TextView getFreqUnit(){
        return (TextView) medicineView.findViewById(R.id.et_freq);
    }

    /**
     * Choosing an item only changes the shown unit; medicine gets it when toJSON reads the field.
     */
    private void showUnitPopUpMenu(){
        PopupMenu popupMenu = new PopupMenu(mActivity,getUnitEt());
        popupMenu.getMenu().add("unit");
        popupMenu.getMenu().add("mg");
        popupMenu.getMenu().add("ml");
        popupMenu.getMenu().add("dps");
        popupMenu.getMenu().add("tps");
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                getUnitEt().setText(item.getTitle());
                return false;
            }
        });
    }
    private void showFrequencyPopUpMenu(){
        PopupMenu popupMenu = new PopupMenu(mActivity,getFreqUnit());
        // Keys come out in insertion order, so the menu lists frequencies as createFrequencyMap
        // adds them.
        Set<String> frequencies = frequencyMap.keySet();
        for (String frequency: frequencies) {
            popupMenu.getMenu().add(frequency);
        }
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = item.getTitle().toString();
                getFreqUnit().setText(title);
                // The frequency TextView has no watcher, so medicine is updated and the quantity
                // recomputed here directly.
                medicine.setFrequency(title);
                calculateDispenseQuantity();
                return false;
            }
        });
    }

    /**
     * Fields are checked in order, and only the first blank one gets an error; a dose of only the
     * decimal point counts as blank. Directions are never required.
     */
    public boolean validateData(){
        boolean haveAllData = false;
        if(AppUtil.checkIfBlank(etDoseCount) || AppUtil.getText(etDoseCount).trim().equals(".")){
            AppUtil.setError(etDoseCount,R.string.pl_en_dose);
        }else if(AppUtil.checkIfBlank(etDuration)){
            AppUtil.setError(etDuration,R.string.pl_en_duration);
        }else if(AppUtil.checkIfBlank(etDispenseQnt)){
            AppUtil.setError(etDispenseQnt,R.string.pl_en_dispense_quantity);
        }else if(AppUtil.checkIfBlank(etDispenseUnit)){
            AppUtil.setError(etDispenseUnit,R.string.pl_en_dispense_unit);
        }else{
            haveAllData = true;
        }
        return haveAllData;
    }
    /**
     * Assumes validateData returned true: parseDouble, parseInt and new BigDecimal throw
     * NumberFormatException on blank or non-numeric text. It updates and returns the same Medicine
     * object.
     */
    public Medicine toJSON() {
        medicine.setDose(Double.parseDouble(AppUtil.getText(etDoseCount)));
        medicine.setDose_unit(AppUtil.getText(etDoseUnit));
        medicine.setFrequency(AppUtil.getText(etFreq));
        RadioButton bf = (RadioButton)medicineView.findViewById(R.id.rg_medicine_time_bf);
        // bf is the one tested, so with neither button checked the result is "af".
        if(bf.isChecked()){
            medicine.setAf_bf("bf");
        }else{
            medicine.setAf_bf("af");
        }

        medicine.setDuration_in_days(Integer.parseInt(AppUtil.getText(etDuration)));

        // Reads the quantity from the field, so a value typed over the computed one is what gets
        // saved.
        medicine.setDispense_quantity(new BigDecimal(AppUtil.getText(etDispenseQnt)));
        medicine.setDispense_unit(AppUtil.getText(etDispenseUnit));
        medicine.setDirections(AppUtil.getText(etDirections));
        return medicine;
    }

    public Medicine getMedicine(){
        return medicine;
    }
}
