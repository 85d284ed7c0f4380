/*
 * Shared string and int constants: keys for session and bundle data, tags under which fragments
 * are added and found, and the navigation menu's item labels with their indices. Each value is a
 * fixed literal, so code that writes and code that reads under a constant always agree.
 */
package biz.fenmelio.app.vbs.util;

public class Constant {

    //Session name elements
    public static final String USER_LOGIN_STATUS_KEY ="UserLoginStatus";
    public static final String USER_FIRSTNAME_KEY ="LoggedInUserFirstName";
    /**
     * Bundle keys must be the same on the writing and reading side, so change them only through
     * these constants.
     */
    public static final String USER_MANIFESTS_BUNDLE_KEY ="usermanifestsbundlekey";
    public static final String USER_SESSION_BUNDLE_KEY ="userSessionBundle";
    public static final String MANIFESTDETAIL_KEY ="manifestdetailkey";
    public static final String MANIFEST_ACTIVITY_TAG ="manifestactivity";

    //Fragment tag elements in One Stop
    public static final String ONESTOPDRAWERNAVIGATION_FRAGMENT_TAG ="onestopdrawernavigation_fragment";
    /**
     * Fragment tags are the names fragments are registered and looked up under; two tags with the
     * same value would return the wrong fragment.
     */
    public static final String LAUNCH_FRAGMENT_TAG = "home_fragment";
    public static final String FORGOTLOGIN_FRAGMENT_TAG ="forgotlogin_fragment";
    public static final String TROUBLESHOOTING_FRAGMENT_TAG ="troubleshooting_fragment";
    public static final String EXTRACONTENT_ABOUT_FRAGMENT_TAG = "extracontent_about_fragment";
    public static final String EXTRACONTENT_TERMSCONDITION_FRAGMENT_TAG ="extracontent_termscondition_fragment";
    public static final String EXTRACONTENT_PRIVACYPOLICY_FRAGMENT_TAG ="extracontent_privacypolicy_fragment";
    public static final String FEEDBACK_FRAGMENT_TAG ="feedback_fragment";
    public static final String EMPTY_MANIFEST_FRAGMENT_TAG ="emptymanifest_fragment";
    public static final String MANIFESTLIST_FRAGMENT_TAG ="manifestlist_fragment";
    public static final String MANIFESTDETAIL_FRAGMENT_TAG ="manifestdetail_fragment";

    //Navigation menu items
    public static final String MENU_HOME = "Home";
    /**
     * The indices run from 0 to 9 with no gaps or repeats, one for each label that has an index.
     */
    public static final int MENU_HOME_INDEX =0;
    public static final String MENU_LOGIN ="Log in";
    public static final int MENU_LOGIN_INDEX =1;
    /**
     * Log out is the only label without an index constant of its own.
     */
    public static final String MENU_LOGOUT ="Log out";
    public static final String MENU_ZONESTATUS ="Zone status";
    public static final int MENU_ZONESTATUS_INDEX =2;
    public static final String MENU_NOTIFICATION ="Notifications";
    public static final int MENU_NOTIFICATION_INDEX =3;
    public static final String MENU_MANIFESTS ="Manifests";
    public static final int MENU_MANIFESTS_INDEX =4;
    public static final String MENU_FEEDBACK ="Send feedback";
    public static final int MENU_FEEDBACK_INDEX =5;
    public static final String MENU_CONNECTION ="Check connection";
    public static final int MENU_CONNECTION_INDEX =6;
    public static final String MENU_TERMSCONDITION ="Terms & conditions";
    public static final int MENU_TERMSCONDITION_INDEX =7;
    public static final String MENU_PRIVACYPOLICY ="Privacy policy";
    public static final int MENU_PRIVACYPOLICY_INDEX =8;
    public static final String MENU_ABOUT ="About";
    public static final int MENU_ABOUT_INDEX =9;
}
