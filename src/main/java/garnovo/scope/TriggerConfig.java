/*
 * Holds the trigger mode, channel, level, slope and two positions. The two position setters accept
 * only 0 to 100, both ends included, and throw IllegalArgumentException otherwise. For example,
 * 100 is stored and 100.5 throws. NaN fails both comparisons, so it is stored.
 */
package garnovo.scope;

import app.core.model.Slope;
import app.core.model.TriggerMode;

public class TriggerConfig {
    //触发方式
    public TriggerMode triggerMode = TriggerMode.Auto;
    //触发通道索引
    public int triggerChannel;
    //触发电平
    public float triggerLevel = 0;
    //触发位置
    public float triggerPosition;
    //触发调整
    public float horizontalPosition;
    //触发斜率
    public Slope triggerSlope = Slope.Rising;

    public Slope getTriggerSlope() {
        return triggerSlope;
    }

    /**
     * 设置水平位置，取值范围为0到100。
     */

    public void setHorizontalPosition(float horizontalPosition) {
        if (horizontalPosition < 0 || horizontalPosition > 100)
            throw new IllegalArgumentException("Horizontal trigger position not in range"
                    + "[0..100]: " + horizontalPosition);
        this.horizontalPosition = horizontalPosition;
    }

    /**
     * 设置触发位置，取值范围为0到100。
     */

    public void setTriggerPosition(float horizontalPosition) {
        // This check uses the same message as setHorizontalPosition, but the value is stored in
        // triggerPosition.
        if (horizontalPosition < 0 || horizontalPosition > 100)
            throw new IllegalArgumentException("Horizontal trigger position not in range"
                    + "[0..100]: " + horizontalPosition);
        this.triggerPosition = horizontalPosition;
    }
}
