/*
 * Caches two kinds of data in static fields and hands them to a DbCallback: an array of
 * FamilyMemberInfoBean and one ConfigInfoBean. Each getter first fills its field from a JSON file
 * through FileUtils when the field is null. Then, depending on the mode constant, it delivers the
 * cache, requests fresh data through ApiUtil, or both. A successful request replaces the field,
 * writes it back to the file and reports it. Icon usage counts in the config survive refreshes and
 * are saved on every click.
 */
package com.belbeza.yaya.dataapi;

import android.text.TextUtils;
import android.util.Log;

import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.bean.IconInfosBean;
import com.belbeza.yaya.dataapi.beans.ConfigInfoBean;
import com.belbeza.yaya.dataapi.beans.FamilyMemberInfoBean;
import com.belbeza.yaya.fragment.TabFragment;
import com.belbeza.yaya.utils.FileUtils;
import com.belbeza.yaya.utils.appUtils;
import com.lzy.okhttputils.model.HttpParams;

public class DbMgr {

    /**
     * 取得方式:1:使用本地缓存，0再使用远程数据库覆盖本地缓存; 2:优先取得远程数据库覆盖本地缓存
     */
    public static final int USE_LOCAL_AND_REMOTE = 0;
    public static final int USE_LOCAL_ONLY = 1;
    /**
     * Skips the up-front cache delivery and always requests; a successful request ends with
     * onData(null, false), as in mode 0.
     */
    public static final int USE_REMOTE_ONLY = 2;
    /**
     * Delivers the cache and stops when one exists; with no cache it falls through to the request,
     * like mode 0.
     */
    public static final int USE_LOCAL_FIRST = 3;
    /**
     * Skips the up-front delivery; after the request, on success or error, the current cache is
     * delivered with true, possibly null.
     */
    public static final int USE_REMOTE_FIRST = 4;

    public static class DbFamilyMemberInfoBean {
        private static FamilyMemberInfoBean[] mFamilyMemberInfoBeenArray;

        /**
         * Any mode other than 1, 2, 3 or 4 behaves like USE_LOCAL_AND_REMOTE. Example, mode 0 with
         * a cache: (cache, true), then after a non-empty reply (fresh, false), then (null, false).
         */
        public static void getFamilyMemberInfoBeanArray(int type, DbCallback<FamilyMemberInfoBean[]> callback) {
            if (mFamilyMemberInfoBeenArray == null) {
                String filename = "app_family_member_info_bean.json";
                FamilyMemberInfoBean[] beans = FileUtils.getObjectFile(filename, ApiRequest.GET_FAMILY_MEMBER.getClazz());
                // An empty or missing file leaves the field null, so the next call reads the file
                // again.
                if (beans != null && beans.length > 0) {
                    mFamilyMemberInfoBeenArray = beans;
                }
            }
            if (type == DbMgr.USE_LOCAL_ONLY) {
                callback.onData(mFamilyMemberInfoBeenArray, true);
            } else {
                if (mFamilyMemberInfoBeenArray != null && type != DbMgr.USE_REMOTE_ONLY && type != DbMgr.USE_REMOTE_FIRST) {
                    callback.onData(mFamilyMemberInfoBeenArray, true);
                    if (type == DbMgr.USE_LOCAL_FIRST) return;
                }

                ApiUtil.requestApi(ApiRequest.GET_FAMILY_MEMBER, null, new ApiCallback<FamilyMemberInfoBean[]>() {
                    @Override
                    public void onSuccess(FamilyMemberInfoBean[] result) {
                        // A null or empty reply keeps the old cache and file, but the closing call
                        // below still runs.
                        if (result != null && result.length > 0) {
                            mFamilyMemberInfoBeenArray = result;
                            saveDb();
                            callback.onData(mFamilyMemberInfoBeenArray, false);
                        }

                        // With REMOTE_FIRST and a non-empty reply the same array arrives twice,
                        // first with false and then with true.
                        if (type == DbMgr.USE_REMOTE_FIRST) {
                            callback.onData(mFamilyMemberInfoBeenArray, true);
                        } else {
                            callback.onData(null, false);
                        }
                    }

                    @Override
                    public void onError(String errCode, String errMessage) {
                        Log.e("DbMgr", "errCode=" + errCode + "; errMessage=" + errMessage);
                        // Other modes get only onError here, with no onData call.
                        if (type == DbMgr.USE_REMOTE_FIRST) {
                            callback.onData(mFamilyMemberInfoBeenArray, true);
                        }
                        callback.onError("网络请求失败");
                    }
                });
            }
        }

        /**
         * Skips writing when the cache is null or empty, so such a cache never overwrites the
         * file.
         */
        public static void saveDb() {
            if (mFamilyMemberInfoBeenArray != null && mFamilyMemberInfoBeenArray.length > 0) {
                String filename = "app_family_member_info_bean.json";
                FileUtils.saveObjectFile(filename, mFamilyMemberInfoBeenArray);
            }

        }
    }

    public static class DbConfigInfoBean {
        private static com.belbeza.yaya.dataapi.beans.ConfigInfoBean mConfigInfoBean;

