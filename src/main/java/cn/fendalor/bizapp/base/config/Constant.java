/*
 * String constants grouped into nested static classes by feature: general keys, category, VIP,
 * coupon, map and cache directory names. The map keys are the Intent extra names that
 * CouponMapActivity reads for its prompt and its coordinate list.
 */
package cn.fendalor.bizapp.base.config;

/**
 * 常量定义
 *
 */
public final class Constant {
    /**
     * Begins with a dot, so appending it to a name gives that name an ".expired" extension.
     */
    public final static String EXPIRED_SUFFIX = ".expired";
    public final static String TAB_ID = "tab_id";
    public final static String ID = "id";
    public final static String APP_CODE = "app_code";
    public final static String QR_CODE = "qr_code";
    public final static String LAST_TIME_MILLIS = "lastTimeMillis";
    //category
    public static final class category {
        public static final String name = "name";
        public static final String url = "url";
        public static final String keyword = "keyword";
    }
    //VIP
    public static final class vip {
        /**
         * Values are exact string keys. Some carry a "vip_" prefix and others, such as "status"
         * and "address", do not, so code that reads or writes them must use these strings exactly.
         */
        public static final String VIP = "vip";
        public static final String AUTHORIZATION = "Authorization";
        public static final String BIZ = "vip_biz";
        public static final String LOGO = "vip_logo";
        public static final String NUM = "vip_num";
        public static final String VCODE = "vip_vcode";
        public static final String TYPE = "vip_type";
        public static final String TYPE_CONTENT = "vip_type_content";
        public static final String RULES = "vip_rules";
        public static final String STATUS = "status";
        public static final String CHECK_CODE = "check_code";
        public static final String LOGIN_RESULT = "login_result";
        public static final String ADDRESS_ID = "address_id";
        public static final String ADDRESS = "address";
        public static final String ADDRESS_INDEX = "address_index";
        public static final String IS_LOGIN = "is_login";
    }
    // Coupon
    public static final class coupon {
        public static final String COUPON = "coupon";
        public static final String USED = "used";
        public static final String CHECKIN_TARGET = "checkin_target";
        public static final String CHECKIN_NUM = "checkin_num";
        public static final String LAST_CHECKIN_TIME = "last_checkin_time";
        public static final String REUSABLE = "reusable";
    }
    public static final class map {
        /**
         * Read by CouponMapActivity: COORDINATES names a Serializable Coordinates extra, and
         * PROMPT names an optional message that it shows in a dialog.
         */
        public static final String COORDINATES = "coordinates";
        public static final String PROMPT = "prompt";
    }
    //cache dir
    public static final class cache {
        /**
         * The three cache names are relative and end in "/", so a file name can be appended
         * directly. FILE_DIR is an absolute path on external storage.
         */
        public static final String CACHE_TEMP_DIR = "APP_Temp/";
        public static final String CACHE_IMAGE_DIR = "APP_Images/";
        public static final String CACHE_DATA_DIR = "APP_Cache/";
        public static final String FILE_DIR = "/sdcard/bizapp/";
    }
}
