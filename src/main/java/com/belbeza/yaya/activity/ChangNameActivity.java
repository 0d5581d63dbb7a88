/*
 * Nickname editor that fills its field from the trimmed "key" extra. When the title's right text
 * is tapped, it returns the trimmed input under "new_nickname" with result code 99. The back icon
 * finishes without setting a result, so the caller gets the default canceled result. Umeng page
 * tracking runs in onResume and onPause.
 */
package com.belbeza.yaya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbeza.yaya.R;
import com.umeng.analytics.MobclickAgent;

public class ChangNameActivity extends BaseAutoLayoutActivity implements View.OnClickListener {
    private TextView tv_title_name;
    private TextView tv_title_right;
   private EditText et_nickname;
    @Override
    protected int setRootView()   {
        return R.layout.activity_chang_name;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_title_icon_left).setOnClickListener(this);
        findViewById(R.id.iv_title_icon_right).setVisibility(View.GONE);
        tv_title_name = (TextView) findViewById(R.id.tv_title);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        // tv_title_right is made visible here so that it acts as the confirm button.
        tv_title_right.setVisibility(View.VISIBLE);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        tv_title_name.setText("编辑昵称");
        tv_title_right.setText("确定");
        tv_title_right.setOnClickListener(this);
        String nickname =getIntent().getStringExtra("key");
        // A null or empty extra leaves the field blank.
        if(!TextUtils.isEmpty(nickname)){
            et_nickname.setText(nickname.trim());
        }

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
    @Override
    public void onClick(View v) {
        // This override does not call super.onClick, so only the two title ids get a response
        // here.
        switch (v.getId()) {
            case R.id.iv_title_icon_left:
                this.finish();
                break;
            case R.id.tv_title_right:
                // Input of only spaces, such as "   ", trims to "" and is still returned, so the
                // caller has to handle an empty name.
                String new_nick=et_nickname.getText().toString().trim();
                Intent intent=new Intent();
                intent.putExtra("new_nickname",new_nick);
                // The caller must check for result code 99 in onActivityResult to read
                // "new_nickname".
                setResult(99, intent);
                finish();
                break;
            default:
                break;

        }
    }
}
