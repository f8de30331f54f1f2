/*
 * Checked exception with a fixed message saying the server holds no such application.
 */
package cn.fendalor.bizapp.base.exception;

/**
 * 服务器报不存在这个应用
 *
 */
public class AppNotExistException extends Exception {
	private static final long serialVersionUID = 1L;
	public AppNotExistException() {
        super("服务器中没有这个应用");
    }
}
