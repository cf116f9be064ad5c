/*
 * Reports whether the numbered channel is enabled, read from ScopeManager's shared flag array.
 */
package app.ui.control;

import garnovo.scope.ScopeManager;

public class ChannelChecker {
   public boolean isChannelEnabled(int channel) {
      return ScopeManager.getChannelEnabled()[channel];
   }
}
