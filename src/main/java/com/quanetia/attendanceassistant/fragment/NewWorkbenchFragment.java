/*
 * Shows a grid of workbench menu items and lets a strong shake of the device open the report
 * download window. setValue sets up the accelerometer, vibrator and sound, registers the shake
 * listener and fills the grid. onResume, onPause and setUserVisibleHint then add or remove the
 * listener, so it listens while the fragment is shown and stops when it is paused or hidden. A
 * shake that passes allowShake's 800 ms debounce calls downloadForm and plays a sound with a short
 * vibration. While isDownloading is true, every sensor reading is ignored; downloadForm sets the
 * flag and onDownloadComplete clears it.
 */
package com.quanetia.attendanceassistant.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.quanetia.android.framework.base.BaseFragment;
import com.quanetia.android.framework.utils.DataAnalyticsHelper;
import com.quanetia.android.framework.utils.Models;
import com.quanetia.android.framework.utils.StartActivityUtil;
import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.activity.FormDownActivity;
import com.quanetia.attendanceassistant.activity.ScheduleSettingActivity;
import com.quanetia.attendanceassistant.adapter.WorkbenchAdapter;
import com.quanetia.attendanceassistant.control.FormDownControl;
import com.quanetia.attendanceassistant.entity.WorkbenchMenuEntity;
import com.quanetia.attendanceassistant.utils.AttenAssiCommonUtil;
import com.quanetia.attendanceassistant.utils.AttenAssiSharedPreferenceUtil;
import com.quanetia.attendanceassistant.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NewWorkbenchFragment extends BaseFragment
{

    private static final String TAG     = "NewWorkbenchFragment";

    private static int          count   = 0;

    private RecyclerView        rvContent;

    private ImageView           ivShakeHandle;

    private ImageView           ivShake;

    private WorkbenchAdapter    mWorkbenchAdapter;

    private FormDownControl     mControl;

    /**
     * Time in milliseconds of the last strong shake reading seen by allowShake. It starts at zero,
     * so the first shake always yields a large difference and is allowed.
     */
    private long                lastClickTime;

    private Vibrator            vibrator;

    private SensorManager       sensorManager;

    private Sensor              sensor;

    /**
     * Holds at most one playing stream; it is released in onDestroy together with mSoundId.
     */
    private SoundPool           mSoundPool;

    private int                 mSoundId;

    /**
     * The first onResume skips registration because setValue handles it. Later resumes
     * must re-register, since onPause always unregisters.
     */
    private boolean isFirst = true;

    /**
     * True from the moment the download window opens until onDownloadComplete runs; the sensor
     * listener drops every reading while it is set.
     */
    private boolean isDownloading;


    @Override
    protected void setView() {

        rvContent = (RecyclerView) contentView.findViewById(R.id.rv_content);
        ivShakeHandle = (ImageView) contentView.findViewById(R.id.iv_shake_handle);
        ivShake = (ImageView) contentView.findViewById(R.id.iv_shake_remind);
    }


    @Override
    protected void setValue() {

        setTopLayoutTransparent();
        setTextTitleColor(R.color.white);
        setHorDivGone();
        setTextTitle(R.string.str_workbench);
        initShake();
        // Must run after initShake, because registerShake needs sensor and sensorManager to be
        // set.
        registerShake();
        mControl = new FormDownControl(mContext);
        initRecyclerView();
        initAdapter();
    }


    private void initShake() {
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // Android returns null here on devices without an accelerometer; registerShake then never
        // registers, and shaking does nothing.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        mSoundId = mSoundPool.load(getActivity(), R.raw.shake, 1);
        // Only the Chinese locale swaps in a different shake hint image; other locales keep the
        // layout's default.
        if (SystemUtils.isChinese(mContext)) {
            ivShake.setBackgroundResource(R.mipmap.img_shake);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Updates the existing adapter, or builds one if none exists, each time the fragment
        // resumes.
        refresh();
        Log.d(TAG, "isFirst: " + isFirst);
        if (isFirst) {
            isFirst = false;
        } else {
            registerShake();
        }
    }


    /**
     * 播放摇一摇手柄GIF，加载完成后开始下载报表
     */
    private void startGif() {
        // The target's second argument is Glide's max loop count, so the animation plays at most
        // twice. The listener below starts the download once the resource is ready.
        Glide.with(this).load(R.mipmap.btn).listener(new RequestListener<Integer, GlideDrawable>() {

            @Override
            public boolean onException(Exception e, Integer model, Target<GlideDrawable> target,
                                       boolean isFirstResource) {
                // Returning false lets Glide handle the failure itself. No download starts,
                // because onResourceReady never runs.
                return false;
            }


            @Override
            public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                // The frame delays are summed on an io thread, and the subscriber then runs once
                // on the main thread.
                Observable.just(resource).flatMap(new Func1<GlideDrawable, Observable<?>>() {

                    @Override
                    public Observable<?> call(GlideDrawable resource) {
                        // Adds up each frame's delay in milliseconds; for example, ten frames of
                        // 100 ms give 1000. If the resource is not a GifDrawable, the cast throws,
                        // the error is caught and the total stays 0.
                        int duration = 0;
                        try {
                            GifDrawable entity = (GifDrawable) resource;
                            GifDecoder gifDecoder = entity.getDecoder();
                            for (int i = 0; i < entity.getFrameCount(); i++) {
                                duration += gifDecoder.getDelay(i);
                            }
                        } catch (Throwable e) {
                        }
                        Log.d(TAG, "duration: " + duration);
                        // Emits a single null item, so the subscriber below runs exactly once.
                        return Observable.just(null);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                        .subscribe(new Action1<Object>() {

                            @Override
                            public void call(Object o) {

                                // Replaces the animated drawable with the static image, then shows
                                // the toast and opens the download window.
                                ivShakeHandle.setImageResource(R.mipmap.btn);
                                ZKTools.toastShow(R.string.startDownReport);
                                downloadForm();
                            }
                        });

                // False lets Glide put the drawable into the target as usual, so the animation
                // plays.
                return false;
            }
        }).into(new GlideDrawableImageViewTarget(ivShakeHandle, 2));
    }


    /**
     * 检查摇一摇是否可执行
     */
    private boolean allowShake() {
        // lastClickTime is updated before the check, even when the shake is rejected. A sensor
        // firing every 500 ms therefore stays blocked for as long as it fires. A difference of 0
        // or less (same millisecond, or the clock moved back) counts as allowed.
        long curTime = System.currentTimeMillis(); //获取当前手机时间
        long timeDifference = curTime - lastClickTime; //获取与上次单击时间间隔
        lastClickTime = curTime; //记录本次单击时间
        if ((0 < timeDifference && timeDifference < 800)) { //判断间隔是否小于系统双击时间阈值？
            return false;
        } else { //执行单击事件
            return true;
        }
    }


    /**
     * 下载报表
     */
    public void downloadForm() {
        // isDownloading is set only when the window actually opened; if it did not, shakes keep
        // triggering.
        if (mControl.openDownloadWindow(getActivity()))
            isDownloading = true;
    }

    /**
     * A msg of 0 opens FormDownActivity; any other value only clears the flag so shaking works
     * again.
     */
    public void onDownloadComplete(int msg) {
        isDownloading = false;
        if (msg == 0)
            StartActivityUtil.startActivity(mContext, FormDownActivity.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sound is unloaded before the pool is released, since the id is useless after
        // release.
        mSoundPool.unload(mSoundId);
        mSoundPool.release();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "isVisibleToUser: " + isVisibleToUser);
        // This can run before setValue, when sensor is still null; setValue then registers.
        if (isVisibleToUser) {
            registerShake();
        } else {
            unRegisterShake();
        }
    }


    private void unRegisterShake() {
        // Both checks are needed because setUserVisibleHint can call this before initShake has set
        // these fields.
        if (sensorManager != null) {
            sensorManager.unregisterListener(mSensorEventListener);
        }
        if (vibrator != null) {
            // Stops a 500 ms vibration that is still running when the fragment is paused or
            // hidden.
            vibrator.cancel();
        }
    }


    @Override
    protected int loadLayout() {
        return R.layout.fragment_new_wrokbench;
    }


    @Override
    protected void setListener() {
        mWorkbenchAdapter.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterShake();
    }

    private void registerShake() {
        // onResume also calls this method, so a fragment that resumes while not visible to the
        // user removes the listener instead of adding it.
        if (!getUserVisibleHint()) {
            unRegisterShake();
            return;
        }
        // sensor is null before initShake or on devices without an accelerometer. Whenever it is
        // non-null, sensorManager is too, because initShake sets both.
        if (sensor != null)
            sensorManager.registerListener(mSensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }


    public void refresh() {
        // Calling initAdapter here needs rvContent, which is set in setView.
        if (mWorkbenchAdapter != null)
            mWorkbenchAdapter.refresh();
        else
            initAdapter();
    }

    private void initRecyclerView() {
        // Only the Chinese locale gets the third column.
        if (SystemUtils.isChinese(mContext)) {
            // The column count matches the item count from getMenuEntities: three items in Chinese,
            // two otherwise, so every item fits on one row.
            rvContent.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        } else {
            rvContent.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        }

        rvContent.setItemAnimator(new DefaultItemAnimator());
    }


    private void initAdapter() {
        // The list is built again each time, so the locale check in getMenuEntities is redone.
        mWorkbenchAdapter = new WorkbenchAdapter(getActivity(), getMenuEntities());
        rvContent.setAdapter(mWorkbenchAdapter);
    }


    /**
     * The list order sets the click positions: report management is 0, scheduling is 1, and the
     * time cube, added only in Chinese, is 2.
     */
    private List<WorkbenchMenuEntity> getMenuEntities() {
        final List<WorkbenchMenuEntity> list = new ArrayList<>();
        WorkbenchMenuEntity entity1 = new WorkbenchMenuEntity(R.mipmap.ico_download,
                getStringSafe(R.string.str_report_manager));
        WorkbenchMenuEntity entity2 = new WorkbenchMenuEntity(R.mipmap.ico_scheduling,
                getStringSafe(R.string.str_schdecule));
        list.add(entity1);
        list.add(entity2);
        if (SystemUtils.isChinese(mContext)) {
            WorkbenchMenuEntity entity4 = new WorkbenchMenuEntity(R.mipmap.ico_timecube,
                    getStringSafe(R.string.str_timecube));
            list.add(entity4);
        }
        return list;
    }

    private SensorEventListener mSensorEventListener = new SensorEventListener()
    {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Prevents a second window or sound while the download window is still open.
            if (isDownloading) {
                return ;
            }

            int sensorType = event.sensor.getType();
            //values[0]:X轴，values[1]：Y轴，values[2]：Z轴
            float[] values = event.values;

            // Threshold in m/s² on any single axis. Gravity is about 9.8, so a phone lying still
            // stays under 15. For example, readings of (3, 16, 9) exceed it on Y and count as a
            // shake. One device model checked by Models.isModel uses a lower threshold of 10.
            float value = 15;
            if (Models.isModel("Che1-CL10")) {
                value = 10;
            }
            if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                if ((Math.abs(values[0]) > value || Math.abs(values[1]) > value
                        || Math.abs(values[2]) > value)) {
                    //摇动手机后，再伴随震动提示~~
                    if (allowShake()) {
                        // Runs before the sound and vibration; if the window opens, isDownloading
                        // drops every later reading.
                        downloadForm();

                        //统计摇一摇操作
                        DataAnalyticsHelper.logEvent("工作台-摇一摇");

                        // Arguments: left and right volume 1, priority 1, loop 0 (play once),
                        // normal rate 1.0.
                        mSoundPool.play(mSoundId, 1, 1, 1, 0, 1.0f);
                        if (vibrator.hasVibrator()) {
                            // The vibrator service is looked up in initShake; vibrating for 500 ms
                            // needs the device to have a vibrator, which is checked first.
                            vibrator.vibrate(500);
                        }
                    }
                }
            }

        }


        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    private WorkbenchAdapter.OnItemClickListener mOnItemClickListener = new WorkbenchAdapter.OnItemClickListener()
    {

        @Override
        public void onItemClick(int position) {
            // Positions follow the order of the list built in getMenuEntities.
            switch (position) {
                case 0:
                    DataAnalyticsHelper.logEvent("工作台-报表管理");
                    StartActivityUtil.startActivity(mContext, FormDownActivity.class);
                    break;
                case 1:
                    // Without the stored authority flag, the tap does nothing and logs no event.
                    if (AttenAssiSharedPreferenceUtil.getAuthority()) {
                        DataAnalyticsHelper.logEvent("工作台-排班管理");
                        StartActivityUtil.startActivity(mContext, ScheduleSettingActivity.class);
                    }
                    break;
                case 2:
                    // If the external app is installed it is launched by package name; otherwise
                    // its download page opens in the browser, logged under a separate event.
                    if (StartActivityUtil.checkPackage(mContext, "com.zktechnology.timecubeapp")) {
                        DataAnalyticsHelper.logEvent("工作台-时间魔方");
                        StartActivityUtil.doStartApplicationWithPackageName(mContext,
                                "com.zktechnology.timecubeapp");
                    } else {
                        DataAnalyticsHelper.logEvent("工作台-时间魔方下载");
                        AttenAssiCommonUtil.openBrowser(mContext, "https://www.pgyer.com/GyLE");

                    }

                    break;
            }
        }
    };


    /**
     * Lets the host check whether a download window is open, for example before reacting to the
     * result.
     */
    public boolean getIsDownloading() {
        return isDownloading;
    }
}
