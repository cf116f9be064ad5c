/*
 * Forwards an export to the shared ChannelConfig, choosing CSV or RFC writing by the exact
 * lowercase format string; any other string does nothing.
 */
package app.ui.control;

import app.store.ChannelConfig;
import app.store.UsbCallbacks;

public class ExportPresenter {
   public UsbCallbacks model = ChannelConfig.instance;

   public ExportPresenter(ExportPresenter.ExportView view) {
   }

   public void exportData(String path, String fmt) {
      // A null format throws NullPointerException from the string switch.
      switch (fmt) {
         case "csv":
            ((ChannelConfig)this.model).exportCsv(path);
            break;
         case "rfc":
            ((ChannelConfig)this.model).exportRfc(path);
            break;
      }
   }

   public interface ExportView {
   }
}
