/*
 * Typed endpoint descriptors for the backend. Each public constant pairs a path relative to
 * ApiUtil.getApiBase() with the class the response's data field is parsed into, and records
 * whether ApiUtil.requestApi sends it as GET or POST. Callers pass a constant together with an
 * ApiCallback of the matching type parameter to requestApi, which builds the URL from getUrl(),
 * picks the method from isGet() and converts the data with getClazz(). The constructors are
 * private and there are no setters, so the constants declared in the class are the only instances
 * and never change after class initialisation.
 */
package com.belbeza.yaya.dataapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belbeza.yaya.bean.ChallengeDetailTaskListItemBean;
import com.belbeza.yaya.bean.ChallengeDetailTitleDataBean;
import com.belbeza.yaya.bean.ChallengeSucessCertificateScoreBean;
import com.belbeza.yaya.dataapi.beans.BrushTipsResultBean;
import com.belbeza.yaya.dataapi.beans.ConfigInfoBean;
import com.belbeza.yaya.dataapi.beans.CreateFamilyBean;
import com.belbeza.yaya.dataapi.beans.FamilyInfoBean;
import com.belbeza.yaya.dataapi.beans.FamilyMemberInfoBean;
import com.belbeza.yaya.dataapi.beans.GetCurVersionBean;
import com.belbeza.yaya.dataapi.beans.GetFamilyDetailsByFIdBean;
import com.belbeza.yaya.dataapi.beans.HealthLevelInfoBean;
import com.belbeza.yaya.dataapi.beans.Records;
import com.belbeza.yaya.dataapi.beans.ScoreBrushInfoBean;
import com.belbeza.yaya.dataapi.beans.SmileListBean;
import com.belbeza.yaya.dataapi.beans.UserInfoBean;
import com.belbeza.yaya.dataapi.beans.VerificationCodeBean;
import com.belbeza.yaya.dataapi.beans.WeChatLogonBean;

/**
 * One constant can be reused for every call, because its three fields are set once in a private
 * constructor and exposed only through getters.
 */
public class ApiRequest<T> {
    /**
     * requestApi uses this flag to choose OkHttpUtils.get over post. Only GET_FAMILY_MEMBER,
     * GET_CUR_VERSION_BEAN_API_REQUEST and GET_FAMILY_DETAILS_BY_F_ID set it.
     */
    public boolean isGet(){
        return isGet;
    }

    /**
     * requestApi appends this path to the base exactly as written. Two pairs of constants share a
     * path: GET_FAMILY_MEMBER with GET_FAMILY_DETAILS_BY_F_ID, and
     * UPDATE_FAMAILY_DETIAL_HEADING_FILE with UPDATE_FAMILY_DETAIL_HEADIMG.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Passed with the envelope's data element to Gson.fromJson. Array classes make T an array, so
     * SMILE_LIST yields SmileListBean[]. Integer, Double and Boolean take a JSON primitive, String
     * takes a JSON string, and JsonObject or JsonArray returns the untyped tree for the caller to
     * read.
     */
    public Class<T> getClazz() {
        return clazz;
    }

