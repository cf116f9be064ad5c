/*
 * Runs a spectrum analysis of one device channel through the native GarnovoNative library. runFft
 * does nothing until ready is true. It reads the chosen channel's samples, the device time base
 * and the sample rate, and passes them to the native call together with the window, the unit flag,
 * the gain table and a 512-entry output array. The getters expose the channel, window, vertical
 * scale and the 128 reference level.
 */
package garnovo.scope;

import com.garnovo.idso1080api.GarnovoNative;

import scope.format.ScaleMath;
import app.core.model.AmplitudeUnit;
import app.core.model.TimeBase;
import app.core.model.VerticalScale;
import app.core.model.WindowFunction;

public class FftProcessor
{
	public GarnovoDevice device;
	public double[] gainTable;
	public double[] fftOutput;
	public boolean ready;
	public int channel;
	public int bufferSize;
	public int halfBufferSize;
	public WindowFunction window;
	public AmplitudeUnit format;
	public VerticalScale overlay;
	public float levelOfTheFictionalOrigin;
	public FftProcessor(GarnovoDevice device)
	{
		bufferSize = 1024;
		halfBufferSize = bufferSize / 2;
		this.device = device;
		gainTable = new double[6];
		fftOutput = new double[halfBufferSize];
		ready = false;
		channel = 0;
		window = WindowFunction.Rectangle;
		format = AmplitudeUnit.Vrms;
		overlay = VerticalScale.VerticalS1mV;
		levelOfTheFictionalOrigin = 128.0F;
	}

	/**使用原生库进行频谱分析*/
	public void runFft()
	{
		// Returns with nothing computed while ready is false, which is the constructor's value.
		if(!ready)//数据未准备好
			return;
		Channel c = device.channels[channel];//取用指定通道的原始数据
		short samples[] = c.samples;

		int size = bufferSize;//缓冲区大小
		double timeBase = ScaleMath.toSeconds(device.timeBase);//时基
		double expectedValue = ScaleMath.toSeconds(TimeBase.Tdiv2us);
		// The flag is 1 only when the time base is longer than Tdiv2us. For example, Tdiv2us
		// itself gives 0.
		boolean extBuffer = timeBase > expectedValue;
		boolean dBrms = format == AmplitudeUnit.dBrms;//振幅单位是否为dBrms
		// The output length is halfBufferSize, which is 512 for the 1024 buffer size.
		GarnovoNative.ht_fft(samples, size, device.getSampleRate(), extBuffer ? 1 : 0, fftOutput, halfBufferSize, gainTable, window.ordinal(), dBrms ? 1 : 0, 1.0D);
	}

	public float getReferenceLevel()
	{
		return levelOfTheFictionalOrigin;
	}


	public int getChannelIndex()
	{
		return channel;
	}

	public VerticalScale getVerticalScale()
	{
		return overlay;
	}

	public WindowFunction getWindowType()
	{
		return window;
	}

}
