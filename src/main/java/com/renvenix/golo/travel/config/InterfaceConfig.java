/*
 * Collects the server addresses the app calls as string constants; there are no methods or state,
 * so there is no call order to keep. The values take three forms. Most are relative
 * "module/action" paths such as "user/login" with no host, which the sender must join to a base
 * address that this class does not define. Others are complete URLs made by appending
 * "action=service.method" to one of the two private bases, for example BASE_PATH followed by
 * "action=order_service.create". A few more are standalone absolute URLs, or bare action words
 * with no slash.
 */
package com.renvenix.golo.travel.config;

/**
 *
 * @ClassName: InterfaceConfig
 * @Description:接口集合类
 *
 */
public class InterfaceConfig {

	/**
	 * Ends in "?", so each constant built on it needs only its "action=service.method" text to
	 * form a complete request URL; any further parameters would have to follow with "&".
	 */
	private static final String BASE_PATH = "https://base.api.carservice.example/?";

	/**
	 * Second base, used the same way as BASE_PATH: the sim_card_service, mine_car_service,
	 * product_service and gps_info_service actions hang off this one, while order_service,
	 * goods_service and vision_service use BASE_PATH.
	 */
	private static final String APP_PATH = "https://apps.api.carservice.example/?";

	/**
	 * 版本升级接口
	 */
	public final static String VERSION_LATEST = BASE_PATH + "action=vision_service.latest";

	/*旅游相关*/
	//获取旅游活动列表
	public final static String GET_USER_TRAVELINFOLIST = "travel/getUserTravelInfoList";
	//申请参加旅游
	public final static String APPLY_ACTION = "apply/travelApply";

	//旅游申请记录列表
	public final static String ACTION_LIST = "apply/getTravelApplyList";

	/**
	 * One of several travel/ paths that differ only in the segment after the slash, so changing
	 * that segment alone points the request at another action.
	 */
	public final static String GET_TRAVEL_INFO_ACTION = "travel/getTravelInfo";
	//获取俱乐部成员的旅游行动列表
	public final static String GET_CLUB_TRAVEL_LIST_ACTION = "travel/getTravelInfoList";
	//领队获取自己管理的旅游活动列表
	public final static String GET_CLUB_ACTIONS_LIST = "travel/getAdminTravelInfoList";
	//俱乐部添加领队
	public final static String CLUB_ADD_LEADER = "club/addLeader";
	//获取是否乘车的用户列表
	public final static String TRAVEL_USERS_NO_TAKE_CAR = "apply/getNoTakeCarApplyUserList";
	/**
	 * Same apply/ prefix as TRAVEL_USERS_NO_TAKE_CAR above; the two paths differ only in the
	 * NoTakeCar versus IsTakeCar segment, so swapping them selects the other list.
	 */
	public final static String TRAVEL_USERS_TAKE_CAR = "apply/getIsTakeCarApplyUserList";

	/*IM相关*/
	//IM GPS信号上下线推送
	public final static String IM_GIS_SWITCH = "im/gisSwitch";
	//发送旅游活动通知
	public final static String SEND_TRAVEL_NOTIFY = "im/sendTravelNotify";



	/** 获取服务器首页banner */
	public final static String GET_INDEX_BANNER = "http://www.travelportal.example/?";


	/* 用户服务 */

	/** 退出登录 */
	public final static String LOGOUT = "user/logout";

	/** 修改密码 */
	public final static String MODIFY_PASSWORD = "user/modifyPassword";

	/** 修改用户性别，昵称，密码 */
	public final static String USER_INFO_EDIT = "user/edit";

	/** 获取用户信息 */
	public final static String USER_INFO = "user/getUserInfoById";

	/** 获取用户详情 */
	public final static String GET_USER_INFO = "user/info";

	/** 获取用户设备 */
	public final static String GET_USER_EQUITMENT = "user/getEquip";

