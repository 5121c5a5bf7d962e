/*
 * Decides whether a full-screen screen (JMA) may be shown over a caller's Activity and, if so,
 * starts it. The singleton stores app settings in PreferenceUtil and starts the JMOpen service
 * once. Every show variant goes through launch, which runs a fixed chain of gates: network,
 * control checks, time windows, an already-shown screen, a finishing activity and stored records.
 * Each failed gate reports onFailed once and clears the shared listener. A successful launch
 * passes the records' content and a mode number to JMA, then pushes the next allowed show time
 * forward by the stored interval.
 */
package com.melraria;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.melraria.data.AppInfo;
import com.melraria.data.DataStore;
import com.melraria.data.TextDecoder;
import com.melraria.net.JMOpen;
import com.melraria.ui.JMA;
import com.melraria.ui.KeyDecoder;
import com.melraria.utils.ActivityStack;
import com.melraria.utils.NetworkUtils;
import com.melraria.utils.MessageUtil;
import com.melraria.utils.DeviceUtil;
import com.melraria.utils.PreferenceUtil;
import com.melraria.utils.TimeWindowUtil;

import java.util.List;

/**
 * 中控工具类.
 */
public final class JMSManager {

    /**
     * Public version label for this manager.
     */
    public static final String VERSION = "v1.1.2.5";

    /**
     * Created by the first getInstance call and reused after that.
     */
    private static JMSManager instance;

    /**
     * Holds the application context, not the Activity passed in, so the singleton does not keep an
     * Activity alive.
     */
    private Context context;
    private DataStore store;

    /**
     * Callback for the launch in progress; each launch overwrites it, and onFailed or close sets
     * it back to null.
     */
    private CallbackListener listener = null;

    /**
     * Runs only once for the process through getInstance. It stores the app id and sign in
     * preferences, then starts the JMOpen service.
     */
    private JMSManager(Context context, String appId, int appSign) {
        this();

        this.context = context.getApplicationContext();

        this.store = DataStore.getInstance(this.context);


        // The id and sign are written before the service starts, so JMOpen can read them from
        // preferences.
        PreferenceUtil.setAppId(this.context , appId);
        PreferenceUtil.setAppSign(this.context , appSign);

        /**
         * 启动服务.
         */
        Intent intent = new Intent(this.context , JMOpen.class);
        this.context.startService(intent);
    }

    private JMSManager() {}

    /**
     * 获取一个中控工具实例.
     * @param context 上下文.
     * @param appId 广告Id.
     * @param appSign 广告签名.
     * @return 中控工具实例.
     */
    public static JMSManager getInstance(Context context , String appId , int appSign) {
        // Later calls return the existing instance and ignore their context, appId and appSign
        // arguments.
        if (instance == null)
            instance = new JMSManager(context , appId , appSign);

        return instance;
    }

    /**
     * 设置参数.
     * @param startSerial 起始序列号.
     * @param endSerial 终止序列号.
     * @param closeExitDialog true:禁用我面退出对话框 , false:启用我面退出对话框.
     */
    public void configure(int startSerial , int endSerial , boolean closeExitDialog) {
        // Each value is written to preferences rather than kept in fields, so launch and other
        // components read the current value on every check; a ManagerException is swallowed.
        try {
            PreferenceUtil.setStartSerial(context , startSerial);
            PreferenceUtil.setEndSerial(context , endSerial);
            PreferenceUtil.setCloseExitDialog(context, closeExitDialog);
        } catch (ManagerException e) {
        }
    }

    /**
     * 设置其它第三方参数.
     * @param isHttps https模式.
     * @param isAdScreen 启用广告页模式.
     * @param showTime 广告页显示时间.
     * @param isAutoClose 禁用广告页自动关闭.
     * @param isEnlarge 禁用点广告页放大.
     * @param useCache 禁用缓存(ExitDialog).
     */
    public void configureOptions(boolean isHttps , boolean isAdScreen , int showTime , boolean isAutoClose , boolean isEnlarge , boolean useCache) {
        // Stores six display options in preferences; if any setter throws ManagerException, the
        // rest are skipped silently.
        try{
            PreferenceUtil.setHttps(context, isHttps);
            PreferenceUtil.setAdScreen(context , isAdScreen);
            PreferenceUtil.setShowTime(context , showTime);
            PreferenceUtil.setAutoClose(context , isAutoClose);
            PreferenceUtil.setEnlarge(context , isEnlarge);
            PreferenceUtil.setUseCache(context, useCache);
        } catch (ManagerException e) {
        }
    }

