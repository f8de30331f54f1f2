/*
 * Checked exception thrown by ViewController for an unknown view-controller name. Its fixed
 * message says the feature is not supported.
 */
package cn.fendalor.bizapp.base.exception;

/**
 * 服务器报不存在这个ViewController，所以不知道是什么样的应用
 *
 */
public class TabNotExistException extends Exception {
	private static final long serialVersionUID = 1L;
	public TabNotExistException() {
        super("不支持该功能");
    }
}
