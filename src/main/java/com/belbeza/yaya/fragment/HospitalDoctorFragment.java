/*
 * Shows a two-tab ViewPager with a TabLayout and fills it with a pair of child fragments chosen by
 * the mode passed to getInstance: hospital and doctor lists, followed lists, or hospital and
 * doctor search. onCreate reads the mode, onViewCreated finds the views, and onActivityCreated
 * builds the child list once and attaches the adapter, so the pager must exist before that runs.
 * Page selection is recorded in mCurrentFragment, which later decides which child gets searches
 * and range changes and whether the host activity shows its map button. The public methods let the
 * host HospitalListActivity forward search, location, range, finish and activity-result calls to
 * the child at index 0 or 1.
 */
package com.belbeza.yaya.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.HospitalListActivity;
import com.belbeza.yaya.adapter.CommonFragmentPagerAdapter;
import com.belbeza.yaya.bean.DoctorItemDataBean;
import com.belbeza.yaya.bean.HospitalItemDataBean;
import com.belbeza.yaya.bean.HospitalSearchHistoryDataBean;
import com.belbeza.yaya.utils.CacheUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Acts as its own page-change listener; only onPageSelected does any work.
 */
public class HospitalDoctorFragment extends Fragment implements ViewPager.OnPageChangeListener{
	private ViewPager mVpFragments;
	private TabLayout mTabTitles;
	/**
	 * Null until onActivityCreated; index 0 holds the hospital-side page and index 1 the
	 * doctor-side page, in the same order as the tab titles.
	 */
	private ArrayList<Fragment> mFragmentsList;
	private static final String FROM_WHERE = "from_where";
	/**
	 * Mode values, also passed on to the child list fragments so they know which data to load.
	 */
	public static final int FROM_HOSPITAL_DOCATOR = 0;
	public static final int FORM_SEARCH_HOSPITAL_DOCATOR = 1;
	public static final int FROM_MY_FOLLOW = 2;
	private int mFromWhere = FROM_HOSPITAL_DOCATOR;
	/**
	 * Index of the selected page, 0 or 1; starts at 0 to match the pager's first page.
	 */
	private int mCurrentFragment = 0;

	private CommonFragmentPagerAdapter mHospitalDoctorFragmentAdapter;

