/*
 * Groups icon entries into categories and shows each category as a collapsible grid row in a
 * ListView, then sends a tapped icon to a download, a video or a game screen. initData sorts
 * iconInfos into contents by content_type and fills names and status. ListItemAdapter builds one
 * CategoryManager per row, and each manager lays its icons out three to a TableRow through
 * IconItemCreator. The static mAllAdapter list lets the static onProgressChanged and
 * onDownloadComplete reach the row that shows a given icon. A tap goes through onIconItemClick,
 * optional viewing limits read from a stored PreBrushInfoBean, the server check
 * requestMemberIsHasBrushed and finally dealWidthIsBrush; setData must run before the view is
 * created, or initData builds nothing.
 */
package com.belbeza.yaya.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.DeviceScanActivity;
import com.belbeza.yaya.activity.VedioActivity;
import com.belbeza.yaya.base.BackHandledFragment;
import com.belbeza.yaya.bean.BaseBean;
import com.belbeza.yaya.bean.IconEnterType;
import com.belbeza.yaya.bean.IconInfosBean;
import com.belbeza.yaya.bean.PreBrushInfoBean;
import com.belbeza.yaya.bean.RequestIsBrushBean;
import com.belbeza.yaya.bluetooth.BleToothManager;
import com.belbeza.yaya.dataapi.DbMgr;
import com.belbeza.yaya.munity.UnityPlayerActivity;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.belbeza.yaya.utils.DateUtils;
import com.belbeza.yaya.utils.DiffProcessSpUtils;
import com.belbeza.yaya.utils.FileUtils;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.belbeza.yaya.utils.VideoDownloader;
import com.belbeza.yaya.view.CircleProgressBar;
import com.google.gson.JsonSyntaxException;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class TabFragment extends BackHandledFragment {
    private ListView lv_fragment_tab;
    /**
     * One icon list per category, kept index-aligned with names so that row i shows names.get(i)
     * over contents.get(i).
     */
    private List<List<IconInfosBean>> contents = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    /**
     * Holds one entry per category index; initData sets every entry to true.
     */
    private Map<Integer, Boolean> status = new HashMap<>();
    /**
     * Static, so it is shared by every instance of this fragment. initData adds an adapter and
     * onDestroyView removes the one attached to the list, which lets the static download callbacks
     * reach only lists whose views still exist.
     */
    private static List<ListItemAdapter> mAllAdapter = new ArrayList<>();

    /**
     * Cached flag read in onCreateView; the value "YES" shows the join-plan popup instead of the
     * device-connect prompts.
     */
    private String isTourists;
    private View view;
    /**
     * Icon URL of the last tapped downloadable icon. startPlayVideo and the ordinary-toothbrush
     * choice take the local file name from its last path segment.
     */
    private String downloadUrl;

    private List<IconInfosBean> iconInfos;
    private List<IconEnterType> iconTypes;
    /**
     * Icon of the current tap, set in onIconItemClick. The later asynchronous steps (server
     * callback, dialogs, onActivityResult) read it when they run, not when the tap happened.
     */
    private IconInfosBean dataBeans;

    /**
     * Icon of the last long press; the share and delete popups read it when their buttons are
     * pressed.
     */
    private IconInfosBean mDataBeans;

    /**
     * Keeps both lists by reference. It must be called before onViewCreated, because initData
     * returns early while iconInfos is null.
     */
    public void setData(List<IconInfosBean> iconInfos, List<IconEnterType> types) {
        this.iconInfos = iconInfos;
        this.iconTypes = types;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onActivityResult posts delayed work on this view.
        view = inflater.inflate(R.layout.fragment_tab, container, false);
        isTourists = CacheUtils.getString("isTourists");
        initView();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so initView has already found the ListView that initData fills.
        initData();
    }

    @Override
    public void onDestroyView() {
        if (lv_fragment_tab != null) {
            // Drops this list's adapter from the static registry so that later download events no
            // longer touch rows of a destroyed view.
            mAllAdapter.remove(lv_fragment_tab.getAdapter());
        }
        super.onDestroyView();
    }

    public void initView() {
        lv_fragment_tab = (ListView) view.findViewById(R.id.lv_fragment_tab);
    }

    /**
     * Rebuilds the categories from iconTypes and iconInfos. For example, types with ids 7 and 3
     * give typeMap {7→0, 3→1}, and an icon with content_type 3 goes into contents.get(1). An icon
     * whose content_type matches no type id makes typeMap.get return null, and unboxing it throws
     * NullPointerException. Each call registers one more adapter in mAllAdapter.
     */
    public void initData() {
        if (iconInfos == null) return;

        // Clearing first lets the method run again without duplicating categories.
        names.clear();
        contents.clear();
        status.clear();
        // Maps a type id to its position in names and contents, which is the order iconTypes
        // gives.
        Map<Integer, Integer> typeMap = new HashMap<>();
        int index = 0;
        for (IconEnterType enterType : iconTypes) {
            names.add(enterType.getType_name());
            typeMap.put(enterType.getId(), index);
            contents.add(new ArrayList<IconInfosBean>());
            index++;
        }

        for (int i = 0; i < iconInfos.size(); i++) {
            IconInfosBean infoBean = iconInfos.get(i);
            int contentType = infoBean.getContent_type();
            List<IconInfosBean> infos = contents.get(typeMap.get(contentType));
            infos.add(infoBean);
        }

        for (int i = 0; i < names.size(); i++) {
            status.put(i, true);
        }

        ListItemAdapter adapter = new ListItemAdapter();
        mAllAdapter.add(adapter);

        lv_fragment_tab.setAdapter(adapter);
    }

    /**
     * Shows one row per category. viewMap keeps the newest CategoryManager for each position so
     * that download events can find the icon views inside it.
     */
    class ListItemAdapter extends BaseAdapter {
        private Map<Integer, CategoryManager> viewMap = new HashMap<>();
        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call and ignores convertView. Each row therefore gets
            // a new CategoryManager whose openStatus starts false, so a row that scrolls back into
            // view is collapsed again.
            View child_view = View.inflate(getActivity(), R.layout.child_show_item, null);
            CategoryManager manager = new CategoryManager(child_view, i);
            manager.reloadView();
            // Replaces any earlier manager at this position, so only the newest row view for a
            // category receives progress updates.
            viewMap.put(i, manager);

            // Applies AutoUtils size scaling to the whole row before it is returned to the list.
            AutoUtils.autoSize(manager.rootView);
            return manager.rootView;
        }

        /**
         * Looks up iconId in the icon-view map of every row and sets the progress on each match;
         * rows without the icon are skipped.
         */
        public void onProgressChanged(int iconId, float progress) {
            Iterator<CategoryManager> iterator = viewMap.values().iterator();
            while (iterator.hasNext()) {
                CategoryManager next = iterator.next();
                if (next.iconItemCreator.maps.containsKey(iconId)) {
                    next.iconItemCreator.maps.get(iconId).setProgress(progress);
                }
            }
        }

        /**
         * Rebuilds every row that contains the icon so that IconItemCreator redraws it in its
         * downloaded state.
         */
        public void onDownloadComplete(int iconId) {
            Iterator<CategoryManager> iterator = viewMap.values().iterator();
            while (iterator.hasNext()) {
                CategoryManager next = iterator.next();
                if (next.iconItemCreator.maps.containsKey(iconId)) {
                    next.reloadView();
                }
            }
        }
    }

    /**
     * Static entry point, so download code can report progress without holding a fragment. It fans
     * out to every registered adapter.
     */
    public static void onProgressChanged(int iconId, float progress) {
        Iterator<ListItemAdapter> iterator = mAllAdapter.iterator();
        while (iterator.hasNext()) {
            iterator.next().onProgressChanged(iconId, progress);
        }
    }

    /**
     * Static fan-out for a finished download. Since reloadView reposts itself to the main thread,
     * this may be called from any thread.
     */
    public static void onDownloadComplete(int iconId) {
        Iterator<ListItemAdapter> iterator = mAllAdapter.iterator();
        while (iterator.hasNext()) {
            iterator.next().onDownloadComplete(iconId);
        }
    }

    //设置listView每一个条目内容
    class CategoryManager {

        /**
         * Root of one category row. CategoryManager binds that row's views and its icon grid and
         * keeps the row's expanded or collapsed state.
         */
        public View rootView;
        public LinearLayout ll_open_or_close;
        public TextView tv_open_or_close;
        public ImageView iv_open_or_close;
        public TextView tv_name_fragment_tab_item;
        public TextView tv_new_num;
        public TableLayout csi_table_boty;
        /**
         * Built on contents.get(i) by reference, so seen flags set through it change the same
         * beans that initData stored.
         */
        public IconItemCreator iconItemCreator;
        /**
         * Whether table rows after the first are shown; reloadView reapplies it after each
         * rebuild.
         */
        private boolean openStatus = false;

        /**
         * Binds the row views, sets the category title and sets the container margins. Row 0 gets
         * a 10dp top and bottom margin, and later rows get only a 10dp bottom margin, so rows end
         * up 10dp apart with a gap above the first.
         */
        public CategoryManager(View rootView, int i) {
            this.rootView = rootView;
            this.ll_open_or_close = (LinearLayout) rootView.findViewById(R.id.ll_open_or_close);
            this.tv_open_or_close = (TextView) rootView.findViewById(R.id.tv_open_or_close);
            this.iv_open_or_close = (ImageView) rootView.findViewById(R.id.iv_open_or_close);
            this.tv_name_fragment_tab_item = (TextView) rootView.findViewById(R.id.tv_name_fragment_tab_item);
            this.tv_new_num = (TextView) rootView.findViewById(R.id.tv_new_num);
            this.csi_table_boty = (TableLayout) rootView.findViewById(R.id.csi_table_body);
            tv_name_fragment_tab_item.setText(names.get(i));
            this.iconItemCreator = new IconItemCreator(contents.get(i));

            LinearLayout ll_container = (LinearLayout) rootView.findViewById(R.id.ll_container);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_container.getLayoutParams();
            int margin = Tools.dip2px(getContext(), 10);
            if (i == 0) {
                layoutParams.setMargins(0, margin, 0, margin);
            } else {
                layoutParams.setMargins(0, 0, 0, margin);
            }
            ll_container.setLayoutParams(layoutParams);
        }

        public void reloadView() {
            // Returns when the fragment is detached, which also covers a reload posted to run
            // after detaching.
            if (getContext() == null) {
                return;
            }
            // The views may only be changed on the main thread. Called from any other thread, the
            // same method is posted to mainHandler and runs again there.
            if (MyApp.getInstance().isMainThread()) {
                // Clearing the table first keeps repeated reloads from stacking duplicate rows.
                csi_table_boty.removeAllViews();

                final int tableRowHeight = Tools.dip2px(getContext(), 125);
                final int itemWidth = Tools.dip2px(getContext(), 80);

                // Fills rows of three. With 7 icons the loop runs at i = 0, 3 and 6 and builds
                // three rows. The last row holds one icon plus two invisible 80×125dp
                // placeholders, which keep the columns aligned.
                for (int i = 0; i < iconItemCreator.infosBeanList.size(); i += 3) {
                    TableRow tableRow = new TableRow(getContext());
                    for (int j = i; j < i + 3; j++) {
                        if (j < iconItemCreator.infosBeanList.size()) {
                            View currentView = iconItemCreator.getView(getContext(), j);
                            currentView.setOnClickListener(onItemClickListener);
                            currentView.setOnLongClickListener(onItemLongClickListener);
                            tableRow.addView(currentView);
                        } else {
                            RelativeLayout rl = new RelativeLayout(getContext());
                            rl.setLayoutParams(new TableRow.LayoutParams(itemWidth, tableRowHeight));
                            // INVISIBLE, not GONE, so the placeholder still takes up its cell's
                            // space.
                            rl.setVisibility(View.INVISIBLE);
                            tableRow.addView(rl);
                        }
                    }
                    csi_table_boty.addView(tableRow);
                }
                if (iconItemCreator.infosBeanList.size() <= 0) {
                    // An empty category is hidden and shrunk to a 1-pixel-high list item, so it
                    // takes up almost no room.
                    rootView.setVisibility(View.GONE);
                    rootView.setLayoutParams(new AbsListView.LayoutParams(0, 1));
                } else {
                    rootView.setVisibility(View.VISIBLE);
                    rootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    // The badge count is taken from the list that sortIcons returns. The badge
                    // shows only for a positive count.
                    final List<IconInfosBean> copyBeans = iconItemCreator.sortIcons();
                    int newCount = count(copyBeans);
                    if (newCount > 0) {
                        tv_new_num.setText(newCount + "");
                        tv_new_num.setVisibility(View.VISIBLE);
                    } else {
                        tv_new_num.setVisibility(View.GONE);
                    }
                    // Three or fewer icons fit in one TableRow, so no expand toggle is needed and
                    // the table wraps its content.
                    if (iconItemCreator.infosBeanList.size() <= 3) {
                        ll_open_or_close.setVisibility(View.GONE);
                        csi_table_boty.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    } else {
                        if (!openStatus) {
                            tv_open_or_close.setText("展开");
                            iv_open_or_close.setImageResource(R.drawable.open);
                            // Collapsed state: hides every TableRow from the last down to index 1.
                            // The loop stops at j > 0, so the first row always stays visible.
                            for (int j = csi_table_boty.getChildCount() - 1; j > 0; j--) {
                                View item = csi_table_boty.getChildAt(j);
                                item.setVisibility(View.GONE);
                            }
                        } else {
                            tv_open_or_close.setText("收起");
                            iv_open_or_close.setImageResource(R.drawable.close);
                            for (int j = csi_table_boty.getChildCount() - 1; j > 0; j--) {
                                View item = csi_table_boty.getChildAt(j);
                                item.setVisibility(View.VISIBLE);
                            }
                        }

                        // The listener is set again on every reload. It flips openStatus and
                        // applies the change at once, without a full rebuild.
                        ll_open_or_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openStatus = !openStatus;
                                if (openStatus) {
                                    tv_open_or_close.setText("收起");
                                    // Expanding hides the badge and marks every icon in this
                                    // category as seen.
                                    tv_new_num.setVisibility(View.GONE);
                                    iv_open_or_close.setImageResource(R.drawable.close);

                                    boolean changed = false;
                                    for (int j = csi_table_boty.getChildCount() - 1; j > 0; j--) {
                                        csi_table_boty.getChildAt(j).setVisibility(View.VISIBLE);
                                    }

                                    for (IconInfosBean info : iconItemCreator.infosBeanList) {
                                        if (!info.isSeen()) {
                                            info.setSeen(true);
                                            changed = true;
                                        }
                                    }

                                    if (changed) {
                                        // Saves only when at least one flag changed, so expanding
                                        // a category that is already fully seen causes no database
                                        // write.
                                        DbMgr.DbConfigInfoBean.saveDb();
                                    }
                                } else {
                                    tv_open_or_close.setText("展开");
                                    iv_open_or_close.setImageResource(R.drawable.open);
                                    for (int j = csi_table_boty.getChildCount() - 1; j > 0; j--) {
                                        View item = csi_table_boty.getChildAt(j);
                                        item.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                    }
                }
            } else {
                MyApp.getInstance().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reloadView();
                    }
                });
            }
        }
    }

    //设置图的点击事件
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // One listener is shared by every icon view. The tapped view's tag holds its
            // IconInfosBean.
            onIconItemClick(view);
        }
    };

    private View.OnLongClickListener onItemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {

            // Returning true in every branch marks the long press as handled, so no click follows
            // it.
            mDataBeans = (IconInfosBean) view.getTag();
            if (mDataBeans == null) {

                return true;
            }
            String url = mDataBeans.getIcon_url();
            if (TextUtils.isEmpty(url)) {
                return true;
            }
            // The local file name is the URL's last path segment. For example, ".../v/a.mp4" gives
            // "a.mp4" under the yyband/videos directory; a URL with no "/" uses the whole string.
            String picName = url.substring(url.lastIndexOf("/") + 1, url.length());
            File file = new File(FileUtils.creatSDDir("yyband/videos").getAbsolutePath() + "/" + picName);
            // Delete options are offered only for content already downloaded. Content type 3 also
            // gets a share option before the delete.
            if (file.exists()) {    //删除确认框
                if (mDataBeans != null) {
                    if (mDataBeans.getContent_type() == 3) {
                        showSelectDelSharePop(view);
                    }else {
                        showIsDelPopWindow(view);
                    }
                }
            }
            return true;
        }
    };

    /**
     * Keeps showZhengZiPopWindow from stacking a second dialog; the dialog's dismiss listener
     * resets it.
     */
    private boolean mShowingZhengZiPop = false;

    /**
     * 展示分享,删除的对话框
     */
    private void showSelectDelSharePop(final View mView) {
        // Opens a popup with share and delete actions. Share picks an article link by matching the
        // icon name, falls back to a default link, and passes a fixed image and title to
        // Tools.share. Delete closes the popup and opens the confirmation dialog.
        Tools.openPopupWindow(getActivity(), R.layout.layout_select_delshare_corse, true, new Tools.InitCallback<PopupWindow, View>() {
            @Override
            public void init(final PopupWindow popupWindow, final View view) {
                view.findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        // mDataBeans is read when the button is pressed, so it reflects the latest
                        // long press.
                        final String course_productNmae = mDataBeans.getIcon_name();
                        String imgUrl = "http://media.example/img/logo200.png";

                        String url = "http://store.example/1/home/Article/ArticleDetail/49";
                        if ("6~12旋转拂刷法".equals(course_productNmae)) {
                            url = "http://store.example/1/home/Article/ArticleDetail/30";
                        } else if ("2~5岁圆弧法".equals(course_productNmae)) {
                            url = "http://store.example/1/home/Article/ArticleDetail/29";
                        } else if ("2~5旋转拂刷法".equals(course_productNmae)) {
                            url = "http://store.example/1/home/Article/ArticleDetail/27";
                        }
                        Tools.share(imgUrl, url, "芽芽帮，爱刷牙，刷好牙", course_productNmae, v.getContext());
                    }
                });
                // 删除
                view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        showIsDelPopWindow(mView);
                    }
                });

            }
        });
    }

    /**
     * Confirmation dialog for deleting a downloaded file. On confirm it rebuilds the same local
     * path as the long press, deletes the file and shows the download overlay again on the icon
     * view.
     */
    private void showIsDelPopWindow(final View mView) {

        final NormalDialogFragment normalDialogFragment = NormalDialogFragment.getInstance("删除资源", "删除后不可恢复, 需要重新下载", "删除", "取消");
        normalDialogFragment.setOnPositiveClickListener(new NormalDialogFragment.OnPositiveClickListener() {
            @Override
            public void onPositiveClickListen() {
                // Any exception thrown here is caught and ignored, which leaves the icon as it
                // was.
                try {
                    String url = mDataBeans.getIcon_url();
                    String picName = url.substring(url.lastIndexOf("/") + 1, url.length());
                    File file1 = new File(FileUtils.creatSDDir("yyband/videos").getAbsolutePath() + "/" + picName);
                    if (file1.exists()) {
                        file1.delete();
                        ToastUtils.showToast("已删除! ");
                        // Wraps the existing icon view to reach its overlay views; it does not
                        // create a new icon.
                        IconItemCreator.IconManager iconManager = new IconItemCreator.IconManager(mView);
                        iconManager.bg_shape.setVisibility(View.VISIBLE);
                        iconManager.iv_download_fbt_gameimage.setVisibility(View.VISIBLE);

                    }
                } catch (Exception e) {
                }
            }
        });
        normalDialogFragment.show(getChildFragmentManager(), "");
    }

    private boolean mShowingVideosPop = false;

    /**
     * Request codes tell onActivityResult which flow DeviceScanActivity is returning to.
     */
    private static final int REQUEST_CODE_PLAY_GAME = 300;
    private static final int REQUEST_CODE_PLAY_VIDEO = 301;

    /**
     * Prompts to connect the device before the posture check. On confirm it opens
     * DeviceScanActivity with the entry URL, and the result comes back under
     * REQUEST_CODE_PLAY_GAME.
     */
    private void showZhengZiPopWindow(final String icon_url) {
        if (mShowingZhengZiPop) return;
        mShowingZhengZiPop = true;
        NormalDialogFragment normalDialogFragment = NormalDialogFragment.getInstance("未连接刷牙指导仪", "需要连接刷牙指导仪才能正姿评测~", "去连接", "取消");
        normalDialogFragment.show(getChildFragmentManager(), "");
        // Registered after show; it resets the guard flag when the dialog closes, whichever way it
        // closes.
        normalDialogFragment.setOnDismissListener(new NormalDialogFragment.OnDismissListener() {
            @Override
            public void onDismissListener() {
                mShowingZhengZiPop = false;
            }
        });
        normalDialogFragment.setOnPositiveClickListener(new NormalDialogFragment.OnPositiveClickListener() {
            @Override
            public void onPositiveClickListen() {
                Intent intent = new Intent(getActivity(), DeviceScanActivity.class);
                intent.putExtra("url", icon_url);
                startActivityForResult(intent, REQUEST_CODE_PLAY_GAME);
            }
        });
    }

    /**
     * The same connect prompt for games, but without a guard flag, so repeated calls can stack
     * dialogs.
     */
    private void showGamesPopWindow(final String icon_url) {
        NormalDialogFragment normalDialogFragment = NormalDialogFragment.getInstance("未连接刷牙指导仪", "需要连接刷牙指导仪才能畅玩游戏~", "去连接", "取消");
        normalDialogFragment.show(getChildFragmentManager(), "");
        normalDialogFragment.setOnPositiveClickListener(new NormalDialogFragment.OnPositiveClickListener() {
            @Override
            public void onPositiveClickListen() {
                Intent intent = new Intent(getActivity(), DeviceScanActivity.class);
                intent.putExtra("url", icon_url);
                startActivityForResult(intent, REQUEST_CODE_PLAY_GAME);
            }
        });
    }

    /**
     * Acts only on RESULT_OK. The game flow reads the "url" extra from the returned intent and
     * starts the game after 350ms; the video flow starts after 250ms. Both run on the fragment's
     * view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE_PLAY_GAME:
                final String url = data.getStringExtra("url");
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPlayGame(url);
                    }
                }, 350);
                break;
            case REQUEST_CODE_PLAY_VIDEO:
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPlayVideo();
                    }
                }, 250);
                break;
        }
    }

    /**
     * Prompts to connect the device before a video. "Connect" opens DeviceScanActivity with
     * "video". The other button plays the video with an ordinary toothbrush: it counts usage and
     * opens VedioActivity directly, without the flash-mode write or setIsPlayVideoOrGame that
     * startPlayVideo does, and it adds isFromeH5 "0".
     */
    private void showVediosPopWindow() {
        if (mShowingVideosPop) return;
        mShowingVideosPop = true;
        final NormalDialogFragment normalDialogFragment = NormalDialogFragment.getInstance("未连接刷牙指导仪", "只有连接刷牙指导仪才能获得刷牙评测~", "去连接", "使用普通牙刷");
        normalDialogFragment.show(getChildFragmentManager(), "");
        normalDialogFragment.setOnDismissListener(new NormalDialogFragment.OnDismissListener() {
            @Override
            public void onDismissListener() {
                mShowingVideosPop = false;
            }
        });
        normalDialogFragment.setOnPositiveClickListener(new NormalDialogFragment.OnPositiveClickListener() {
            @Override
            public void onPositiveClickListen() {
                Intent intent = new Intent(getActivity(), DeviceScanActivity.class);
                intent.putExtra("url", "video");
                startActivityForResult(intent, REQUEST_CODE_PLAY_VIDEO);
            }
        });
        normalDialogFragment.setOnNegativeClickListener(new NormalDialogFragment.OnNegativeClickListener() {
            @Override
            public void onNegativeClickListen() {
                try {
                    // A NullPointerException while counting usage ends the action before the
                    // player opens.
                    DbMgr.DbConfigInfoBean.addConfigInfoBeanUsedCount(dataBeans);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return;
                }
                // Sets the static flag on EntranceFragment after a usage has been counted.
                EntranceFragment.iconDataChanged = true;
                Intent intent = new Intent(getContext(), VedioActivity.class);
                int i = downloadUrl.lastIndexOf("/");
                String picName = downloadUrl.substring(i + 1, downloadUrl.length());
                intent.putExtra("vedioUrl", FileUtils.creatSDDir("yyband/videos").getAbsolutePath() + "/" + picName);
                intent.putExtra("pictureId", dataBeans.getId() + "");
                intent.putExtra("data_bean", MyApp.getGson().toJson(dataBeans));
                intent.putExtra("isOpenVedioH5", "1");
                intent.putExtra("isFromeH5", "0");
                startActivity(intent);
            }
        });
    }

    /**
     * Guards against a second tap while a tap is still being handled. It is set once a tagged icon
     * is accepted and cleared on exits such as dealWidthIsBrush, alertNoSeeVideo and the early
     * returns.
     */
    private boolean mIconItemClicked = false;

    public void onIconItemClick(final View rootView) {
        if (mIconItemClicked) return;

        dataBeans = (IconInfosBean) rootView.getTag();
        if (dataBeans != null) {
            mIconItemClicked = true;
            String url = dataBeans.getIcon_url();
            if (!TextUtils.isEmpty(url) && !url.toLowerCase().startsWith("unity://")) {
                downloadUrl = dataBeans.getIcon_url();
                if (VideoDownloader.isDownloading(dataBeans.getId())) {
                    ToastUtils.showToast("正在下载中...");
                    mIconItemClicked = false;
                    return;
                }
                String picName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
                File file = new File(FileUtils.creatSDDir("yyband/videos").getAbsolutePath() + "/" + picName);
                if (file.exists()) {
                    // The viewing limits apply only when the member's age is 6 or under and the
                    // content type is 2, 4 or 5. All other cases go straight to the server check.
                    if (DateUtils.getAgeByBirthday(CacheUtils.getString("fdid_birthday")) <= 6
                            && (dataBeans.getContent_type() == 2 || dataBeans.getContent_type() == 4
                            || dataBeans.getContent_type() == 5)) {
                        int type = dataBeans.getContent_type(); // 音乐(2) / 精灵(4) / 宝贝(5)
                        // The stored record is keyed by the cached member id. A missing record, or
                        // one dated before today, skips the limits.
                        String info = DiffProcessSpUtils.getString(CacheUtils.getString("fdid_game") + "pre_brush_info");
                        if (TextUtils.isEmpty(info)) {
                            requestMemberIsHasBrushed(2, null);
                            return;
                        }
                        PreBrushInfoBean preBrushInfoBean = MyApp.getGson().fromJson(info, PreBrushInfoBean.class);
                        if (!DateUtils.IsToday(preBrushInfoBean.getDate())) {
                            requestMemberIsHasBrushed(2, null);
                            return;
                        }
                        // Splits the day at 15:00: 14:59 gives 0 and 15:00 gives 1. Limits apply
                        // only when the stored record is for the same half-day.
                        int currentMorn = new GregorianCalendar().get(Calendar.HOUR_OF_DAY) < 15 ? 0 : 1;
                        if (preBrushInfoBean.getMorn() == currentMorn) { // 当天当时间段才需要判断
                            int frequencyTypeBaby = preBrushInfoBean.getFrequencyTypeBaby();
                            int frequencyTypeSpirit = preBrushInfoBean.getFrequencyTypeSpirit();
                            int frequencyTypeMusic = preBrushInfoBean.getFrequencyTypeMusic();
                            int frequencyTypeGame = preBrushInfoBean.getFrequencyTypeGame();
                            // For example, baby 1, spirit 1, music 2 and game 1 total 5, which
                            // blocks any content. With music alone at 3 the total is 3, so a music
                            // tap is blocked but a type-4 tap passes.
                            int totalCount = frequencyTypeBaby + frequencyTypeSpirit + frequencyTypeMusic + frequencyTypeGame;

                            if (totalCount >= 5) {
                                //提示不能再刷了
                                alertNoSeeVideo();
                                return;
                            }

                            switch (type) {
                                case 2:
                                    if (frequencyTypeMusic >= 3) {
                                        //提示看的是相同类型最多三个视频
                                        alertNoSeeVideo();
                                        return;
                                    }
                                    break;
                                case 4:
                                    if (frequencyTypeSpirit >= 3) {
                                        alertNoSeeVideo();
                                        return;
                                    }
                                    break;
                                case 5:
                                    if (frequencyTypeBaby >= 3) {
                                        alertNoSeeVideo();
                                        return;
                                    }
                                    break;
                            }
                        }
                        requestMemberIsHasBrushed(2, null);
                    } else {
                        requestMemberIsHasBrushed(2, null);
                    }
                } else {
                    // Released before downloading, because the download runs on its own and its
                    // progress arrives through the static callbacks.
                    mIconItemClicked = false;
                    if (VideoDownloader.isDownloading(dataBeans.getId())) {
                        ToastUtils.showToast("资源下载中...");
                        return;
                    }
                    // 使用移动网络时先确认再下载
                    if (!Tools.isWifeConnected(getActivity()) && Tools.isGprstrueConnected(getActivity())) {
                        NormalDialogFragment normalDialogFragment = NormalDialogFragment.getInstance("正在使用移动网络，是否继续？", "继续", "连接wifi");
                        normalDialogFragment.setOnPositiveClickListener(new NormalDialogFragment.OnPositiveClickListener() {
                            @Override
                            public void onPositiveClickListen() {
                                rootView.findViewById(R.id.iv_download_fbt_gameimage).setVisibility(View.GONE);
                                ((CircleProgressBar) rootView.findViewById(R.id.custom_circle_progressBar)).setVisibility(View.VISIBLE);
                                VideoDownloader.download(dataBeans.getId(), dataBeans.getIcon_url());
                            }
                        });
                        normalDialogFragment.setOnNegativeClickListener(new NormalDialogFragment.OnNegativeClickListener() {
                            @Override
                            public void onNegativeClickListen() {
                                try {
                                    Intent intent = new Intent();
                                    intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings"));
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    ToastUtils.showToast("请自行打开wifi设置");
                                }
                            }
                        });
                        normalDialogFragment.show(getChildFragmentManager(), "");
                    } else {
                        // On Wi-Fi, or with no mobile connection detected, the download starts
                        // directly.
                        rootView.findViewById(R.id.iv_download_fbt_gameimage).setVisibility(View.GONE);
                        ((CircleProgressBar) rootView.findViewById(R.id.custom_circle_progressBar)).setVisibility(View.VISIBLE);
                        VideoDownloader.download(dataBeans.getId(), dataBeans.getIcon_url());
                    }
                }
            } else {
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.showToast("需要达到更高等级才能解锁哦~");
                    mIconItemClicked = false;
                    return;
                }
                // The posture-check entry needs the device. Without it, tourists get the join-plan
                // popup and members get the connect prompt.
                if (!BleToothManager.getInstance().isConnected() && dataBeans.getIcon_name().equals("正姿评测")) {
                    if (isTourists.equals("YES")) {
                        Tools.showJoinHealthPlanPopWindow(getActivity());
                    } else {
                        showZhengZiPopWindow(url);
                    }
                    mIconItemClicked = false;
                    return;
                }
                // This named game without the device ends in type 0, the connect prompt. For ages
                // 6 and under it first applies the stored counts, here without the date and
                // half-day checks used for videos.
                if (!BleToothManager.getInstance().isConnected() && dataBeans.getIcon_name().equals("飞机大战")) {
                    if (isTourists.equals("YES")) {
                        mIconItemClicked = false;
                        Tools.showJoinHealthPlanPopWindow(getActivity());
                        return;
                    }
                    if (DateUtils.getAgeByBirthday(CacheUtils.getString("fdid_birthday")) <= 6) {
                        String info = DiffProcessSpUtils.getString(CacheUtils.getString("fdid_game") + "pre_brush_info");
                        if (TextUtils.isEmpty(info)) {
                            requestMemberIsHasBrushed(0, url);
                            return;
                        }
                        PreBrushInfoBean preBrushInfoBean = MyApp.getGson().fromJson(info, PreBrushInfoBean.class);
                        int frequencyTypeBaby = preBrushInfoBean.getFrequencyTypeBaby();
                        int frequencyTypeSpirit = preBrushInfoBean.getFrequencyTypeSpirit();
                        int frequencyTypeMusic = preBrushInfoBean.getFrequencyTypeMusic();
                        int frequencyTypeGame = preBrushInfoBean.getFrequencyTypeGame();
                        int totalCount = frequencyTypeBaby + frequencyTypeSpirit + frequencyTypeMusic + frequencyTypeGame;

                        if (totalCount >= 5) {
                            //提示不能再刷了
                            alertNoSeeVideo();
                            return;
                        }

                        if (frequencyTypeGame >= 3) {
                            //游戏不能在刷了
                            mIconItemClicked = false;
                            alertNoSeeVideo();
                            return;
                        }
                        requestMemberIsHasBrushed(0, url);
                        return;
                    } else {
                        requestMemberIsHasBrushed(0, url);
                    }
                    return;
                }

                // Every other game entry, including the two above when the device is connected.
                // For ages 6 and under it is blocked when the total reaches 5 or games reach 3;
                // otherwise it goes to type 1.
                if (DateUtils.getAgeByBirthday(CacheUtils.getString("fdid_birthday")) <= 6) {
                    String info = DiffProcessSpUtils.getString(CacheUtils.getString("fdid_game") + "pre_brush_info");
                    if (TextUtils.isEmpty(info)) {
                        requestMemberIsHasBrushed(1, url);
                        return;
                    }
                    PreBrushInfoBean preBrushInfoBean = MyApp.getGson().fromJson(info, PreBrushInfoBean.class);
                    int frequencyTypeBaby = preBrushInfoBean.getFrequencyTypeBaby();
                    int frequencyTypeSpirit = preBrushInfoBean.getFrequencyTypeSpirit();
                    int frequencyTypeMusic = preBrushInfoBean.getFrequencyTypeMusic();
                    int frequencyTypeGame = preBrushInfoBean.getFrequencyTypeGame();
                    int totalCount = frequencyTypeBaby + frequencyTypeSpirit + frequencyTypeMusic + frequencyTypeGame;

                    if (totalCount >= 5 || frequencyTypeGame >= 3) {
                        //提示不能再刷了
                        alertNoSeeVideo();
                        return;
                    }
                    requestMemberIsHasBrushed(1, url);
                } else {
                    requestMemberIsHasBrushed(1, url);
                }
            }
        }
    }

    /**
     * Asks the server whether the member has already brushed in this half-day. It lowers the
     * shared OkHttpUtils timeouts to 300/200ms for this call and puts them back to 30000ms in the
     * parse failure, onResponse and onError paths. Since the timeouts are global, any other
     * request sent during the check also uses the short values.
     */
    private void requestMemberIsHasBrushed(final int type, final String url) { // type 0 跳转刷牙指引仪连接 / 1 启动游戏 / 2 启动视频
        final String date = DateUtils.dateToStr(new Date());
        final int morn = new GregorianCalendar().get(Calendar.HOUR_OF_DAY) < 15 ? 0 : 1;
        OkHttpUtils.getInstance().setConnectTimeout(300);
        OkHttpUtils.getInstance().setReadTimeOut(200);
        OkHttpUtils.getInstance().setWriteTimeOut(200);
        final int fid;
        try {
            // The member id comes from the cached fdid_game. A missing or non-numeric value throws
            // NumberFormatException, which skips the server check.
            fid = Integer.parseInt(CacheUtils.getString("fdid_game"));
        } catch (NumberFormatException e) {
            OkHttpUtils.getInstance().setConnectTimeout(30000);
            OkHttpUtils.getInstance().setReadTimeOut(30000);
            OkHttpUtils.getInstance().setWriteTimeOut(30000);
            dealWidthIsBrush(type, url);
            return;
        }
        OkHttpUtils.post(Constant.IS_BRUSH + CacheUtils.getString(getActivity(), "token"))
                .postJson(MyApp.getGson().toJson(new RequestIsBrushBean(fid, date, morn))).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String response, Request request, Response response1) {
                OkHttpUtils.getInstance().setConnectTimeout(30000);
                OkHttpUtils.getInstance().setReadTimeOut(30000);
                OkHttpUtils.getInstance().setWriteTimeOut(30000);
                // Stops when the host activity is gone, so no dialog is shown on a dead activity.
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }
                BaseBean baseBean;
                try {
                    baseBean = MyApp.getGson().fromJson(response, BaseBean.class);
                } catch (IllegalStateException | JsonSyntaxException e) {
                    CrashReport.postCatchedException(new RuntimeException("接口  " + url + "  参数为" + MyApp.getGson().toJson(new RequestIsBrushBean(fid, date, morn) + "  错误数据为:" + response)));
                    dealWidthIsBrush(type, url);
                    return;
                }
                // Counts as already brushed only for code "200" with data that is the JSON boolean
                // true. Data false, a non-primitive value or any failure proceeds without asking.
                if (baseBean != null && "200".equals(baseBean.getCode()) && baseBean.getData() != null && baseBean.getData().isJsonPrimitive() && baseBean.getData().getAsBoolean()) {
                    mIconItemClicked = false;
                    // The message is picked by morn; both versions address the cached member name.
                    NormalDialogFragment dialog = NormalDialogFragment.getInstance((morn == 0 ? CacheUtils.getString("fdid_name") + "，早上已经刷过牙了，再次刷牙不能得分，是否继续？" :
                            CacheUtils.getString("fdid_name") + "，晚上已经刷过牙了，再次刷牙不能得分，是否继续？"), "继续", "切换成员");
                    dialog.setOnPositiveClickListener(new NormalDialogFragment.OnPositiveClickListener() {
                        @Override
                        public void onPositiveClickListen() {
                            dealWidthIsBrush(type, url);
                        }
                    });
                    // "Switch member" finds the fragment tagged "entrance" in the activity's
                    // fragment manager and asks it to change the current member.
                    dialog.setOnNegativeClickListener(new NormalDialogFragment.OnNegativeClickListener() {
                        @Override
                        public void onNegativeClickListen() {
                            ((EntranceFragment) getActivity().getSupportFragmentManager()
                                    .findFragmentByTag("entrance")).changeCurrentMember();
                        }
                    });
                    dialog.show(getChildFragmentManager(), "");
                } else {
                    dealWidthIsBrush(type, url);
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                OkHttpUtils.getInstance().setConnectTimeout(30000);
                OkHttpUtils.getInstance().setReadTimeOut(30000);
                OkHttpUtils.getInstance().setWriteTimeOut(30000);
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }
                dealWidthIsBrush(type, url);
            }
        });
    }

    /**
     * Releases the tap guard first, then maps type 0 to the game connect prompt, 1 to starting the
     * game and 2 to the video flow.
     */
    private void dealWidthIsBrush(int type, String url) {
        mIconItemClicked = false;
        switch (type) {
            case 0:
                showGamesPopWindow(url);
                break;
            case 1:
                startPlayGame(url);
                break;
            case 2:
                connectedBleToothAndBrush();
                break;
        }
    }

    /**
     * Releases the tap guard and shows the limit-reached dialog.
     */
    private void alertNoSeeVideo() {    //提示内容不能再刷牙
        mIconItemClicked = false;
        AlertNoSeeVideoDialogFragment noSeeVideoDialogFragment = new AlertNoSeeVideoDialogFragment();
        noSeeVideoDialogFragment.show(getChildFragmentManager(), "");
    }

    /**
     * Plays the video at once when the device is connected. Otherwise tourists get the join-plan
     * popup and members get the video connect prompt.
     */
    private void connectedBleToothAndBrush() {
        if (!BleToothManager.getInstance().isConnected()) {
            if (isTourists.equals("YES")) {
                Tools.showJoinHealthPlanPopWindow(getActivity());
            } else {
                showVediosPopWindow();
            }
        } else {
            startPlayVideo();
        }
    }

    /**
     * Puts the device into flash mode 0, marks a game as playing, counts usage and opens the Unity
     * player.
     */
    private void startPlayGame(final String url) {
        if (BleToothManager.getInstance().getCurrentFlashMode() != 0) {
            BleToothManager.getInstance().writeFlashMode(0);
        }
        BleToothManager.getInstance().setPlayGame(true);
        BleToothManager.getInstance().setIsPlayVideoOrGame(true);
        try {
            DbMgr.DbConfigInfoBean.addConfigInfoBeanUsedCount(dataBeans);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
        EntranceFragment.iconDataChanged = true;
        Intent intent = new Intent(getContext(), UnityPlayerActivity.class);
        int type = 1;
        if (!TextUtils.isEmpty(url)) {
            type = Integer.valueOf(url.substring(8));
        }
        intent.putExtra("game_type", type);
        startActivity(intent);
    }

    /**
     * Sets flash mode 0, counts usage and opens VedioActivity on the local copy named by
     * downloadUrl's last path segment, passing the icon id and the bean as JSON.
     */
    private void startPlayVideo() {
        if (BleToothManager.getInstance().getCurrentFlashMode() != 0) { //设置普通灯光模式
            BleToothManager.getInstance().writeFlashMode(0);
        }

        try {
            DbMgr.DbConfigInfoBean.addConfigInfoBeanUsedCount(dataBeans);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
        EntranceFragment.iconDataChanged = true;
        BleToothManager.getInstance().setIsPlayVideoOrGame(true);
        Intent intent = new Intent(getContext(), VedioActivity.class);
        int i = downloadUrl.lastIndexOf("/");
        String picName = downloadUrl.substring(i + 1, downloadUrl.length());
        intent.putExtra("vedioUrl", FileUtils.creatSDDir("yyband/videos").getAbsolutePath() + "/" + picName);
        intent.putExtra("pictureId", dataBeans.getId() + "");
        intent.putExtra("data_bean", MyApp.getGson().toJson(dataBeans));
        intent.putExtra("isOpenVedioH5", "1");
        startActivity(intent);
    }

    /**
     * Counts the icons not yet seen and returns that number minus three. For example, 5 unseen
     * gives 2, so reloadView's badge appears only when more than three icons are unseen.
     */
    private int count(List<IconInfosBean> list) {
        if (list == null || list.size() == 0) return 0;
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isSeen()) count++;
        }
        return count - 3;
    }

    /**
     * Returns false, so this fragment never consumes the back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
