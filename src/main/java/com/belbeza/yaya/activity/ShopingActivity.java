/*
 * Shows the shopping layout and nothing else; it has no logic beyond inflating activity_shoping.
 */
package com.belbeza.yaya.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belbeza.yaya.R;

public class ShopingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoping);
    }
}
