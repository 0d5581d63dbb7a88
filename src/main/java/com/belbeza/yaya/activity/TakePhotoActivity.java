/*
 * Gets one image for the caller, from the camera or the album, optionally sends it through a crop
 * step, and then finishes with the result. The launch mode decides what happens first: a
 * three-button chooser layout is shown, or the camera or album flow starts at once. Permission
 * screens, the camera, the album and the cropper all report back through onActivityResult, which
 * routes on request code. The file paths and the crop flag are kept in fields that are saved and
 * restored with instance state, so they survive while other activities are in front. Every exit
 * goes through the private setResult helper.
 */
package com.belbeza.yaya.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.belbeza.yaya.R;
import com.belbeza.yaya.fragment.LoadingDialogFragment;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.FileStorage;
import com.belbeza.yaya.utils.PermissionsMgr;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class TakePhotoActivity extends BaseAutoLayoutActivity implements View.OnClickListener {

    /**
     * Request codes 0 to 2 mark camera, crop and album results. The permission screens use the
     * literal codes 1000, 1001 and 1002 in the same switch, so a new code must avoid all six
     * values.
     */
    private static final int REQUESTCODE_CUTTING = 1;//图片剪切
    private static final int REQUESTCODE_PICK = 2;// 相册选图标记
    private static final int REQUESTCODE_TAKE = 0;// 相机拍照标记

    /**
     * Read from the launch intent in initData and from saved state on recreation. When true, both
     * camera and album results pass through the cropper before returning.
     */
    private boolean mNeedCropPhoto = false;
    private String mTakeCameraPhotoPath;//默认相机照原图路径
    private String mTakeCameraPhotoCropPath;//截图路径
    private static final String CORP_PHOTO = "crop_photo";
    private static final String CAMREA_MODE = "cmera_mode";

    /**
     * MODE_DEFAULT shows the chooser buttons. MODE_CAMREA starts the camera flow and
     * MODE_TAKE_PHOTO starts the album flow as soon as initData runs.
     */
    public static final int MODE_DEFAULT = 3;
    public static final int MODE_CAMREA = 4;
    public static final int MODE_TAKE_PHOTO = 5;

    private int mode = MODE_DEFAULT;

    /**
     * The outcome is delivered through setResult, so callers start this for a result. A cancel
     * also arrives as RESULT_OK, but with null data.
     */
    public static Intent getIntentInstance(Activity activity, boolean needCrop, int mode) {
        Intent intent = new Intent(activity, TakePhotoActivity.class);
        intent.putExtra(CORP_PHOTO, needCrop);
        intent.putExtra(CAMREA_MODE, mode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mode is set before super.onCreate, so any of this class's overrides that the superclass
        // calls during creation, such as setRootView, already see the requested mode rather than
        // the default.
        mode = getIntent().getIntExtra(CAMREA_MODE, MODE_DEFAULT);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#01000000")));
    }

    @Override
    protected boolean monitorNetChange() {
        return false;
    }

    @Override
    protected int setRootView() {
        // Only the chooser mode inflates a layout. The direct camera and album modes pass -1 here,
        // and initView skips the button wiring to match.
        return mode == MODE_DEFAULT ? R.layout.activity_take_photo : -1;
    }

    @Override
    protected void initView() {
        if (mode == MODE_DEFAULT) {
            findViewById(R.id.btn_take_camera).setOnClickListener(this);
            findViewById(R.id.btn_take_photo).setOnClickListener(this);
            findViewById(R.id.btn_cancle).setOnClickListener(this);
        }
    }

    @Override
    protected int hasCustumTitle() {
        return -1;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The early return keeps a recreated activity from launching the camera or album a second
        // time. The pending answer still arrives in onActivityResult.
        mNeedCropPhoto = getIntent().getBooleanExtra(CORP_PHOTO, false);
        if (savedInstanceState != null) {
            return;
        }
        switch (mode) {
            case MODE_CAMREA:
                checkCameraReadWritePermission();
                break;
            case MODE_TAKE_PHOTO:
                checkTakePhotoReadWritePermission();
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // The paths are restored so that a result arriving after recreation still finds the
            // camera file and the crop target.
            mNeedCropPhoto = savedInstanceState.getBoolean(CORP_PHOTO, false);
            mode = savedInstanceState.getInt(CAMREA_MODE, MODE_DEFAULT);
            mTakeCameraPhotoPath = savedInstanceState.getString("path");
            mTakeCameraPhotoCropPath = savedInstanceState.getString("crop_path");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(CORP_PHOTO, mNeedCropPhoto);
        outState.putInt(CAMREA_MODE, mode);
        outState.putString("path", mTakeCameraPhotoPath);
        outState.putString("crop_path", mTakeCameraPhotoCropPath);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_take_camera:
                checkCameraReadWritePermission();
                break;
            case R.id.btn_take_photo:
                checkTakePhotoReadWritePermission();
                break;
            case R.id.btn_cancle:
                setResult(null);
                break;
        }
    }

    /**
     * On API 23 and above, a true result from PermissionsMgr.checkPermission sends the user to
     * RequestPermissionActivity first, answered under code 1002. Otherwise, and on older releases,
     * the album opens directly.
     */
    private void checkTakePhotoReadWritePermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            boolean mPermission = PermissionsMgr.checkPermission(this, PermissionsMgr.READ_WIRTE_PERMISSION);
            if (mPermission) {
                startActivityForResult(RequestPermissionActivity.getIntent(TakePhotoActivity.this, PermissionsMgr.READ_WIRTE_PERMISSION, getResources().getString(R.string.smile_no_read_write_permission_explation)), 1002);
            } else {
                BitmapUtils.selectFromAlbum(this, REQUESTCODE_PICK);
            }
        } else {
            BitmapUtils.selectFromAlbum(this, REQUESTCODE_PICK);
        }
    }

    private void checkCameraReadWritePermission() {
        // The target file is created and its path stored before any permission check. The 1000 and
        // 1001 branches of onActivityResult reopen the camera on this same path after the
        // permission screens return.
        FileStorage fileStorage = new FileStorage();
        File mFile = fileStorage.createIconFile();
        mTakeCameraPhotoPath = mFile.getAbsolutePath();
        // Permissions are handled one at a time: read/write first (code 1000), whose success then
        // leads to the camera check (code 1001). The camera opens immediately only when neither
        // check returns true.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            boolean mPermissionWT = PermissionsMgr.checkPermission(this, PermissionsMgr.READ_WIRTE_PERMISSION);
            if (mPermissionWT) {
                startActivityForResult(RequestPermissionActivity.getIntent(TakePhotoActivity.this, PermissionsMgr.READ_WIRTE_PERMISSION, getResources().getString(R.string.smile_no_camera_permission_explation)), 1000);
            } else {
                boolean mPermission = PermissionsMgr.checkPermission(this, PermissionsMgr.CAMERA_PERMISSION);
                if (mPermission) {
                    startActivityForResult(RequestPermissionActivity.getIntent(TakePhotoActivity.this, PermissionsMgr.CAMERA_PERMISSION, getResources().getString(R.string.smile_no_camera_permission_explation)), 1001);
                } else {
                    BitmapUtils.openCamera(this, REQUESTCODE_TAKE, mFile);
                }
            }
        } else {
            BitmapUtils.openCamera(this, REQUESTCODE_TAKE, mFile);
        }
    }

    /**
     * Always reports RESULT_OK and finishes. Data is null for cancel, the back key or any non-OK
     * answer. When Tools.callBackListener is set and data exists, the listener receives the
     * "take_camera_photo_crop_paht" extra: the cropped path, the camera path when there is no
     * crop, or null for an uncropped album pick.
     */
    private void setResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
        if (mode == MODE_DEFAULT) {
            overridePendingTransition(0, R.anim.push_bottom_out);
        }
        if (Tools.callBackListener != null && data != null) {
            Tools.callBackListener.onH5TakePicCallBackListener(data.getStringExtra("take_camera_photo_crop_paht"));
        }
        mTakeCameraPhotoPath = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, including a cancelled camera or cropper, ends the activity with
        // null data, after a toast for the permission codes only.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_TAKE:
                    if (mNeedCropPhoto) {
                        // A degree of 0 goes straight on. Any other value first rewrites the image
                        // on a worker thread.
                        final int degree = BitmapUtils.readPictureDegree(mTakeCameraPhotoPath);
                        if (degree == 0) {
                            openCropPic();
                        } else {
                            // The Handler is created here on the main thread. The posted runnable
                            // therefore dismisses the dialog and opens the cropper on the main
                            // thread, after changePicOrientation has possibly repointed
                            // mTakeCameraPhotoPath.
                            final Handler handler = new Handler();
                            if (mode == MODE_DEFAULT) {
                                View holder = findViewById(R.id.ll_holder);
                                if (holder != null) {
                                    holder.setVisibility(View.GONE);
                                }
                            }
                            final LoadingDialogFragment dialogFragment = LoadingDialogFragment.getInstance(R.string.activity_challenge_detail_combine_pic);
                            dialogFragment.show(getSupportFragmentManager(), "");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    changePicOrientation(degree);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialogFragment.isAdded())
                                                dialogFragment.dismiss();
                                            openCropPic();
                                        }
                                    });
                                }
                            }).start();
                        }
                    } else {
                        final int degree = BitmapUtils.readPictureDegree(mTakeCameraPhotoPath);
                        if (degree == 0) {
                            // Without cropping, the activity's own launch intent is reused as the
                            // result. It carries the camera file both as a file URI and as the
                            // path extra.
                            Intent intent = getIntent();
                            intent.setData(Uri.fromFile(new File(mTakeCameraPhotoPath)));
                            intent.putExtra("take_camera_photo_crop_paht", mTakeCameraPhotoPath);
                            setResult(intent);
                        } else {
                            // Same rotate-then-post sequence as the crop branch, except that the
                            // posted step returns the rotated file instead of opening the cropper.
                            final Handler handler = new Handler();
                            if (mode == MODE_DEFAULT) {
                                View holder = findViewById(R.id.ll_holder);
                                if (holder != null) {
                                    holder.setVisibility(View.GONE);
                                }
                            }
                            final LoadingDialogFragment dialogFragment = LoadingDialogFragment.getInstance(R.string.activity_challenge_detail_combine_pic);
                            dialogFragment.show(getSupportFragmentManager(), "");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    changePicOrientation(degree);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialogFragment.isAdded())
                                                dialogFragment.dismiss();
                                            Intent intent = getIntent();
                                            intent.setData(Uri.fromFile(new File(mTakeCameraPhotoPath)));
                                            intent.putExtra("take_camera_photo_crop_paht", mTakeCameraPhotoPath);
                                            setResult(intent);
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                    break;

                case REQUESTCODE_PICK:
                    // The crop target is a new file named by Tools.getStringFromCalendar under
                    // yyband on external storage. Its parent folder is created when missing, and
                    // the picked URI from data goes to the cropper.
                    if (mNeedCropPhoto) {
                        // 如果需要获取剪切的图片
                        mTakeCameraPhotoCropPath = Environment.getExternalStorageDirectory() + "/yyband/" + Tools.getStringFromCalendar() + ".jpg";
                        File cropFile = new File(mTakeCameraPhotoCropPath);
                        if (!cropFile.getParentFile().exists()) {
                            cropFile.getParentFile().mkdirs();
                        }
                        BitmapUtils.cropPhoto(this, REQUESTCODE_CUTTING, data.getData(), cropFile);
                    } else {
                        // An uncropped album pick returns only the picked URI, with no path extra.
                        Intent intent = getIntent();
                        intent.setData(data.getData());
                        setResult(intent);
                    }
                    break;

                case REQUESTCODE_CUTTING:
                    // 剪切结果
                    data.putExtra("take_camera_photo_crop_paht", mTakeCameraPhotoCropPath);
                    // The cropper's own result intent is returned, with the crop target path added
                    // under the extra the callback reads.
                    setResult(data);
                    break;

                case 1000:
                    // 获取读写权限后检查相机权限
                    boolean mPermission = PermissionsMgr.checkPermission(this, PermissionsMgr.CAMERA_PERMISSION);
                    if (mPermission) {
                        startActivityForResult(RequestPermissionActivity.getIntent(TakePhotoActivity.this, PermissionsMgr.CAMERA_PERMISSION, getResources().getString(R.string.smile_no_camera_permission_explation)), 1001);
                    } else {
                        BitmapUtils.openCamera(this, REQUESTCODE_TAKE, new File(mTakeCameraPhotoPath));
                    }
                    break;
                case 1001:
                    // 获取相机权限
                    BitmapUtils.openCamera(this, REQUESTCODE_TAKE, new File(mTakeCameraPhotoPath));
                    break;
                case 1002:
                    // 读写权限
                    BitmapUtils.selectFromAlbum(this, REQUESTCODE_PICK);
                    break;
            }
        } else {
            //用户没有打开相机权限
            switch (requestCode) {
                case 1000:
                    ToastUtils.showToast("没有使用相机权限");
                    break;
                case 1001:
                    ToastUtils.showToast("没有使用相机权限");
                    break;
                case 1002:
                    ToastUtils.showToast("没有读写文件权限");
                    break;
            }
            setResult(null);
        }
    }

    private void openCropPic() {
        // Builds a fresh timestamped crop target, then hands the camera file to the cropper. Above
        // API 23 the file is shared as a FileProvider content URI with the
        // com.belbeza.yaya.fileProvider authority, because plain file URIs can't be passed to
        // other apps there; API 23 and below use Uri.fromFile.
        mTakeCameraPhotoCropPath = Environment.getExternalStorageDirectory() + "/yyband/" + Tools.getStringFromCalendar() + ".jpg";
        File cropFile = new File(mTakeCameraPhotoCropPath);
        if (!cropFile.getParentFile().exists()) {
            cropFile.getParentFile().mkdirs();
        }
        File mFile = new File(mTakeCameraPhotoPath);
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(this, "com.belbeza.yaya.fileProvider", mFile);
        } else {
            uri = Uri.fromFile(mFile);
        }
        BitmapUtils.cropPhoto(this, REQUESTCODE_CUTTING, uri, cropFile);
    }

    /**
     * Runs on a worker thread. It decodes the camera file, rotates it by degree through
     * BitmapUtils and writes it to a new FileStorage file. The path moves to that file only if the
     * file exists afterward; otherwise the unrotated original is returned.
     */
    private void changePicOrientation(int degree) {
        //改变图片方向
        Bitmap bitmap = BitmapFactory.decodeFile(mTakeCameraPhotoPath);
        bitmap = BitmapUtils.changePicToRightOrientation(mTakeCameraPhotoPath, bitmap, degree);
        FileStorage fileStorage = new FileStorage();
        File bitmapFile = fileStorage.createIconFile();
        BitmapUtils.saveBitmapToFile(bitmap, bitmapFile.getAbsolutePath());
        if (bitmapFile.exists()) {
            mTakeCameraPhotoPath = bitmapFile.getAbsolutePath();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the activity exactly like cancel, so the caller always receives the same kind
        // of answer.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
