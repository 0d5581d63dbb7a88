/*
 * Central table of server endpoint addresses, web page addresses, fixed video addresses, key
 * names, Android request codes and challenge status codes used across the app. Every server and
 * web address is built once, during class initialization, by putting a path after baseUrl, which
 * is read from MyApp.appConfig at that moment. Static initializers run in source order, so baseUrl
 * must stay the first field, and the app configuration must be ready before any code first touches
 * this class. Addresses ending in a query key such as token= expect the caller to append the value
 * directly after it.
 */
package com.belbeza.yaya.utils;

import com.belbeza.yaya.MyApp;

/**
 * All members are static. The non-final address fields can be reassigned by any code at run time,
 * while the final ones keep the value computed at class load.
 */
public class Constant {
    /**
     * Not a compile-time constant, so it is evaluated when the class initializes. If
     * MyApp.appConfig is still null then, initialization fails with ExceptionInInitializerError,
     * and later uses of the class fail with NoClassDefFoundError. Reassigning baseUrl afterwards
     * does not rebuild any address below, because each one was concatenated at load time.
     */
    public static String baseUrl = MyApp.appConfig.getApiBaseUrl();
    /**
     * The caller appends the token value straight after token=, so a token abc gives baseUrl +
     * /AutoUpdate/GetVersion?token=abc. This resolves to the same address as GET_NEW_VERSION, but
     * the two strings are built separately.
     */
    public static String AutoUpdate = baseUrl + "/AutoUpdate/GetVersion?token=";
    /**
     * A compile-time constant, so javac inlines false into every class that reads it. Changing it
     * needs those classes recompiled, not just this one.
     */
    public static final boolean TEST_URL = false;
    /**
     * Literal-only key constants like this are inlined at compile time as well. The final fields
     * built from baseUrl are not inlined and are read at run time, because baseUrl itself is not
     * constant.
     */
    public static final String WEB_APP_ID = "webappid";
    public static final String UNION_ID = "unionid";
    /**
     * Ends in a bare path with no query string. Text appended to it would extend the path rather
     * than add a parameter, unlike the addresses ending in token=.
     */
    public static String UPDATE_URL = baseUrl + "/AutoUpdate/HasNewVersion";//获取升级的基本信息
    public static String GETCURVERSION_URL
            = baseUrl + "/AutoUpdate/GetCurVersion";//获取升级基本信息
    public static String BLE_activation
            = baseUrl + "/Activation/activation"; // 激活牙牙
    public static String QUESTION_NEEDED_TO_KNOW
            = baseUrl + "/web/belbeza/anue.html";//用户注册时，填写用户信息页面
    public static String ADULT_RESULT
            = baseUrl + "/web/belbeza/adultresult.html";//成人结果
    public static String CHILD_RESULT
            = baseUrl + "/web/belbeza/childrenresult.html";//儿童结果
    public static String INDEX_SMILE_INFO
            = baseUrl + "/Smile/IndexSmileInfo?token=";//首页笑脸信息
    public static String LOGIN_BY_PHONE_VCODE_URL
            = baseUrl + "/Sys/SmsCheck";//软件端发送审核手机号的验证码
    /**
     * Declared final, unlike its neighbours. Here final only blocks reassignment; the value is
     * still concatenated at class load from whatever baseUrl held then.
     */
    public static final String CRE_ACCOUNT_URL = baseUrl + "/User/CreateFamily";//注册用户
    public static String LOGIN_BY_PHONE_PASSWORD_URL
            = baseUrl + "/User/Logon";//手机号，验证码登陆
    public static String LOG_CREATE
            = baseUrl + "/Log/Create?token=";//上传日志
    public static String Update_Family_HeadImg
            = baseUrl + "/User/UpdateFamilyDetailHeadImg?token=";//上传家庭头像
    public static String UPDATE_FAMILY_MEM_INFOR
            = baseUrl + "/User/UpdateFd?token=";//更新家庭成员信息
    public static String GET_FAMILY_MEMBER
            = baseUrl + "/User/GetFamilyDetailsByFId?token=";//获取家庭成员
    public static String ADD_FAMILY_MEMBER
            = baseUrl + "/User/AddFamilyMember?token=";//新增家庭成员
    public static String REMOVE_FAMILY_MEMBER
            = baseUrl + "/User/RemoveFamilyDetail?token=";//删除家庭成员
    public static String GET_UPLOAD_TOKEN
            = baseUrl + "/DFS/UploadToken?bucket=yyb-private&token=";//获取图片和语音上传token
    public static String GET_UPLOAD_TOKEN_TXT
            = baseUrl + "/DFS/UploadToken?bucket=yyb-private-data&token=";//获取Txt文件上传token
    /**
     * Resolves to the same address as Update_Family_HeadImg. Each is concatenated on its own, so
     * reassigning one leaves the other unchanged.
     */
    public static String UPDATE_HEAD_IMAGE
            = baseUrl + "/User/UpdateFamilyDetailHeadImg?token=";//更改头像，所有的图片用一个接口
    /**
     * Ends with baseUrl= rather than token=. Whatever the caller appends becomes the value of a
     * query parameter named baseUrl, which is unrelated to this class's baseUrl field. Characters
     * such as & or ? in the appended text are read as query syntax unless the caller encodes them.
     */
    public static String GET_ENCODED_IMAGE
            = baseUrl + "/DFS/PrivateURL?baseUrl=";//获得加密图片url地址
    public static String POST_DATA_TO_SQL
            = baseUrl + "/Score/saveFirstScore?token=";//1-15项得分信息，报文信息只有最原始底层的得分，地图，和电机状态
    public static String BRUSH_TIPS
            = baseUrl + "/Score/BriefHealthInfo?token=";//该接口返回各牙齿面贴士信息，根据各牙齿块name相互替换
    public static String GET_MY_STORAGE
            = baseUrl + "/Favorite/FavoriteCount?token=";//获取我的收藏数量
    public static String GET_FEEDBACK_URL
            = baseUrl + "/Research/GetFeedbackUrl?token=";//返回带token得反馈地址
    public static String FEEDBACK_SUCCESS
            = baseUrl + "/web/belbeza/thanks.html";//反馈提交成功后的地址
    public static String HOSPITAL_LIST
            = baseUrl + "/Doctor/NearbyHospital?token=";//获取附近医院列表（柜员，首页，我的关注）按照实际情况传值
    public static String DOCTOR_LIST
            = baseUrl + "/Doctor/DoctorList?token=";//筛选时候或者更多时候获取医生列表
    public static String DOCTOR_FOLLOW
            = baseUrl + "/Follow/AddDoctorFollow?token=";//关注医生
    public static String DOCTOR_UNFOLLOW
            = baseUrl + "/Follow/RemoveDoctorFollow?token=";//取消关注医生
    public static String HOSPITAL_FOLLOW
            = baseUrl + "/Follow/AddHospitalFollow?token=";//关注医院
    public static String HOSPITAL_UNFOLLOW
            = baseUrl + "/Follow/RemoveHospitalFollow?token=";//取消关注医院 //关注取消关注返回值一样都是1代表成功
    /**
     * From here on the address fields are final, so unlike the earlier non-final ones they cannot
     * be replaced at run time.
     */
    public static final String HOSPITAL_DETAIL_URL = baseUrl + "/Doctor/HospitalInfo?token=";  //医院详情界面数据
    public static final String HOSPITAL_DOCTOR_URL = baseUrl + "/Doctor/DoctorInfo?token=";  //医生界面
    public static final String CHALLENGE_STATUS = baseUrl + "/Config/MarketCampaignStatus?token=";  //读取PK大赛得状态

