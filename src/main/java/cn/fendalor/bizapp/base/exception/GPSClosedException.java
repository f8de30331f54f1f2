/*
 * Checked exception with no declared constructor, so its message is null.
 */
package cn.fendalor.bizapp.base.exception;

/**
 * 用户手机GPS定位被关闭
 *
 */
public class GPSClosedException extends Exception {
	private static final long serialVersionUID = 1L;
}