        public static void getConfigInfoBean(int type, DbCallback<ConfigInfoBean> callback) {
            if (mConfigInfoBean == null) {
                String filename = "app_config_info_bean.json";
                ConfigInfoBean bean = FileUtils.getObjectFile(filename, ConfigInfoBean.class);
                // A file bean missing any of the three lists is ignored and the field stays null.
                if (bean != null && bean.getIconEnterType() != null && bean.getIconInfos() != null && bean.getMarketCampaignInfos() != null) {
                    mConfigInfoBean = bean;
                }
            }
            if (type == DbMgr.USE_LOCAL_ONLY) {
                callback.onData(mConfigInfoBean, true);
            } else {
                if (mConfigInfoBean != null && type != DbMgr.USE_REMOTE_ONLY && type != DbMgr.USE_REMOTE_FIRST) {
                    callback.onData(mConfigInfoBean, true);
                    if (type == DbMgr.USE_LOCAL_FIRST) return;
                }

                HttpParams params = new HttpParams();
                String versionName = appUtils.getVersionName(MyApp.getInstance().getApplication());
                params.put("sysos", "1");
                params.put("ver", versionName);
                // Sends the cached ts as st, or an empty string when nothing is cached.
                params.put("st", mConfigInfoBean != null ? mConfigInfoBean.getTs() : "");
                ApiUtil.requestApi(ApiRequest.CONFIG_INFO, params, new ApiCallback<ConfigInfoBean>() {
                    @Override
                    public void onSuccess(ConfigInfoBean result) {
                        if (result != null) {
                            // A reply with the same ts keeps the old object and sends no onData(…,
                            // false), though the file is still rewritten below.
                            if (mConfigInfoBean == null || !mConfigInfoBean.getTs().equals(result.getTs())) {
                                ConfigInfoBean old = mConfigInfoBean;
                                mConfigInfoBean = result;
                                // 需要显示保存下载数目
                                if (old != null) {
                                    // Each new icon takes the used count of the old icon with the
                                    // same id; seen is copied only when update_dt matches
                                    // (TextUtils.equals, so two nulls match), otherwise reset to
                                    // false. Icons with no old match keep the server values.
                                    for (IconInfosBean bean : mConfigInfoBean.getIconInfos()) {
                                        IconInfosBean tmpOld = null;
                                        for (IconInfosBean bean1 : old.getIconInfos()) {
                                            if (bean1.getId() == bean.getId()) {
                                                tmpOld = bean1;
                                                break;
                                            }
                                        }
                                        if (tmpOld != null) {
                                            bean.setUsedCount(tmpOld.getUsedCount());
                                            if (!TextUtils.equals(bean.getUpdate_dt(), tmpOld.getUpdate_dt())) {
                                                bean.setSeen(false);// 发生了改变
                                            } else {
                                                bean.setSeen(tmpOld.isSeen());
                                            }
                                        }
                                    }
                                }
                                callback.onData(mConfigInfoBean, false);
                            }
                            // Uses the unchecked overload, so a reply missing a list is still
                            // written and is then rejected by the load check.
                            saveDb(mConfigInfoBean);
                        }
                        if (type == DbMgr.USE_REMOTE_FIRST) {
                            callback.onData(mConfigInfoBean, true);
                        } else {
                            callback.onData(null, false);
                        }
                    }

                    @Override
                    public void onError(String errCode, String errMessage) {
                        if (type == DbMgr.USE_REMOTE_FIRST) {
                            callback.onData(mConfigInfoBean, true);
                        }
                        callback.onError("网络请求失败");
                    }
                });
            }
        }

        public static void saveDb() {
            if (mConfigInfoBean != null && mConfigInfoBean.getIconInfos() != null && mConfigInfoBean.getIconEnterType() != null && mConfigInfoBean.getMarketCampaignInfos() != null) {
                String filename = "app_config_info_bean.json";
                FileUtils.saveObjectFile(filename, mConfigInfoBean);
            }
        }

        /**
         * Writes the given bean without the list checks of saveDb().
         */
        public static void saveDb(ConfigInfoBean configInfoBean) {
            String filename = "app_config_info_bean.json";
            FileUtils.saveObjectFile(filename, configInfoBean);
        }

        /**
         * Clears only the memory copy; the next getConfigInfoBean reloads the file.
         */
        public static void clearConfigInfoBean() {
            mConfigInfoBean = null;
        }

        /**
         * Does nothing until getConfigInfoBean has filled the cache, and changes the cached icon
         * with the same id. max starts at 0 and only a higher count replaces it, so ties keep the
         * first icon. Example: ids 5 and 7 share a content type with 3 clicks each. Clicking 7
         * gives max 3, maxId 5 and count 4, so TabFragment.onDownloadComplete(7) runs. Clicking 5
         * also gives 4, but there is no call because 5 is maxId.
         */
        public static void addConfigInfoBeanUsedCount(IconInfosBean beans) {
            if (mConfigInfoBean != null) {
                // 找到同一类别下点击量最高的模块id
                int max = 0;
                int maxId = 0;
                for (IconInfosBean temp : mConfigInfoBean.getIconInfos()) {
                    if (temp.getContent_type() == beans.getContent_type()) {
                        if (max < temp.getUsedCount()) {
                            max = temp.getUsedCount();
                            maxId = temp.getId();
                        }
                    }
                }

                for (IconInfosBean bean : mConfigInfoBean.getIconInfos()) {
                    if (bean.getId() == beans.getId()) {
                        bean.setUsedCount(bean.getUsedCount() + 1);
                        saveDb();
                        if (bean.getUsedCount() > max && bean.getId() != maxId) {
                            TabFragment.onDownloadComplete(bean.getId());
                        }
                        break;
                    }
                }
            }
        }

    }
}
