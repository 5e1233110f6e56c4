/*
 * Collects string constants in one class so that every user of a key or action name shares one
 * literal. Only the string value is ever compared, never the constant's name. Each value in the
 * class is distinct, and a new constant needs a value unused by the others, or the two would be
 * indistinguishable at runtime.
 */
package com.gallano.djdriver.entity;

public class KeywordLibrary {
	/**
	 * Keys whose names end in _URL or begin with MORE_, plus the city keys; several values simply
	 * repeat the name in lower case.
	 */
	public final static String BEIZHU_URL = "beizhu_url";
	public final static String INVITE_TEXT = "invite_text";
	public final static String INVITE_PAY_URL = "invite_pay_url";
	public final static String NOTICE_URL = "notice_url";
	public final static String RECHARGE_URL = "recharge_url"; 
	public final static String INCOME_DETAIL_URL = "income_detail_url"; 
	public final static String SCORE_DETAIL_URL = "score_detail_url";
	public final static String PRICE_URL = "price_url";
	public final static String PUNISH_URL = "punish_url";
	public final static String TITLE_URL = "title_url";
	public final static String MORE_KEHUDENGJI_URL = "more_kehudengji_url";
	public final static String MORE_BBS = "more_bbs";
	public final static String MORE_WECHAT = "more_wechat";
	public final static String DEFAULT_CITY = "default_city";
	public final static String CITY_LIST = "city_list";
	
	/**
	 * The value decides matches, so CLIENTID_DATA is the text clietid_data, not clientid_data.
	 */
	public final static String JPY_REGID_DATA = "jpy_regid_data";
	public final static String CHANNELID_DATA = "channelid_data";
	public final static String CLIENTID_DATA = "clietid_data";
	public final static String MIY_REGID_DATA = "miy_regid_data";
	
	/**
	 * Action names; TaxiMediaPlayer passes UPDATE_UI_ACTION to AppUtils.sendBroadcast after each
	 * playback change.
	 */
	public final static String POSITION_UPDATE_ACTION = "position_update_action";
	public final static String POSITION_UPDATE_FAILED_ACTION = "position_update_failed_action";
	public final static String UPDATE_UI_ACTION = "update_ui_action";
	public final static String CHANGE_MISSION_ACTION = "change_mission_action";
	public final static String NEW_ORDER_ACTION = "new_order_action";
	public final static String LOGIN_OUT_ACTION = "login_out_action";
	public final static String DRIVER_STATUS_UPDATE_ACTION = "driver_status_update_action";
	public final static String GRAB_ORDER_ACTION = "grab_order_action";
	public final static String LOCATION_UPDATE_ACTION = "location_update_action";
	/**
	 * Its value ends in actioin, and that exact text is what any matching code must use.
	 */
	public final static String LOCATION_UPDATE_FAILED_ACTION = "location_update_failed_actioin";
	public final static String LOCATION_NAVI_PRE_ACTION = "location_navi_pre_action";
	public final static String LOCATION_DRIVING_ACTION = "location_driving_action";
	public final static String USER_PAY_ACTION = "user_pay_action";
	/**
	 * Declared with signature protection in the manifest; below API 33 it limits a receiver to
	 * this app's own broadcasts.
	 */
	public final static String RECEIVER_PERMISSION = "com.gallano.djdriver.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
	public final static String ACCOUNT_UPDATE_ACTION = "account_update_action"; 
	public final static String INVALID_USER_ACTION = "invalid_user_action";
	public final static String COMPLAIN_ACTION = "complain_action";
	public final static String POI_UPDATE_ACTION = "poi_update_action";
	public final static String DRIVE_ROUTE_UPDATE_ACTION = "drive_route_update_action";

	public final static String DEBUG_INFO = "debug_info";
	
	/**
	 * Keys whose names suggest flags and driver state; their values repeat the names in lower
	 * case.
	 */
	public final static String DRIVER_STATUS = "driver_status";	
	public final static String IS_AUTO_LOGIN = "is_auto_login";	
	public final static String IS_REMEMBER_PSD = "is_remember_psd";	
	
	public final static String MOBILE = "mobile";	
	public final static String CALL_NUMBER = "call_number";
	public final static String CALL_TIME = "call_time";
	public final static String ORDER_ID = "order_id";
	
	public final static String USER_MESSAGE = "user_message";
	