	/** 验证图片验证码 */
	public final static String PROVEVERIfY_CODE = "user/vdcode";

	/** 发送注册验证码 */
	public final static String SEND_REGISTER_CODE = "user/send";

	/** 注册 */
	public final static String REGISTER = "user/register";

	/** 登录 */
	public final static String LOGIN = "user/login";
	/** 重置密码 */
	public final static String USER_RESET_PASSWORD = "user/resetPassword";

	// 用户头像设置:
	public final static String USER_SET_FACE = "http://file.api.carservice.example/?action=user_service.setface";
	/* 俱乐部服务 */
	// 获得我的其乐部列表
	public final static String MY_CLUBS = "club/getUserCLubInfoList";

	// 搜索俱乐部列表
	public final static String GET_SEARCH_CLUBS_LIST = "club/getClubInfoListByCity";

	// 获得推荐的活动列表
	public final static String GET_RECOMMEND_CLUBINFO_LIST = "club/getRecommendClubInfoList";
	/** 获取所有俱乐部列表 */
	public final static String GET_CLUBS_LIST = "club/getClubInfoList";
	/** 获取俱乐部详情 */
	public final static String CLUB_INFO = "club/info";
	/** 成员加入俱乐部 */
	public final static String CLUB_JOIN = "club/userJoin";

	/** 查询不同类型隐私设置表 */
	public final static String GET_RELATION_LIST = "user/party/list";

	/** 获取订单服务器记录 */
	public final static String ORDER_SERVER_RECORD = BASE_PATH + "action=order_service.service_record";
	/** 确认下单 */
	public final static String ORDER_CREATE = BASE_PATH + "action=order_service.create";
	/** 订单删除 */
	public final static String ORDER_DELETE = BASE_PATH + "action=order_service.delete";
	/** 订单详情查询 */
	public final static String ORDER_DETAIL = BASE_PATH + "action=order_service.detail";
	/** 订单支付准备 */
	public final static String ORDER_PREPARE_PAY = BASE_PATH + "action=order_service.prepare_pay";
	/** 支付订单列表 */
	public final static String PAY_ORDER_LIST = BASE_PATH + "action=order_service.get_user_list";

	/** 根据序列号获取流量 */
	public final static String GET_FLOW_BY_SERIAL_ACTION = APP_PATH + "action=sim_card_service.get_flow_by_serial";

	/**
	 * Bare action words with no module segment, unlike the "module/action" paths elsewhere; the
	 * talk, WIFI and navigation actions further down use the same style.
	 */
	public final static String BIND_SN = "userbinding";// 绑定设备
	public final static String SN_LIST = "getuserbindinginfo"; // 获得绑定设备列表
	public final static String UNBIND_SN = "deleteuserbindinginfo"; // 解除绑定
	/**
	 * Uses the travel/album/ path form although it sits among the device-binding words; the other
	 * album paths are in the album group below.
	 */
	public final static String ADD_ALBUM_RESOURCE = "travel/album/resource/add";// 添加相册资源

	/**
	 * Each car constant is a full URL, APP_PATH plus one mine_car_service action, so a sender uses
	 * it as it is and adds no base.
	 */
	public final static String CAR_BRAND = APP_PATH + "action=mine_car_service.query_x431_car_series"; // 品牌列表
	public final static String CAR_MODEL = APP_PATH + "action=mine_car_service.query_market_car_type"; // 型号列表
	public final static String CREATE_CAR = APP_PATH + "action=mine_car_service.save_mine_car_info";// 增加車輛
	public final static String MY_CARS = APP_PATH + "action=mine_car_service.get_car_info_list";// 当前用戶車輛
	public final static String DELATE_CAR = APP_PATH + "action=mine_car_service.remove_mine_car";// 删除車輛
	public final static String SET_DEFAULT_CAR = APP_PATH + "action=mine_car_service.set_default_car";
	public final static String UPDATE_CAR = APP_PATH + "action=mine_car_service.update_mine_car";// 更新車輛信息

