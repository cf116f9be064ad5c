/*
 * Sets the model's FFT window function and moves the trace cursor of the connected device to an
 * index found in its FFT output.
 */
package app.ui.control;

import app.core.model.WindowFunction;
import app.store.ChannelConfig;
import app.store.UsbCallbacks;
import garnovo.scope.FftProcessor;
import garnovo.scope.GarnovoDevice;
import garnovo.scope.ScopeManager;

public class TriggerPresenter {
   public final UsbCallbacks model;
   public TriggerPresenter.TriggerView view;

   public TriggerPresenter(TriggerPresenter.TriggerView view) {
      this.view = view;
      this.model = ChannelConfig.instance;
   }

   public void setWindowFunction(int mode) {
      // The mode is an ordinal of WindowFunction; a value outside its range throws
      // ArrayIndexOutOfBoundsException.
      WindowFunction window = WindowFunction.values()[mode];
      ((ChannelConfig)this.model).setWindowFunction(window);
   }

   public void moveCursorToPeak() {
      GarnovoDevice device = ScopeManager.device;
      if (device != null) {
         // index of the first entry matching the reference value, -1000 if none
         float peakIndex = -1000.0F;
         FftProcessor fft = device.fft;

         int i;
         // Index 0 is skipped, and the scan stops at the first hit below halfBufferSize.
         for(i = 1; i < fft.halfBufferSize; ++i) {
            if (fft.fftOutput[i] == fft.gainTable[0]) {
               peakIndex = (float)i;
               break;
            }
         }

         // The cursor gets the negated index: a hit at 12 sets -12, and no hit sets 1000.
         i = (int)(-1.0F * peakIndex);
         ScopeManager.device.traceCursor.setValue(i);
         // Listeners are notified only after the new cursor value is stored.
         ScopeManager.device.notifyConfigChanged();
      }
   }

   public interface TriggerView {
      void setVerticalScale(int index);
   }
}