	/**
	 * Stores the mode in the arguments bundle, which is kept when the system recreates the
	 * fragment; onCreate reads it back.
	 */
	public static HospitalDoctorFragment getInstance(int fromWhere){
		HospitalDoctorFragment hospitalDoctorFragment = new HospitalDoctorFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(FROM_WHERE,fromWhere);
		hospitalDoctorFragment.setArguments(bundle);
		return hospitalDoctorFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the fragment to have been built through getInstance, since that is what sets
		// the arguments.
		mFromWhere = getArguments().getInt(FROM_WHERE);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The map button lives in the host activity and is shared, so when this fragment is shown
		// again in hospital mode the button is set back to match the current page.
		if (!hidden){
			if(mFromWhere == FROM_HOSPITAL_DOCATOR) {
				if (mCurrentFragment == 0) {
					((HospitalListActivity) getActivity()).setTvShowMapVisibile();
				} else if (mCurrentFragment == 1) {
					((HospitalListActivity) getActivity()).setTvShowMapUnVisibile();
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_hospital_doctor,container,false);
	}

	@Override
	public void onViewCreated(View view,  Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTabTitles = (TabLayout) view.findViewById(R.id.tab_title);
		mVpFragments = (ViewPager) view.findViewById(R.id.vp_fragments);
		// Fill gravity with fixed mode makes the two tabs split the bar's width equally.
		mTabTitles.setTabGravity(TabLayout.GRAVITY_FILL);
		mTabTitles.setTabMode(TabLayout.MODE_FIXED);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing keyed by the class's simple name; paired with onPageEnd in
		// onPause.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list and adapter are built once; if the view is recreated while this instance
		// survives, the existing adapter is attached to the new pager.
		if (mFragmentsList == null){
			mFragmentsList = new ArrayList<Fragment>();
			// Any other mode leaves the list empty, and the size >= 2 checks elsewhere then skip
			// their work.
			switch (mFromWhere){
				case FROM_HOSPITAL_DOCATOR:
					mFragmentsList.add(HospitalListFragment.getInstance(FROM_HOSPITAL_DOCATOR));
					mFragmentsList.add(DoctorsListFragment.getInstance(FROM_HOSPITAL_DOCATOR));
					break;
				case FROM_MY_FOLLOW:
					mFragmentsList.add(HospitalListFragment.getInstance(FROM_MY_FOLLOW));
					mFragmentsList.add(DoctorsListFragment.getInstance(FROM_MY_FOLLOW));
					break;
				case FORM_SEARCH_HOSPITAL_DOCATOR:
					mFragmentsList.add(HospitalSearchFragment.getInstance());
					mFragmentsList.add(DoctorSearchFragment.getInstance());
					break;
			}
			// Uses the child fragment manager so the pages are nested inside this fragment.
			mHospitalDoctorFragmentAdapter = new CommonFragmentPagerAdapter(getChildFragmentManager()
					,mFragmentsList,new String[]{"诊所","牙医"});
		}
		mVpFragments.setAdapter(mHospitalDoctorFragmentAdapter);
		// Builds the tabs from the adapter's page titles.
		mTabTitles.setupWithViewPager(mVpFragments);

		if (mFromWhere == FROM_HOSPITAL_DOCATOR) {
		// When the host's getFromWhere() returns 1, the pager opens on page 1 instead of page 0.
		if (((HospitalListActivity)getActivity()).getFromWhere() != 1) {
			mVpFragments.addOnPageChangeListener(this);
		}else{
			// switch to the doctor tab once the pager is laid out
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					// The listener is only added after this jump, so onPageSelected does not run
					// for it; mCurrentFragment is therefore set by hand here.
					mVpFragments.setCurrentItem(1);
					mCurrentFragment = 1;
					mVpFragments.addOnPageChangeListener(HospitalDoctorFragment.this);
					((HospitalListActivity)getActivity()).setTvShowMapUnVisibile();
				}
			});
		}
		}else{
			mVpFragments.addOnPageChangeListener(this);
		}
	}

	/**
	 * Only acts in hospital mode with both list children present, passing the finish call to each.
	 */
	public void toFinish() {
		if(mFragmentsList != null && mFragmentsList.size() == 2 && mFromWhere == FROM_HOSPITAL_DOCATOR) {
			HospitalListFragment hospitalListFragment = (HospitalListFragment)mFragmentsList.get(0);
			DoctorsListFragment doctorsListFragment = (DoctorsListFragment)mFragmentsList.get(1);
			hospitalListFragment.toFinish();
			doctorsListFragment.toFinish();
		}
	}

	public ViewPager getVpFragments(){
		return mVpFragments;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Records the new page first, then runs per-mode work; FROM_MY_FOLLOW has no case and only
	 * updates the index.
	 */
	@Override
	public void onPageSelected(int position) {
	    mCurrentFragment = position;
		if(mFragmentsList != null && mFragmentsList.size() >= 2) {
			switch (mFromWhere){
				case FROM_HOSPITAL_DOCATOR:
					if (position == 0){
						((HospitalListActivity)getActivity()).setTvShowMapVisibile();
                    }else if(position == 1) {
						DoctorsListFragment doctorsListFragment = (DoctorsListFragment)mFragmentsList.get(1);
						doctorsListFragment.setCurrentLoaction();
						((HospitalListActivity)getActivity()).setTvShowMapUnVisibile();
                    }
					break;
				case FORM_SEARCH_HOSPITAL_DOCATOR:
					if (position == 0) {
						HospitalSearchFragment hospitalSearchFragment = (HospitalSearchFragment)mFragmentsList.get(0);
						hospitalSearchFragment.setCurrentLoaction();
						((HospitalListActivity)getActivity()).setTvShowMapVisibile();
						// A null list triggers a first load: an empty search box shows the saved
						// history, otherwise the box's keyword is searched; an empty non-null list
						// shows the no-data state, and a non-empty list is left as is.
						ArrayList<HospitalItemDataBean> dataList = hospitalSearchFragment.getHospitalSearchListAdapter().getDataList();
						if (dataList == null) {
							String keyword = ((HospitalListActivity) getActivity()).getEtSearch().getText().toString().trim();
							if (TextUtils.isEmpty(keyword)) {
								//设置数据给Fragment
								String hospitalSearchHistoryDataBeanStr = CacheUtils.getString(getActivity(), "hospital_serach_history");
								HospitalSearchHistoryDataBean hospitalSearchHistoryDataBean = null;
								if (!TextUtils.isEmpty(hospitalSearchHistoryDataBeanStr)) {
									// History is kept as a JSON string under the cache key and
									// parsed with the app's Gson; with nothing stored an empty
									// history is used instead.
									hospitalSearchHistoryDataBean = MyApp.getGson().fromJson(hospitalSearchHistoryDataBeanStr, HospitalSearchHistoryDataBean.class);
								} else {
									hospitalSearchHistoryDataBean = new HospitalSearchHistoryDataBean(new ArrayList<String>());
								}
								// mCurrentFragment equals position here (0), so only the hospital
								// search child receives the history.
								setSearchHistoryAdapter(hospitalSearchHistoryDataBean, mCurrentFragment);
							} else {
								hospitalSearchFragment.startSearchHospital(keyword);
							}
						} else if (dataList.size() == 0) {
							hospitalSearchFragment.searchNoAnyData();
						}

					} else if (position == 1) {
						// Same steps as page 0 for the doctor search child, reading the same
						// history key.
						DoctorSearchFragment doctorSearchFragment = (DoctorSearchFragment)mFragmentsList.get(1);
						doctorSearchFragment.setCurrentLoaction();
						((HospitalListActivity)getActivity()).setTvShowMapUnVisibile();
						ArrayList<DoctorItemDataBean> dataList = doctorSearchFragment.getDoctorSearchListAdapter().getDataList();
						if (dataList == null) {
							String keyword = ((HospitalListActivity) getActivity()).getEtSearch().getText().toString().trim();
							if (TextUtils.isEmpty(keyword)) {
								//设置数据给Fragment
								String hospitalSearchHistoryDataBeanStr = CacheUtils.getString(getActivity(), "hospital_serach_history");
								HospitalSearchHistoryDataBean hospitalSearchHistoryDataBean = null;
								if (!TextUtils.isEmpty(hospitalSearchHistoryDataBeanStr)) {
									hospitalSearchHistoryDataBean = MyApp.getGson().fromJson(hospitalSearchHistoryDataBeanStr, HospitalSearchHistoryDataBean.class);
								} else {
									hospitalSearchHistoryDataBean = new HospitalSearchHistoryDataBean(new ArrayList<String>());
								}
								setSearchHistoryAdapter(hospitalSearchHistoryDataBean, mCurrentFragment);
							} else {
								doctorSearchFragment.startSearchHospital(keyword);
							}
						} else if (dataList.size() == 0) {
							doctorSearchFragment.searchNoAnyData();
						}
					}
					break;
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Only the hospital list child at index 0 is refreshed.
	 */
	public void refreshLocation(boolean isInittiativeSearch) {
		if(mFragmentsList != null && mFragmentsList.size() >= 2) {
			HospitalListFragment hospitalListFragment = (HospitalListFragment)mFragmentsList.get(0);
			hospitalListFragment.refreshLocation(isInittiativeSearch);
		}

	}

	/**
	 * Falls back to a new empty list when the children are not built yet.
	 */
	public ArrayList<HospitalItemDataBean> getDataList(){
		if(mFragmentsList != null && mFragmentsList.size() >= 2) {
			HospitalListFragment hospitalListFragment = (HospitalListFragment)mFragmentsList.get(0);
			return hospitalListFragment.getHospitalListAdapter().getDataList();
		}
		return new ArrayList<HospitalItemDataBean>();
	}

	/**
	 * Only in search mode; setting the index directly keeps it right even when the pager is
	 * already on page 0 and no selection callback fires.
	 */
	public void setPositionToHospitalFragment() {
		if (mFromWhere == FORM_SEARCH_HOSPITAL_DOCATOR) {
			mCurrentFragment = 0;
			mVpFragments.setCurrentItem(0);
		}
	}

    /**
     * Assumes search mode with the children built; returns true only when the hospital search
     * adapter exists, and then clears both search adapters.
     */
    public boolean clearData() {
		if (((HospitalSearchFragment)mFragmentsList.get(0)).getHospitalSearchListAdapter() != null) {
			((HospitalSearchFragment)mFragmentsList.get(0)).getHospitalSearchListAdapter().clearData();
			((DoctorSearchFragment)mFragmentsList.get(1)).getDoctorSearchListAdapter().clearData();
			return true;
		} else {
			return false;
		}
    }

	/**
	 * fragNum 0 or 1 targets one search child, 99 targets both, and any other value does nothing.
	 */
	public void setSearchHistoryAdapter(HospitalSearchHistoryDataBean hospitalSearchHistoryDataBean, int fragNum) {
		switch (fragNum) {
			case 0:
				((HospitalSearchFragment)mFragmentsList.get(0)).setSearchHistoryAdapter(hospitalSearchHistoryDataBean);
				break;
			case 1:
				((DoctorSearchFragment)mFragmentsList.get(1)).setSearchHistoryAdapter(hospitalSearchHistoryDataBean);
				break;
			case 99:
				((HospitalSearchFragment)mFragmentsList.get(0)).setSearchHistoryAdapter(hospitalSearchHistoryDataBean);
				((DoctorSearchFragment)mFragmentsList.get(1)).setSearchHistoryAdapter(hospitalSearchHistoryDataBean);
				break;
		}

	}

	/**
	 * Sends the keyword to the search child on the current page.
	 */
	public void startSearchHospital(String keyword) {
		if (mCurrentFragment == 0) { //当前在诊所模块
			((HospitalSearchFragment)mFragmentsList.get(0)).startSearchHospital(keyword);
		} else if (1 == mCurrentFragment) { //当前在牙医模块
			((DoctorSearchFragment)mFragmentsList.get(1)).startSearchHospital(keyword);
		}
	}

	/**
	 * Same fallback as getDataList, but reading the hospital search child's adapter.
	 */
	public ArrayList<HospitalItemDataBean> getSearchDataList() {
		if(mFragmentsList != null && mFragmentsList.size() >= 2) {
			HospitalSearchFragment hospitalSearchFragment = (HospitalSearchFragment)mFragmentsList.get(0);
			return hospitalSearchFragment.getHospitalSearchListAdapter().getDataList();
		}
		return new ArrayList<HospitalItemDataBean>();
	}

    /**
     * Range changes apply only to the hospital-side child, so nothing happens on the doctor page
     * or in FROM_MY_FOLLOW mode.
     */
    public void changeRang() {
		if (1 == mCurrentFragment) {
			return;
		}

		switch (mFromWhere){
			case FROM_HOSPITAL_DOCATOR:
				((HospitalListFragment)mFragmentsList.get(0)).changeRange();
				break;
			case FORM_SEARCH_HOSPITAL_DOCATOR:
				((HospitalSearchFragment)mFragmentsList.get(0)).changeRange();
						break;
		}
    }

	/**
	 * The caller chooses the target: true routes the result to the doctor child at index 1, false
	 * to the hospital child at index 0.
	 */
	public void onFollowChange(boolean isRequestDoctorList, int requestCode,int resultCode, Intent data) {
		if(isRequestDoctorList) {
		    if (mFragmentsList != null && mFragmentsList.get(1) != null) {
				DoctorsListFragment doctorsListFragment = (DoctorsListFragment)mFragmentsList.get(1);
				doctorsListFragment.onActivityResult(requestCode,resultCode,data);
		    }
		}else{
			if (mFragmentsList != null && mFragmentsList.get(0) != null) {
				HospitalListFragment hospitalListFragment = (HospitalListFragment)mFragmentsList.get(0);
				hospitalListFragment.onActivityResult(requestCode,resultCode,data);
			}
		}
	}

	/**
	 * Returns false when the children are not built or the mode is FROM_MY_FOLLOW.
	 */
	public boolean getRangeDistance() {
		if (mFragmentsList == null) {
			return false;
		}

		switch (mFromWhere){
			case FROM_HOSPITAL_DOCATOR:
				return ((HospitalListFragment)mFragmentsList.get(0)).getRangeDistance();
			case FORM_SEARCH_HOSPITAL_DOCATOR:
				return ((HospitalSearchFragment)mFragmentsList.get(0)).getRangeDistance();
		}
		return false;
	}

	/**
	 * Dispatches by mode to the child at index 0; FROM_MY_FOLLOW does nothing.
	 */
	public void resetSearchRange() {
		switch (mFromWhere){
			case FROM_HOSPITAL_DOCATOR:
				((HospitalListFragment)mFragmentsList.get(0)).getRangeDistance();
				break;
			case FORM_SEARCH_HOSPITAL_DOCATOR:
				((HospitalSearchFragment)mFragmentsList.get(0)).resetSearchRange();
		}
	}
}
