/*
 * Maps a view-controller name sent by the web server to the Activity class that shows that tab.
 * The single static lookup compares the name against a fixed chain of string literals and returns
 * the class of the first match. An unknown name ends in TabNotExistException rather than a null
 * result, so a caller can rely on a non-null class whenever no exception is thrown.
 */
package cn.fendalor.bizapp.base.config;

import cn.fendalor.bizapp.base.exception.TabNotExistException;
import cn.fendalor.bizapp.base.tabs.contact.ContactActivity;
import cn.fendalor.bizapp.base.tabs.contact.ContactListActivity;
import cn.fendalor.bizapp.base.tabs.coupons.CouponsActivity;
import cn.fendalor.bizapp.base.tabs.emailphoto.EmailPhotoActivity;
import cn.fendalor.bizapp.base.tabs.events.EventsActivity;
import cn.fendalor.bizapp.base.tabs.flexiblecounter.FlexibleCounterActivity;
import cn.fendalor.bizapp.base.tabs.home.HomeActivity;
import cn.fendalor.bizapp.base.tabs.imagegallery.ImageGalleryActivity;
import cn.fendalor.bizapp.base.tabs.info.InfoDetailActivity;
import cn.fendalor.bizapp.base.tabs.info.InfoItemsActivity;
import cn.fendalor.bizapp.base.tabs.info.InfoSectionActivity;
import cn.fendalor.bizapp.base.tabs.mailinglist.MailingListActivity;
import cn.fendalor.bizapp.base.tabs.menu.MenuSectionActivity;
import cn.fendalor.bizapp.base.tabs.messages.MessagesActivity;
import cn.fendalor.bizapp.base.tabs.mortgagecalculator.MortgageCalculatorActivity;
import cn.fendalor.bizapp.base.tabs.qrcoupon.QRCouponActivity;
import cn.fendalor.bizapp.base.tabs.rssfeed.RSSActivity;
import cn.fendalor.bizapp.base.tabs.tipcalculator.TipCalculatorActivity;
import cn.fendalor.bizapp.base.tabs.vipcard.VipCardActivity;
import cn.fendalor.bizapp.base.tabs.website.WebTierActivity;
import cn.fendalor.bizapp.base.tabs.website.WebsiteActivity;

/**
 * 定义WEB返回的ViewController与Activity之间的对应关系
 *
 */
public class ViewController {
	/**
	 * Returns the Activity class for vcName; for example, "CouponsViewController" gives
	 * CouponsActivity. Matching is exact and case-sensitive. Each test calls equals on the
	 * literal, so a null vcName matches nothing and throws TabNotExistException.
	 */
	public static Class<?> getViewControllerActivityClass(String vcName)  throws TabNotExistException {
		Class<?> activityClass = null;
		if ("HomeViewController".equals (vcName)) { 					// 主面板
			activityClass = HomeActivity.class;
		} else if ("LocationListViewController".equals (vcName)) {
			activityClass = ContactListActivity.class;
		} else if("LocationViewController".equals(vcName)){
			activityClass = ContactActivity.class;
		} else if ("CouponsViewController".equals (vcName)) {
			activityClass = CouponsActivity.class;
		} else if("EmailPhotoViewController".equals(vcName)) {
			activityClass = EmailPhotoActivity.class;
		} else if("EventsViewController".equals (vcName)) { 				// 活动
			activityClass = EventsActivity.class;
		} else if("StatRecorderViewController".equals(vcName)) {
			activityClass = FlexibleCounterActivity.class;
		}else if("GalleryViewController".equals(vcName)){				// 照片画廊
			activityClass = ImageGalleryActivity.class;
		}else if("InfoDetailViewController".equals(vcName)){			// 信息明细
			activityClass = InfoDetailActivity.class;
		}else if("InfoItemsViewController".equals(vcName)){				// 信息列表
			activityClass = InfoItemsActivity.class;
		}else if("InfoSectionViewController".equals(vcName)){			// 店铺信息
			activityClass = InfoSectionActivity.class;
		}else if("MailingListViewController".equals(vcName)){			// 报名
			activityClass = MailingListActivity.class;
		}else if("MenuViewController".equals(vcName)){
			activityClass = MenuSectionActivity.class;
		}else if("MessagesViewController".equals (vcName)){
			activityClass = MessagesActivity.class;
		}else if("RepaymentViewController".equals(vcName)){				// 房贷计算
			activityClass = MortgageCalculatorActivity.class;
		}else if("QRCouponViewController".equals(vcName)){				// 优惠券
			activityClass = QRCouponActivity.class;
		}else if("RSSFeedViewController".equals(vcName)){				// 新闻
			activityClass = RSSActivity.class;
		}else if("TipCalculatorViewController".equals(vcName)){			// 小费计算器
			activityClass = TipCalculatorActivity.class;
		}else if("WebViewController".equals(vcName)){					// 网站
			activityClass = WebsiteActivity.class;
		}else if("WebTierViewController".equals(vcName)){
			activityClass = WebTierActivity.class;
		}else if("VipCardViewController".equals(vcName)){				// 会员卡
			activityClass = VipCardActivity.class;
		}
		else {
			// Any name outside the list lands here. Supporting a new tab needs both an import and
			// a new branch above this else.
			throw new TabNotExistException();
		}
		// This value is non-null here, because every branch that reaches this line assigns a
		// class.
		return activityClass;
	}
}