    /**
     * The challenge detail, quit, refund, share and certificate addresses follow the same pattern:
     * a fixed path ending in token= that waits for the caller's token.
     */
    public static final String CHALLENGE_DETAIL_TITLE = baseUrl + "/AdvCampaign/AdvCampaignApplyInfo?token=";  //PK详情标题
    public static final String CHALLENGE_DETAIL_TASK_LIST = baseUrl + "/AdvCampaign/AdvCampaignTaskUserList?token=";  //PK详情任务列表
    public static final String QUIT_CHALLENGE
            = baseUrl + "/AdvCampaign/AdvCampaignApplyForReturn?token=";  //退赛
    public static final String RESTE_QUIT_MSG
            = baseUrl + "/AdvCampaign/UpdateApplyForReturn?token=";  //重置申请退赛
    public static final String QUIT_CHALLENGE_RESULT
            = baseUrl + "/AdvCampaign/ApplyForReturnRefundInfo?token=";  //查看退赛结果
    public static final String QUIT_MONEY
            = baseUrl + "/AdvCampaign/ApplyForRefund?token=";  //申请退款
    public static final String SHARE_SMILE
            = baseUrl + "/AdvCampaign/ExecShareSmileTask?token=";  //点击分享笑脸产生得事件
    public static final String CHALLENGE_SUCESS_CERTIFICATE
            = baseUrl + "/AdvCampaign/AdvCampaignStatistics?token=";  //PK完成证书
    /**
     * The ward addresses under /DoctorWard/ all end in token=, so any further parameters must be
     * added by the caller after the token value.
     */
    public static final String DOCTOR_WARD_INFO_LIST
            = baseUrl + "/DoctorWard/DoctorWardInfoList?token=";  //益守护，守护医生界面，获取当前已经绑定了守护的医生，不传递Id只返回绑定了的医生
    public static final String ADD_GUARD
            = baseUrl + "/DoctorWard/AddDoctorWard?token=";  //添加守护
    public static final String REMOVE_GUARD
            = baseUrl + "/DoctorWard/RemoveDoctorWard?token=";  //退出守护
    public static final String CONFIRM_GUARD
            = baseUrl + "/DoctorWard/ConfirmDoctorWard?token=";  //确定守护
    public static final String MOUTH_GUARD_DOCTOR
            = baseUrl + "/DoctorWard/WardFamilyListIndex?token=";  //益守护，绑定该医生的用户列表
    public static final String MOUTH_GUARD_DOCTOR_ALL_BRUSH_STATE
            = baseUrl + "/DoctorWard/WardFamilyList?token=";  //益守护，绑定该医生的用户
    public static final String MY_FOLLOW_HOSPITAL
            = baseUrl + "/Follow/FollowHospitalList?token=";  //我的关注，关注医院信息
    public static final String MY_FOLLOW_DOCTOR
            = baseUrl + "/Follow/FollowDoctorList?token=";  //我的关注，关注医生信息
    public static final String SELECT_WARD_COUNT
            = baseUrl + "/DoctorWard/selectWardCount?token=";  //查询绑定医生和非绑定医生数量，包含提示数量。
    public static final String WARD_FALMILY_DETAIL_BY_DOCTOR
            = baseUrl + "/DoctorWard/WardFamilyDetailByDoctor?token=";  //查看老人详情
    public static final String SELECT_WARD_FAMILY_COUNT
            = baseUrl + "/DoctorWard/selectWardFamilyCount?token=";  //守护老人数量
    public static final String DOCTOR_LIST_BY_HOSPITAL
            = baseUrl + "/Doctor/DoctorListByHospitalId?token=";  //跟据医院Id获取医生列表,
    /**
     * The message addresses share the /Message/ path prefix and differ only in the action name,
     * each expecting a token appended at the end.
     */
    public static final String MESSAGE_INDEX_INFO = baseUrl + "/Message/MessageIndexInfo?token=";  //获取各类型消息列表接口,
    public static final String NOREAD_MESSAGE_COUNT = baseUrl + "/Message/NoReadMessageCount?token=";  //获取未读消息数量
    public static final String DELETE_MSG_BY_ID = baseUrl + "/Message/delMessageById?token=";  //根据消息Id删除消息
    public static final String DELETE_MSG_BY_TYPE = baseUrl + "/Message/delMessageByType?token=";  //根据消息类型清空消息数量
    public static final String MESSAGE_BY_TYPE = baseUrl + "/Message/MessageByType?token=";  //获取各类型消息列表
    public static final String MESSAGE_IS_READ_BY_ID
            = baseUrl + "/Message/setIsReadMessageById?token=";  //根据消息Id 消息设为已读
    public static final String MESSAGE_IS_READ_BY_TYPE
            = baseUrl + "/Message/setIsReadMessageByType?token=";  //根据消息类型设置为已读
    public static final String ADD_REMIND_FOR_USER
            = baseUrl + "/Message/addRemindForUser?token=";  //给个人提醒
    public static final String REMIND_INFO = baseUrl + "/Message/remindInfo?token=";  //提醒信息
    public static final String ADD_REMIND_FOR_TYPE
            = baseUrl + "/Message/addRemindForType?token=";  //提醒类型提醒
    public static final String ADD_REMIND_FOR_ALL
            = baseUrl + "/Message/addRemindForAll?token=";  //刷牙提醒
    public static final String REMIND_INFO_FOR_USER
            = baseUrl + "/Message/RemindInfoForUser?token=";  //个人提醒要传的，提醒ID
    public static final String UPDATE_ETDOCTOR_WARD
            = baseUrl + "/DoctorWard/UpdateEtDoctorWard?token=";  //筛选没有刷牙记录的用户列表
    public static final String CLOUD_INFO
            = baseUrl + "/Cloud/CloudInfo?token=";  //获取上云医院状态
    public static final String HEALTH_LEVEL_INFO_BEAN_API_REQUEST
            = baseUrl + "/User/HealthLevelInfo?token=";  //获取口腔健康比例指数
    /**
     * Same string as AutoUpdate; callers may use either name and get the same request address.
     */
    public static final String GET_NEW_VERSION
            = baseUrl + "/AutoUpdate/GetVersion?token=";  //获取文件最新版本和算法版本
    public static final String OFFICAL_CAMPAIGN_LIST
            = baseUrl + "/Campaign/OfficialCampaignList?token=";  //获取各种官方PK
    public static final String IS_BRUSH
            = baseUrl + "/Score/IsBrush?token=";  //刷牙和未刷牙用户
    public static final String SET_IS_READ_MSG_BY_MSG_URL
            = baseUrl + "/Message/setIsReadMessageByMsgUrl?token=";  //根据消息的跳转链接设置已读
    public static final String JOIN_OFFICAL_PK = baseUrl + "/Campaign/JoinCampaign?token=";  //加入官方PK
    public static final String HEALTH_INFO = baseUrl + "/AboutZs/HeathInfo?token=";  //口腔知识
    public static final String HEALTH_HEALTH_BANNER_LIST =
            baseUrl + "/Banner/GetBannerList?token=";  //banner


