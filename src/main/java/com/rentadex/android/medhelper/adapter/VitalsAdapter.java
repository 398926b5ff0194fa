/*
 * Binds each vitals record from a cursor into a row_list_vitals row with a time, an optional
 * daypart, a note, and nine measurement sections. bindView loads the current row into a fresh
 * Vitals, formats time, daypart and exercise with FormatVitals and the measured values with
 * UnitMeasure, then shows or hides each section's wrapper. vitalFilter is the one piece of state
 * shared across rows: setVitalFilter changes it and invalidates the list, and bindView checks it
 * for every section. Rows are recycled, so each section's visibility is set on every branch.
 */
package com.rentadex.android.medhelper.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentadex.android.medhelper.model.Vitals;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.UnitMeasure;
import com.rentadex.android.medhelper.vitals.FormatVitals;
import com.rentadex.android.medhelper.vitals.FormattedVital;

public class VitalsAdapter extends CursorAdapter {


    /**
     * Both formatters are created once here and reused for every row that is bound.
     */
    public VitalsAdapter(Context context, Cursor cursor, String date) {
        super(context, cursor);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFormatVitals = new FormatVitals();
        mUnitMeasure = new UnitMeasure();
    }

    private LayoutInflater mInflater;
    private FormatVitals mFormatVitals;
    private UnitMeasure mUnitMeasure;
    // 0 shows every vital; any other value shows only the matching one
    private long vitalFilter = 0;

