/*
 * Shows a short custom toast with a warning icon and plays an alert sound at the same moment. Both
 * public methods inflate the same layout and go through showAlert for the sound. They differ only
 * in where the toast sits at the top of the screen.
 */
package com.belbeza.yaya.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belbeza.yaya.R;
import com.belbeza.yaya.utils.Tools;

/**
 * Toast显示提醒信息
 */
public class CustomToast {
    /**
     * 显示提醒 Toast 并播放提示音，平板与手机位置不同
     */
    public static void showGames(Activity context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.toast_show, null);
        ImageView mImageView = (ImageView) v.findViewById(R.id.mImageView);
        mImageView.setImageResource(R.drawable.icon_careful);
        final Toast toast = new Toast(context);

        if (Tools.isTablet(context)) {
            // Offsets are given in dp and converted to pixels. Tablets get 45dp both horizontally
            // and vertically; phones are centred and moved 27dp down.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, Tools.dip2px(context, 45), Tools.dip2px(context, 45));
        } else {
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Tools.dip2px(context, 27));
        }

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(v);
        // The sound is started just before the toast is shown.
        showAlert(context);
        toast.show();
    }

    /**
     * 显示提醒 Toast 并播放提示音
     */
    public static void showVedios(Activity context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.toast_show, null);
        ImageView mImageView = (ImageView) v.findViewById(R.id.mImageView);
        mImageView.setImageResource(R.drawable.icon_careful);
        final Toast toast = new Toast(context);
        // Fixed 10-pixel offsets, not converted from dp, so the distance on screen varies with
        // density.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 10, 10);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(v);
        showAlert(context);
        toast.show();
    }

    private static void showAlert(Activity context) {
        // Each call creates its own MediaPlayer. The listeners release it once playback ends or
        // fails, so alerts that overlap each keep their own player.
        MediaPlayer mAlert = MediaPlayer.create(context, R.raw.alert);
        mAlert.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mAlert.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                mp.release();
                return false;
            }
        });
        mAlert.start();
    }
}
