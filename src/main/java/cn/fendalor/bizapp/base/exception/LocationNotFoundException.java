/*
 * Checked exception caught in DirectionActivity around LocationUtil.getMyLocation. Its message is
 * null.
 */
package cn.fendalor.bizapp.base.exception;

/**
 * 用户手机没有获取有效的位置
 *
 */
public class LocationNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;
}
