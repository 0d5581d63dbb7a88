/*
 * Dialog for editing a reminder message before it is sent, built from a page number, a type, a
 * notice type and a RemindInfoBean passed as arguments. onCreate reads the arguments and
 * onViewCreated binds the views. onActivityCreated, which runs after them, fills the title, the
 * member count and the editable message, and wires the buttons. Confirm dismisses the dialog and
 * reports the edited text with the page and type to the OnCertainClickListener; cancel only
 * dismisses it.
 */
package com.belbeza.yaya.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.RemindInfoBean;

public class DoctorNoticeDiaolgFragment extends DialogFragment {
    private static final String WITCH_PAGE = "witch_page";
    private static final String NOTIC_TYPE = "notice_type";
    private static final String TYPE = "type";
    private static final String CONTENT = "content";
    private TextView mTvTitle;
    private TextView mTvMemberNum;
    private EditText mEdtNoticeContent;
    private TextView mTvCancle;
    private TextView mTvCertain;
    private LinearLayout mLlMemberNumHolder;

    /**
     * Not read here except to be handed back through the listener, so the caller can tell which
     * page opened the dialog.
     */
    private int mWithcPage = 0;
    private int mType = 0;
    private int mNoticeType = 0;
    private RemindInfoBean mRemindInfoBean;
    private OnCertainClickListener onCertainClickListener;

    public static DoctorNoticeDiaolgFragment getInstance(int witchPage, int type, int noticeType, RemindInfoBean content) {
        DoctorNoticeDiaolgFragment doctorNoticeDiaolgFragment = new DoctorNoticeDiaolgFragment();
        Bundle args = new Bundle();
        args.putInt(WITCH_PAGE, witchPage);
        args.putInt(TYPE, type);
        args.putInt(NOTIC_TYPE, noticeType);
        args.putParcelable(CONTENT, content);
        doctorNoticeDiaolgFragment.setArguments(args);
        return doctorNoticeDiaolgFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mWithcPage = bundle.getInt(WITCH_PAGE);
        mType = bundle.getInt(TYPE);
        mNoticeType = bundle.getInt(NOTIC_TYPE);
        mRemindInfoBean = bundle.getParcelable(CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requested in onCreateView because a window feature must be set before the dialog
        // receives its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setDimAmount(0.5f);
        View rootView = inflater.inflate(R.layout.fragment_doctor_notice_dialog, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvMemberNum = view.findViewById(R.id.tv_member_num);
        mLlMemberNumHolder = view.findViewById(R.id.ll_member_num_holder);
        mEdtNoticeContent = view.findViewById(R.id.edt_notice_content);
        mTvCancle = view.findViewById(R.id.tv_cancle);
        mTvCertain = view.findViewById(R.id.tv_certain);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Types 0, 1 and 2 pick the title; any other value leaves the layout's own title text.
        switch (mType) {
            case 0:
                mTvTitle.setText("未刷牙提醒");
                break;
            case 1:
                mTvTitle.setText("刷牙不达标提醒");
                break;
            case 2:
                mTvTitle.setText("刷得漂亮点赞");
                break;
        }
        // Notice type 0 hides the member and family count row; any other value reads both counts
        // from the bean. The bean must be non-null in every case, because its message is read just
        // below.
        if (mNoticeType == 0) {
            mLlMemberNumHolder.setVisibility(View.GONE);
        } else {
            mTvMemberNum.setText("共" + mRemindInfoBean.getFd_count() + "个成员，" + mRemindInfoBean.getF_count() + "个家庭");
        }
        mEdtNoticeContent.setText(mRemindInfoBean.getMessage());
        mTvCertain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text field's current content is reported, not the bean's original message,
                // so the caller receives whatever the user edited.
                dismiss();
                if (onCertainClickListener != null) {
                    onCertainClickListener.onCertainClickListener(mEdtNoticeContent.getText().toString(), mWithcPage, mType);
                }
            }
        });
        mTvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Adds the fragment in a transaction that tolerates state loss, and skips it if already added,
     * so a call made after the activity has saved its state does not throw.
     */
    public void show(FragmentManager manager) {
        if (!isAdded()) {
            manager.beginTransaction().add(this, "").commitAllowingStateLoss();
        }
    }

    /**
     * Every dismissal, including both button handlers, goes through dismissAllowingStateLoss for
     * the same reason.
     */
    @Override
    public void dismiss() {
        super.dismissAllowingStateLoss();
    }

    public void setOnCertainClickListener(OnCertainClickListener onCertainClickListener) {
        this.onCertainClickListener = onCertainClickListener;
    }

    /**
     * Callback for the confirm button; remindContent is the message text as it stood in the edit
     * field, possibly changed by the user.
     */
    public interface OnCertainClickListener {
        void onCertainClickListener(String remindContent, int witchPage, int type);
    }
}
