/*
 * Builds Android alert dialogs for the app's error messages and shows a single exit confirmation.
 * The three get methods only create a dialog with a title, a message and an OK button whose
 * listener does nothing, so the caller must call show() itself; the builder still closes the
 * dialog when that button is pressed. showExitConfirmDialog shows its dialog at once and uses the
 * static hasShow flag so that repeated calls do not stack copies of it.
 */
package cn.fendalor.bizapp.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.fendalor.bizapp.base.BiznessAppsApplication;

/**
 * 弹出框公共类
 */
public class DialogUtil {
	/**
	 * Shared by every caller of showExitConfirmDialog. It is set when the dialog appears and
	 * cleared only by the cancel button; the confirm button exits without clearing it, so while it
	 * stays true later calls show nothing.
	 */
	private static Boolean hasShow = false;
	public final static int NETWORK_NOT_AVAILABLE_DIALOG = 1;
	public final static int APP_CODE_IS_EMPTY_DIALOG = 2;
	public final static int REQUEST_DATA_PROGRESS_DIALOG = 3;
	public final static int TAB_NOT_EXIST_DIALOG = 4;
	public final static int DATA_NOT_JSON_DIALOG = 5;

	public static Dialog getNetworkNotAvailableDialog(Context appContext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
		builder.setMessage("无网络连接，请检查网络设置");
		builder.setTitle("无网络连接");
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}

	public static Dialog getApp_codeIsEmptyDialog(Context appContext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
		builder.setMessage("App_Code为空,请重新输入");
		builder.setTitle("输入错误");
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}

	public static Dialog getDataNotJsonDialog(Context appContext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
		builder.setMessage("获取数据错误，请检查网络连接");
		builder.setTitle("数据错误");
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}

	/**
	 * setCancelable(false) blocks the back key and outside touches, so only the two buttons can
	 * close the dialog, which keeps hasShow in step with what is on screen.
	 */
	public static void showExitConfirmDialog(final Activity activity) {

		if (!hasShow) {
			new AlertDialog.Builder(activity).setTitle("退出提示")// 设置对话框标题
					.setMessage("确定退出吗？")// 设置显示的内容
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									((BiznessAppsApplication) activity
											.getApplication()).exit();
								}
							})// 设置确定按钮

					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									hasShow = false;

								}
							}).setCancelable(false).show();
			// Set right after show() returns. Button clicks are delivered later on the UI thread,
			// so a cancel always clears the flag after this assignment.
			hasShow = true;
		}
	}
}