    /**
     * Codes checked in bindView are 1 temperature, 2 both exercise and pulse, 3 weight, 4 glucose,
     * 5 HbA1c, 6 pain, 7 blood pressure, 8 oxygen and 9 note. A code matching none of these hides
     * every section except time and daypart. Invalidating makes the list rebind rows, so the new
     * filter reaches rows already on screen.
     */
    public void setVitalFilter(long vitalFilter) {
        this.vitalFilter = vitalFilter;
        notifyDataSetInvalidated();
    }
    public long getVitalFilter () {
        return vitalFilter;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Each measurement has a value view, a label view and a wrapper group. Visibility is
        // toggled on the wrapper so label and value hide together.
        TextView textview_time = (TextView)view.findViewById(R.id.time);
        TextView textview_daypart = (TextView)view.findViewById(R.id.daypart);

        TextView textview_note = (TextView)view.findViewById(R.id.note);
        ViewGroup protect_textview_note = (ViewGroup)view.findViewById(R.id.wrap_note);

        TextView textview_exercise = (TextView)view.findViewById(R.id.exercise);
        TextView textview_exercise_label = (TextView)view.findViewById(R.id.exercise_label);
        ViewGroup protect_exercise = (ViewGroup)view.findViewById(R.id.wrap_exercise);

        TextView textview_pulse = (TextView)view.findViewById(R.id.pulse);
        TextView textview_pulse_label = (TextView)view.findViewById(R.id.pulse_label);
        ViewGroup protect_pulse = (ViewGroup)view.findViewById(R.id.wrap_pulse);

        TextView textview_temperature = (TextView)view.findViewById(R.id.temperature);
        TextView textview_temperature_label = (TextView)view.findViewById(R.id.temperature_label);
        ViewGroup protect_temperature = (ViewGroup)view.findViewById(R.id.wrap_temperature);

        TextView textview_weight = (TextView)view.findViewById(R.id.weight);
        TextView textview_weight_label = (TextView)view.findViewById(R.id.weight_label);
        ViewGroup protect_weight = (ViewGroup)view.findViewById(R.id.wrap_weight);

        TextView textview_glucose = (TextView)view.findViewById(R.id.glucose);
        TextView textview_glucose_label = (TextView)view.findViewById(R.id.glucose_label);
        ViewGroup protect_glucose = (ViewGroup)view.findViewById(R.id.wrap_glucose);

        TextView textview_hba1c = (TextView)view.findViewById(R.id.hba1c);
        TextView textview_hba1c_label = (TextView)view.findViewById(R.id.hba1c_label);
        ViewGroup protect_hba1c = (ViewGroup)view.findViewById(R.id.wrap_hba1c);

        TextView textview_pain = (TextView)view.findViewById(R.id.pain);
        TextView textview_pain_label = (TextView)view.findViewById(R.id.pain_label);
        ViewGroup protect_pain = (ViewGroup)view.findViewById(R.id.wrap_pain);

        TextView textview_bloodpressure = (TextView)view.findViewById(R.id.bloodpressure);
        TextView textview_bloodpressure_label = (TextView)view.findViewById(R.id.bloodpressure_label);
        ViewGroup protect_bloodpressure = (ViewGroup)view.findViewById(R.id.wrap_bloodpressure);

        TextView textview_oxygen = (TextView)view.findViewById(R.id.oxygen);
        TextView textview_oxygen_label = (TextView)view.findViewById(R.id.oxygen_label);
        ViewGroup protect_oxygen = (ViewGroup)view.findViewById(R.id.wrap_oxygen);


        // A new Vitals is filled on every bind from whatever row the cursor sits on when bindView
        // is called.
        Vitals vitals = new Vitals();
        vitals.init(cursor);

        String time = mFormatVitals.formatTime(vitals.time);
        String daypart = mFormatVitals.formatDaypart(vitals.daypart, vitals.daypartprefix);
        String note = vitals.note;

        FormattedVital exercise = mFormatVitals.formatExercise(vitals.exercise);
        // Each FormattedVital carries exists, label, value and unit. exists decides whether a
        // section can show at all, before the filter is checked.
        FormattedVital pulse = mUnitMeasure.getPulseFormatted(vitals.pulse);
        FormattedVital temperature = mUnitMeasure.getTemperatureFormatted(vitals.temperature);
        FormattedVital weight = mUnitMeasure.getWeightFormatted(vitals.weight);
        FormattedVital glucose = mUnitMeasure.getGlucoseFormatted(vitals.glucose);
        FormattedVital hba1c = mUnitMeasure.getHba1cFormatted(vitals.hba1c);
        FormattedVital pain = mUnitMeasure.getPainFormatted(vitals.pain);
        FormattedVital bloodpressure = mUnitMeasure.getBloodpressureFormatted(vitals.systolic,vitals.diastolic);
        FormattedVital oxygen = mUnitMeasure.getOxygenFormatted(vitals.oxygen);

        // Time is written on every bind and is not affected by the filter.
        textview_time.setText(time);

        // An empty daypart string hides the view. Daypart, like time, ignores the filter.
        if (daypart.length() > 0) {
            textview_daypart.setText(daypart);
            textview_daypart.setVisibility(View.VISIBLE);
        } else {
            textview_daypart.setVisibility(View.GONE);
        }

        // Exercise and pulse both answer to code 2, so filtering on 2 shows both when present.
        // Exercise shows its label and value with no unit.
        if (exercise.exists) {
            if ((vitalFilter == 0)
                    | (vitalFilter == 2)) {
                textview_exercise_label.setText(exercise.label + ":");
                textview_exercise.setText(exercise.value);
                protect_exercise.setVisibility(View.VISIBLE);
            } else {
                protect_exercise.setVisibility(View.GONE);
            }
        } else {
            protect_exercise.setVisibility(View.GONE);
        }
        // The note shows only under filter 0 or 9, and only when it is non-empty.
        if (note.length() > 0) {
            if ((vitalFilter == 0)
                    | (vitalFilter == 9)) {
                textview_note.setText(note);
                protect_textview_note.setVisibility(View.VISIBLE);
            } else {
                protect_textview_note.setVisibility(View.GONE);
            }
        } else {
            protect_textview_note.setVisibility(View.GONE);
        }
        if (pulse.exists) {
            if ((vitalFilter == 0)
                    | (vitalFilter == 2)) {
                textview_pulse_label.setText(pulse.label + ":");
                // Value and unit join with one space, so a value "72" with unit "bpm" displays as
                // "72 bpm".
                String ptmp = pulse.value + " " + pulse.unit;
                textview_pulse.setText(ptmp);
                protect_pulse.setVisibility(View.VISIBLE);
            } else {
                protect_pulse.setVisibility(View.GONE);
            }
        } else {
            protect_pulse.setVisibility(View.GONE);
        }
        if (temperature.exists) {
            if ((vitalFilter == 0)
                    | (vitalFilter == 1)) {
                textview_temperature_label.setText(temperature.label + ":");
                String ttmp = temperature.value + " " + temperature.unit;
                textview_temperature.setText(ttmp);
                protect_temperature.setVisibility(View.VISIBLE);
            } else {
                protect_temperature.setVisibility(View.GONE);
            }
        } else {
            protect_temperature.setVisibility(View.GONE);
        }
        // With filter 4, a row holding both weight and glucose shows only glucose, because weight
        // needs 0 or 3.
        if (weight.exists) {
            if ((vitalFilter == 0)
                    | (vitalFilter == 3)) {
                textview_weight_label.setText(weight.label + ":");
                String wtmp = weight.value + " " + weight.unit;
                textview_weight.setText(wtmp);
                protect_weight.setVisibility(View.VISIBLE);
            } else {
                protect_weight.setVisibility(View.GONE);
            }
        } else {
            protect_weight.setVisibility(View.GONE);
        }
        if (glucose.exists) {
            if ((vitalFilter == 0)
                    | (vitalFilter == 4)) {
                textview_glucose_label.setText(glucose.label + ":");
                String gtmp = glucose.value + " " + glucose.unit;
                textview_glucose.setText(gtmp);
                protect_glucose.setVisibility(View.VISIBLE);
            } else {
                protect_glucose.setVisibility(View.GONE);
            }
        } else {
            protect_glucose.setVisibility(View.GONE);
        }
        if (hba1c.exists) {
            if ((vitalFilter == 0)
                    | (vitalFilter == 5)) {
                textview_hba1c_label.setText(hba1c.label + ":");
                String t1c = hba1c.value + " " + hba1c.unit;
                textview_hba1c.setText(t1c);
                protect_hba1c.setVisibility(View.VISIBLE);
            } else {
                protect_hba1c.setVisibility(View.GONE);
            }
        } else {
            protect_hba1c.setVisibility(View.GONE);
        }
        // Pain, like exercise, shows its value with no unit appended.
        if (pain.exists) {
            if ((vitalFilter == 0)
                    | (vitalFilter == 6)) {
                textview_pain_label.setText(pain.label + ":");
                textview_pain.setText(pain.value);
                protect_pain.setVisibility(View.VISIBLE);
            } else {
                protect_pain.setVisibility(View.GONE);
            }
        } else {
            protect_pain.setVisibility(View.GONE);
        }
        // Systolic and diastolic arrive combined in one FormattedVital, so blood pressure forms a
        // single section with one value string.
        if (bloodpressure.exists) {
            if ((vitalFilter == 0)
                    | (vitalFilter == 7)) {
                textview_bloodpressure_label.setText(bloodpressure.label + ":");
                String t1 = bloodpressure.value + " " + bloodpressure.unit;
                textview_bloodpressure.setText(t1);
                protect_bloodpressure.setVisibility(View.VISIBLE);
            } else {
                protect_bloodpressure.setVisibility(View.GONE);
            }
        } else {
            protect_bloodpressure.setVisibility(View.GONE);
        }
        if (oxygen.exists) {
            if ((vitalFilter == 0)
                    | (vitalFilter == 8)) {
                textview_oxygen_label.setText(oxygen.label + ":");
                String t1c = oxygen.value + " " + oxygen.unit;
                textview_oxygen.setText(t1c);
                protect_oxygen.setVisibility(View.VISIBLE);
            } else {
                protect_oxygen.setVisibility(View.GONE);
            }
        } else {
            protect_oxygen.setVisibility(View.GONE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row is inflated without attaching, and bindView fills it on each use.
        final View view = mInflater.inflate(R.layout.row_list_vitals, parent, false);
        return view;
    }
}
