/*
 * Checked exception whose fixed message reports no network connection and asks the user to retry
 * once connected.
 */
package cn.fendalor.bizapp.base.exception;

/**
 * 网络不可用
 *
 */
public class NetworkNotAvailableException extends Exception {
	private static final long serialVersionUID = 1L;
	public NetworkNotAvailableException() {
        super("无网络连接，请连接网络后再试！");
    }
}