	/**
	 * Also complete URLs on APP_PATH, one a product_service action and the other a
	 * sim_card_service action.
	 */
	public final static String REGISTER_AND_BIND = APP_PATH + "action=product_service.regist_product_afterConfig";// 绑定设备注册用户
	public final static String SIM_CARD_DO_ALIPAY_VERIFY = APP_PATH + "action=sim_card_service.do_alipay_verify";// 开户激活充
	// 获取市场流量 元
	public final static String GOODS_SERVICE_GET_FLOW = BASE_PATH + "action=goods_service.get_flow";

	/* 轨迹相关 */
	// 轨迹查询
	public final static String GET_MILEAGE_RECORD_WGS = APP_PATH + "action=gps_info_service.get_trip_record_wgs";
	// 轨迹回放
	public final static String GET_MONITOR_TIEM_WGS = APP_PATH + "action=gps_info_service.get_hisitory_position_record_wgs";
	// 监控页面最新的记录
	public final static String GET_MONITOR_NEW_RECORD_WGS = APP_PATH + "action=gps_info_service.get_real_time_data_wgs";
	// 监控页面获得批或者单点的最新记录
	public final static String GET_MONITOR_BATCH_GPS = APP_PATH + "action=gps_info_service.get_batch_real_gps_wgs";

	// 云音乐部分
	/** 走Android音乐player数据接口 */
	public static final String GET_MUSICS_LIST = "http://api.media.musicportal.example/api.php?";


	/*相册相关*/
	// 获取相册列表
	public final static String ALBUM_LIST = "travel/album/list";
	// 获取相册内资源列表
	public final static String ALBUM_RESOURCE_LIST = "travel/album/resource/list";
	// 删除相册内资源列表
	public final static String DELETE_ALBUM_RESOURCE = "travel/album/resource/delete";

	/** Action 上传人声淘号 */
	public static final String CREATE_MY_TALK = "createtalk";
	/**
	 * Holds a different action word from CREATE_MY_TALK above; both stay available, so the caller
	 * decides which one is sent.
	 */
	public static final String CREATE_MY_TALK_OLD = "createmytalk";
	/** Action 根据用户Id获取对应的我的人声淘号列表 */
	public static final String GET_MY_ALL_TALK = "getmyalltalk";
	/** Action 根据倨示Id数组查询对应人声淘号信息 */
	public static final String GET_TALK_NAME = "gettalknamewithouttoken";
	/**
	 * This is GET_TALK_NAME without the withouttoken suffix, so the two names select different
	 * actions.
	 */
	public static final String GET_TALK_NAME_OLD = "gettalkname";
	/** 关键字搜索一墷声淘好友 */
	public static final String SEARCH_TALK_LIST = "searchtalklist";
	/** Action Java修改绑定信息 */
	public static final String MODIFY_TALK_MESSAGE = "modifytalkmessage";
	/** Action Java修改云仓库人声淘号源图片地址 */
	public static final String MODIFY_IMAGEURL = "modifyimageurl";
	/** Action 获取相册详情 */
	public static final String ALBUM_INFO = "travel/album/info";

	/** Action 用户退订当前房间 */
	public static final String USER_QUIT_TALK = "userquittalk";
	/** Action java用户进入音频聊天室 */
	public static final String USER_JOIN_TALK = "userjointalk";
	/** Action java用户进入音频聊天室 */
	public static final String USER_JOIN_TALK_WITH_TOKEN = "userjointalkwithtoken";

	/** Action java获取WIFI列表 */
	public static final String GET_USER_WIFIS = "getuserwifis";
	/** Action java添加WIFI */
	public static final String ADD_USER_WIFI = "adduserwifi";
	/** Action java更新WIFI */
	public static final String UPDATE_USER_WIFI = "updateuserwifi";
	/** Action java删除WIFI */
	public static final String DELETE_USER_WIFI = "deleteuserwifi";