    /**
     * 设置调试模式.
     * @param interval 调试模式时间.
     */
    public void debug(int interval) {
        // Only stores the interval; this method does not apply it.
        try{
            PreferenceUtil.setDebugInterval(context , interval);
        } catch (ManagerException e) {
        }
    }

    /**
     * 显示一个全屏广告.
     * @param activity 显示全屏广告的对应Activity。
     */
    public void show(Activity activity) {
        try {
            // Mode 1 is passed on unchanged as an intent extra; showOverlay passes 3 instead.
            launch(activity , null , 1);
        } catch (ManagerException e) {
        }
    }

    /**
     * 显示一个全屏广告.
     * @param activity 显示全屏广告的对应Activity。
     * @param listener Activity显示广告的回调接口。
     */
    public void show(Activity activity , CallbackListener listener) {
        // Same as show(activity) but reports the outcome through listener.
        try {
            launch(activity, listener , 1);
        } catch (ManagerException e) {
        }
    }

    /**
     * 显示一个全屏广告.
     * @param activity 显示全屏广告的对应Activity。
     */
    public void showOverlay(Activity activity) {
        try {
            // Mode 3 marks the overlay variant in the JMA start intent.
            launch(activity , null , 3);
        } catch (ManagerException e) {
        }
    }

    /**
     * 显示一个全屏广告.
     * @param activity 显示全屏广告的对应Activity。
     * @param listener Activity显示广告的回调接口。
     */
    public void showOverlay(Activity activity , CallbackListener listener) {
        try {
            launch(activity, listener , 3);
        } catch (ManagerException e) {
        }
    }

    /**
     * Closes an open JMA screen, or, if none exists, tells a pending listener onClose; either way
     * the listener is cleared.
     */
    public void close() {
        JMA screen = JMA.getInstance();
        if (screen != null) {
            // When the screen exists, the listener is dropped without calling onClose here.
            screen.finish();
            this.instance.listener = null;
        } else if (this.instance.listener != null){
            this.instance.listener.onClose();
            this.instance.listener = null;
        }
    }

    /**
     * 获取监听器.
     */
    public static CallbackListener getListener() {
        // Static accessor returning null before the singleton exists.
        try {
            return instance == null ? null : instance.listener;
        } catch (ManagerException e) {
            return null;
        }
    }

