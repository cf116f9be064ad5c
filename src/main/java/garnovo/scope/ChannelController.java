/*
 * Keeps display state for two channel traces plus a math trace and a reference trace, copying it
 * from ScopeManager.device in applyState and mapping between 0 to 255 levels and view pixel rows.
 * applyState has to run before drawing to get fresh data; it also resizes the visible window when
 * the memory depth or the capture mode changes, and asks ScopeManager to refresh. Cursor work goes
 * through cursorValue, which either reads an FFT bin and pushes frequency and amplitude text to
 * listeners at most once every 500 ms, or turns a trace sample into a pixel row and sends the
 * matching level back through sendPositionCommand.
 */
package garnovo.scope;

import app.core.model.AmplitudeUnit;
import app.core.model.DisplayMode;
import app.display.ValueFormat;

/**
 * Links ScopeManager's device state to a ScopeDisplay for traces, cursors and readouts. Vertical pixel
 * mapping assumes levels from 0 to 255.
 */
public class ChannelController {
	
	public interface ScopeDisplay {
		float getScale();
		float getEndX();
		void redraw();
		float getEndY();
		float getStartY();
		float getStartX();
		void setCursor(int x);
	}
	
	public ScopeDisplay view;
	public Channel[] traces;
	public Channel refTrace;
	public DisplayMode displayMode = DisplayMode.Normal;
	public MathChannel mathTrace;
	public boolean running;
	/**
	 * Set by applyState to channel 0's sample count.
	 */
	public int channelOffset;
	public float ch1Position = -1;
	public float ch2Position = -1;
	public float scaleX = 1, scaleY = 1;
	/**
	 * Width of the visible window in samples; 1536 at start, half of the 3072 in lastWidth.
	 */
	public int timebaseWidth = 1024 * 3 / 2;
	public int defaultWidth = 1024 * 3 / 2;
	/**
	 * Last memory depth seen by applyState; a change starts a width resync.
	 */
	public int lastWidth = 1024 * 3;
	public boolean ready = true;
	
	public DefaultValues settings;
	public ChannelController (ScopeDisplay view) {
		this.view = view;
		settings = DefaultValues.DEFAULT;
		this.mathTrace = new MathChannel();
		mathTrace.ready = true;
		refTrace = new Channel();
		refTrace.ready = true;
		if (traces == null) {
			traces = new Channel[2];
			for (int i = 0; i < 2; i++) {
				traces[i] = new Channel();
			}
		}
		// Both channels get the same array of 3072 samples set to -10000, a placeholder trace
		// until applyState copies device data.
		short[] testSamples = new short[3072];
		for (int j = 0; j< testSamples.length; j++) {
			testSamples[j] = -10000;
		}
        for (int i=0; i<2; i++) {
        	traces[i].samples = testSamples;
        }
	}
	
	/**
	 * Shows half the memory depth, the same width the Normal mode uses, then redraws; does nothing
	 * without a device.
	 */
	public void refresh() {
		if (ScopeManager.device == null) return;
		setWidth(ScopeManager.getMemoryDepth()/2);
		view.redraw();
		
	}
	
	/**
	 * Copies the device's channel data, display mode and math channel into this controller.
	 */
	public void applyState () {
		GarnovoDevice device = ScopeManager.device;
		if (device != null && !device.enabled) {
			return;
		}
		
		// A resync is needed when the memory depth changed or channel 0 still has an empty range,
		// with max and min both 0.
		boolean needsRefresh = (lastWidth != ScopeManager.getMemoryDepth() || (traces[0].max==0 && traces[0].min==0));
		if (needsRefresh ) {
			lastWidth = ScopeManager.getMemoryDepth();
			// horizontalOffset is taken as the new window width; 0, which also covers a missing
			// device, leaves timebaseWidth unchanged.
			int t = device == null ? 0 : (int) device.horizontalOffset;
			if (t != 0 && timebaseWidth != t) {
				timebaseWidth = t;
				ScopeManager.refresh();
			}
		}
		
		// A null device got past the enabled check above, so it is read again and rejected here
		// before its channels are used.
		device = ScopeManager.device;
		if (device == null) return;
		int channels = device.channels.length; 
		// traces holds two entries, so the device is expected to have at most two channels.
		for (int i=0; i<channels; i++) { 
			Channel.copyInto(device.channels[i], traces[i]);
			if (i == 0) {
				ch1Position = device.channels[i].primaryOffset;
			}
			else if (i == 1) {
				ch2Position = device.channels[i].primaryOffset;
			}
		}

		channelOffset = device.channels[0].sampleCount;
		DisplayMode d = device.captureMode;
		// On a capture mode change the window is resized: Normal and Scan use half the memory
		// depth, Roll uses lastWidth minus 500, e.g. 3072 gives 2572.
		if (d != displayMode && displayMode != d) {
			displayMode = d;
			switch (d) {
				case Normal:
					timebaseWidth = ScopeManager.getMemoryDepth()/2;
					break;
				case Scan:
					if (timebaseWidth != ScopeManager.getMemoryDepth()/2) {
						timebaseWidth = ScopeManager.getMemoryDepth()/2;
					}
					break;
				case Roll: 
					timebaseWidth = lastWidth - 500;
					break;
			}
			
			ScopeManager.refresh();
		}
		
		// The math trace is copied only while the device's math channel is enabled; otherwise it
		// keeps its last data.
		Channel mathChannel = device.mathChannel;
		if (mathChannel.enabled) {
			Channel.copyInto(mathChannel, mathTrace) ;
		}
		
		running = device.running;
		ready = true;
		// Zoom factors go back to 1 after each state update.
		scaleX = 1;
		scaleY = 1;
	}
	
