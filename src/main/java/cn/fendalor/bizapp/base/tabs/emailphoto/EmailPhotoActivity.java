/*
 * Shows a tab with a subject, a description and an optional background image, all loaded as JSON.
 * Its button lets the user pick a gallery image or take a photo, and the chosen file is handed to
 * a send intent addressed to the loaded email. initData and refreshData fill emailPhoto through
 * loadEmailPhoto, cached first and uncached on refresh; initView and refreshView then copy its
 * fields into the views through initEmailPhoto. The dialog starts a child activity with request
 * code 0 for the gallery or 1 for the camera, and onActivityResult maps that code back to a File
 * for toSendEmail.
 */
package cn.fendalor.bizapp.base.tabs.emailphoto;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.bean.EmailPhoto;
import cn.fendalor.bizapp.base.exception.DataNotJsonException;
import cn.fendalor.bizapp.base.util.ImageUtil;
import cn.fendalor.bizapp.base.util.JsonUtil;
import cn.fendalor.bizapp.xhbfp.R;

import java.io.File;

public class EmailPhotoActivity extends BaseTabsActivity {
	private String subject;
	private TextView subjectTV;
	private String description;
	private String email;
	private EmailPhoto emailPhoto;
	private View.OnClickListener buttonListener;
	private Button button;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化EmailPhoto
	 */
	private void initEmailPhoto() {
		// Reads from emailPhoto, so loadEmailPhoto must already have set it. email and subject are
		// kept in fields because toSendEmail reads them later, after the picker or camera returns.
		description = emailPhoto.getDescription();
		subject = emailPhoto.getSubject();
		email = emailPhoto.getEmail();
		
		//判断是否有图片
		String image = emailPhoto.getImage();
		// The background is replaced only when the image string is non-empty; otherwise the layout
		// keeps the background it already has.
		if (image != null && !"".equals(image)) {
			View emailLayout = findViewById(R.id.email);
			emailLayout.setBackgroundDrawable(ImageUtil.getDrawableWithSource(
					getResources(), image));
		}
		
		button = (Button)findViewById(R.id.choosePicture);
		subjectTV = (TextView) findViewById(R.id.subject);
		subjectTV.setText(subject);
		
		TextView descriptionTV = (TextView) findViewById(R.id.description);
		descriptionTV.setText(description);
		
		//设置button的事件
		buttonListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CharSequence[] items = { "相册", "拍照", "取消" };
				AlertDialog dialog = new AlertDialog.Builder(EmailPhotoActivity.this).setTitle(
						"选择图片").setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Item indexes follow the items array: 0 is the gallery, 1 is the camera,
						// and anything else (2, cancel) only closes the dialog. The request code
						// passed to startActivityForResult equals the item index, and
						// onActivityResult relies on that.
						if (item == 1) {
							Intent imageCaptureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
							// The camera writes to a fixed path and file name that
							// onActivityResult rebuilds on its own, so both places must change
							// together.
							String strImgPath = Environment.getExternalStorageDirectory().toString()+"/bizapp/image";
							String fileName = "emailPhoto.jpg";
				
							//检查目录是否存在
							File dir = new File(strImgPath);
							// The directory is created first so the camera app has somewhere to
							// write the output file.
							if(!dir.exists())
							{
								dir.mkdirs();
							}	
							File file = new File(strImgPath, fileName);
							Uri uri = Uri.fromFile(file);
							imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
							//启动拍照activity
							startActivityForResult(imageCaptureIntent, 1);					
							
						}
						else if (item == 0) {
							Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
							getImage.addCategory(Intent.CATEGORY_OPENABLE);
							getImage.setType("image/*");
							startActivityForResult(getImage, 0);
						}
						else {//点击按钮取消时
							dialog.dismiss();
						}
					}
				}).create();
				dialog.show();
			}
		};
		
		//给button添加事件
		button.setOnClickListener(buttonListener);
		//使image在refresh后置空
		emailPhoto.setImage(null);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 从服务器获取数据
	 * 
	 * @throws DataNotJsonException
	 */
	private void loadEmailPhoto(boolean cache) throws DataNotJsonException {
		// Example: with app_code "A" and tab id "7", the URL is the domain plus email_photo_url
		// plus "?app_code=A&tab_id=7". cache is true from initData and false from refreshData.
		String url = getString(R.string.domain)
				+ getString(R.string.email_photo_url) + "?app_code="
				+ application.getApp_code() + "&tab_id=" + tab.getTab_id();

		String json = application.getJSON(url, cache);
		emailPhoto = JsonUtil.fromJson(json, EmailPhoto.class);
		// An empty EmailPhoto keeps initEmailPhoto from dereferencing null, though its getters may
		// then return null values.
		if (emailPhoto == null) {
			emailPhoto = new EmailPhoto();
		}

	}
	
	/**
	 * 获取用户选取/拍摄的照片
	 * 
	 * @param requestCode
	 *            : 是区分拍照与读取图片的标志
	 * @param resultCode
	 * @param data
	 *            : 返回的intent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// Any result other than OK, including a cancelled pick or shot, ends here and nothing is
		// sent.
		if (resultCode != RESULT_OK) {//取消了选取或拍照
			return;
		}
		if (requestCode == 0) {
			try {
				//获取uri
				Uri originalUri = data.getData();
				//获取图片
				ContentResolver cr = this.getContentResolver();
				// For the gallery, the content URI is queried for the DATA column and the first
				// row's string is taken as the file path. Any exception in either branch is logged
				// and swallowed, so no email is started.
				Cursor cursor = cr.query(originalUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				File file;
				try {
					cursor.moveToFirst();
					file = new File(cursor.getString(0));
				} finally {
					cursor.close();
				}
				
				toSendEmail(file);
			} catch (Exception e) {
				Log.w("Exception", "=====2" + e);
				e.printStackTrace();
			}
		} else if (requestCode == 1) {
			try {
				//拍照时保存的图片
				File file = new File(Environment.getExternalStorageDirectory().toString()
						+ "/bizapp/image", "emailPhoto.jpg");	
				
				toSendEmail(file);
			} catch (Exception e) {
				Log.w("Exception", "=====2" + e);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * get image from gallery or camera to send email
	 * @param file
	 */
	private void toSendEmail(File file){
		// The recipient is a one-element array holding the loaded email. The attachment is passed
		// as a file URI with a generic binary type rather than an image type.
		Intent sendEmail = new Intent(Intent.ACTION_SEND);
		sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		sendEmail.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendEmail.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		sendEmail.setType("application/octet-stream");
		
		startActivity(sendEmail);
	}
	
	@Override
	protected void initData() throws Exception {
		loadEmailPhoto(true);
		
	}

	@Override
	protected void initView() {
		setContentView(R.layout.email_photo);
		setNavigationText(tab.getTabLabel());
		initEmailPhoto();
		setRefresh(true);
	}

	@Override
	protected void refreshData() throws Exception {
		loadEmailPhoto(false);
	}

	@Override
	protected void refreshView() {
		initEmailPhoto();
	}
}
