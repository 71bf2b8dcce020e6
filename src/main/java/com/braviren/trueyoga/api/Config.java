/*
 * Holds the app's compile-time constants. These are a staging switch, regional base URLs for the
 * booking service and the fitness site, operation names for the booking service, relative paths on
 * the fitness site, language names, a preferences name, and the code and key names found in server
 * replies. Interface fields are implicitly public static final, and these initializers are
 * constant expressions. The compiler therefore copies the values into the classes that use them,
 * so changing one means recompiling those classes.
 */
package com.braviren.trueyoga.api;

public interface Config {


    boolean ON_STAGING = false;

    String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    String BASE_FITNESS_URL_TW = "https://www.gym-tw.example/";
    String BASE_FITNESS_URL_SG = "https://www.gym-sg.example/";
    String BASE_FITNESS_URL_CN = "https://www.gym-cn.example/";
    
    /**
     * Staging hosts exist only for SG and TW; the CN, TH and MY regions have one URL each.
     */
    String BASE_URL_SG_STAGING = "https://staging.booking-sg.example/Service.svc/";
    String BASE_URL_TW_STAGING = "https://staging.booking-tw.example/Service.svc/";
    String BASE_URL_CN = "https://www.booking-cn.example/Service.svc/";
    String BASE_URL = "https://booking-sg.example/Service.svc/";
    String BASE_URL_TW = "https://www.booking-tw.example/Service.svc/";
    String BASE_URL_TH = "https://booking.gym-th.example/Service.svc/";
    String BASE_URL_MY = "https://booking-my.example/Service.svc/";
    /**
     * These operation names have no leading slash. Retrofit resolves such a relative path under
     * the base URL's own path, which works because every base URL here ends in a slash.
     */
    String GET_ABOUT = "ws_GetAboutUs";
    String GET_MEMBER_LOGIN = "ws_MemberLogin";
    String GET_CLUB_TYPE = "ws_ClassCategory";
    String GET_CLASS_SCHEDULE = "ws_ClassScheduleList";
    String GET_NEWS = "ws_GetNews";
    String GET_HEALTH_TIPS_LISTING = "ws_GetHealthTipsListing";
    String GET_HEALTH_TIPS_BANNER = "ws_GetHealthTipsDetail";
    String GET_PROMO = "ws_GetPromotionListing";
    String GET_PROMO_DETAILS = "ws_GetPromotionDetail";
    String GET_WAITING_LIST = "ws_GetMemberWaitingList";
    String GET_HISTORY_LIST = "ws_GetMemberBookingHistory";
    String GET_FILTER_HISTORY_LIST = "ws_GetMemberBookingHistoryFilterByDate";
    String GET_CLASS_DETAIL_DESC = "ws_ClassTypeDesc";
    String GET_CLUB_NAME = "ws_GetClubLeftNavListing";
    String GET_BOOKED_CLASS = "ws_GetMemberClassListing";
    String GET_NOT_SHOW = "ws_GetMemberBookedNoShow";
    String GET_CONFIRMED_WAITINGLIST = "ws_ConfirmedWaitingListClass";
    String GET_CANCEL_CLASS = "ws_CancelClass";
    String GET_BOOK_CLASS = "ws_BookClass";
    String GET_REFER_FRIEND = "ws_PostReferFriend";

    String GET_FITNESS = "ws_GetFitnessListing";
    String GET_FITNESS_DETAIL = "ws_GetFitnessDetail";
    String GET_BADGE_COUNT = "ws_GetMemberBookedBadge";

    String GET_FREE_TRIAL = "ws_PostFreeTrial";
    String GET_PRIVILEGES = "ws_GetPrivilegeListing";
    String PREF_NAME = "TRUEYOGA";
    /**
     * PREF_NAME sits among the operation names but is not one of them.
     */
    String GET_PRIVILEGES_DETAIL = "ws_GetPrivilegeDetail";

    /**
     * The fitness base URLs end in a slash, so these relative paths append after it rather than
     * replacing the host's path.
     */
    String API_ABOUT_US = "mobileapp/aboutus";
    String API_MAIN_BANNER = "mobileapp/main-banner";
    String API_SMALL_BANNER = "mobileapp/small-banner";
    String API_NEWS = "mobileapp/news";
    String API_PROMOTIONS = "mobileapp/promotions";
    String API_HEALTH_TIPS = "mobileapp/health-tips";
    String API_FACILITIES = "mobileapp/facilities";
    String API_HISTORY_NOTIFICATION = "mobileapp/history";

    /**
     * GET_PRIVILEGE holds the same string as GET_PRIVILEGES, so either name sends the same
     * operation.
     */
    String GET_PRIVILEGE = "ws_GetPrivilegeListing";
    String GET_CLUB_LISTING = "ws_GetClubListing";
    String GET_CLUB_DETAIL_INFO = "ws_GetClubDetailInfo";
    String GET_CLUB_MAP = "ws_GetClubMap";
    String GET_IMAGE_GALLERY = "ws_GetClubGalleryList";

    /* languages */
    String LANGUAGE_ENGLISH = "english";
    String LANGUAGE_CHINESE = "chinese";

    interface WS {
        interface Response {

            interface Codes {
                /**
                 * A reply's code is compared against these: 200 for success, 999 for an error the
                 * server defines.
                 */
                int SUCCESS = 200;
                int CUSTOM_ERROR = 999;
            }

            interface Parameters {
                /**
                 * The keys under which a JSON reply carries its status code and message.
                 */
                String CODE = "resp_stateCode";
                String MESSAGE = "resp_stateMsg";
            }
        }

    }

}