	public int getMaxWidth() {
		return 1000;
	}
	
	public int getDefaultWidth() {
		return defaultWidth;
	}
	
	public void setWidth(int w) {
		timebaseWidth = w;
		ScopeManager.setZoomWindow((float) w);
	}
	
	public void setWidthPercent(float w) {
		if (ScopeManager.device == null) return;
		// Percent of the memory depth, e.g. 50 with a depth of 3072 gives a width of 1536.
		int px = (int) (ScopeManager.getMemoryDepth() * w / 100);
		setWidth(px);
		view.redraw();
	}
	
	public float getOffset() {
		float offset = ScopeManager.getTraceCursorX();
		// A negative cursor X is a code: -1000 centres the cursor, any other value -n maps bin n
		// onto the view and stores the pixel result.
		if (offset < 0) {
			if (offset == -1000.0) {
				offset = Math.round(view.getEndX() / 2);
			}
			else {
				// With offset -3, startX 0 and endX 1024, this gives 0 + 3 * 2 = 6, where bin 3 is drawn.
				offset = view.getStartX() + (Math.abs(offset))* (view.getEndX() / 512);
				ScopeManager.setTraceCursorX((int)offset);
			}
		}
		return offset;
	}
	
	public boolean isCursorEnabled() {
		return ScopeManager.isCursorEnabled();
	}
	
	public boolean isCursorOnFft() {
		return ScopeManager.isCursorOnFft();
	}
	
	public boolean isHoldEnabled() {
		return ScopeManager.isHoldEnabled();
	}
	
	public boolean isReady() {
		return ready;
	}
	
	public GarnovoDevice getScope() {
		return ScopeManager.device;
	}
	
	public final int voltageToY(float voltage) {
		float graphHeight =  view.getEndY() - view.getStartY();
		settings.getMaxLevel();
		settings.getMinLevel();
		// Each level gets graphHeight/255 pixels, counted upward from endY; e.g. height 510 and
		// level 100 give endY minus 200.
		float iYpx = graphHeight / 255;
		return (int) (view.getEndY() - voltage * iYpx);
	}
	
	/**
	 * Band top for channel j from its lower and upper levels, widened by one eighth of the graph
	 * height; e.g. startY 0, endY 400, levels 0 and 255 give rows 400 and 0, spacer 50, span -400,
	 * so 0 + 450 / 2 = 225.
	 */
	public final int topOf(int j) {
		int lowerThreshold = settings.getLowerLevel(j);
		int upperThreshold = settings.getUpperLevel(j);
		int top =  voltageToY(lowerThreshold);
		int bottom =  voltageToY(upperThreshold);
		int spacer = (int) (((view.getEndY() - view.getStartY()) / 8.0f));
		int span = bottom - top;
		if (spacer > span) {
			top = bottom + ((spacer - span) / 2);
		}
		else top = bottom;
		return top;
	}
	
	/**
	 * Same band math seen from the lower level's row, then kept between startY and endY.
	 */
	public final int bottomOf(int j) {
		int lowerThreshold = settings.getLowerLevel(j);
		int upperThreshold = settings.getUpperLevel(j);
		int bottom =  voltageToY(lowerThreshold);
		int top =  voltageToY(upperThreshold);
		int spacer = (int) (((view.getEndY() - view.getStartY()) / 8.0f));
		int span = top - bottom;
		if (spacer > span) {
			bottom = bottom - ((spacer - span) / 2);
		}
		if (bottom > view.getEndY()) {
			bottom = (int) view.getEndY();
		}
		if (bottom < view.getStartY()) {
			bottom = (int) view.getStartY();
		}
		
		return bottom;
	}
	
