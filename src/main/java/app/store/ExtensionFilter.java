/*
 * Filters directory listings by file-name suffix, lower-casing each name before comparing it.
 */
package app.store;

import java.io.File;
import java.io.FilenameFilter;

public class ExtensionFilter implements FilenameFilter {

  public final String extension;

  public ExtensionFilter(ChannelConfig context, String extension) {
    this.extension = extension;
  }

  @Override
  public boolean accept(File dir, String name) {
    // Only the name is lower-cased, so an extension such as ".CSV" fails to match "data.csv".
    return name.toLowerCase().endsWith(this.extension);
  }
}
