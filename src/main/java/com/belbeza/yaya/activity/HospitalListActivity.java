/*
 * Shows nearby hospitals in three fragments that share one container: a list, a map and a search
 * view, switched by hiding and showing them. On API 23 and up, start-up first runs a chain of
 * permission requests (location, then storage, then phone state) through
 * RequestPermissionActivity, and the fragments are built in init only after the last result.
 * mCurrentShowingFragment, mPreShowingFragment and mShowingMapFragment together form the
 * navigation state that the click handler, the back key and hideSearchFragment read and update.
 * Public getters, setters and dialog accessors expose location, token and toolbar controls to
 * other code, and toFinish releases the fragments before closing.
 */
package com.belbeza.yaya.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.HospitalSearchHistoryDataBean;
import com.belbeza.yaya.fragment.HospitalDoctorFragment;
import com.belbeza.yaya.fragment.HospitalMapFragment;
import com.belbeza.yaya.fragment.LoadingDialogFragment;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Tools;

import java.util.ArrayList;

/**
 * @功能：附近医院列表显示
 */
public class HospitalListActivity extends BaseAutoLayoutActivity implements View.OnClickListener, TextWatcher {
    /**
     * Request codes for the permission chain; onActivityResult answers each one by starting the
     * next, in the order 1, 2, 3.
     */
    private static final int REQUEST_LOACTION_PERMISSION = 1;//***********申请读取定位权限
    private static final int REQUEST_WRITE_READ_PERMISSION = 2;//*****申请存储定位权限
    private static final int REQUEST_READ_PHONE_PERMISSION = 3;//******申请读取设备id权限
    /**
     * Each array holds one permission and is handed to RequestPermissionActivity at one step of
     * the chain.
     */
    protected String[] mLoactionPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION};//****定位权限
    protected String[] mReadWritePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};//***存储权限
    protected String[] mReadPhoneStatePermissions = {Manifest.permission.READ_PHONE_STATE};//****设备id权限
    private ImageView mIvBack;//****************************************************************************/返回按钮
    private EditText mEtSearch;//**************************************************************************/搜索文本框
    private ImageView mIvSearch;//**************************************************************************/搜索按钮
    private FrameLayout mFlChangeMapList;//****************************************************************/切换地图了列表显示按钮
    private TextView mTvShowList;//*************************************************************************/切换显示地图区域列表显示
    private ImageView mIvShowMap;//*************************************************************************/切换列表到地图显示
    private ImageView mIvChangeSort;//**********************************************************************/切换排序按钮
    private HospitalDoctorFragment mHospitalListFragment;//***************************************************/地图模型显示列表区域
    private HospitalDoctorFragment mSearchHospitalDoctorFragment;//****************************************/搜索显示区域
    private HospitalMapFragment mHospitalMapFragment;//****************************************************/地图模型显示地图区域
    private FragmentManager mFragmentManager;//************************************************************/碎片管理器
    /**
     * Every branch in onClick, hideSearchFragment and onKeyDown compares this field by identity
     * against the three fragment fields. It stays null until init runs, and each switch updates it
     * together with mPreShowingFragment.
     */
    private Fragment mCurrentShowingFragment;//************************************************************/当前显示的碎片
    /**
     * Set to the outgoing fragment on each switch, so leaving the map can tell whether to go back
     * to search or to the list.
     */
    private Fragment mPreShowingFragment;//****************************************************************/前一显示的碎片
    private LoadingDialogFragment mLoadingDataDialog;//*****************************************************/加载数据人物框
    private LoadingDialogFragment mLocationingDialog;//*****************************************************/定位中人物框
    private HospitalSearchHistoryDataBean mHospitalSearchHistoryData;//************************************/搜索历史
    private String mToken;//*******************************************************************************/唯一验证码
    /**
     * These three flags are true when the matching permission was denied and false when granted;
     * below API 23 the chain never runs and they stay true. Only the location flag is read
     * elsewhere, through isLocationNeedRequestPermission.
     */
    private boolean mLocationNeedRequestPermission = true;//***********************************************/是否需要验证权限
    private boolean mReadWriteRequestPermission = true;//**************************************************/是否申请了存储权限
    private boolean mReadPhoneRequestPermission = true;//**************************************************/是否申请设备id权限
    /**
     * True only while the map fragment is showing; it picks the direction of the map/list toggle.
     */
    private boolean mShowingMapFragment = false;//****************************************************************/是否显示的当前地图模型
    /**
     * Both stay 0 until set through the public setters; this class only stores them and never
     * reads them itself.
     */
    private double mLongitude = 0, mLatitude = 0;//***************************************************/当前经纬度
    private String mCurrentLocationName;//*****************************************************************/当前的位置描述
    private int mFromWhere = 0;//*****************************************************************************/从哪个界面传入
    /**
     * Set by toFinish so that onDestroy knows the fragments were already released and skips its
     * own release.
     */
    private boolean mIsFinish = false;//*******************************************************************/防止被多次调用

    /**
     * 获取当前页的Intent
     */
    public static Intent getIntentIntance(Activity context, int fromWhere) {
        // The fromWhere value put here is read back in initView and later decides in toFinish
        // whether a result is set.
        Intent intent = new Intent(context, HospitalListActivity.class);
        intent.putExtra("from_where", fromWhere);
        return intent;
    }

    /**
     * Returns the caller code from the launch intent, or 0 when none was given.
     */
    public int getFromWhere() {
        return mFromWhere;
    }

    @Override
    protected int setRootView() {
        return R.layout.activity_hospital;
    }

    @Override
    protected void initView() {
        // Defaults to 0 when the extra is absent.
        mFromWhere = getIntent().getIntExtra("from_where", 0);//******************************************************获取当前页传入的参数
        mIvChangeSort = findViewById(R.id.iv_change_sort);
        mIvChangeSort.setOnClickListener(this);
        mIvShowMap = findViewById(R.id.iv_show_map);
        mFlChangeMapList = findViewById(R.id.fl_change_map_list);
        mIvBack = findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        mEtSearch = findViewById(R.id.edt_search);
        mTvShowList = findViewById(R.id.tv_show_list);
        mFlChangeMapList.setOnClickListener(this);
        mEtSearch.setOnClickListener(this);
        mEtSearch.addTextChangedListener(this);
        mIvSearch = findViewById(R.id.iv_search);
        mIvSearch.setOnClickListener(this);
        // Starts disabled; onTextChanged enables it once the box holds non-blank text.
        mIvSearch.setClickable(false);
        mEtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter triggers the search, so one press runs it once and not
                // on both down and up; returning true consumes the key so the EditText does not
                // handle it as well.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    searchHospitalList();//***************************************************************************************搜索列表
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The fragments are not built here; they appear only after the permission chain ends, or
        // at once below API 23.
        checkPermission();//*****************************************************************************************************检测是否需要申请权限
    }

    @Override
    protected int hasCustumTitle() {

        return R.layout.layout_hospital_title;
    }

    /**
     * 判断是否需要申请权限
     */
    private void checkPermission() {
        // The token is read before any permission request, so getToken already has it while the
        // fragments do not exist yet.
        mToken = CacheUtils.getString(HospitalListActivity.this, "token");
        // From API 23 on, only the first link of the chain starts here and init waits for
        // onActivityResult; below that, runtime permissions do not apply and the fragments are
        // built directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startActivityForResult(RequestPermissionActivity.getIntent(this, mLoactionPermissions,
                    "此功能需要打开手机定位服务"), REQUEST_LOACTION_PERMISSION);
        } else {
            init();//*************************************************************************************************************************初始组件数据
        }

    }

    /**
     * 初始一个组件
     */
    private void init() {
        // All three fragments are added to the same container once and are not replaced later;
        // every later switch only hides and shows these instances.
        mLoadingDataDialog = LoadingDialogFragment.getInstance(R.string.activity_hospital_loading_data);//**************************************获取加载数据框
        mLocationingDialog = LoadingDialogFragment.getInstance(R.string.activity_hospital_locationing);//******************************************获取定位加载框
        // The list and search views are two instances of HospitalDoctorFragment, told apart by the
        // argument 0 or 1.
        mHospitalListFragment = HospitalDoctorFragment.getInstance(0);//***************************************************************************获取列表碎片
        mHospitalMapFragment = HospitalMapFragment.getInstance();//********************************************************************************获取地图碎片
        mSearchHospitalDoctorFragment = HospitalDoctorFragment.getInstance(1);//********************************************************************获取搜索碎片
        mFragmentManager = getSupportFragmentManager();//*****************************************************************************************获取碎片管理器
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();//*****************************************************开始碎片事务
        fragmentTransaction.add(R.id.fl_holder, mHospitalListFragment);//*************************************************************************添加列表碎片
        fragmentTransaction.add(R.id.fl_holder, mHospitalMapFragment);//**************************************************************************添加地图碎片
        fragmentTransaction.add(R.id.fl_holder, mSearchHospitalDoctorFragment);//*****************************************************************添加搜索碎片
        fragmentTransaction.commitAllowingStateLoss();//******************************************************************************************提交事务
        fragmentTransaction.hide(mHospitalMapFragment).hide(mSearchHospitalDoctorFragment).show(mHospitalListFragment);//***********************显示或隐藏对应碎片
        // The list is the starting point of the navigation state; mPreShowingFragment stays null
        // until the first switch.
        mCurrentShowingFragment = mHospitalListFragment;//****************************************************************************************进入默认显示列表碎片
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the search box always clears it. The search fragment is reset and shown only
            // when it is not already visible, so a second tap leaves mPreShowingFragment pointing
            // at the view that search was entered from.
            case R.id.edt_search:
                mEtSearch.setText("");
                if (mCurrentShowingFragment != mSearchHospitalDoctorFragment) {
                    mSearchHospitalDoctorFragment.resetSearchRange();//*********************************************************************************重置搜索碎片状态
                    mIvChangeSort.setImageBitmap(BitmapUtils.getBitmapFromRes(this, R.drawable.icon_range_distance));//********************************重置排序按钮
                    mFragmentManager.beginTransaction().hide(mCurrentShowingFragment).show(mSearchHospitalDoctorFragment).commitAllowingStateLoss();
                    mPreShowingFragment = mCurrentShowingFragment;//+*********************************************************************************+****变更碎片显示状态
                    mCurrentShowingFragment = mSearchHospitalDoctorFragment;//************************************************************************更改当前显示碎片
                }
                // History is reloaded from the cache as JSON on every tap, and a missing or empty
                // entry gives an empty list, so mHospitalSearchHistoryData is never null after
                // this step.
                String searchHis = CacheUtils.getString(this, "hospital_serach_history");//********************************************获取本地保存的搜索历史
                if (!TextUtils.isEmpty(searchHis)) {//************************************************************************************************获取搜索历史数据
                    mHospitalSearchHistoryData = MyApp.getGson().fromJson(searchHis, HospitalSearchHistoryDataBean.class);
                } else {
                    mHospitalSearchHistoryData = new HospitalSearchHistoryDataBean(new ArrayList<String>());
                }
                // The history is only handed to the fragment when clearData reports true.
                if (mSearchHospitalDoctorFragment.clearData()) {//*************************************************************************************初始化显示搜索历史
                    mSearchHospitalDoctorFragment.setSearchHistoryAdapter(mHospitalSearchHistoryData, 99);
                }
                mShowingMapFragment = false;//********************************************************************************************************当前页不显示地图模型
                // The toolbar follows the search fragment's pager: on its first page the map
                // toggle and the sort button show. On any other page, or when the pager is null,
                // the map icon, the sort button and the list label are all hidden.
                if (mSearchHospitalDoctorFragment.getVpFragments() != null && mSearchHospitalDoctorFragment.getVpFragments().getCurrentItem() == 0) {
                    mTvShowList.setVisibility(View.GONE);
                    mIvShowMap.setVisibility(View.VISIBLE);
                    mIvChangeSort.setVisibility(View.VISIBLE);
                } else {
                    mTvShowList.setVisibility(View.GONE);
                    mIvShowMap.setVisibility(View.GONE);
                    mIvChangeSort.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_back:
                hideSearchFragment();//**************************************************************************************************************隐藏搜索碎片
                break;
            case R.id.iv_search:
                searchHospitalList();//**************************************************************************************************************搜索医院
                break;
            // Toggles between the map and the last non-map view. Example: on the list, tap search
            // (pre=list, cur=search), then the toggle (pre=search, cur=map), then the toggle
            // again; since pre is search, search is shown again with pre=map and cur=search.
            case R.id.fl_change_map_list:
                if (mShowingMapFragment) {//*************************************************************************************************************显示列表碎片
                    if (mPreShowingFragment == mSearchHospitalDoctorFragment) {
                        //************************************************************************************************************************************展示上次的搜索碎片
                        mSearchHospitalDoctorFragment.resetSearchRange();
                        mIvChangeSort.setImageBitmap(BitmapUtils.getBitmapFromRes(this, R.drawable.icon_range_distance));
                        mFragmentManager.beginTransaction().hide(mCurrentShowingFragment).show(mSearchHospitalDoctorFragment).commitAllowingStateLoss();
                        mPreShowingFragment = mCurrentShowingFragment;
                        mCurrentShowingFragment = mSearchHospitalDoctorFragment;
                    } else {
                        // Back on the list, the sort icon is rebuilt from the list's current
                        // order: true gives the distance icon, false the hot icon.
                        if (mHospitalListFragment.getRangeDistance()) {//*************************************************************************************根据上次排序切换按钮
                            mIvChangeSort.setImageBitmap(BitmapUtils.getBitmapFromRes(this, R.drawable.icon_range_distance));
                        } else {
                            mIvChangeSort.setImageBitmap(BitmapUtils.getBitmapFromRes(this, R.drawable.icon_range_hot));
                        }
                        mFragmentManager.beginTransaction().hide(mCurrentShowingFragment).show(mHospitalListFragment).commitAllowingStateLoss();
                        mPreShowingFragment = mCurrentShowingFragment;
                        mCurrentShowingFragment = mHospitalListFragment;
                        mIvChangeSort.setVisibility(View.VISIBLE);
                    }
                    mShowingMapFragment = false;//************************************************************************************************显示列表碎片
                    mTvShowList.setVisibility(View.GONE);//***************************************************************************************隐藏显示区域列表
                    mIvShowMap.setVisibility(View.VISIBLE);//**************************************************************************************显示区域地图
                    mIvChangeSort.setVisibility(View.VISIBLE);//**********************************************************************************显示排序按钮
                } else {
                    mIvChangeSort.setVisibility(View.GONE);//*************************************************************************************隐藏排序按钮
                    mIvChangeSort.setVisibility(View.GONE);
                    // Going to the map, the map fragment gets the data of the view being left: the
                    // list data when coming from the list, otherwise the search results, or a new
                    // empty list when those are null.
                    mFragmentManager.beginTransaction().hide(mCurrentShowingFragment).show(mHospitalMapFragment).commitAllowingStateLoss();
                    if (mCurrentShowingFragment == mHospitalListFragment) {
                        mHospitalMapFragment.setHospitalDataList(mHospitalListFragment.getDataList());//*******************************************************给予渲染数据
                    } else {
                        if (mSearchHospitalDoctorFragment.getSearchDataList() != null) {
                            mHospitalMapFragment.setHospitalDataList(mSearchHospitalDoctorFragment.getSearchDataList());//*************************给予渲染数据
                        } else {
                            mHospitalMapFragment.setHospitalDataList(new ArrayList<>());
                        }
                    }
                    mPreShowingFragment = mCurrentShowingFragment;
                    mCurrentShowingFragment = mHospitalMapFragment;
                    mShowingMapFragment = true;//**************************************************************************************************显示地图碎片
                    mTvShowList.setVisibility(View.VISIBLE);//*************************************************************************************显示区域列表
                    mIvShowMap.setVisibility(View.GONE);//*****************************************************************************************隐藏区域地图
                }
                // The keyboard is hidden after a switch in either direction.
                Tools.hideSoftKeyBoard(this);
                break;
            // The icon is chosen from the order as it stands before changeRang is called: true
            // gives the hot icon and false the distance icon, the reverse of the mapping used when
            // a view is shown again. On the map neither branch matches, so the tap does nothing.
            case R.id.iv_change_sort:
                if (mCurrentShowingFragment == mHospitalListFragment) {
                    if (mHospitalListFragment.getRangeDistance()) {
                        mIvChangeSort.setImageBitmap(BitmapUtils.getBitmapFromRes(this, R.drawable.icon_range_hot));
                    } else {
                        mIvChangeSort.setImageBitmap(BitmapUtils.getBitmapFromRes(this, R.drawable.icon_range_distance));
                    }
                    mHospitalListFragment.changeRang();
                } else if (mCurrentShowingFragment == mSearchHospitalDoctorFragment) {
                    if (mSearchHospitalDoctorFragment.getRangeDistance()) {
                        mIvChangeSort.setImageBitmap(BitmapUtils.getBitmapFromRes(this, R.drawable.icon_range_hot));
                    } else {
                        mIvChangeSort.setImageBitmap(BitmapUtils.getBitmapFromRes(this, R.drawable.icon_range_distance));
                    }
                    mSearchHospitalDoctorFragment.changeRang();
                }
                break;
        }
    }

    /**
     * 判断是否是刚从搜索碎片退出来的
     * 若是刚从搜索碎片退出来的,就返回列表或地图模型
     */
    private void hideSearchFragment() {
        mEtSearch.setText("");
        // Outcomes by state: pre=list with cur=map, or cur=list, finish the activity. cur=search,
        // or pre=search with cur=map, return to the list. Any other pair only clears the text and
        // hides the keyboard. Before init, pre, cur and the fragment fields are all null, so the
        // first test matches and the activity finishes.
        if (!(mPreShowingFragment == mHospitalListFragment && mCurrentShowingFragment == mHospitalMapFragment)) {
            if (mCurrentShowingFragment == mHospitalListFragment) {
                toFinish();
            } else if (mCurrentShowingFragment == mSearchHospitalDoctorFragment || (mPreShowingFragment == mSearchHospitalDoctorFragment && mCurrentShowingFragment == mHospitalMapFragment)) {
                mSearchHospitalDoctorFragment.setPositionToHospitalFragment();
                if (mHospitalListFragment.getRangeDistance()) {
                    mIvChangeSort.setImageBitmap(BitmapUtils.getBitmapFromRes(this, R.drawable.icon_range_distance));
                } else {
                    mIvChangeSort.setImageBitmap(BitmapUtils.getBitmapFromRes(this, R.drawable.icon_range_hot));
                }
                // Leaving search always lands on the list, even when search was entered from the
                // map.
                mFragmentManager.beginTransaction().hide(mCurrentShowingFragment).show(mHospitalListFragment).commitAllowingStateLoss();
                mPreShowingFragment = mCurrentShowingFragment;//*******************************************************************************状态换成列表碎片
                mCurrentShowingFragment = mHospitalListFragment;
                mShowingMapFragment = false;//********************************************************************************************************不显示地图碎片
                mTvShowList.setVisibility(View.GONE);//***************************************************************************************************隐藏列表显示按钮
                mIvShowMap.setVisibility(View.VISIBLE);//*************************************************************************************************显示地图显示按钮
            }
        } else {
            toFinish();
        }
        Tools.hideSoftKeyBoard(this);
    }

    /**
     * 判断是否符合搜索条件,若符合便搜索
     */
    private void searchHospitalList() {
        // The search is ignored while the map is the visible fragment, and for text that is blank
        // after trimming.
        if (mCurrentShowingFragment == mHospitalMapFragment) {
            return;
        }
        // Created empty when the search box was never tapped, because only that tap loads history
        // from the cache.
        if (mHospitalSearchHistoryData == null) {//*********************************************************************************************************添加搜索历史数据
            mHospitalSearchHistoryData = new HospitalSearchHistoryDataBean(new ArrayList<String>());
        }
        String key = mEtSearch.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // A new key goes to the front and the whole list is saved as JSON; a repeated key is
        // neither moved nor saved. Example: history [a, b]; searching c gives [c, a, b] plus a
        // cache write, while searching b leaves the list as it is.
        if (!mHospitalSearchHistoryData.getSearchHistoryList().contains(key)) {
            mHospitalSearchHistoryData.getSearchHistoryList().add(0, key);
            CacheUtils.putString(this, "hospital_serach_history", MyApp.getGson().toJson(mHospitalSearchHistoryData));
        }
        mSearchHospitalDoctorFragment.startSearchHospital(key);//*******************************************************************************开始搜索
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the user answers, location leads to storage, storage leads to phone state, and
        // the phone-state result runs init. The flags only record the answers.
        if (requestCode == REQUEST_LOACTION_PERMISSION) {
            if (resultCode == RESULT_OK) {//****************************************************************************************同意权限
                mLocationNeedRequestPermission = false;
                startActivityForResult(RequestPermissionActivity.getIntent(this, mReadWritePermissions, "此功能需要向本地写入文件权限"), REQUEST_WRITE_READ_PERMISSION);
            } else {//****************************************************************************************************************拒绝权限
                mLocationNeedRequestPermission = true;
                startActivityForResult(RequestPermissionActivity.getIntent(this, mReadWritePermissions, "此功能需要向本地写入文件权限"), REQUEST_WRITE_READ_PERMISSION);
            }
        }
        if (requestCode == REQUEST_WRITE_READ_PERMISSION) {
            if (resultCode == RESULT_OK) {//****************************************************************************************同意权限
                mReadWriteRequestPermission = false;
                startActivityForResult(RequestPermissionActivity.getIntent(this, mReadPhoneStatePermissions, "此功能需要获取手机状态权限"), REQUEST_READ_PHONE_PERMISSION);
            } else {
                mReadWriteRequestPermission = true;
                startActivityForResult(RequestPermissionActivity.getIntent(this, mReadPhoneStatePermissions, "此功能需要获取手机状态权限"), REQUEST_READ_PHONE_PERMISSION);
            }
        }
        if (requestCode == REQUEST_READ_PHONE_PERMISSION) {
            if (resultCode == RESULT_OK) {
                mReadPhoneRequestPermission = false;
            } else {
                mReadPhoneRequestPermission = true;
            }
            init();
        }
        // For request code 101 the GPS state decides. If GPS is off, the activity finishes without
        // toFinish, so onDestroy releases the fragments. If it is on, the fragments are built when
        // init has not run yet; otherwise the list fragment is asked to refresh its location.
        if (requestCode == 101) {
            if (!Tools.isGpsOPen(this)) {
                finish();
            } else {
                if (mHospitalListFragment == null) {
                    init();
                } else {
                    mHospitalListFragment.refreshLocation(true);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through hideSearchFragment whenever search is the current or previous view,
        // and finishes at once otherwise. Returning true skips the default back handling, so
        // toFinish is the only way this key closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurrentShowingFragment == mSearchHospitalDoctorFragment || mPreShowingFragment == mSearchHospitalDoctorFragment) {
                hideSearchFragment();//***************************************************************************************************************隐藏搜索碎片
            } else {
                toFinish();//*********************************************************************************************************************退出当前页
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public LoadingDialogFragment getLoadingDataDialog() {
        // Created on demand when init has not run yet; otherwise the instance built in init is
        // returned, so show and dismiss calls act on the same dialog.
        if (mLoadingDataDialog == null) {
            mLoadingDataDialog = LoadingDialogFragment.getInstance(R.string.activity_hospital_loading_data);
        }
        return mLoadingDataDialog;
    }

    public LoadingDialogFragment getLocationingDialog() {
        // Same on-demand creation as getLoadingDataDialog, for the locating dialog.
        if (mLocationingDialog == null) {
            mLocationingDialog = LoadingDialogFragment.getInstance(R.string.activity_hospital_locationing);
        }
        return mLocationingDialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text made only of whitespace counts as empty, matching the trim in searchHospitalList.
        if (TextUtils.isEmpty(s.toString().trim())) {
            mIvSearch.setClickable(false);//**************************************************************************************************************当文本框为空时不可点击
        } else {
            mIvSearch.setClickable(true);//***************************************************************************************************************否则可点
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Shows the toggle container and sort button and hides the list label, without touching the
     * navigation state.
     */
    public void setTvShowMapVisibile() {
        mTvShowList.setVisibility(View.GONE);
        mFlChangeMapList.setVisibility(View.VISIBLE);
        mIvChangeSort.setVisibility(View.VISIBLE);
    }

    public void setTvShowMapUnVisibile() {
        // Hides the toggle container and the sort button and sets the map icon visible, without
        // touching the navigation state.
        mFlChangeMapList.setVisibility(View.GONE);
        mIvChangeSort.setVisibility(View.GONE);
        mIvShowMap.setVisibility(View.VISIBLE);
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public String getToken() {
        return mToken;
    }

    public EditText getEtSearch() {
        return mEtSearch;
    }

    public String getCurrentLocationName() {
        return mCurrentLocationName;
    }

    public void setCurrentLocationName(String mCurrentLocationName) {
        this.mCurrentLocationName = mCurrentLocationName;
    }

    public void refreshLocation() {
        // Passes false to the list fragment; the GPS branch of onActivityResult passes true
        // instead.
        mHospitalListFragment.refreshLocation(false);//*****************************************************************************************在地图模式下重新定位
    }

    public void refreshSearchLocation() {
        // Calls the search fragment's onHiddenChanged(false) directly, as if it had just been
        // shown.
        mSearchHospitalDoctorFragment.onHiddenChanged(false);//***************************************************************************************在搜索模式下重新定位
    }

    public boolean isLocationNeedRequestPermission() {
        return mLocationNeedRequestPermission;
    }


    /**
     * 退出资源并返回
     */
    public void toFinish() {
        // Set first, so the onDestroy that follows finish skips its own release.
        mIsFinish = true;
        // Each fragment is released in the order search, map, list, and its field is then nulled,
        // so a second call to toFinish releases nothing.
        if (mSearchHospitalDoctorFragment != null) {
            mSearchHospitalDoctorFragment.toFinish();//*********************************************************************************************************释放搜索碎片
            mSearchHospitalDoctorFragment = null;
        }
        if (mHospitalMapFragment != null) {
            mHospitalMapFragment.toFinish();//**************************************************************************************************************释放地图碎片
            mHospitalMapFragment = null;
        }
        if (mHospitalListFragment != null) {
            mHospitalListFragment.toFinish();//*************************************************************************************************************释放列表碎片
            mHospitalListFragment = null;
        }
        // Callers that passed 0 or 1 get RESULT_OK; any other value leaves the result unset.
        if (mFromWhere == 0 || mFromWhere == 1) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Each dialog is dismissed only while it is added to a fragment manager.
        if (mLoadingDataDialog != null && mLoadingDataDialog.isAdded()) {
            mLoadingDataDialog.dismiss();
        }
        if (mLocationingDialog != null && mLocationingDialog.isAdded()) {
            mLocationingDialog.dismiss();
        }
        // Covers exits that skip toFinish, such as the finish in the GPS branch of
        // onActivityResult or the system ending the activity.
        if (!mIsFinish) {
            //*************************************************************************************有可能在其他地方没释放,在此防止资源泄露
            if (mSearchHospitalDoctorFragment != null) {
                mSearchHospitalDoctorFragment.toFinish();
            }
            if (mHospitalMapFragment != null) {
                mHospitalMapFragment.toFinish();
            }
            if (mHospitalListFragment != null) {
                mHospitalListFragment.toFinish();
            }
            mSearchHospitalDoctorFragment = null;
            mHospitalMapFragment = null;
            mHospitalListFragment = null;
        }
        super.onDestroy();
    }

    public void onFollowChange(boolean isRequestDoctorList, int requestCode, int resultCode, Intent data) {
        // Forwards to the list fragment only, and does nothing before init or after toFinish, when
        // that field is null.
        if (mHospitalListFragment != null) {
            mHospitalListFragment.onFollowChange(isRequestDoctorList, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //****************************************************不保存fragment状态
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        //**********************************************************不保存Fragment状态
    }
}
