/*
 * Turns user choices from the signal-generator dialog into ChannelConfig settings and reshapes
 * that dialog for the chosen wave type. setWaveType, setTrapezoidDuty and setFrequency convert
 * their arguments to the model's integer types before passing them on. applyLayout shows or hides
 * table rows, checks the matching radio button and refills the text fields from values held by the
 * fragment's ddsActivity. setWaveTypeLayout stores the type in the model first and then rebuilds
 * the layout.
 */
package app.ui.control;

import android.view.View;

import app.dds.dialog.DdsDialogFragment;
import app.store.ChannelConfig;
import app.store.UsbCallbacks;

public class DisplayPresenter {
   public final UsbCallbacks model;
   public DisplayPresenter.DisplayView view;

   public DisplayPresenter(DisplayPresenter.DisplayView view) {
      this.view = view;
      this.model = ChannelConfig.instance;
   }

   /**
    * The wave type picks the layout: 0 square, 1 triangle, 2 sine, 3 trapezoid, 4 to 7
    * arbitrary. Any other value changes only the on/off checkbox. The view must be a
    * DdsDialogFragment.
    */
   public void applyLayout(int waveType, int outputState) {
      // Only an output state of exactly 1 checks the on/off box. Every other value clears it.
      boolean checked = outputState == 1;
      // The cast comes before the switch, so even an unmatched wave type throws ClassCastException
      // when the view is not that fragment.
      DdsDialogFragment ddsDialogFragment = (DdsDialogFragment)this.view;
      if (ddsDialogFragment.mathOnOffCheckBox.isChecked() != checked) {
         ddsDialogFragment.mathOnOffCheckBox.setChecked(checked);
      }

      // Cases 0 and 1 show the single duty-cycle row, and case 2 shows no duty field. Case 3 swaps
      // in the three-part duty layout, and cases 4 to 7 drop the y offset row and show the
      // arbitrary-wave row. The frequency and range rows are visible in all five branches.
      switch (waveType) {
         case 0:
            ddsDialogFragment.frequencyTableRow.setVisibility(View.VISIBLE);
            ddsDialogFragment.rangeTableRow.setVisibility(View.VISIBLE);
            ddsDialogFragment.yDisplacementTableRow.setVisibility(View.VISIBLE);
            ddsDialogFragment.dutyCycleTableRow.setVisibility(View.VISIBLE);
            ddsDialogFragment.dutyCycleLinearLayout.setVisibility(View.GONE);
            ddsDialogFragment.arbitrarilyTableRow.setVisibility(View.GONE);
            ddsDialogFragment.squareWaveRadioButton.setChecked(true);
            ddsDialogFragment.frequencySpinner.setSelection(ddsDialogFragment.ddsActivity.frequencyUnit);
            // Concatenating with an empty string turns each stored number into its decimal text.
            ddsDialogFragment.frequencyEditText.setText("" + ddsDialogFragment.ddsActivity.frequencyValue);
            ddsDialogFragment.rangEditText.setText("" + ddsDialogFragment.ddsActivity.amplitude);
            ddsDialogFragment.yOffsetEditText.setText("" + ddsDialogFragment.ddsActivity.yOffset);
            // The square wave shows squareDuty in the shared duty field; the triangle branch fills
            // the same field from rampDuty.
            ddsDialogFragment.dutyCycleEditText.setText("" + ddsDialogFragment.ddsActivity.squareDuty);
            // Each branch stores its maximum and writes it into the range label by replacing every
            // "%s" in frequencyRangeFormat, so here "%s" becomes "10". It then calls
            // clampFrequency last, after the new maximum is in place.
            ddsDialogFragment.maxFrequency = 10;
            ddsDialogFragment.frequencyRangeTextView.setText(ddsDialogFragment.frequencyRangeFormat.replace("%s", "" + ddsDialogFragment.maxFrequency));
            ddsDialogFragment.clampFrequency();
            break;
         case 1:
            ddsDialogFragment.frequencyTableRow.setVisibility(View.VISIBLE);
            ddsDialogFragment.rangeTableRow.setVisibility(View.VISIBLE);
            ddsDialogFragment.yDisplacementTableRow.setVisibility(View.VISIBLE);
            ddsDialogFragment.dutyCycleTableRow.setVisibility(View.VISIBLE);
            ddsDialogFragment.dutyCycleLinearLayout.setVisibility(View.GONE);
            ddsDialogFragment.arbitrarilyTableRow.setVisibility(View.GONE);
            ddsDialogFragment.triangleRadioButton.setChecked(true);
            ddsDialogFragment.frequencySpinner.setSelection(ddsDialogFragment.ddsActivity.frequencyUnit);
            ddsDialogFragment.frequencyEditText.setText("" + ddsDialogFragment.ddsActivity.frequencyValue);
            ddsDialogFragment.rangEditText.setText("" + ddsDialogFragment.ddsActivity.amplitude);
            ddsDialogFragment.yOffsetEditText.setText("" + ddsDialogFragment.ddsActivity.yOffset);
            ddsDialogFragment.dutyCycleEditText.setText("" + ddsDialogFragment.ddsActivity.rampDuty);
            // Triangle has the lowest maximum of the five branches: 1, against 10, 25, 5 and 25.
            ddsDialogFragment.maxFrequency = 1;
            ddsDialogFragment.frequencyRangeTextView.setText(ddsDialogFragment.frequencyRangeFormat.replace("%s", "" + ddsDialogFragment.maxFrequency));
            ddsDialogFragment.clampFrequency();
            break;
         case 2:
            ddsDialogFragment.frequencyTableRow.setVisibility(View.VISIBLE);
            ddsDialogFragment.rangeTableRow.setVisibility(View.VISIBLE);
            ddsDialogFragment.yDisplacementTableRow.setVisibility(View.VISIBLE);
            // Sine hides both duty inputs, the single row and the three-part layout.
            ddsDialogFragment.dutyCycleTableRow.setVisibility(View.GONE);
            ddsDialogFragment.arbitrarilyTableRow.setVisibility(View.GONE);
            ddsDialogFragment.dutyCycleLinearLayout.setVisibility(View.GONE);
            ddsDialogFragment.sineRadioButton.setChecked(true);
            // Only this branch clears the other four radio buttons itself; the other branches just
            // check their own button.
            ddsDialogFragment.squareWaveRadioButton.setChecked(false);
            ddsDialogFragment.trapezoidRadioButton.setChecked(false);
            ddsDialogFragment.triangleRadioButton.setChecked(false);
            ddsDialogFragment.arbitrarilyRadioButton.setChecked(false);
            ddsDialogFragment.frequencySpinner.setSelection(ddsDialogFragment.ddsActivity.frequencyUnit);
            ddsDialogFragment.frequencyEditText.setText("" + ddsDialogFragment.ddsActivity.frequencyValue);
            ddsDialogFragment.rangEditText.setText("" + ddsDialogFragment.ddsActivity.amplitude);
            ddsDialogFragment.yOffsetEditText.setText("" + ddsDialogFragment.ddsActivity.yOffset);
            ddsDialogFragment.maxFrequency = 25;
            ddsDialogFragment.frequencyRangeTextView.setText(ddsDialogFragment.frequencyRangeFormat.replace("%s", "" + ddsDialogFragment.maxFrequency));
            ddsDialogFragment.clampFrequency();
            break;
         case 3:
            ddsDialogFragment.frequencyTableRow.setVisibility(View.VISIBLE);
            ddsDialogFragment.rangeTableRow.setVisibility(View.VISIBLE);
            ddsDialogFragment.yDisplacementTableRow.setVisibility(View.VISIBLE);
            // Trapezoid uses the three-part duty layout instead of the single duty row.
            ddsDialogFragment.dutyCycleLinearLayout.setVisibility(View.VISIBLE);
            ddsDialogFragment.dutyCycleTableRow.setVisibility(View.GONE);
            ddsDialogFragment.arbitrarilyTableRow.setVisibility(View.GONE);
            ddsDialogFragment.trapezoidRadioButton.setChecked(true);
            ddsDialogFragment.frequencySpinner.setSelection(ddsDialogFragment.ddsActivity.frequencyUnit);
            ddsDialogFragment.frequencyEditText.setText("" + ddsDialogFragment.ddsActivity.frequencyValue);
            ddsDialogFragment.rangEditText.setText("" + ddsDialogFragment.ddsActivity.amplitude);
            ddsDialogFragment.yOffsetEditText.setText("" + ddsDialogFragment.ddsActivity.yOffset);
            // The rising, high and falling portions are filled from three separate fields of
            // ddsActivity.
            ddsDialogFragment.risingEdgeEditText.setText("" + ddsDialogFragment.ddsActivity.riseDuty);
            ddsDialogFragment.highLevelEditText.setText("" + ddsDialogFragment.ddsActivity.highDuty);
            ddsDialogFragment.fallingEdgeEditText.setText("" + ddsDialogFragment.ddsActivity.fallDuty);
            ddsDialogFragment.maxFrequency = 5;
            ddsDialogFragment.frequencyRangeTextView.setText(ddsDialogFragment.frequencyRangeFormat.replace("%s", "" + ddsDialogFragment.maxFrequency));
            ddsDialogFragment.clampFrequency();
            break;
         case 4:
         case 5:
         case 6:
         case 7:
            ddsDialogFragment.frequencyTableRow.setVisibility(View.VISIBLE);
            ddsDialogFragment.rangeTableRow.setVisibility(View.VISIBLE);
            // Arbitrary waves show no y offset field, and this branch leaves the y offset and duty
            // texts untouched.
            ddsDialogFragment.yDisplacementTableRow.setVisibility(View.GONE);
            ddsDialogFragment.dutyCycleTableRow.setVisibility(View.GONE);
            ddsDialogFragment.dutyCycleLinearLayout.setVisibility(View.GONE);
            ddsDialogFragment.arbitrarilyTableRow.setVisibility(View.VISIBLE);
            // Uses the stored wave type (waveTypeIndex), not the argument, so the two must agree. Types 4
            // to 7 map to spinner positions 0 to 3, so type 6 selects position 2.
            ddsDialogFragment.arbitrarilySpinner.setSelection(ddsDialogFragment.ddsActivity.waveTypeIndex - 4);
            ddsDialogFragment.frequencySpinner.setSelection(ddsDialogFragment.ddsActivity.frequencyUnit);
            ddsDialogFragment.frequencyEditText.setText("" + ddsDialogFragment.ddsActivity.frequencyValue);
            ddsDialogFragment.rangEditText.setText("" + ddsDialogFragment.ddsActivity.amplitude);
            ddsDialogFragment.arbitrarilyRadioButton.setChecked(true);
            ddsDialogFragment.maxFrequency = 25;
            ddsDialogFragment.frequencyRangeTextView.setText(ddsDialogFragment.frequencyRangeFormat.replace("%s", "" + ddsDialogFragment.maxFrequency));
            ddsDialogFragment.clampFrequency();
            break;
         // Any other value changes no rows or fields; only the checkbox update above has taken
         // effect.
         default:
            break;
      }

   }

