/*
 * Checked exception whose fixed message says that none of the supported features exist.
 */
package cn.fendalor.bizapp.base.exception;

/**
 * 所有支持的Tab都不存在
 *
 */
public class SupportTabNotExistException extends Exception {
	private static final long serialVersionUID = 1L;
	public SupportTabNotExistException() {
        super("没有支持的功能存在");
    }
}
