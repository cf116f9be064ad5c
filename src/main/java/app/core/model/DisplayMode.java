package app.core.model;

/**
 * 显示模式
 * 1.Normal：正常刷新
 * 2.Roll：滚动刷新
 * 3.Scan：扫描刷新
 *
 */
public enum DisplayMode {
	/**
	 * ChannelController gives Normal and Scan the same half-depth width.
	 */
	Normal, /** 1.正常刷新    */
	Roll,   /** 2.滚动刷新    */
	Scan   /** 3.扫描刷新    */
}