    public static final String CAMPAIGN_MODE_LIST =
            baseUrl + "/Campaign/CampaignModelListByUser?token=";  //获取模式pk
    public static final String DELETE_DISPLAY_CAMPAGIN =
            baseUrl + "/Campaign/setCampaignDisplay?token=";  //删除非加入pk


    /**
     * Absolute video addresses written out in full rather than built from baseUrl. A server change
     * made through app configuration leaves them unchanged.
     */
    public static final String SIX2TWELEF = "http://media.example/video/child6-12-V6.MP4.mp4";
    public static final String THREE2SIX = "http://media.example/video/child3-6-V6.MP4.mp4";
    public static final String CHENGREN_JIAOCHNEG = "http://media.example/video/adult-V5.MP4.mp4";
    public static final String BABY = "http://media.example/baby1102.mp4";
    public static final String SMILE = "http://media.example/smile1102.mp4";
    public static final String SHUAYA = "http://media.example/shuaya1102.mp4";
    public static final String SPORT = "http://media.example/sport1102.mp4";

    /**
     * Built from baseUrl like the other web pages, so it follows the configured server, unlike the
     * video addresses just above.
     */
    public static final String PLANURL = baseUrl + "/web/belbeza/health.html";
    /**
     * Plain key names. If a value has already been written to storage or into an Intent under one
     * of these names, changing the string leaves that earlier data unreachable under the new name.
     */
    public static final String IS_VISITOR = "visitor";
    public static final String USER_TYPE = "user_type";
    public static final String IS_UNION_ID = "isUnionId";
    /**
     * Activity and permission request codes. A result callback tells requests apart only by this
     * int, so codes used by the same screen must stay distinct. The values here are 1000 to 1003
     * and 101 to 105, and none of them repeat.
     */
    public static final int REQUEST_CODE_PERMISSION_READ_WRITE = 1000;
    public static final int REQUEST_CODE_PERMISSION_CAMERA = 1001;
    public static final int REQUEST_CODE_PERMISSION_TAKE_PIC_READ_WRITE = 1002;
    public static final int REQUEST_OPEN_GPS = 101;
    public static final int REQUEST_TAKE_PIC = 1003;
    public static final String SHOW_PK_RANK = "gotopkrank";//跳转到官方PK排行榜
    public static final int REQUET_CONE_DOCTOR_DETAIL = 102;
    public static final int REQUET_CONE_HOSPITAL_DETAIL = 103;
    public static final int REQUET_CONE_CONNECTED_DEVICE_FORM_PK = 104;
    public static final String LAST_READ_MSG_TIME = "last_read_msg_time";
    public static final String SELECT_FAMILY_MEMBER_BIRTHDAY = "fdid_birthday";
    public static final String LAST_CONNECTED_DEVICE = "last_connected_device";
    public static final String LAST_CONNECTED_DEVICE_NAME = "last_connected_device_name";  // 上次连接的设备的名称
    public static final String PRE_CONNECTED_DEVICE = "pre_connected_device";
    public static final String PRE_CONNECTED_DEVICE_NAME = "pre_connected_device_name";
    public static final String HIGH_SCORE_MJ = "high_score_mj";
    public static final String SELECTED_FAMILY_FDID = "fdid_game";
    public static final String SELECTED_FAMILY_NAME = "fdid_name";
    public static final String FAMILY_FID = "fid";
    /**
     * Sentinel int for the no-family case. Code that stores it or compares against it depends on
     * the exact value -100, so changing it would stop matching values saved earlier.
     */
    public static final int NO_FAMILY_FID = -100;
    public static final String IS_FROME_H5 = "isFromeH5";
    public static final String OPEN_APP_FORM_BROWER = "open_app_from_brower";
    public static final String APP_INSTRUCTIONS = "app_instructions";
    public static final String IS_OPEN_VEDIO_H5 = "isOpenVedioH5";

