package app.core.model;

/**
 * Demo is used when no device is connected.
 */
public enum ConnectionState {
	Connected, /**连接设备    */
	Demo,       /** 未连接，转到演示模式    */
	Disconnected /**设备断开    */
}