    /**
     * Every constant here starts its path with a slash, so it is joined straight onto the base.
     */
    private String url;
    /**
     * Held as a plain Class, so a result type can be a class or an array but not a parameterised
     * type such as a List of beans.
     */
    private Class<T> clazz;
    /**
     * false means requestApi sends the request as POST.
     */
    private boolean isGet;
    /**
     * Defaults to POST; most constants use this form.
     */
    private ApiRequest(String url, Class<T> clazz) {
        this(url,clazz,false);
    }
    /**
     * The only constructor that stores values; the two-argument form delegates to it.
     */
    private ApiRequest(String url, Class<T> clazz,boolean isGet) {
        this.url = url;
        this.clazz = clazz;
        this.isGet=isGet;
    }
    /********************************验证码*******************************************/
    //验证码检测,post,return string
    public static final ApiRequest<String> SYS_SMS_CHECK=new ApiRequest<>("/Sys/SmsCheck",String.class);
    //获取短信验证码，post，return VerificationCodeBean
    public static final ApiRequest<VerificationCodeBean> SYS_SEND_SMS_FOR_LOGIN=new ApiRequest<>("/Sys/SendSmsForLogin",VerificationCodeBean.class);
    //配置信息请求，post，return ConfigInfoBean
    public static final ApiRequest<ConfigInfoBean> CONFIG_INFO=new ApiRequest<>("/Config/ConfigInfo",ConfigInfoBean.class);
/********************************家庭模块*******************************************/
    //家庭成员请求，get
    public static final ApiRequest<FamilyMemberInfoBean[]> GET_FAMILY_MEMBER=new ApiRequest<>("/User/GetFamilyDetailsByFId",FamilyMemberInfoBean[].class,true);


/********************************刷牙得分模块*******************************************/
    //7日刷牙记录，post，返回Records.BrushInfoIn7Day,
    public static final ApiRequest<Records.BrushInfoIn7Day[]> GET_BrushInfoIn7Day=new ApiRequest<>("/Score/BrushInfoIn7Day", Records.BrushInfoIn7Day[].class);
    ///得分管理刷牙记录记录，Score/ScoreInfoByDate，返回Records.ScoreInfoByDate []
    public static final ApiRequest<Records.ScoreInfoByDate[]> GET_ScoreInfoByDate=new ApiRequest<>("/Score/ScoreInfoByDate",Records.ScoreInfoByDate[].class);
    //简要健康信息，post，return BrushTipsResultBean
    public static final ApiRequest<BrushTipsResultBean> BRUSH_TIPS=new ApiRequest<>("/Score/BriefHealthInfo?token=",BrushTipsResultBean.class);
    //刷牙增加经验，post，return Integer
    public static final ApiRequest<Integer> BRUSH_ADD_POINT=new ApiRequest<>("/Exp/BrushAddPoint",Integer.class);
/********************************上传笑脸模块*******************************************/
    //上传笑脸，post，return string
    public static final ApiRequest<String> UPLOAD_SMILE=new ApiRequest<>("/Smile/UploadSmile",String.class);
    //主页笑脸信息，post，返回SmileListBean
    public static final ApiRequest<SmileListBean> INDEX_SMILE_INFO_BEAN_API_REQUEST=new ApiRequest<>("/Smile/IndexSmileInfo",SmileListBean.class);
    //我的笑脸列表，post，返回SmileListBean集合
    public static final ApiRequest<SmileListBean[]> SMILE_LIST= new ApiRequest<>("/Smile/SmileList",SmileListBean[].class);
    //笑脸首页显示，post，return string
    public static final ApiRequest<String> SMILE_ISINDEX=new ApiRequest<>("/Smile/IsIndex",String.class);
    //删除笑脸，post，return string
    public static final ApiRequest<String> DLE_SMINLE=new ApiRequest<>("/Smile/DelSmile",String.class);
/********************************积分流水模块*******************************************/
    //分享APP，post,return string
    public static final ApiRequest<String> EXP_SHARE_APP=new ApiRequest<>("/Exp/ShareAPP",String.class);


/********************************设置模块*******************************************/
    //上传家庭成员头像文件，post，return string
    public static final ApiRequest<String> UPDATE_FAMAILY_DETIAL_HEADING_FILE=new ApiRequest<>("/User/UpdateFamilyDetailHeadImgFile",String.class);
    //用户信息请求,/User/UserInfo,return UserInfoBean
    public static final ApiRequest<UserInfoBean> USER_INFO_ONE=new ApiRequest<>("/User/UserInfo",UserInfoBean.class);//用户信息请求
/********************************刷牙任务模块*******************************************/
    //刷牙信息，post，return ScoreBrushInfoBean.DataBean []
    public static final ApiRequest<ScoreBrushInfoBean.DataBean[]> SCORE_BRUSH_INFO=new ApiRequest<>("/Score/BrushInfo",ScoreBrushInfoBean.DataBean[].class);



    /********************************刷牙设置模块*******************************************/
    //获取家庭信息，post，return FamilyInfoBean
    public static final ApiRequest<FamilyInfoBean> FAMILY_INFO=new ApiRequest<>("/User/FamilyInfo",FamilyInfoBean.class);
    //更新家庭头像，post,return string
    public static final ApiRequest<String> UPDATE_FAMILY_HEAD_IMG=new ApiRequest<>("/User/UpdateFamilyHeadImg",String.class);
    //保存家庭名称，post,return string
    public static final ApiRequest<String> UPDATE_FAMILY_NAME=new ApiRequest<>("/User/UpdateFamilyName",String.class);

    //保存首次得分，post，return string
    public static final ApiRequest<String> SAVE_FIRST_SCORE=new ApiRequest<>("/Score/saveFirstScore",String.class);
    //同步离线得分数据，post，return string
    public static final ApiRequest<String> SAVE_SCORE_OFF_LINE=new ApiRequest<>("/Score/saveScoreOffLine",String.class);

