/*
 * Orders a list of icon entries and builds one item view per position for them. The constructor
 * sorts the list in place by ascending id unless its first entry has content type 5. sortIcons
 * derives a display order from usage counts and from whether each entry's file is present under
 * the yyband/videos directory, and marks each entry downloaded or not. getView rebuilds that order
 * on every call, fills a new IconManager with the entry at the given position, and records it in
 * maps by icon id.
 */
package com.belbeza.yaya.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.IconInfosBean;
import com.belbeza.yaya.utils.DateUtils;
import com.belbeza.yaya.utils.FileUtils;
import com.belbeza.yaya.view.CircleProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class IconItemCreator {
    /**
     * Held by reference, so the constructor's sort reorders the caller's list.
     */
    protected List<IconInfosBean> infosBeanList;

    public IconItemCreator(List<IconInfosBean> infosBeanList) {
        this.infosBeanList = infosBeanList;
        // An empty list is left as it is.
        if (infosBeanList.size()>0) {
            int type = infosBeanList.get(0).getContent_type();
            // The first entry's type decides for the whole list: type 5 keeps the given order.
            if (5 == type)
                return;
            Collections.sort(this.infosBeanList, new Comparator<IconInfosBean>() {
                @Override
                public int compare(IconInfosBean rhs, IconInfosBean lhs) {
					// Returns the first id minus the second despite the parameter names, giving
					// ascending order; e.g. ids 7 and 3 yield 4, so 3 comes first.
					return rhs.getId()-lhs.getId();
                }
            });
        }
    }

    /**
     * Builds a new list on each call and sets each entry's downloaded flag as a side effect.
     */
    public List<IconInfosBean> sortIcons() {
        List<IconInfosBean> returnList = new ArrayList<>();
        IconInfosBean max = null;
        for (IconInfosBean iconInfosBean : infosBeanList) {
            // Finds the most used entry outside type 5 with a count above zero; the strict > keeps
            // the earliest one on a tie.
            if (iconInfosBean.getContent_type() != 5 && iconInfosBean.getUsedCount() > 0) {
                if (null == max) {
                    max = iconInfosBean;
                } else if (iconInfosBean.getUsedCount() > max.getUsedCount()) {
                    max = iconInfosBean;
                }

            }
            String icon_url = iconInfosBean.getIcon_url();
            // Only URLs that are non-empty and do not start with unity, in any letter case, are
            // checked for a local file.
            if (!TextUtils.isEmpty(icon_url) && !icon_url.toLowerCase().startsWith("unity")) {
                // The file name is the text after the last slash; e.g. a/b/c.zip gives c.zip, and
                // a URL with no slash is used whole.
                String s = icon_url.substring(icon_url.lastIndexOf("/") + 1, icon_url.length());
                String downloadPath = FileUtils.creatSDDir("yyband/videos").getAbsolutePath() + "/";
                File file = new File(downloadPath + s);
                if (file.exists()) {
                    iconInfosBean.setDownloaded(true);
                    // Present files of type 5 go to the end; others go to the front, which
                    // reverses their relative order, e.g. A then B ends as B, A.
                    if (iconInfosBean.getContent_type()==5)
                        returnList.add(iconInfosBean);
                    else
                    returnList.add(0, iconInfosBean);
                } else {
                    iconInfosBean.setDownloaded(false);
                    // Entries whose file is missing go to the end, in list order.
                    returnList.add(returnList.size(), iconInfosBean);
                }
            } else {
                // Entries with no URL or a unity URL are also put at the front.
                returnList.add(0, iconInfosBean);
            }
        }
        // The most used entry is moved to the very front, which is the entry the position-0 badge
        // in getView marks.
        if (max != null) {
            returnList.remove(max);
            returnList.add(0, max);
        }
        return returnList;
    }

    /**
     * Keyed by icon id; a later view for the same id replaces the earlier entry.
     */
    public Map<Integer,IconManager> maps = new HashMap<>();
    public View getView(Context context,int positon){
        View root = View.inflate(context, R.layout.games_item, null);
        final IconManager iconManager = new IconManager(root);
        // Recomputes the whole order, including the file checks, on every call; positon must be
        // within the list size.
        IconInfosBean iconInfosBean = sortIcons().get(positon);
        iconManager.rootView.setTag(iconInfosBean);
        iconManager.iconId = iconInfosBean.getId();
        maps.put(iconManager.iconId,iconManager);
        String icon_url = iconInfosBean.getIcon_url();
        iconManager.iv_new_fbt_gameimage.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(iconInfosBean.getCreate_dt())){
            // Seven days in milliseconds: 1000*60*60*24*7 = 604,800,000, which fits in an int.
            long afterTwoDate = System.currentTimeMillis()-1000*60*60*24*7;
            long time = DateUtils.strToDate(iconInfosBean.getCreate_dt(), "yyyy/MM/dd HH:mm:ss").getTime();
            if (time > afterTwoDate){//发布日期在七天之内就显示new 否则不显示
                iconManager.iv_new_fbt_gameimage.setVisibility(View.VISIBLE);
            }
        }

        if (positon == 0&& iconInfosBean.getUsedCount() > 0){
            iconManager.iv_alway_fbt_gameimage.setVisibility(View.VISIBLE);
        }else{
            iconManager.iv_alway_fbt_gameimage.setVisibility(View.GONE);
        }
        iconManager.tv_game_name.setText(iconInfosBean.getIcon_name());
        // Two fixed values pick bundled drawables; any other value is loaded as an image through
        // Glide with a default image for loading and failure.
        if ("vvv1".equals(iconInfosBean.getIcon_img())) {
            iconManager.iv_fbt_gameimage.setImageResource(R.drawable.picture_1);
        } else if ("vvv2".equals(iconInfosBean.getIcon_img())) {
            iconManager.iv_fbt_gameimage.setImageResource(R.drawable.picture_2);
        } else {
            Glide.with(context)
                    .load(iconInfosBean.getIcon_img())
                    .placeholder(R.drawable.brush_default)
                    .error(R.drawable.brush_default)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(iconManager.iv_fbt_gameimage);
        }
        // The download overlay is set only for file-backed URLs; for the others these views keep
        // their layout defaults.
        if (!TextUtils.isEmpty(icon_url) && !icon_url.toLowerCase().startsWith("unity")) {
            if(iconInfosBean.isDownloaded()){
                iconManager.iv_download_fbt_gameimage.setVisibility(View.GONE);
                iconManager.bg_shape.setVisibility(View.GONE);
            }else{
                iconManager.iv_download_fbt_gameimage.setVisibility(View.VISIBLE);
                iconManager.bg_shape.setVisibility(View.VISIBLE);
            }
        }
        return iconManager.rootView;
    }

    /**
     * Holds the views of one item together with its download state.
     */
    static class IconManager {
        //    item 相关
        View rootView;
        TextView tv_game_name;
        ImageView iv_fbt_gameimage;
        ImageView iv_alway_fbt_gameimage;
        ImageView iv_new_fbt_gameimage;
        ImageView iv_download_fbt_gameimage;
        CircleProgressBar custom_circle_progressBar;
        ImageView bg_shape;
        private boolean isDownloading = false;
        int iconId;
        public IconManager(View root) {
            rootView = root;
            tv_game_name = (TextView) root.findViewById(R.id.tv_game_name);
            iv_fbt_gameimage = (ImageView) root.findViewById(R.id.iv_fbt_gameimage);
            iv_alway_fbt_gameimage = (ImageView) root.findViewById(R.id.iv_alway_fbt_gameimage);
            iv_new_fbt_gameimage = (ImageView) root.findViewById(R.id.iv_new_fbt_gameimage);
            bg_shape = (ImageView) root.findViewById(R.id.bg_shape);
            iv_download_fbt_gameimage = (ImageView) root.findViewById(R.id.iv_download_fbt_gameimage);
            custom_circle_progressBar = (CircleProgressBar) root.findViewById(R.id.custom_circle_progressBar);
        }

        /**
         * Can be called from any thread; off the main thread it reposts itself through
         * mainHandler. The first call swaps the download overlay for the progress bar, and
         * isDownloading is never cleared here, so the swap happens once per view.
         */
        public  void setProgress(final float progress) {
            if (MyApp.getInstance().isMainThread()) {
                if (!isDownloading){
                    isDownloading = true;
                    iv_download_fbt_gameimage.setVisibility(View.GONE);
                    bg_shape.setVisibility(View.GONE);
                    custom_circle_progressBar.setVisibility(View.VISIBLE);
                }
                custom_circle_progressBar.setProgressWithAnimation(progress);
            } else {
                MyApp.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(progress);
                    }
                });
            }
        }
    }
}
