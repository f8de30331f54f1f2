/*
 * Checked exception whose fixed message says the data is not JSON and asks the user to check
 * network settings.
 */
package cn.fendalor.bizapp.base.exception;

/**
 * 服务器返回的不是JSON数据
 *
 */
public class DataNotJsonException extends Exception {
	private static final long serialVersionUID = 1L;
	public DataNotJsonException() {
        super("数据不是JSON，请检查网络连接设置");
    }
}
