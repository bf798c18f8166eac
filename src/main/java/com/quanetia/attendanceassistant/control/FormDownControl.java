/*
 * Downloads a set of data files from a connected device and builds an Excel report from them,
 * while a dimmed-window dialog shows progress. openDownloadWindow checks that it is not being
 * called again too soon, shows the dialog, stores the report range and starts downloadForm. The
 * background call runs its checks, downloads each ReportFactory.DAT_ARRAY entry and calls
 * createExcel, reporting each step as a start/end range packed into one int. The progress callback
 * unpacks that range into a ProgressTask on the shared Timer, which moves the dial up one step at
 * a time. The post call dismisses the dialog, shows a toast for the result code and tells the host
 * activity. mActivity, downloadDialog, progressTask and the time fields are shared across the UI,
 * background and timer threads, and activityFinished detaches them.
 */
package com.quanetia.attendanceassistant.control;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.quanetia.android.framework.async.thread.AsyncTaskEmulate;
import com.quanetia.android.framework.utils.ZKLog;
import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.android.framework.w6ssr.JAttOptions;
import com.quanetia.android.framework.w6ssr.ReportManager;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.activity.FormDownActivity;
import com.quanetia.attendanceassistant.activity.MainActivity;
import com.quanetia.attendanceassistant.factory.ReportFactory;
import com.quanetia.attendanceassistant.factory.UdkFactory;
import com.quanetia.attendanceassistant.utils.AttenAssiCommonUtil;
import com.quanetia.attendanceassistant.utils.AttenAssiSharedPreferenceUtil;
import com.quanetia.attendanceassistant.utils.FileUtil;
import com.quanetia.attendanceassistant.utils.ParamsSetting;
import com.quanetia.attendanceassistant.utils.SdcardLogTools;
import com.quanetia.attendanceassistant.utils.UuDeviceBusiness;
import com.quanetia.attendanceassistant.view.DownloadProgressDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * the controller for download form
 */
public class FormDownControl extends BaseUuControl {

    /**
     * Result codes returned by the background calls and turned into toasts by the post calls;
     * every failure is negative, DOWNLOADSUCCESS is 0, and UNKNOWNERROR replaces a null or
     * unrecognised result before the host activity is told.
     */
    public static final int CONNECTFAIL=-1;
    public static final int NOTCONNECTWIFI=-2;
    public static final int NOTAUTHORITY=-3;
    public static final int DOWNLOADFAIL=-4;
    public static final int CREATEFILEFAIL=-5;
    public static final int WITHOUTDATA=-6;
    public static final int UNKNOWNERROR = -2332;
    /**
     * Host activity, set by openDownloadWindow and cleared by activityFinished; the background and
     * timer code posts UI work only while it is non-null.
     */
    private Activity mActivity;

    /**
     * Time of the previous openDownloadWindow call, read and rewritten by isFastDown; 0 means
     * there has been no call yet.
     */
    private long lastTime=0;
    /**
     * Period in milliseconds of each ProgressTask, so the dial moves one step every 1.5 seconds
     * until it reaches the end of its range.
     */
    private static final int DOWNLOAD_PERTIME=1500;
    private DownloadProgressDialog downloadDialog;
    /**
     * One timer that every ProgressTask is scheduled on; java.util.Timer runs them on its own
     * thread, so each tick has to post its dial change back to the UI thread.
     */
    private Timer mTimer;
    private ProgressTask progressTask;
    /**
     * Last range unpacked by the progress callback, high byte as start and low byte as end.
     */
    private int mValueStart;
    private int mValueEnd;
    /**
     * Report range as yyyyMMdd strings; empty means the background call fills in the current month
     * before building the report.
     */
    private String startTime;
    private String endTime;
    private static final int DOWNLOADREPORT=90;
    private static final int DOWNLOADREPORTFINISH=100;
    /**
     * Dial milestones: DAT_ARRAY entry i (other than 5) spans progressValue[i+1] to
     * progressValue[i+2], entry 5 spans 35 to 86, report creation spans 87 to 99, and success
     * moves the dial from 99 to 100.
     */
    private int[] progressValue=new int[]{1,5,10,16,22,28,35,86,87,99,100};
    /**
     * Time the user last pressed the dialog's right button to abort; openDownloadWindow refuses a
     * new download for 3000 ms after that press, and 0 means no press yet.
     */
    private long downloadTime;
    private static final String TAG = "FormDownControl";
    public static final int DOWNLOADSUCCESS=0;
    /**
     * Template files, relative to FileUtil.getSDPath(), that must all exist before downloadForm
     * fetches any data; the first missing one ends the run with CREATEFILEFAIL.
     */
    public static final String[] EXCEL_PATHS={
            "/ZK/excel/template/zh_cn/SSRTemplateS.xls",
            "/ZK/excel/template/zh_cn/SSRAttRecordS.xls",
            "/ZK/excel/template/en/SSRTemplateS.xls",
            "/ZK/excel/template/en/SSRAttRecordS.xls",
    };
    /**
     * The base class keeps the context as mContext, which the post calls later check to find which
     * activity to notify.
     */
    public FormDownControl(Context context) {
        super(context);
        mTimer = new Timer();
    }

