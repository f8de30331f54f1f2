/*
 * Shows a membership card as a QR code, with an optional logo beside it. initData reads the card
 * number, verification code and logo key from the intent and builds both bitmaps. initView only
 * puts those bitmaps into the layout's two image views, so it depends on initData having filled
 * them.
 */
package cn.fendalor.bizapp.base.tabs.vipcard;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.fendalor.bizapp.base.BaseTabsActivity;
import cn.fendalor.bizapp.base.util.CacheUtil;
import cn.fendalor.bizapp.base.util.QRUtil;
import cn.fendalor.bizapp.xhbfp.R;

public class VipCardQRActivity extends BaseTabsActivity {
	private Bitmap qrBitmap;
	private Bitmap logoBitmap;
	
	@Override
	protected void initData() throws Exception {
		String vipcard_num = getIntent().getStringExtra("vip_num");
		String vCode = getIntent().getStringExtra("vip_vcode");
		// The encoded text is a query string such as app_code=A&vipcard_num=123&vcode=9. A missing
		// extra is concatenated as the text null.
		String qrStr = "app_code=" + application.getApp_code()
				+ "&vipcard_num=" + vipcard_num + "&vcode=" + vCode;
		qrBitmap = QRUtil.createQRCode(qrStr);
		String logo = getIntent().getStringExtra("vip_logo");
		// With no logo extra, or an empty one, logoBitmap stays null and the logo view gets a null
		// bitmap.
		if (logo != null && !"".equals(logo))
			logoBitmap = CacheUtil.getBitmap(logo, true);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.vip_qr);
		ImageView qrImage = (ImageView) findViewById(R.id.vip_qr);
		qrImage.setImageBitmap(qrBitmap);
		
		ImageView logoImage = (ImageView) findViewById(R.id.vip_logo);
		logoImage.setImageBitmap(logoBitmap);
	}

	@Override
	protected void refreshData() throws Exception {
		
	}

	@Override
	protected void refreshView() {
		
	}
}