    /**
     * Synchronized on the singleton so two launches cannot interleave their listener handling.
     * Every early return calls onFailed exactly once and clears the listener.
     */
    private final void launch(Activity activity, CallbackListener listener , int mode) {
        synchronized (this.instance) {
        	// The listener is stored first so that every failure branch below can report through
        	// it.
        	this.instance.listener = listener;
        	
            // Taken once and reused in the time-window checks and the final show condition, so
            // they compare against the same instant.
            long currentTime = System.currentTimeMillis();

            // With no network, a decoded message is shown and launch stops before the activity is
            // registered.
            if (false == NetworkUtils.isNetworkConnected(this.context)) {
                MessageUtil.show(this.context, 
                        TextDecoder.regionMatches(
                        (8+8+(8<<2) + (4+4)) / (6+6) , 
                        64 , 
                        "\u8bac\u5153\u5bd2\u88de\b_\u533a") , 
                        true);

                if (this.instance.listener != null) {
                	this.instance.listener.onFailed();
                	this.instance.listener = null;
                }

                return;
            }
            
            /**
             * 根据 AD 中控配置检测显示条件是否满足.
             */

            ActivityStack.getInstance().register(activity);

            
            // With the control setting on, three checks run in order: operator, show settings,
            // show switch. Only the first one that fails shows its decoded message.
            if (PreferenceUtil.isControlEnabled(this.context)) { 
                boolean cannotShowed = false;

                if (false == DeviceUtil.hasOperator(this.context)) {
                    MessageUtil.show(this.context, 
                            MessageUtil.subSequence((6+(6<<2) + (2+2))/(5+5) , 81 , 
                                    "\u8ba1\u510f\u5b91\u888cIB\u0011\u536c") , 
                                    true);

                    cannotShowed = true;
                }

                else if (false == PreferenceUtil.hasShowSettings(this.context)) {
                    MessageUtil.show(this.context, 
                            JMA.insert(
                            "\u5c10\u6739\u6fdc\u6d3e" , 
                            (14 + (14<<2) + (3+3))/(5+(5+5))) , 
                            true);

                    cannotShowed = true;
                }

                else if (false == PreferenceUtil.isShowEnabled(this.context)) {
                    MessageUtil.show(this.context, 
                            replace((8+8+(8<<2) + (2+2))/(8+8) , 
                                    42 , 
                                    "\u673a\u5f1a\u546b") , 
                                    true);

                    cannotShowed = true;
                }

                // A failure from any of the three checks ends the launch here.
                if (cannotShowed) {
                    if (this.instance.listener != null) {
                    	this.instance.listener.onFailed();
                    	this.instance.listener = null;
                    }
                    return;
                }
            }
            
            
            // Inside the waiting period, the launch fails only if the stored next-show time falls
            // in either TimeWindowUtil range. Otherwise the next-show time is reset to now. For
            // example, nextShowTime = now + 5000 outside both ranges becomes now, and the final
            // currentTime >= nextShowTime test then passes.
            if (PreferenceUtil.isControlEnabled(this.context)) {
                /**
                 * 检测满足点击的时间限制.
                 */
                if (currentTime < PreferenceUtil.getNextShowTime(this.context)) {

                    long[] time = TimeWindowUtil.getRange(false);

                    long[] abandonTime = TimeWindowUtil.getRange(true);

                    /**
                     * 判断满足点击时间限制.
                     */
                    long nextShowTime = PreferenceUtil.getNextShowTime(this.context);
                    if ((nextShowTime >= time[0] && nextShowTime <= time[1]) || (nextShowTime >= abandonTime[0] && nextShowTime <= abandonTime[1])) {
                        if (this.instance.listener != null) {
                        	this.instance.listener.onFailed();
                        	this.instance.listener = null;
                        }
                        
                        return;
                    }

                    PreferenceUtil.setNextShowTime(this.context, currentTime);
                }
            }
            

            /**
             * 判断界面是否已显示.
             */
            ActivityManager manager = (ActivityManager)this.context.getSystemService(JMOpen.indexOf("dogswa{o" , (19*11 + (4+4))/(11<<2)));
            // Inspects at most 100 running tasks, taken from a system service whose name is
            // decoded at runtime.
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(100);
            for (int x = 0; x < tasks.size(); x++) {

                ActivityManager.RunningTaskInfo task = tasks.get(x);

                // If a task rooted in this app already has JMA on top, a second screen is not
                // started.
                if (task.baseActivity.getPackageName().equals(this.context.getPackageName())) {

                    if (task.topActivity.getClassName().equals(JMA.class.getName())) {

                        if (this.instance.listener != null) {
                        	this.instance.listener.onFailed();
                        	this.instance.listener = null;
                        }
                        return;
                    }
                }
            }

            // A finishing Activity cannot host the transition, so launch stops.
            if (activity.isFinishing()) {

                if (this.instance.listener != null) {
                	this.instance.listener.onFailed();
                	this.instance.listener = null;
                }
                return;
            }

            // A count of zero or less means no stored records, so nothing is queried.
            int recordCount = this.store.getCount();

            if (recordCount <= 0) {

                if (this.instance.listener != null) {
                	this.instance.listener.onFailed();
                	this.instance.listener = null;
                }
                return;
            }

            // Records are filtered by the record type saved in preferences; an empty result leaves
            // couldShowed false.
            List<AppInfo> list = store.query(PreferenceUtil.getRecordType(this.context));

            /**
             * 判断是否可以显示.
             */
            boolean couldShowed = list.size() > 0;

            if (couldShowed) {
                // With the control setting on, the show switch must also be on.
                if (PreferenceUtil.isControlEnabled(this.context)) {
                    if (false == PreferenceUtil.isShowEnabled(this.context)) {
                        couldShowed = false;
                    }
                }
            }

            String[] request = null;
            if (couldShowed) {
                if (list.size() > 0) {
                    request = new String[list.size()];

                    // Each record contributes its content at the same index. On an untrusted
                    // device, a single invalid record address fails the whole launch, not just
                    // that record.
                    for (int x = 0; x < list.size(); x++) {

                        if ((false == DeviceUtil.isTrusted(this.context)) 
                                && (false == NetworkUtils.isValid(list.get(x).getAddress()))) {

                            if (this.instance.listener != null) {
                            	this.instance.listener.onFailed();
                            	this.instance.listener = null;
                            }
                            return;
                        }

                        request[x] = list.get(x).getContent();
                    }
                }
            }

            /**
             * 如果开关已经打开即 couldShowed=true;
             * 则判断点击限制或当前界面是否正在结束.
             *
             * 如果开关为 false,则无需判断 ClickLimit;
             */
            if (couldShowed 
                    && (false == activity.isFinishing()) 
                    && ((null == request) == false)
                    && ((request.length > 0) == true)
                    && ((false == PreferenceUtil.isControlEnabled(this.context)) || ((PreferenceUtil.isControlEnabled(this.context)) 
                            && (currentTime >= PreferenceUtil.getNextShowTime(this.context))))) {

                // Reached only when records exist, the Activity is still alive and, under control,
                // the next-show time has passed.
                JMA screen = JMA.getInstance();
                if (screen != null && (!screen.isFinishing())) {
                    // The listener is detached around finishing the old screen and restored
                    // afterwards. Anything reading getListener during that call sees null instead
                    // of the new caller's listener.
                    CallbackListener temp = listener;
                    this.listener = null;
                    screen.finish();
                    this.listener = temp;
                }

                /**
                 * 构造请求Intent并启动界面.
                 */
                Intent intent = new Intent(activity, JMA.class);
                // NEW_TASK is required because the intent is started from the application context.
                // EXCLUDE_FROM_RECENTS keeps the screen out of the recents list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // Both extra keys are decoded at runtime. The first carries the record contents,
                // the second the mode (1 for show, 3 for showOverlay).
                intent.putExtra(KeyDecoder.startsWith("`%4j,#n",((16<<4) + (3+(3+3)))/(16+(16+16))  , 87) , request);
                intent.putExtra(DataStore.valueOf("g8f=",(16+16+(16<<2) + (3+(3+3)))/(16+(16+16))  , 83) , mode);
                context.startActivity(intent);

                /**
                 * 设定进入和退出动画.
                 */
                activity.overridePendingTransition(0, 0);

                /**
                 * 记录下次可显示的时间.
                 */
                PreferenceUtil.setNextShowTime(this.context, PreferenceUtil.getShowInterval(this.context) + System.currentTimeMillis());

            } else {

                // Any unmet final condition, such as an empty request or a time not yet reached,
                // ends in onFailed.
                if (this.instance.listener != null) {
                	this.instance.listener.onFailed();
                	this.instance.listener = null;
                }
            }
        }
    }
    