    /**
     * Returns false without showing anything when called within 800 ms of the previous call, or
     * within 3000 ms of an abort (with a toast); otherwise it shows the dialog, stores the range,
     * starts downloadForm and returns true.
     */
    public boolean openDownloadWindow(final Activity activity,String startTime,String endTime) {
        // isFastDown updates lastTime even when it refuses, so a steady stream of quick taps keeps
        // being refused.
        if (isFastDown())return false;
        if(downloadTime!=0) {
            if(System.currentTimeMillis()-downloadTime<3000) {
                ZKTools.toastShow(R.string.uuBindError2023);
                return false;
            }
        }
        mActivity = activity;
        // A new dialog is made on every accepted call; the progress code and post calls reach it
        // through the downloadDialog field.
        downloadDialog=new DownloadProgressDialog(activity);
        // The dialog cannot be dismissed by back or by touch, so only the post call or
        // activityFinished closes it.
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        // The right button aborts the transfer; closing the dialog and reporting the result are
        // left to the post call.
        downloadDialog.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The abort runs on its own thread so the click handler returns without waiting on
                // ReportFactory.abortSocket.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The time is recorded before the abort, so the 3000 ms lockout in
                        // openDownloadWindow counts from the press.
                        downloadTime=System.currentTimeMillis();
                        ReportFactory.abortSocket();
                    }
                }).start();

            }
        });
        // Dims the host window to 70% opacity while the dialog is up; the dismiss listener below
        // sets it back to fully opaque.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        downloadDialog.show();// 使用show()方法弹出dialog对话框

        // The range is kept only if both ends are non-empty; one empty end clears both, which
        // makes the background call use the current month.
        if(TextUtils.isEmpty(startTime)||TextUtils.isEmpty(endTime)){
            this.startTime="";
            this.endTime="";
        }else{
            this.startTime=startTime;
            this.endTime=endTime;
        }
        // The dialog is shown and the range stored before the task starts, so the first progress
        // update and the background call both find them set.
        downloadForm();
        return true;
    }

    /**
     * open download progress window
     */
    public boolean openDownloadWindow(final Activity activity) {
       // Passing empty bounds makes the report cover the first of the current month through today.
       return openDownloadWindow(activity,"","");
    }


    /**
     * download form task
     */
    public  void downloadForm () {

        // Runs the download and report build in four stages: an empty prepare call, a background
        // call that returns a result code, a progress callback that drives the dial, and a post
        // call that reports the outcome. The background call stops at the first check that fails,
        // in this order: Wi-Fi, device connection, authority, excel folder, template files.
        AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }, new AsyncTaskEmulate.BackgroundCall<Integer>() {
            @Override
            public Integer call(final AsyncTaskEmulate.IProgressListener listener) {
                // Starts the dial in the 1 to 5 range and shows the abort button, which stays
                // available for the whole file download phase.
                listener.onProgressChanged(getFormatInt(progressValue[0],progressValue[1]));
                changeDialogButtonVisibility(View.VISIBLE);
                if(!AttenAssiCommonUtil.isWifiConnected()) {
                    return NOTCONNECTWIFI;
                }
                // checkAndConnectState comes from BaseUuControl; -1 maps to CONNECTFAIL, -2 to
                // DOWNLOADFAIL, and any other value lets the run continue.
                int ret = checkAndConnectState();
                if (ret == -1) {
                    return CONNECTFAIL;
                }else if (ret == -2) {
                    return DOWNLOADFAIL;
                }

                if(!AttenAssiSharedPreferenceUtil.getAuthority()){
                    return NOTAUTHORITY;
                }
                // The language comes from the device business layer, then from the device
                // "Language" parameter; an empty or missing value, or one of 0 or less, becomes
                // 83.
                int language = 0;
                String lang= UuDeviceBusiness.getCurrentDeviceLanguage();
                if(TextUtils.isEmpty(lang)){
                    lang=UdkFactory.getDeviceParam("Language");
                }
                if(lang!=null&&lang.trim().length()>0){
                    language=Integer.parseInt(lang);
                }
                if (language <= 0) {
                    language = 83;
                }
                String outPutDir = FileUtil.getOutPutDir();
                String dirPath = FileUtil.getExcelDir(outPutDir);  //excel  folder

                // 83 picks the zh localize file and any other value the en one, both under the
                // excel folder.
                if(language==83)
                    ReportFactory.setLocalize(dirPath + "/locale/localize_zh.txt");
                else
                    ReportFactory.setLocalize(dirPath + "/locale/localize_en.txt");

                ReportFactory.setLicenceKey();
                // An empty folder path ends the run before any data is fetched.
                if(TextUtils.isEmpty(dirPath)) {
                    return CREATEFILEFAIL;
                }

                String SD_PATH = FileUtil.getSDPath();
                // Every template must be present; the check stops at the first missing file and
                // returns CREATEFILEFAIL.
                for (String SD_PATH_DAT : EXCEL_PATHS) {
                    if(!new File(SD_PATH+SD_PATH_DAT).exists()){
                        ZKLog.e(TAG,"EXCEL PATH : "+SD_PATH+SD_PATH_DAT+"   no exist!");
                        return CREATEFILEFAIL;
                    }else{
                        ZKLog.d(TAG,"EXCEL PATH : "+SD_PATH+SD_PATH_DAT+"   is exist!");
                    }
                }


                /**
                 * 创建报表
                 */
                final JAttOptions options = new JAttOptions();
                // Report options are read from device parameters through ReportFactory.getParam
                // and AttenAssiCommonUtil.decodeParam, then passed unchanged to createExcel.
                options.mArrayFuction = AttenAssiCommonUtil.decodeParam(ReportFactory
                        .getParam(ParamsSetting.ORDER_TYPE));
                options.mLateMinute = AttenAssiCommonUtil.decodeParam(ReportFactory
                        .getParam(ParamsSetting.LATE_MINUS));
                options.mEarlyMinute = AttenAssiCommonUtil.decodeParam(ReportFactory
                        .getParam(ParamsSetting.EARLY_LEAVE_MINUS));
                options.mDefaultWorkNumber = AttenAssiCommonUtil.decodeParam(ReportFactory
                        .getParam(ParamsSetting.DEFAULT_SHIFT_ID));
                options.mIsSaturdayAndSundayWork = AttenAssiCommonUtil.decodeParam(ReportFactory
                        .getParam(ParamsSetting.IS_WEEKEND_WORK));
                // Output subfolder named in the options; the downloaded files go to the data
                // subfolder of the same excel folder.
                options.mOutPathDir = dirPath + "/out";
                // getSize holds the last download result and is checked after each entry;
                // dataIndex is the byte offset into entry 5 and only moves forward.
                int getSize = 0;
                int dataIndex = 0;
                // Passed as a one-element array, so its value after a chunked call is what
                // dataIndex moves forward by.
                int[] blockSize=new int[1];
                ZKLog.d(TAG,"Start Download : " + SdcardLogTools.formatter.format(new Date()));
                for (int i = 0; i < ReportFactory.DAT_ARRAY.length; i++) {
                    // A fresh 102400-byte buffer for each entry, with blockSize reset to match
                    // before each request.
                    byte[] outBlockBuf =  new byte[102400];
                    blockSize[0]=102400;
                    // Entry 5 is fetched in chunks with its own progress steps; every other entry
                    // is fetched with one downFormFile call.
                    if(i==5){
                        int start=progressValue[i+1];
                        int end=progressValue[i+2];
                        // Shows 35 to 40 while the first chunk is requested; the remaining 41 to
                        // 86 is split among the continuation calls.
                        listener.onProgressChanged(getFormatInt(start,start+5));
                        // The true flag starts the chunked transfer at dataIndex 0; later calls
                        // pass false to continue from dataIndex.
                        getSize=ReportFactory.downFormFileSubsection(dirPath+"/data",ReportFactory.DAT_ARRAY[i],dataIndex,outBlockBuf,blockSize,true); // start downloading
                        // A negative result gets one reconnect check and one retry; if the retry
                        // also fails, the check after the branch ends the run unless the code is
                        // one of the two it tolerates.
                        if(getSize<0){
                            int state= checkAndConnectState();
                            if(state==-1){
                                return CONNECTFAIL;
                            }else if(state==-2){
                                return DOWNLOADFAIL;
                            }
                            blockSize[0]=102400;
                            getSize=ReportFactory.downFormFileSubsection(dirPath+"/data",ReportFactory.DAT_ARRAY[i],dataIndex,outBlockBuf,blockSize,true); // start downloading
                        }

                        if(getSize>0){
                            // The first result divided by the chunk size, plus one, gives the
                            // number of continuation calls; e.g. 250000 gives 3 calls with a step
                            // of (86-35-5)/3 = 15, so the dial shows 40-55, 55-70 and 70-85.
                            int blockCount=getSize/(102400)+1;
                            int progressStep=(end-start-5)/blockCount;
                            ZKLog.d(TAG,"subCount = "+blockCount+"     perProgress = "+ progressStep);
                            for (int j=0;j<blockCount;j++){
                               int  startProgress=start+5+j* progressStep;
                                int  endProgress = startProgress + progressStep;
                                ZKLog.d(TAG,"subStartIndex = "+startProgress+"     end = "+endProgress);
                                listener.onProgressChanged(getFormatInt(startProgress,endProgress));
                                // The offset moves by the size the previous call left in
                                // blockSize[0], and blockSize is reset so each request asks for a
                                // full buffer.
                                dataIndex=dataIndex+blockSize[0];
                                blockSize[0]=102400;
                                getSize=ReportFactory.downFormFileSubsection(dirPath+"/data",ReportFactory.DAT_ARRAY[i],dataIndex,outBlockBuf,blockSize,false); // continue downloading
                                ZKLog.d(TAG,"downFormFileSubsection = ret "+" "+getSize+"  startIndex = "+dataIndex);
                                // Same single reconnect and retry as the first chunk, resuming at
                                // the same dataIndex.
                                if(getSize<0){
                                    blockSize[0]=102400;

                                    int state= checkAndConnectState();
                                    if (state == -1) {
                                        return CONNECTFAIL;
                                    } else if (state == -2) {
                                        return DOWNLOADFAIL;
                                    }
                                    getSize=ReportFactory.downFormFileSubsection(dirPath+"/data",ReportFactory.DAT_ARRAY[i],dataIndex,outBlockBuf,blockSize,false); // continue downloading
                                }
                                // Stops early on zero or a negative result, even if fewer than
                                // blockCount calls were made.
                                if(getSize<=0){
                                    break;
                                }
                            }
                        }
                    }else {
                        // Shows this entry's milestone range while downFormFile fetches it whole
                        // into the data folder.
                        listener.onProgressChanged(getFormatInt(progressValue[i+1],progressValue[i+2]));
                        getSize = ReportFactory.downFormFile(dirPath + "/data",
                                ReportFactory.DAT_ARRAY[i]);
                        // One reconnect check and one retry, as for entry 5.
                        if(getSize<0){
                            // check and connect again
                            int state= checkAndConnectState();
                            if(state==-1){
                                return CONNECTFAIL;
                            }else if(state==-2){
                                return DOWNLOADFAIL;
                            }
                            blockSize[0]=102400;
                            getSize = ReportFactory.downFormFile(dirPath + "/data", ReportFactory.DAT_ARRAY[i]);
                        }
                    }
                    ZKLog.d(TAG," Download Finish:  index : " + i + "   ret :" +getSize);
                    // -2020 and -2021 count as a finished entry and the loop moves on; any other
                    // negative result ends the run with DOWNLOADFAIL.
                    if (getSize < 0 && getSize!=-2020 && getSize!=-2021) {
                        return DOWNLOADFAIL;
                    }
                    ZKLog.d(TAG," Download Finish=:  index : " + i + "   "+SdcardLogTools.formatter.format(new Date()));
                }
                // The default range runs from the 1st of the current month to today; e.g. on the
                // 17th it covers the 1st through the 17th.
                if(TextUtils.isEmpty(startTime)||TextUtils.isEmpty(endTime)){   //创建默认月报表
                    Calendar cal = Calendar.getInstance(); // 当前日期
                    endTime = new SimpleDateFormat("yyyyMMdd").format(cal.getTime()); // 结束时间
                    cal.set(Calendar.DAY_OF_MONTH, 1); // 月初
                    startTime = new SimpleDateFormat("yyyyMMdd").format(cal.getTime()); // 开始时间
                }
                ZKLog.d(TAG,"Start createExcel:  "+SdcardLogTools.formatter.format(new Date())+"  dirPath : "+dirPath+"  outPutDir : "+outPutDir);
                // Hides the abort button before createExcel, so an abort is offered only while
                // files are being downloaded.
                changeDialogButtonVisibility(View.GONE);
                listener.onProgressChanged(getFormatInt(progressValue[8],progressValue[9]));
                // The listener passed here only logs createExcel's progress, so the dial keeps
                // moving from 87 toward 99 on its own timer.
                int result=ReportFactory.createExcel(dirPath, outPutDir,startTime,endTime,options,
                        language, new ReportManager.ProgressUpdateListener() {
                    @Override
                    public void progressUpdate(int current, int total, String description) {
                        ZKLog.d(TAG,"current = "+current+"    total = "+total+"   description =  "+description);
                    }
                });
                ZKLog.d(TAG,"End createExcel:  "+SdcardLogTools.formatter.format(new Date())+" ------ "+result);
                // 0 is success and moves the dial from 99 to 100, -2 becomes WITHOUTDATA, and any
                // other result becomes DOWNLOADFAIL.
                if(result==0){
                    listener.onProgressChanged(getFormatInt(progressValue[9],progressValue[10]));
                    return DOWNLOADSUCCESS;
                }
                if(result==-2){
                    return WITHOUTDATA;
                }
                return DOWNLOADFAIL;
            }
        }, new AsyncTaskEmulate.OnProgressUpdate() {
            @Override
            public void updateProgress(int index) {
                // Cancels the previous task so only one ProgressTask moves the dial at a time.
                if (progressTask != null)
                    progressTask.cancel();
                // Undoes getFormatInt; e.g. 9046 gives 9046 >> 8 = 35 and 9046 & 0xff = 86.
                mValueStart = index >> 8;
                mValueEnd = index & 0xff; //高8位是起始加载值，低8位是结束加载值
                ZKLog.d(TAG,"updateProgress : index = "+index+"  mValueStart = "+mValueStart+"  mValueEnd = "+mValueEnd);
                progressTask = new ProgressTask(mValueStart, mValueEnd);
                // A delay of 0 shows the range start at once, then each 1.5 s tick adds one until
                // the end.
                mTimer.schedule(progressTask, 0, DOWNLOAD_PERTIME);// 开始计数
            }
        }, new AsyncTaskEmulate.PostCall<Integer>() {
            @Override
            public void handle(Integer ret) {
                // Closes the dialog and stops the dial before showing the toast, for every
                // outcome.
                if (downloadDialog != null && downloadDialog.isShowing())
                    downloadDialog.dismiss();
                if (progressTask != null)
                    progressTask.cancel();
                // A null result is treated as an unknown error; the code passed on to MainActivity
                // is then UNKNOWNERROR.
                if( null == ret ){
                    ZKTools.toastShow(R.string.str_unknow_error);
                    ret=UNKNOWNERROR;
                } else{
                    if( ret.intValue() == NOTCONNECTWIFI ) {
                        ZKTools.toastShow(R.string.str_unconnect_wifi);
                    }else if( ret.intValue() == CONNECTFAIL ) {
                        ZKTools.toastShow(R.string.str_connect_device);
                    }else if( ret.intValue() == CREATEFILEFAIL ){
                        ZKTools.toastShow(R.string.str_create_file_fail);
                    }else if(ret.intValue()==NOTAUTHORITY){
                        ZKTools.toastShow(R.string.str_download_fail_no_authority);
                    }else if(ret.intValue()==DOWNLOADFAIL){
                        ZKTools.toastShow(R.string.str_downFailed);
                    }else if(ret.intValue()==WITHOUTDATA){
                        ZKTools.toastShow(R.string.str_withoutdata_error);
                    }else if(ret.intValue()==DOWNLOADSUCCESS){
                        ZKTools.toastShow(R.string.str_downSucceed);
                    }else{
                        // Only unrecognised codes are written to the sdcard log file before being
                        // replaced by UNKNOWNERROR.
                        SdcardLogTools.saveCrashInfo2File(TAG+" == downloadForm : result = " + ret);
                        ZKTools.toastShow(R.string.str_unknow_error);
                        ret=UNKNOWNERROR;
                    }
                }
                // FormDownActivity is only told that the download ended, while MainActivity also
                // gets the result code; any other context is not notified.
                if(mContext instanceof FormDownActivity) {
                    ((FormDownActivity) mContext).onDownloadComplete();
                } else if(mContext instanceof MainActivity) {
                    ((MainActivity) mContext).onDownloadComplete(ret);
                }
            }
        });

    }

    /**
     * Can be called from the background call; it posts the change to the UI thread and applies it
     * only if the dialog is still showing.
     */
    private void changeDialogButtonVisibility(final int visibility){
        if(mActivity!=null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadDialog != null && downloadDialog.isShowing())
                        downloadDialog.setRightButtonVisibility(visibility);
                }
            });
        }
    }

    /**
     * Clearing mActivity makes later timer ticks and button changes skip their UI work. The dial's
     * task is cancelled, so the timer holds no task once the activity is gone.
     */
    public void activityFinished(){
        if (downloadDialog != null){
            downloadDialog.dismiss();
        }
        if (progressTask != null)
            progressTask.cancel();
        mActivity = null;
    }

    /**
     * Returns true when less than 800 ms has passed since the last call, and stores the new time
     * in both cases; e.g. calls at 1000, 1500 and 2200 ms give false, true, true.
     */
    private boolean isFastDown(){
        long currentTime=System.currentTimeMillis();
        if(lastTime==0){
            lastTime=currentTime;
            return false;
        }
        if(currentTime-lastTime<800){
            lastTime=currentTime;
            return true;
        }
        lastTime=currentTime;
        return false;
    }

    /**
     * Repeats the full download-and-report flow downloadcount times over a fixed date range,
     * logging each failure instead of returning it; a count of 0 or less skips the loop.
     */
    public void downloadTest(final int downloadcount){
        AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }, new AsyncTaskEmulate.BackgroundCall<Integer>() {
            @Override
            public Integer call(final AsyncTaskEmulate.IProgressListener listener) {
                // The fixed range overwrites the shared startTime and endTime, which later
                // downloadForm runs will then use if openDownloadWindow does not reset them first.
                endTime="20170227";
                startTime="20170201";

                listener.onProgressChanged(getFormatInt(progressValue[0],progressValue[1]));
                changeDialogButtonVisibility(View.VISIBLE);
               for(int k=0;k<downloadcount;k++) {
                   ZKLog.e(TAG,"-----------------------  "+ k +"  -----------------------");
                   // A failed Wi-Fi, connection, authority or folder check logs an error and moves
                   // on to the next pass.
                   if (!AttenAssiCommonUtil.isWifiConnected()) {
                       ZKLog.e(TAG,"NOTCONNECTWIFI ");
                   }else {
                       int ret = checkAndConnectState();
                       if (ret == -1) {
                           ZKLog.e(TAG, "checkAndConnectState = CONNECTFAIL ");
                       } else if (ret == -2) {
                           ZKLog.e(TAG, "checkAndConnectState = DOWNLOADFAIL ");
                       } else {

                           if (!AttenAssiSharedPreferenceUtil.getAuthority()) {
                               ZKLog.e(TAG, "getAuthority = NOTAUTHORITY ");
                           }else{
                               int language = 0;
                               String lang = UuDeviceBusiness.getCurrentDeviceLanguage();
                               if (TextUtils.isEmpty(lang)) {
                                   lang = UdkFactory.getDeviceParam("Language");
                               }
                               if (lang != null && lang.trim().length() > 0) {
                                   language = Integer.parseInt(lang);
                               }
                               if (language <= 0) {
                                   language = 83;
                               }
                               String outPutDir = FileUtil.getOutPutDir();
                               String dirPath = FileUtil.getExcelDir(outPutDir);  //excel  folder

                               if (language == 83)
                                   ReportFactory.setLocalize(dirPath + "/locale/localize_zh.txt");
                               else
                                   ReportFactory.setLocalize(dirPath + "/locale/localize_en.txt");

                               ReportFactory.setLicenceKey();
                               if (TextUtils.isEmpty(dirPath)) {
                                   ZKLog.e(TAG, "isEmpty(dirPath) = CREATEFILEFAIL ");
                               }else {

                                   String SD_PATH = FileUtil.getSDPath();
                                   // Missing templates are only logged here; the pass still goes
                                   // on to download.
                                   for (String SD_PATH_DAT : EXCEL_PATHS) {
                                       if (!new File(SD_PATH + SD_PATH_DAT).exists()) {
                                           ZKLog.e(TAG, "EXCEL PATH : " + SD_PATH + SD_PATH_DAT + "   no exist!");
                                       } else {
                                           ZKLog.d(TAG, "EXCEL PATH : " + SD_PATH + SD_PATH_DAT + "   is exist!");
                                       }
                                   }


                                   /**
                                    * 创建报表
                                    */
                                   final JAttOptions options = new JAttOptions();
                                   options.mArrayFuction = AttenAssiCommonUtil.decodeParam(ReportFactory
                                           .getParam(ParamsSetting.ORDER_TYPE));
                                   options.mLateMinute = AttenAssiCommonUtil.decodeParam(ReportFactory
                                           .getParam(ParamsSetting.LATE_MINUS));
                                   options.mEarlyMinute = AttenAssiCommonUtil.decodeParam(ReportFactory
                                           .getParam(ParamsSetting.EARLY_LEAVE_MINUS));
                                   options.mDefaultWorkNumber = AttenAssiCommonUtil.decodeParam(ReportFactory
                                           .getParam(ParamsSetting.DEFAULT_SHIFT_ID));
                                   options.mIsSaturdayAndSundayWork = AttenAssiCommonUtil.decodeParam(ReportFactory
                                           .getParam(ParamsSetting.IS_WEEKEND_WORK));
                                   options.mOutPathDir = dirPath + "/out";
                                   int getSize = 0;
                                   int dataIndex = 0;
                                   int[] blockSize = new int[1];
                                   ZKLog.d(TAG, "Start Download : " + SdcardLogTools.formatter.format(new Date()));

                                   // Set when an entry fails, so this pass skips report creation.
                                   boolean isDataFail = false;
                                   for (int i = 0; i < ReportFactory.DAT_ARRAY.length; i++) {
                                       byte[] outBlockBuf = new byte[102400];
                                       blockSize[0] = 102400;
                                       if (i == 5) {
                                           int start = progressValue[i + 1];
                                           int end = progressValue[i + 2];
                                           listener.onProgressChanged(getFormatInt(start, start + 5));
                                           getSize = ReportFactory.downFormFileSubsection(dirPath + "/data", ReportFactory.DAT_ARRAY[i], dataIndex, outBlockBuf, blockSize, true); // start downloading
                                           // Unlike downloadForm, no reconnect or retry is tried
                                           // after a negative result.
                                           if (getSize > 0) {
                                               int blockCount = getSize / (102400) + 1;
                                               int progressStep = (end - start - 5) / blockCount;
                                               for (int j = 0; j < blockCount; j++) {
                                                   int startProgress = start + 5 + j * progressStep;
                                                   int endProgress = startProgress + progressStep;
                                                   listener.onProgressChanged(getFormatInt(startProgress, endProgress));
                                                   dataIndex = dataIndex + blockSize[0];
                                                   getSize = ReportFactory.downFormFileSubsection(dirPath + "/data", ReportFactory.DAT_ARRAY[i], dataIndex, outBlockBuf, blockSize, false); // continue downloading
                                                   if (getSize <= 0) {
                                                       break;
                                                   }
                                               }
                                           }
                                       } else {
                                           listener.onProgressChanged(getFormatInt(progressValue[i + 1], progressValue[i + 2]));
                                           getSize = ReportFactory.downFormFile(dirPath + "/data",
                                                   ReportFactory.DAT_ARRAY[i]);
                                       }
                                       ZKLog.d(TAG, " Download Finish=:  index : " + i + "   ret :" + getSize + "   " + SdcardLogTools.formatter.format(new Date()));
                                       // Same tolerance for -2020 and -2021 as downloadForm.
                                       if (getSize < 0 && getSize != -2020 && getSize != -2021) {
                                           ZKLog.e(TAG, "Download Finish  DOWNLOADFAIL " + i);
                                           isDataFail = true;
                                           break;
                                       }
                                   }

                                   if (!isDataFail) {
                                       ZKLog.d(TAG, "Start createExcel:  " + SdcardLogTools.formatter.format(new Date()) + "  dirPath : " + dirPath + "  outPutDir : " + outPutDir);
                                       changeDialogButtonVisibility(View.GONE);
                                       listener.onProgressChanged(getFormatInt(progressValue[8], progressValue[9]));
                                       int result = ReportFactory.createExcel(dirPath, outPutDir, startTime, endTime, options,
                                               language, new ReportManager.ProgressUpdateListener() {
                                                   @Override
                                                   public void progressUpdate(int current, int total, String description) {
                                                       ZKLog.d(TAG, "current = " + current + "    total = " + total + "   description =  " + description);
                                                   }
                                               });
                                       ZKLog.d(TAG, "End createExcel:  " + SdcardLogTools.formatter.format(new Date()) + " ------ " + result);
                                       if (result == 0) {
                                           listener.onProgressChanged(getFormatInt(progressValue[9], progressValue[10]));
                                           // Holds the pass for 30 seconds after a successful
                                           // report before the next one starts.
                                           try {
                                               Thread.sleep(30000);
                                           } catch (InterruptedException e) {
                                               e.printStackTrace();
                                           }
                                       } else if (result == -2) {
                                           ZKLog.e(TAG, "createExcel = WITHOUTDATA ");
                                       } else {
                                           ZKLog.e(TAG, "createExcel = DOWNLOADFAIL ");
                                       }
                                   }
                               }
                           }
                       }
                   }
               }
                // The outcome of each pass is only logged; after the loop the call reports
                // DOWNLOADSUCCESS.
                return DOWNLOADSUCCESS;
            }
        }, new AsyncTaskEmulate.OnProgressUpdate() {
            @Override
            public void updateProgress(int index) {
                // Same dial handling as downloadForm's progress callback.
                if (progressTask != null)
                    progressTask.cancel();
                mValueStart = index >> 8;
                mValueEnd = index & 0xff; //高8位是起始加载值，低8位是结束加载值
                ZKLog.d(TAG,"updateProgress :  mValueStart = "+mValueStart+"  mValueEnd = "+mValueEnd);
                progressTask = new ProgressTask(mValueStart, mValueEnd);
                mTimer.schedule(progressTask, 0, DOWNLOAD_PERTIME);// 开始计数
            }
        }, new AsyncTaskEmulate.PostCall<Integer>() {
            @Override
            public void handle(Integer ret) {
                // Same result handling and activity notification as downloadForm's post call.
                if (downloadDialog != null && downloadDialog.isShowing())
                    downloadDialog.dismiss();
                if (progressTask != null)
                    progressTask.cancel();
                if( null == ret ){
                    ZKTools.toastShow(R.string.str_unknow_error);
                    ret=UNKNOWNERROR;
                } else{
                    if( ret.intValue() == NOTCONNECTWIFI ) {
                        ZKTools.toastShow(R.string.str_unconnect_wifi);
                    }else if( ret.intValue() == CONNECTFAIL ) {
                        ZKTools.toastShow(R.string.str_connect_device);
                    }else if( ret.intValue() == CREATEFILEFAIL ){
                        ZKTools.toastShow(R.string.str_create_file_fail);
                    }else if(ret.intValue()==NOTAUTHORITY){
                        ZKTools.toastShow(R.string.str_download_fail_no_authority);
                    }else if(ret.intValue()==DOWNLOADFAIL){
                        ZKTools.toastShow(R.string.str_downFailed);
                    }else if(ret.intValue()==WITHOUTDATA){
                        ZKTools.toastShow(R.string.str_withoutdata_error);
                    }else if(ret.intValue()==DOWNLOADSUCCESS){
                        ZKTools.toastShow(R.string.str_downSucceed);
                    }else{
                        SdcardLogTools.saveCrashInfo2File(TAG+" == downloadForm : result = " + ret);
                        ZKTools.toastShow(R.string.str_unknow_error);
                        ret=UNKNOWNERROR;
                    }
                }
                if(mContext instanceof FormDownActivity) {
                    ((FormDownActivity) mContext).onDownloadComplete();
                } else if(mContext instanceof MainActivity) {
                    ((MainActivity) mContext).onDownloadComplete(ret);
                }
            }
        });
    }

    /**
     * Packs a 0-100 range into one int, start in the high byte and end in the low byte; either
     * value outside 0-100 gives -1.
     */
    private int getFormatInt(int start,int end){
        if(start<0||start>100||end<0||end>100)
            return -1;
        // E.g. start 35, end 86 gives 35 * 256 + 86 = 9046.
        return start<<8|end;
    }

    /**
     * 计时器任务
     */
    private class ProgressTask extends TimerTask {
        /**
         * Next dial value to show and the value at which the task stops moving the dial; the task
         * keeps firing until it is cancelled.
         */
        private int value_current;
        private int value_end;

        ProgressTask(int value_current, int value_end) {
            this.value_current = value_current;
            this.value_end = value_end;
        }

        /**
         * Runs on the timer thread and does nothing once mActivity is cleared; the dial change and
         * increment happen in the posted runnable, so value_current changes only on the UI thread.
         */
        @Override
        public void run() {
            if(mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sets the dial and then moves on by one, so a range of 40 to 55 shows 16
                        // values over about 22.5 seconds and then holds at 55.
                        if (downloadDialog !=null && downloadDialog.isShowing() && value_current <= value_end) {
                            downloadDialog.setCircleProgressValue(value_current);
                            value_current += 1;
                        }
                    }
                });
            }
        }
    }
}
