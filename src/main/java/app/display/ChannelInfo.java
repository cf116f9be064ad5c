/*
 * Plain public holder for a channel's name, display label and unit. The constructor takes them in
 * the order name, label, unit.
 */
package app.display;

public class ChannelInfo {

    public String name;
    public String unit;
    public String label;


    public ChannelInfo(String name, String label, String unit) {
        this.name = name;
        this.unit = unit;
        this.label = label;
    }
}
