/*
 * Shows a dialog listing up to five family members whose state is flipped by tapping, then hands
 * the edited list back through a listener. The mode passed to getInstance is kept in the arguments
 * and read in onCreate. The mode picks the title, decides whether a remark box appears, and
 * decides how each ward status maps to the selected or unselected icon. Rows are filled in
 * onActivityCreated, after the view exists, and each tap changes the shared list in place before
 * redrawing that row.
 */
package com.belbeza.yaya.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.MouthGuardMemberDataBean;

import java.util.ArrayList;

public class RequestCancleGuardDialogFragment extends DialogFragment {

    private static final String DATA = "data";
    private static final String APPLY_GUARD = "applay";
    private ArrayList<MouthGuardMemberDataBean> data;
    /**
     * Mode 1 hides the remark box and shows the cancel title; modes 0 and 2 show the remark box
     * and differ only in how setGuardState draws rows.
     */
    private int mFromWhere = 0;
    private EditText mEditRemark;

    /**
     * Arguments live in a Bundle so they survive the fragment being recreated; onCreate reads them
     * without a null check, so instances must come from this method.
     */
    public static RequestCancleGuardDialogFragment getInstance(ArrayList<MouthGuardMemberDataBean> data,
                                                               int applay) {
        RequestCancleGuardDialogFragment fragment = new RequestCancleGuardDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(DATA, data);
        bundle.putInt(APPLY_GUARD, applay);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = getArguments().getParcelableArrayList(DATA);
        mFromWhere = getArguments().getInt(APPLY_GUARD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog content is shown, which is why
        // it happens while the view is created.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_add_guard_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mEditRemark is only assigned in this branch; the positive handler repeats the same mode
        // check so it never reads the box in mode 1.
        if (mFromWhere != 1) {
            view.findViewById(R.id.ll_remark_holder).setVisibility(View.VISIBLE);
            mEditRemark = view.findViewById(R.id.edt_remark);
            mEditRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        } else {
            ((TextView) view.findViewById(R.id.tv_title)).setText("取消口腔守护");
            ((TextView) view.findViewById(R.id.tv_des)).setText("请选择您要取消的成员");
        }
        view.findViewById(R.id.tv_negativate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.tv_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the same list the row taps changed, so it sees the current
                // states; remark text is passed outside mode 1, null in it.
                dismiss();
                if (null != onCertenSelectedGuardClickListener) {
                    if (mFromWhere != 1) {
                        onCertenSelectedGuardClickListener.onCertenSelectedGuardClick(data,
                                mEditRemark.getText().toString());
                    } else {
                        onCertenSelectedGuardClickListener.onCertenSelectedGuardClick(data, null);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the first five members have a row view; later entries fall to the default branch
        // and are not shown. getView() is set here because onViewCreated has already run.
        for (int i = 0; i < data.size(); i++) {
            switch (i) {
                case 0:
                    setGuardState(getView(), R.id.tv_member_one, i);
                    break;
                case 1:
                    setGuardState(getView(), R.id.tv_member_two, i);
                    break;
                case 2:
                    setGuardState(getView(), R.id.tv_member_three, i);
                    break;
                case 3:
                    setGuardState(getView(), R.id.tv_member_four, i);
                    break;
                case 4:
                    setGuardState(getView(), R.id.tv_member_five, i);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Status 0, 2 or 3 shows the selected icon in mode 0 and the unselected one in mode 1; in mode
     * 2 only status 0 shows selected, while 2 or 3 hide the row. Any other status inverts this,
     * for example mode 1 with status 1 shows selected.
     */
    private void setGuardState(View rootView, int tvId, final int position) {
        final TextView tv_member = (TextView) rootView.findViewById(tvId);
        tv_member.setVisibility(View.VISIBLE);
        tv_member.setText(data.get(position).getName());
        if (data.get(position).getWard_status() == 0 || data.get(position).getWard_status() == 2 || data.get(position).getWard_status() == 3) {
            if (mFromWhere == 0) {
                setTextDrawableRight(tv_member, R.drawable.icon_selected);
            } else if (mFromWhere == 1) {
                setTextDrawableRight(tv_member, R.drawable.icon_unselected);
            } else if (mFromWhere == 2) {
                if (data.get(position).getWard_status() == 0) {
                    setTextDrawableRight(tv_member, R.drawable.icon_selected);

                } else {
                    tv_member.setVisibility(View.GONE);
                }
            }
        } else {
            if (mFromWhere == 0) {
                setTextDrawableRight(tv_member, R.drawable.icon_unselected);
            } else if (mFromWhere == 1) {
                setTextDrawableRight(tv_member, R.drawable.icon_selected);
            } else if (mFromWhere == 2) {
                setTextDrawableRight(tv_member, R.drawable.icon_unselected);

            }
        }
        tv_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A status other than 1 or -1 becomes 1, and 1 or -1 becomes 0; in mode 0 a tap
                // turns status 0 (selected) into 1 (unselected), and a second tap restores 0.
                if (data.get(position).getWard_status() != 1 && data.get(position).getWard_status() != -1) {
                    data.get(position).setWard_status(1);
                } else {
                    data.get(position).setWard_status(0);
                }
                // Redrawing also attaches a fresh listener for the same position.
                setGuardState(rootView, v.getId(), position);
            }
        });
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Adds the fragment only if it is not attached yet, and commits allowing state loss so
        // showing after the host saved its state does not throw.
        if (!isAdded()) {
            fragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        super.dismissAllowingStateLoss();
    }

    /**
     * 设置右侧图片
     */
    public void setTextDrawableRight(TextView view, int resRightId) {
        Drawable drawable = getResources().getDrawable(resRightId);
        // setCompoundDrawables draws nothing without bounds, so the drawable is first sized to its
        // minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(null, null, drawable, null);
    }

    private OnCertenSelectedGuardClickListener onCertenSelectedGuardClickListener;

    public void setOnCertenSelectedGuardClickListener(OnCertenSelectedGuardClickListener onCertenSelectedGuardClickListener) {
        this.onCertenSelectedGuardClickListener = onCertenSelectedGuardClickListener;
    }

    public interface OnCertenSelectedGuardClickListener {
        void onCertenSelectedGuardClick(ArrayList<MouthGuardMemberDataBean> data,String message);

    }
}
