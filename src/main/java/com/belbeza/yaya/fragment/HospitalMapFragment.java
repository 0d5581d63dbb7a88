/*
 * Shows clinic cards in a ViewPager and writes a single located address into tv_location. Data can
 * come through setHospitalDataList before or after the view exists: mDataList keeps it, and
 * onViewCreated hands it to the adapter. The location client starts in onViewCreated and reports
 * to onLocationChanged. Nothing in this class's lifecycle releases the client, so the owner must
 * call toFinish.
 */
package com.belbeza.yaya.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belbeza.yaya.R;
import com.belbeza.yaya.adapter.HospitalMapAdapter;
import com.belbeza.yaya.bean.HospitalItemDataBean;
import com.belbeza.yaya.view.HospitalMapTransformer;

import java.util.ArrayList;

/**
 * 地图模式：当前位置和底部可以滑动的诊所卡片
 */
public class HospitalMapFragment extends Fragment implements AMapLocationListener {
    private TextView mTvLocation;
    private HospitalMapAdapter mAdapter;
    /**
     * Starts empty, so the adapter gets an empty list when no data has arrived before the view is
     * built.
     */
    private ArrayList<HospitalItemDataBean> mDataList = new ArrayList<>();
    private AMapLocationClient mLocationClient;

    public static HospitalMapFragment getInstance() {
        return new HospitalMapFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hospital_map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvLocation = view.findViewById(R.id.tv_location);
        ViewPager vpHospital = view.findViewById(R.id.vp_hospital);
        mAdapter = new HospitalMapAdapter(getContext());
        vpHospital.setPageTransformer(false, new HospitalMapTransformer());
        // Keeps three pages on each side alive, so neighbouring cards stay laid out while the
        // transformer moves them.
        vpHospital.setOffscreenPageLimit(3);
        vpHospital.setAdapter(mAdapter);
        mAdapter.notifyDataChanged(mDataList);

        // The application context keeps the location client from holding a reference to the
        // activity.
        mLocationClient = new AMapLocationClient(getContext().getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Asks for one fix only, so onLocationChanged is expected once per start.
        option.setOnceLocation(true);
        // Without this, getAddress would have no address text to show.
        option.setNeedAddress(true);
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(this);
        mLocationClient.startLocation();
    }

    public void setHospitalDataList(ArrayList<HospitalItemDataBean> list) {
        mDataList = list;
        // Before onViewCreated the adapter is null, so the list is only stored and shown later
        // from mDataList.
        if (mAdapter != null) mAdapter.notifyDataChanged(list);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mTvLocation == null) return;
        // An error code of 0 means the fix succeeded. A null result or any other code shows the
        // failure text.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            mTvLocation.setText("当前位置:" + aMapLocation.getAddress());
        } else {
            mTvLocation.setText("当前位置:定位失败");
        }
    }

    /**
     * 释放定位
     */
    public void toFinish() {
        // The null check and the reset below make repeated calls harmless, and they stop the
        // client from being destroyed twice.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }
}