	/**
	 * GRAB_ORDER, LOGIN_OUT and DRIVER_STATUS differ from GRAB_ORDER_ACTION, LOGIN_OUT_ACTION and
	 * DRIVER_STATUS_UPDATE_ACTION, so each pair is two separate keys.
	 */
	public final static String GRAB_ORDER = "grab_order";
	public final static String DRIVER_GEO_UPDATE = "driver_geo_update";
	public final static String LOGIN_OUT = "login_out";
	public final static String LOGIN_OUT_REASON = "login_out_reason";
	
	public final static String GRAB_ORDER_SUCCESS = "grab_order_success";
	public final static String GRAB_ORDER_FAILURE = "grab_order_failure";
	public final static String GRAB_ORDER_TIMEOUT = "grab_order_timeout";
	public final static String DRIVER_STATUS_UPDATE_FAIL = "driver_status_update_fail";
	/**
	 * Names beginning with SERVICE_ or AUDIO; GET_CLIENTID's value is get_clietid.
	 */
	public final static String SERVICE_ADD_ORDER = "service_add_order";	
	public final static String SERVICE_REMOVE_ORDER = "service_remove_order";	
	public final static String SERVICE_START_AUDIO = "service_start_audio";	
	public final static String SERVICE_PAUSE_AUDIO = "service_pause_audio";	
	public final static String SERVICE_STOP_AUDIO = "service_stop_audio";	
	public final static String OPEN_BROADCAST = "open_broadcast";	
	public final static String CHECK_XMPP = "check_xmpp";	
	public final static String GET_CLIENTID = "get_clietid";	
	public final static String SERVICE_UPDATE_ORDER_EFFECTIVE_TIME = "service_update_order_effective_time";
	public final static String SERVICE_UPDATE_ORDER_PLAY_STATU = "service_update_order_play_statu";
	public final static String SERVICE_CLEAR_ORDER_LIST = "service_clear_order_list";
	public final static String SERVICE_RELEASE_MEDIAPLAYER = "service_release_mediaplayer";
	
	public final static String TITLE = "title";
	public final static String LOCAL_URL = "local_url";
	public final static String APP_SETTINGS = "app_settings";
	public final static String PASSWORD_CHANGE_ACTION = "password_change_action"; 
	public final static String ACTIVITY_MAIN = "activity_main";
	public final static String ACTIVITY_RECORD = "activity_record";
	public final static String FEEDBACK_ACTION = "feedback_action";
	public final static String CARD_CREATE_ACTION = "card_create_action";
	public final static String CARD_EDIT_ACTION = "card_edit_action";
	public final static String AVATAR_CREATE_ACTION = "avatar_create_action";
	public final static String AVATAR_EDIT_ACTION = "avatar_edit_action";
	/**
	 * RECOMMENTD_TYPE's value is recommend_type, and the RULE_ values drop the RULE_ prefix, so
	 * only the value text matches.
	 */
	public final static String RECOMMENTD_TYPE = "recommend_type";
	public final static String HONGBAO_HELP = "hongbao_help";
	
	public final static String RULE_CASH_COUPON = "cash_coupon";
	public final static String RULE_RECOMMEND_PARTNER = "recommend_partner";
	public final static String RULE_RECOMMEND_USER = "recommend_user";
	
	public final static String AUDIO_START = "audio_start";
	public final static String AUDIO_PAUSE = "audio_pause";
	public final static String AUDIO_STOP = "audio_stop";
	public final static String AUDIO_FILE_NAME = "audio_file_name";
	public final static String AUDIO_FILE_INDEX = "audio_file_index";
	public final static String DEFAULT_VOLUME = "default_volume";
	public final static String IS_MAP_ALLOWED = "is_map_allowed";	
	public final static String IS_OFFLINEMAP_INSTALLED = "is_offlinemap_installed";	
	
	public final static String DRIVER_DETAIL= "driver_detail";
	public final static String OUT_STATE = "out_state";
	public final static String IS_INVALID_USER_HANDLED = "is_invalid_user_handled";	

	public final static String JSON_DATA = "json_data";	
	
	public final static String SOURCE_ACTIVITY = "source_activity";	
	
	public final static String AUDIO_ACTION = "audio_action";
	
	/**
	 * START_LATITIUDE's value is start_latitude; the start and end groups use six distinct values.
	 */
	public final static String START_LATITIUDE = "start_latitude";
	public final static String START_LONGITUDE = "start_longitude";
	public final static String START_POSITION = "start_position";
	public final static String END_LATITUDE = "end_latitude";
	public final static String END_LONGITUDE = "end_longitude";
	public final static String END_POSITION = "end_position";
	
	public final static String GRAB_GIFT_SUCCESS = "grab_gift_success";
	public final static String GRAB_GIFT_FAILURE = "grab_gift_failure";
}