   /**
    * Stores the type in the model without touching the layout. The int is narrowed to short, so
    * only values within short range keep their value.
    */
   public void setWaveType(int waveType) {
      ((ChannelConfig)this.model).setWaveType((short)waveType);
   }

   /**
    * Stores the type in the model, then rebuilds the dialog layout for the same type and output
    * state.
    */
   public void setWaveTypeLayout(int waveType, int outputState) {
      ((ChannelConfig)this.model).setWaveType((short)waveType);
      this.applyLayout(waveType, outputState);
   }

   /**
    * Each fraction is scaled to hundredths, truncated, then narrowed to short. For example, rise
    * 0.25 becomes 25, and 0.257 also gives 25 because the int cast drops the fraction.
    */
   public void setTrapezoidDuty(float rise, float high, float fall) {
      ((ChannelConfig)this.model).setTrapezoidDuty((short)((int)(100.0F * rise)), (short)((int)(100.0F * high)), (short)((int)(100.0F * fall)));
   }

   /**
    * Any unit index other than 1 or 2 leaves the frequency unscaled.
    */
   public void setFrequency(float frequency, int unit) {
      // unit index 1 multiplies by 1000, index 2 by 1000 * 1000
      if (unit != 1) {
         if (unit == 2) {
            // Two steps of 1000 give a factor of one million, so 2.5 with unit 2 becomes 2500000.
            frequency *= 1000.0F;
            frequency *= 1000.0F;
         }
      } else {
         frequency *= 1000.0F;
      }
      // The long cast truncates toward zero, so 2.75 with unit 0 is stored as 2.
      long value = (long)frequency;
      ((ChannelConfig)this.model).setFrequency(value);
   }

   /**
    * Declares nothing; applyLayout reaches the widgets by casting the view to DdsDialogFragment.
    */
   public interface DisplayView {
   }
}