	/**
	 * Inverse of voltageToY, clamped to 0 to 255; e.g. startY 0, endY 510 (2 px per level) and row
	 * 310 give (510 - 310) / 2 = 100.
	 */
	public int levelOf(int condition) {
		float graphHeight =  view.getEndY() - view.getStartY();
		settings.getMaxLevel();
		settings.getMinLevel();
		float iYpx = (graphHeight / 255);
		int cond = (int) ((view.getEndY() - condition) / iYpx);
		settings.getMaxLevel();
		if (cond > 255) {
			settings.getMaxLevel();
			cond = 255;
		}
		else {
			settings.getMinLevel();
			if (cond < 0) {
				settings.getMinLevel();
				cond = 0;
			}
		}
		return cond;
	}
	
	/**
	 * Reads the selected channel's sample under a pixel position, kept within that channel's min
	 * and max; returns 0 outside the array.
	 */
	public int sampleAt(int sampleCount, float scale, int startX, int position) {
        int channelId = ScopeManager.getSelectedChannel();
        Channel activeTrace = traces[channelId];
		short[] trace = activeTrace.samples;
		float xpx = scale / sampleCount;
		int pixelOffset = Math.round((position - startX) / xpx);
		// startX serves both as the pixel origin and as the first sample index.
		int samplePos = startX + pixelOffset;
		int value = 0;
		
		if (samplePos < 0 || samplePos >= trace.length) {
			return value;
		}
		else {
			value = trace[samplePos];
			// Clamp to the channel's current range.
			if (value < activeTrace.min) value = activeTrace.min;
			else if (value > activeTrace.max) value = activeTrace.max;
			return value;
		}
	}
	
	/**
	 * Returns the cursor's pixel row and, as a side effect, sends the cursor level or updates the
	 * FFT readouts.
	 */
	public int cursorValue(float scale, int startX, int position) {
		int value;
		// In FFT mode the position maps to a bin index, and readouts are pushed only when the bin
		// value is at most 255.
		if (ScopeManager.isCursorOnFft()) {
			value = Math.round((position - startX) / (view.getEndX() / scale));
			double d = ScopeManager.getSampleValue(value);
			GarnovoDevice device = ScopeManager.device;
			if (device != null && !(d > 255)) {
				int idx = value;
				int totalSamples =  device.fft.halfBufferSize / 2;
				// Bin idx of the 1024-point FFT: with bin 5 (of 256 here) and a rate of 200e3, this
				// gives 5 / 256 * 200e3 / 4 = 976.6 Hz.
				double time = (idx/ ((double)(totalSamples))) * device.getSampleRate() / 2 / 2;
				String timeStr = ValueFormat.formatFrequency(time);
				String volts = null;
				// dB readout takes volts from the cursor's source channel and applies 20 times
				// log10; zero volts shows 0 dB, since the log of 0 has no finite value.
				if (ScopeManager.device.fft.format == AmplitudeUnit.dBrms) {
					GarnovoDevice dev = ScopeManager.device;
					int idxCh= dev.cursorConfig.sourceChannel;
					Channel active = dev.channels[idxCh];
					double rms = active.toVolts(d);
					if (rms !=0) {
						double dbValue = 20 * (Math.log(rms) / Math.log(10));
						volts = ValueFormat.formatDecibels(dbValue);  
					}
					else volts = ValueFormat.formatDecibels(0);
					
				}
				else {
					volts = ScopeManager.formatVoltage(d);
				}
				// ThrottleGate limits listener updates to at most one per 500 ms.
				ThrottleGate gate = ScopeManager.listenerRegistry;
				if (gate.tryTick()) {
					for (ListenerEntry x: gate.listeners) {
						x.owner.display.showFrequency("\u0020"+timeStr);
						x.owner.display.showAmplitude("\u0020"+volts);
					}
				}
			} 
			return voltageToY((float) ScopeManager.getMeasuredValue(value));
		}
		value = sampleAt((int)scale, view.getEndX(), startX, position);

		// While running, the raw sample level is both sent and used for the row.
		if (running ) {
			ScopeManager.sendPositionCommand(value);
			return voltageToY(value);
		}
		Channel scopeChannel = traces[ScopeManager.getSelectedChannel()];
		float yPixelOffset;
		float unit2Yratio = scopeChannel.getRangeRatio();
		float origin = 0;

		// For a channel that is not ready, the level is measured from secondaryOffset instead of
		// 0.
		if (scopeChannel.ready == false) {
			origin = scopeChannel.secondaryOffset;
		}
		// Row is the channel's primaryOffset row minus view scale times the level distance over
		// the range ratio; levelOf turns it back into the level that is sent.
		yPixelOffset = voltageToY(scopeChannel.primaryOffset) - view.getScale() * (value - origin) / unit2Yratio;

		value = levelOf((int) yPixelOffset);
		ScopeManager.sendPositionCommand(value);
		return (int) yPixelOffset;
	}



}