	/*笔记*/
	// 首页笔记列表
	public final static String NOTES_LIST = "notes/list";
	// 首页笔记详情
	public final static String NOTES_INFO = "notes/info";
	// 创建笔记
	public final static String CREATE_NOTES = "notes/create";
	// 修改笔记
	public final static String EDIT_NOTES = "notes/edit";
	// 删除笔记
	public final static String DELETE_NOTES = "notes/delete";
	// 发布笔记
	public final static String PUBLISH_NOTES = "notes/publish";
	// 收藏笔记
	public final static String NOTES_FAVORITE = "notes/favorite";
	// 笔记评论列表
	public final static String NOTES_COMMENTS = "notes/comment/list";
	// 添加笔记评论
	public final static String ADD_NOTES_COMMENT = "notes/comment/add";
	// 删除笔记评论
	public final static String DELETE_NOTES_COMMENT = "notes/comment/delete";
	/**
	 * Lies under notes/official/ rather than notes/, so it is a separate path from NOTES_INFO
	 * although both end in info.
	 */
	public final static String OFFICAL_NOTES_INFO = "notes/official/info";
	// 我的笔记列表
	public final static String MY_NOTES_LIST = "notes/user/list";


	/*活动（原“随笔”）*/
	// 推荐活动列表
	public final static String RECOMMEND_TRAVLE = "travel/recommendTravelList";
	// 推荐活动列表
	public final static String ESSAY_LIST = "essay/list";
	// 我的活动或其乐部的活动列表
	public final static String MY_ESSAY_LIST = "essay/user/list";
	// 活动或信息
	public final static String ESSAY_INFO = "essay/info";
	// 发布活动
	public final static String CREATE_ESSAY = "essay/create";
	// 删除活动
	public final static String DELETE_ESSAY = "essay/delete";
	// 收藏活动
	public final static String ESSAY_FAVORITE = "essay/favorite";
	// 收藏活动用户
	public final static String ESSAY_FAVORITE_USERS = "essay/favorite/userlist";
	// 活动评论
	public final static String ESSAY_COMMENTS = "essay/comment/list";
	// 添加活动评论
	public final static String ADD_ESSAY_COMMENT = "essay/comment/add";
	// 删除活动评论
	public final static String DELETE_ESSAY_COMMENT = "essay/comment/delete";

	/*地址及导航*/
	// 创建相册
	public final static String CREATE_ALBUM = "travel/album/create";

	// 导航推送
	public final static String NAV_PUSH_USER = "golonavigate";
	//导航特定用户的轨迹
	public final static String NAV_PUSH ="golonavigatespecific";

	//推荐歌单
	public final static String PUSH_SONG = "golopushsong";

	// 編輯相冊詳情
	public final static String EDIT_ALBUM = "travel/album/edit";
	// 刪除相冊組圖信息
	public final static String DELETE_ALBUM = "travel/album/delete";


	/**
	 * Holds the same string as ASSIGN_ROOM below, so both constants address the one
	 * apply/assignRoom path.
	 */
	public final static String EDIT_USER_ROOM = "apply/assignRoom";

	//接龙相关
	public final static String ASSIGN_ROOM = "apply/assignRoom";
	/**
	 * Like ASSIGN_ROOM, these apply/ paths carry no host and need the same base as the other
	 * relative constants.
	 */
	public final static String ASSIGN_VEHICLE = "apply/assignVehicle";
	public final static String APPLY_DELETEVEHICLEAPPLY = "apply/deleteVehicleApply";
	public final static String APPLY_ADDTRAVELAPPLYVEHICLE = "apply/addTravelApplyVehicle";
	/**
	 * Last of the apply/ paths; this group shares one prefix with APPLY_ACTION and ACTION_LIST
	 * near the top.
	 */
	public final static String APPLY_UPDATETRAVELAPPLY = "apply/updateTravelApply";

}
