package cn.fendalor.bizapp.xhbfp;

import cn.fendalor.bizapp.base.WebViewActivity;

/**
 * 后台：商家管理后台的网页，地址为 extra "url"（background_url）。
 */
public class BackgroundManagerActivity extends WebViewActivity {
}
