/*
 * Turns JSON reply strings into the app's bean classes, with one static method per reply type.
 * Each method deserializes the whole reply and returns either the bean itself or its data part.
 * Most also keep the bean in a static field, which then holds only the latest result of that
 * method. Four methods build a fresh Gson, and the rest reuse MyApp.getGson().
 */
package com.belbeza.yaya.utils;

import com.google.gson.Gson;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.bean.Add_Family_Mem_Result;
import com.belbeza.yaya.bean.All_Family_Member_Infor;
import com.belbeza.yaya.bean.AutoUpdateApkBean;
import com.belbeza.yaya.bean.Boolean_user;
import com.belbeza.yaya.bean.Brush_Tips_Result_Bean;
import com.belbeza.yaya.bean.Create_Account_Result;
import com.belbeza.yaya.bean.FeedBackResultBean;
import com.belbeza.yaya.bean.GetEncodeImageBean;
import com.belbeza.yaya.bean.GetFamilyMemberScoreBean;
import com.belbeza.yaya.bean.Get_Qiniu_token_bean;
import com.belbeza.yaya.bean.NewApkBean;
import com.belbeza.yaya.bean.UpdateApkBean;
import com.belbeza.yaya.bean.Update_true_false_bean;
import com.belbeza.yaya.bean.V_code_s;
import com.belbeza.yaya.bean.Wechat_Get_Access_Token_Bean;
import com.belbeza.yaya.bean.Wechat_Get_State_Scope_Bean;

import java.util.List;

public class ParseUtils {
    /**
     * Each field is overwritten by its own method on every call, so it only reflects the most
     * recent reply of that type.
     */
    private static Boolean_user result1;
    private static V_code_s result;
    private static Get_Qiniu_token_bean result3;
    private static All_Family_Member_Infor result4;
    private static GetEncodeImageBean result5;
    private static Create_Account_Result result2;
    private static Add_Family_Mem_Result rresult6;
    private static Wechat_Get_Access_Token_Bean result6;
    private static Wechat_Get_State_Scope_Bean result7;
    private static GetFamilyMemberScoreBean result8;
    private static Brush_Tips_Result_Bean result9;
    private static FeedBackResultBean result10;
    private static Update_true_false_bean result11;
    private static NewApkBean result12;
    private static AutoUpdateApkBean result13;

    //解析json数据
    //返回值ss
    public static String parseJson_ss(String jsonStr) {
        // A new Gson per call, as in the next three methods; from parseJson_getEncodeImage_result
        // on, the shared MyApp instance is used.
        Gson gson1 = new Gson();
        result1 = gson1.fromJson(jsonStr, Boolean_user.class);
        // A null or empty jsonStr makes Gson return null, so this getData call would throw a
        // NullPointerException; the same holds for every method here that returns getData().
        return result1.getData();
    }

    // 创建账号结果
    public static Create_Account_Result.DataBean parseJson_createAccountResult(String jsonStr) {
        Gson gson1 = new Gson();
        result2 = gson1.fromJson(jsonStr, Create_Account_Result.class);
        return result2.getData();
    }

    //七牛token 结果解析
    public static String parseJson_qiniu_result(String jsonStr){
        Gson gson1 = new Gson();
        result3 = gson1.fromJson(jsonStr, Get_Qiniu_token_bean.class);
        // Returns only the data string of the parsed reply.
        return result3.getData();
    }

    // 查询所有的家庭成员信息
    public static List<All_Family_Member_Infor.DataBean> parseJson_allMemberInfor_result(String jsonStr){
        Gson gson1 = new Gson();
        result4 = gson1.fromJson(jsonStr, All_Family_Member_Infor.class);
         // Returns the list held by the bean itself, so result4 and the caller share the same list
         // object.
         return result4.getData();
    }


    // 获取编码图片结果
    public static String parseJson_getEncodeImage_result(String jsonString){
        result5 = MyApp.getGson().fromJson(jsonString, GetEncodeImageBean.class);
        return result5.getData();
    }

    // 添加家庭成员结果
    public static Integer parseJson_add_mem_Result(String jsonString){
        // Keeps the bean in a local variable, so unlike the other methods, no static field changes
        // on this call.
        Add_Family_Mem_Result addResult = MyApp.getGson().fromJson(jsonString, Add_Family_Mem_Result.class);
        return addResult.getData();
    }

    // 微信access_token结果解析
    public static Wechat_Get_Access_Token_Bean parseJson_wechat_get_access_token(String jsonString){
        result6 = MyApp.getGson().fromJson(jsonString, Wechat_Get_Access_Token_Bean.class);
        // Returns the whole bean, so a null or empty input comes back as null instead of throwing;
        // the state/scope and true/false parsers behave the same way.
        return result6;
    }

    // 微信state和scope参数解析
    public static Wechat_Get_State_Scope_Bean parseJson_Wechat_Get_State_Scope_Bean(String jsonString){
        result7 = MyApp.getGson().fromJson(jsonString, Wechat_Get_State_Scope_Bean.class);
        return result7;
    }

    // 家庭成员分数
    public static List<GetFamilyMemberScoreBean.DataBean> parseJson_getScore(String jsonString){
        result8 = MyApp.getGson().fromJson(jsonString, GetFamilyMemberScoreBean.class);
        // The list comes straight from the parsed bean, as in parseJson_brush_tips.
        return result8.getData();
    }

    // 刷牙提示结果解析
    public static List<Brush_Tips_Result_Bean.DataBean> parseJson_brush_tips(String jsonString){
        result9 = MyApp.getGson().fromJson(jsonString, Brush_Tips_Result_Bean.class);
        return result9.getData();
    }

    // 用户反馈返回结果解析
    public static FeedBackResultBean.DataBean parseJson_feedBackResult(String jsonString){
        result10 = MyApp.getGson().fromJson(jsonString, FeedBackResultBean.class);
        return result10.getData();
    }

    // 更新true/false结果解析
    public static Update_true_false_bean parseJson_app_true_false(String jsonString){
        result11 = MyApp.getGson().fromJson(jsonString, Update_true_false_bean.class);
        return result11;
    }
    // newinstall_apk 的url 解析
    public static NewApkBean.DataBean parseJson_install_apk_url(String jsonString){
        result12 = MyApp.getGson().fromJson(jsonString, NewApkBean.class);
        // Returns only the data part of the parsed NewApkBean.
        return result12.getData();
    }
    // autoUpdate_apk 更新升级信息解析
    public static UpdateApkBean parseJson_autoUpdateapk(String jsonString){
        result13 = MyApp.getGson().fromJson(jsonString, AutoUpdateApkBean.class);
        // The static field holds the AutoUpdateApkBean wrapper, but the caller gets its data, an
        // UpdateApkBean.
        return result13.getData();
    }

}