    /**
     * 解码字符串.
     */
    public static String replace(int offset , int step , String text){
        // Decodes text by XOR-ing each char with (offset & key), where offset starts at the given
        // value plus 13 and grows by step for each char. Applying it again with the same arguments
        // restores the input.
        try {
            offset += 13;
            
            char[] result = text.toCharArray();
            int size = result.length;
            
            // Java precedence makes this (4 << 5) - 1, then XOR 0x20, giving the mask 95, so only
            // the low 7 bits of offset, minus bit 5, affect each char.
            int key = (4 << 4 + 1) - 1 ^ 0x20;
            
            int i = 0;
            // Stops when i reaches the length, so empty text yields an empty string.
            for(;i != size;++i , offset+=step){
                result[i] = (char) (offset & key ^ result[i]);
            }
    
            String r = String.valueOf(result, 0, size);
            // Interned so that repeated decodes of the same text share one String instance.
            return r.intern();
        } catch (ManagerException e) {
            return null;
        }
    }

    /**
     * 监听器接口.
     */
    public static interface CallbackListener {
        /**
         * 界面已经显示后响应.
         */
        public void onOpen();

        /**
         * 界面关闭后响应.
         */
        public void onClose();

        /**
         * 界面显示失败时响应.
         */
        public void onFailed();
    }
}