    ///护理等级信息,/User/HealthLevelInfo ,return HealthLevelInfoBean
    public static final ApiRequest<HealthLevelInfoBean> HEALTH_LEVEL_INFO_BEAN_API_REQUEST=new ApiRequest<HealthLevelInfoBean>("/User/HealthLevelInfo", HealthLevelInfoBean.class);



/********************************升级模块*******************************************/
    //获取当前版本信息，get,return GetCurVersionBean
    public static final ApiRequest<GetCurVersionBean> GET_CUR_VERSION_BEAN_API_REQUEST = new ApiRequest<>("/AutoUpdate/GetCurVersion", GetCurVersionBean.class,true);
    //检测是否有新版本，post
    public static final ApiRequest<ApiRequest> HAS_NEW_VERSION=new ApiRequest<>("/AutoUpdate/HasNewVersion?version={version}",ApiRequest.class);

/********************************家庭管理*******************************************/
    //创建家庭,post,return CreateFamilyBean
    public static final ApiRequest<CreateFamilyBean> CREATE_FAMILY_BEAN_API_REQUEST=new ApiRequest<>("/User/CreateFamily",CreateFamilyBean.class);

    //添加家庭成员，post,return string
    public static final ApiRequest<String> ADD_FAMILY_MEMBER=new ApiRequest<>("/User/AddFamilyMember",String.class);
    //更新家庭成员头像，post,return string
    public static final ApiRequest<String> UPDATE_FAMILY_DETAIL_HEADIMG=new ApiRequest<>("/User/UpdateFamilyDetailHeadImgFile",String.class);
    //获取家庭成员信息，get,return GetFamilyDetailsByFIdBean []
    public static final ApiRequest<GetFamilyDetailsByFIdBean[]> GET_FAMILY_DETAILS_BY_F_ID=new ApiRequest<>("/User/GetFamilyDetailsByFId",GetFamilyDetailsByFIdBean[].class,true);
    //移除家庭成员,post,return string
    public static final ApiRequest<String> REMOVE_FAMILY_DETAIL=new ApiRequest<>("/User/RemoveFamilyDetail",String.class);
    //更新家庭成员,post,return string
    public static final ApiRequest<String> UPDATE_FD=new ApiRequest<>("/User/UpdateFd",String.class);

    /******************************WeChat 模块*******************************************/
//    微信登录，return WeChatLogonBean
    public static final ApiRequest<WeChatLogonBean> LOGON_BY_UNION_ID=new ApiRequest<>("/User/LogonByUnionId",WeChatLogonBean.class);
//游客模式登录
    public static final ApiRequest<String> DEMO_LOGIN=new ApiRequest<>("/User/DemoLogin",String.class);

//签到领积分, return Double
    public static final ApiRequest<Double> DO_SIGNIN=new ApiRequest<>("/SignIn/doSignIn",Double.class);

//广告活动
public static final ApiRequest<JsonObject> ADVCAMPAIGN_ADVCAMPAIGN=new ApiRequest<>("/AdvCampaign/AdvCampaign",JsonObject.class);

//    用户活动列表 post
    public static final ApiRequest<JsonArray> CAMPAIGN_MODEL_LIST_BY_USER=new ApiRequest<>("/Campaign/CampaignModelListByUser",JsonArray.class);
//设置活动显示 post
    public static final ApiRequest<Boolean> SET_CAMPAIGN_DISPLAY=new ApiRequest<>("/Campaign/setCampaignDisplay",Boolean.class);

//    查询活动配置信息
    public static final ApiRequest<ChallengeDetailTitleDataBean> ADV_CAMPAIGN_APPLY_INFO=new ApiRequest<>("/AdvCampaign/AdvCampaignApplyInfo",ChallengeDetailTitleDataBean.class);
//    活动统计 ChallengeSucessCertificateScoreBean
    public static final ApiRequest<ChallengeSucessCertificateScoreBean> ADV_CAMPAIGN_STATISTICS=new ApiRequest<>("/AdvCampaign/AdvCampaignStatistics",ChallengeSucessCertificateScoreBean.class);
    //活动打卡人员列表ChallengeDetailTaskListItemBean

    public static final ApiRequest<ChallengeDetailTaskListItemBean[]> ADV_CAMPAIGN_TASK_USER_LIST=new ApiRequest<>("/AdvCampaign/AdvCampaignTaskUserList",ChallengeDetailTaskListItemBean[].class);

}