    public static final String US_HEAD_URL = "us_head_url";
    public static final String OPEN_MAIN = "open_main";
    public static final String TAKE_CAMERA_PHOTO_CORP_PATH = "take_camera_photo_crop_paht";
    public static final String HOSPITAL_SEARCH_HISTORY = "hospital_serach_history";
    public static final String HOSPITAL_DETAIL = "hospital_detail";
    public static final String NO_NEED_NOTICE_DOCTOR_GURAE = "no_notice";
    public static final String SAVE_FAIL_DATA = "save_fail_data";
    public static final String DOCTOR_DETAIL = "doctor_detail";
    public static final String PRE_BRUSH_INFO = "pre_brush_info";
    //JPush
    public static final String JPUSH_RECIVER_ACTION = "com.yyband.jpush";
    public static final String JPUSH_RECIVER_EXTRA = "jpush_extra";
    //FireChanllenge
    public static final int CHALLENGE_PAY_STATE_FINISH_REFUND = 3;//结束退单
    public static final int CHALLENGE_PAY_STATE_FINISH_REFUNDING = 2;//结束退单中
    public static final int CHALLENGE_STATE_UNTHROUGH = 2;//审核未通过
    public static final int CHALLENGE_STATE_THROUGH = 1;//审核通过
    public static final int CHALLENGE_STATE_FAIL = 6;
    public static final int CHALLENGE_STATE_COMPLETE = 5;//支付完成
    public static final int CHALLENGE_STATE_EXIST = 4;//过期
    public static final int CHALLENGE_STATE_GOING = 3;//挑战中
    public static final int CHALLENGE_STATE_APPLYING = 0;//申请中
    public static final int CHALLENGE_STATE_BRUSHING = 1;
    public static final int CHALLENGE_STATE_ADD_SMILE = 2;//H5添加笑脸状态
    public static final int CHALLENGE_STATE_EXIST_COMPLETE_REFUND = 7;//过期退款中
    public static final int CHALLENGE_STATE_FINISH_REFUND = 8;//完结，退款成功
    /**
     * Continues the 101 to 104 run of request codes, so it does not collide with REQUEST_OPEN_GPS
     * or the detail and device codes.
     */
    public static final int REQUEST_CODE_H5_ADD_SAMIL = 105;
    /**
     * Key names for Intent extras and stored timestamps. A sender and reader must use the same
     * constant for a value to be found.
     */
    public static final String H5_TO_CHALLENGE_CAMPID = "h5_to_challenge_id";
    public static final String SHUTUP_READ_OFF_DATA_TIME = "shutup_read_off_time";
    public static final String START_READ_OFF_DATA_TIME = "start_read_off_time";
    public static final String LAST_READ_OFF_DATA_TIME = "last_read_off_time";
    public static final String EXTRA_STATE = "extra_state";
    public static final String EXIT_CHALLENGE_BACK_TO_MAIN = "exitChallengeBackToMain";
    public static final String SHOW_LONG_PRESS_SMILE_SHARE_GUIDE = "show_long_press_smile_share_guide";  //长按分享引导
    public static final String SMILE_ITEM_DATA = "smile_item_data";
    public static final String SMILE_CLICK_POSITION = "smile_click_position";
    public static final String SMILE_CURRENT_POSITION = "current_positon";
    public static final String SMILE_DATA_LIST = "smile_data_list";
    //个人中心
    public static String MY_INDEX_DETAIL = baseUrl + "/web/belbeza/good.html";
    public static String MY_DISCOUNT_TICKET = baseUrl + "/web/belbeza/package.html";
    public static String MY_DEALS = baseUrl + "/web/belbeza/myorder.html";
    public static String MY_YAYABEANS = baseUrl + "/web/belbeza/money.html ";
    public static String MY_STROGE = baseUrl + "/web/belbeza/collect.html";
    public static String SETTING = baseUrl + "/web/belbeza/set.html";
    public static final String YAYA_CLIENT_SERVICE = baseUrl + "/web/belbeza/suggestion.html";
    /**
     * The four order addresses open the same myorder page and differ only in the name query value,
     * a1 to d1. Editing the page path means editing all four plus MY_DEALS.
     */
    public static final String WAIT_FOR_PAYMENT = baseUrl + "/web/belbeza/myorder.html?name=a1";//待付款
    public static final String WAIT_FOR_FAHUO = baseUrl + "/web/belbeza/myorder.html?name=b1";//待发货
    public static final String WAIT_FOR_SHOUHUO = baseUrl + "/web/belbeza/myorder.html?name=c1";//待收货
    public static final String WAIT_FOR_PINGJIA = baseUrl + "/web/belbeza/myorder.html?name=d1";//待评价
    public static final String JIATINFG_PK = baseUrl + "/web/belbeza/pk.html";//家庭PK
    public static final String MY_HEALTH_DOC = baseUrl + "/web/belbeza/document.html";//我的健康档案


    /**
     * Score lookup by date for family members. The token is appended last, like the other
     * endpoints.
     */
    public static final String GET_FAMILY_MEMBERS_SCORE = baseUrl + "/Score/ScoreInfoByDate?token=";  //获取家庭成员得分项得分情况
    /**
     * Key name only; it is not an address, despite sitting next to the score endpoint.
     */
    public static final String PK_SELECTED_FAMILY_ID = "pk_selected_member_id";


}
