package com.melraria.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melraria.JMSManager;
import com.melraria.data.AppInfo;
import com.melraria.data.DataStore;
import com.melraria.data.PageCache;
import com.melraria.net.DownloadType;
import com.melraria.net.ImageLoader;
import com.melraria.net.JMDown;
import com.melraria.net.JMOpen;
import com.melraria.net.JMR;
import com.melraria.utils.ActivityStack;
import com.melraria.utils.BitmapUtils;
import com.melraria.utils.NetworkUtils;
import com.melraria.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Widget to display image carousels
 */
public class AdCarouselView extends RelativeLayout implements
		View.OnClickListener, GestureDetector.OnGestureListener, Runnable {

	public static final String FLAG_KEY = "flag";
	public static final String SOURCES_KEY = "sources";
	public static final String OTHER_KEY = "other";

	private Thread thread;
	private boolean forward = true;
	private boolean running = true;
	private Bitmap dotBitmap;
	private Bitmap activeDotBitmap;
	private int currentIndex = 0;
	private List<AppInfo> ads;
	private Context context;
	private Activity activity;
	private int mode;
	private AnimationSet slideInNext;
	private AnimationSet slideOutNext;
	private AnimationSet slideInPrev;
	private AnimationSet slideOutPrev;
	private int screenWidth;
	private RelativeLayout contentLayout;
    private boolean transparentBackground;
	private ImageView[] dots;
	private ViewFlipper flipper;
	private GestureDetector gestureDetector;
	private ImageLoader imageLoader;
	private List<Integer> shownIndexes = new ArrayList<Integer>();
	private List<Integer> clickedIndexes = new ArrayList<Integer>();
	private List<String> sourcePackages = new ArrayList<String>();
	private final static Object lock = new Object();
	private Handler handler;
    private int networkType;
    private static boolean launched = false;

	private ImageLoader.Callback imageCallback = new ImageLoader.Callback() {
		@Override
		public void onImageLoaded(ImageView imageView, Bitmap bitmap) {
			if (bitmap != null && bitmap.isRecycled() == false) {
				imageView.setImageBitmap(bitmap);
			}
		}

		@Override
		public void onViewUpdated(View view,int position) {
		}
	};

	public AdCarouselView(Context ctx, Activity activity, Intent intent) {
		super(ctx);

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        this.context = ctx;
        this.activity = activity;

        this.imageLoader = ImageLoader.getInstance(context);
        initHandler();
        this.networkType = PreferenceUtil.getNetworkType(context);

        Intent startIntent = new Intent(JMDown.decode("n&%h<%ap>~}'u`c'|,8emrXO\u000e\u000e",
                (13 + 13 + (13 << 2) + (4 + (4 + 4))) / (6 + (6 + 6)), 89));
        startIntent.addCategory(JMOpen.decode("33laq`p1#;4." +
                "8u\"tcy}$!+=a\u0012J]^", (5 + (5 + 5) + (4 + 4)) / (5 + 5)));
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(startIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (int inx = 0; inx < resolveInfos.size(); inx++) {
            sourcePackages.add(resolveInfos.get(inx).activityInfo.packageName);
        }

        String[] sources = intent.getStringArrayExtra(
                AppInfo.decode("`8n-`\"x", (23 + (23 << 2) + (4 + 4)) / (5 << 2), 68));
        this.mode = intent.getIntExtra(
                JMSManager.replace((21 * 17 + (4 << 2)) / (21 << 2), 117, "<#%>"),
                1);
        this.transparentBackground = intent.getBooleanExtra(
                JMOpen.decode(":tcss", (22 * 11 + (4 << 2)) / (11 << 2)), false);

        loadAds(sources);
        if (ads.isEmpty())
            return;
        this.gestureDetector = new GestureDetector(this);

        handler.sendEmptyMessage(1);
        buildLayout();

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        reportShown();
	}

	@Override
	public void onClick(View v) {
		if (v.getTag().equals(decode((17 + 17 + (17 << 2) + (3 + 3))
                / (6 + 6 + 6), "afbrsw"))) {
			if (activity != null) {
                activity.finish();
			} else {
				WindowManager wm = (WindowManager) context.getSystemService(
                        JMOpen.decode("$7gpp}", (14 + (28 + 28 + 28)
                                + (4 + 4 + 4)) / (7 << 2)));
				wm.removeView(this);
			}
		}
		else if (v.getTag().equals(
                JMA.decode("-\";9", (6 + (6 << 2) + (4 + 4 + 4))
                        / (6 << 2))) && activity != null) {
            ActivityStack.getInstance().register(activity);
            ActivityStack.getInstance().finishAll();
		}
		else if (v.getTag().equals(
                AppInfo.decode("uq|v", ((9 << 3) + (2 + 2)) / (9 + 9), 13))) {
            openCurrentAd();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        try {
            if (flingDetector == null) {
                return super.onTouchEvent(event);
            }
            return flingDetector.onTouchEvent(event);
        } catch (UiError e) { return false; }
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

        boolean isWifiEnabled = NetworkUtils.isWifiConnected(context);
        boolean isMobileEnabled = NetworkUtils.isMobileNetwork(context);

		if (NetworkUtils.isNetworkConnected(context) == false ||
                networkType == 4 ||
                ads.get(currentIndex).getType().equals(
                        PageCache.decode((13 + (13 + 13) + (3 + 3)) / (13 + 13),
                                122, "\u007fus")) ||
                (networkType == 3 && (isMobileEnabled || isWifiEnabled)) ||
                (networkType == 2 && isMobileEnabled) ||
                (networkType == 1 && isWifiEnabled)) {
            openCurrentAd();
        }

		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if (ads.size() <= 1)
			return false;

		stopAutoScroll();

		int SWIPE_MIN_DISTANCE = screenWidth / 4;
		float dx = e2.getX() - e1.getX();

		synchronized (lock) {
			if (dx >= SWIPE_MIN_DISTANCE) {
				forward = false;
			} else if (dx <= -SWIPE_MIN_DISTANCE) {
				forward = true;
			}
		}

		handler.sendEmptyMessage(17);

		return false;
	}

	public synchronized void startAutoScroll() {

        try {
            if (ads.size() <= 1)
                return;

            stopAutoScroll();

            running = true;
            forward = true;

            thread = new Thread(this);
            thread.start();
        } catch (UiError e) {}
	}

	public synchronized void stopAutoScroll() {

		boolean value = running;
		running = false;

		handler.removeMessages(16);
		if (thread != null && thread.isAlive())
			thread.interrupt();

		running = value;
	}

	@Override
	public void run() {
		while (true) {

			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				break;
			}

			handler.sendEmptyMessage(16);

		}
	}

	@Override
	protected void onDetachedFromWindow() {

        try {
            super.onDetachedFromWindow();
            handler.removeMessages(16);
            handler.removeMessages(17);
            handler.removeMessages(1);
            stopAutoScroll();
            launched = false;
        } catch (UiError e) {}
	}

	private void initHandler() {

        try {
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1 && !launched) {
                        Intent intent = new Intent(context,JMOpen.class);
                        intent.setAction(DownloadType.LAUNCH.toString());
                        context.startService(intent);
                        launched = true;
                    } else if (msg.what == 16) {
                        showNextAd();
                    } else if (msg.what == 17) {
                        showNextAd();
                        startAutoScroll();
                    }
                }
            };
        } catch (UiError e) {}
	}

	private void loadAds(String[] sources) {

		if (sources == null || sources.length <= 0)  {
			if (activity != null) activity.finish();
		}

		ads = DataStore.getInstance(context).getAppsByNames(sources);

		if (ads == null || ads.size() <= 0) {
			if (activity != null) activity.finish();
		}
	}

	private void buildLayout() {

	    try {
            screenWidth = ImageLoader.computeSize(context,
                    false,mode == 3);
            initAnimations();

            int dpi = getResources().getDisplayMetrics().densityDpi;
            float density = getResources().getDisplayMetrics().density;
            int px = getResources().getDisplayMetrics().widthPixels >
                    getResources().getDisplayMetrics().heightPixels ?
                    getResources().getDisplayMetrics().heightPixels :
                    getResources().getDisplayMetrics().widthPixels;

            float factor = 1.0f;
            if (dpi <= 160) {
                factor = 0.8F;
            }
            else if (dpi > 160 &&
                    dpi <= 240) {
                factor = 1.1F;
            } else if (dpi > 240 &&
                    dpi <= 320) {
                factor = 1.2F;

            } else if (dpi > 320 && dpi < 480) {
                factor = 1.3F;
            } else if (dpi >= 480) {
                factor = 1.6F;
                if (px == 720) {
                    factor = 1.8f;
                }
            }

            int padding = (int)(Math.floor(
                    (screenWidth * 0.11f / density + 0.5) * factor));
            int padding2 = padding / 2;
            int dotSize = (int)Math.floor(screenWidth * 0.039506175f);
            int dotPadding = dotSize / 2;
            int buttonWidth = ImageLoader.computeSize(context, true,
                    mode == 3);

            RelativeLayout.LayoutParams containerParams = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ?
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT) :
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                            RelativeLayout.LayoutParams.FILL_PARENT);

            setLayoutParams(containerParams);
            setGravity(Gravity.CENTER);
            int color = 0x44000000;
            if (mode == 2) {
                color = transparentBackground ? 0x44000000 : 0;
            }
            setBackgroundColor(color);

            contentLayout = this;
            if (mode == 3) {
                RelativeLayout rel = new RelativeLayout(context);
                rel.setBackgroundColor(0xFF575757);
                rel.setGravity(Gravity.CENTER);
                rel.setPadding(padding2 / 2, padding2 / 2, padding2 / 2, padding2 / 2);
                addView(rel);
                contentLayout = rel;

                int textSize = (int) ((24.0f / density + 0.5F) * factor);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView textView = new TextView(context);
                textView.setLayoutParams(textParams);
                textView.setText(decode(((8 << 2) + (3 + 3 + 3)) / (4 + 4 + 4),
                        "\u4f3f\u786a\u5b93\u898f\u9013\u51e2\u540a\uff1d"));
                textView.setTextSize(textSize);
                textView.setTextColor(0xFFFFFFFF);
                textView.setPadding(padding, 0, 0, padding2 / 2);
                textView.setBackgroundColor(0x0);
                textView.setId(9);
                contentLayout.addView(textView);
            }

            if (ads.size() > 1) {
                addDotIndicator(dotSize,dotPadding);
            }

            buildFlipper(buttonWidth, padding2 / 2);

            if (mode != 3) {
                addCloseButton(padding,padding2);
            } else if (mode == 3) {
                int topPadding = (int) Math.floor(screenWidth * 0.02f * factor);
                int buttonH = (int) Math.floor(screenWidth * 0.151f * factor);
                int buttonW = (int) Math.floor(screenWidth * 0.4f * factor);
                float rx = 12.0f * factor;

                if (px >= 1080) {
                    rx = 24.0f * factor;
                } else if (px <= 480) {
                    rx = 8.0f * factor;
                }

                RelativeLayout.LayoutParams btnsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                btnsLayoutParams.setMargins(0, 0, 0, 0);
                btnsLayoutParams.addRule(RelativeLayout.BELOW, 2);
                btnsLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                LinearLayout statusBtns = new LinearLayout(context);
                statusBtns.setLayoutParams(btnsLayoutParams);
                statusBtns.setBackgroundColor(0x0);
                statusBtns.setOrientation(LinearLayout.HORIZONTAL);
                statusBtns.setGravity(Gravity.CENTER);
                statusBtns.setPadding(0, topPadding, 0, 0);
                contentLayout.addView(statusBtns);

                LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                btnParams.setMargins(0, 0, 0, 0);
                Bitmap downloadBitmap = BitmapUtils.createLightRoundRect(buttonW, buttonH, rx);
                BitmapDrawable downloadDrawable = new BitmapDrawable(downloadBitmap);

                TextView downloadButton = new TextView(context);
                downloadButton.setTag(JMOpen.decode("\"+``", (14 + (28 + 28 + 28) + (4 + 4 + 4)) / (7 << 2)));
                downloadButton.setText(DataStore.decode("\u9055c\u51eb", (16 * 10 + (4 + 4 + 4)) / (10 + 10 + 10), 78));
                downloadButton.setTextColor(0xFFFFFFFF);
                downloadButton.setGravity(Gravity.CENTER);
                downloadButton.setLayoutParams(btnParams);
                downloadButton.setOnClickListener(this);
                downloadButton.setBackgroundDrawable(downloadDrawable);
                downloadButton.setPadding(0, 0, 0, 0);
                statusBtns.addView(downloadButton);

                Bitmap bmp = BitmapUtils.createGrayRoundRect(buttonW, buttonH, rx);
                BitmapDrawable bd = new BitmapDrawable(bmp);
                btnParams.setMargins(padding, 0, 0, 0);

                TextView textView3 = new TextView(context);
                textView3.setTag(JMOpen.decode("1<fp{e", (16 + 16 + (16 << 2) + (3 + 3 + 3)) / (16 + 16 + 16)));
                textView3.setText(JMSManager.replace((13 * 10 + (4 + 4 + 4)) / (13 + 13 + 13), 95, "\u538fx\u6d9f"));
                textView3.setTextColor(0xFFFFFFFF);
                textView3.setGravity(Gravity.CENTER);
                textView3.setLayoutParams(btnParams);
                textView3.setOnClickListener(this);
                textView3.setBackgroundDrawable(bd);
                textView3.setPadding(0, 0, 0, 0);
                statusBtns.addView(textView3);
            }
        } catch (UiError e) {}
	}

	private void initAnimations() {

	    try {
            TranslateAnimation slideInNextA = new TranslateAnimation (
                    screenWidth, 0, 0, 0);
            slideInNextA.setRepeatCount(0);
            slideInNextA.setDuration(500);

            slideInNext = new AnimationSet(true);
            slideInNext.addAnimation(slideInNextA);

            TranslateAnimation slideOutNextA = new TranslateAnimation (
                    0, -screenWidth, 0, 0);
            slideOutNextA.setRepeatCount(0);
            slideOutNextA.setDuration(500);

            slideOutNext = new AnimationSet(true);
            slideOutNext.addAnimation(slideOutNextA);

            TranslateAnimation slideInPrevA = new TranslateAnimation (
                    -screenWidth, 0, 0, 0);
            slideInPrevA.setRepeatCount(0);
            slideInPrevA.setDuration(500);

            slideInPrev = new AnimationSet(true);
            slideInPrev.addAnimation(slideInPrevA);

            TranslateAnimation slideOutPrevA = new TranslateAnimation (
                    0, screenWidth, 0, 0);
            slideOutPrevA.setRepeatCount(0);
            slideOutPrevA.setDuration(500);

            slideOutPrev = new AnimationSet(true);
            slideOutPrev.addAnimation(slideOutPrevA);
        } catch (UiError e) {}
	}

	private void addDotIndicator(int dotSize, int dotPadding) {

	    try {
            LinearLayout dotView = new LinearLayout(context);
            RelativeLayout.LayoutParams dotLayoutParams =
                    new RelativeLayout.LayoutParams(screenWidth,RelativeLayout.LayoutParams.WRAP_CONTENT);
            dotLayoutParams.setMargins(0, 0, 0, dotPadding);
            dotLayoutParams.addRule(RelativeLayout.BELOW, 9);
            LinearLayout.LayoutParams dotImageParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            dotImageParams.setMargins(0, 0, 0, 0);
            dotView.setLayoutParams(dotLayoutParams);
            dotView.setGravity(Gravity.CENTER);
            dotView.setOrientation(LinearLayout.HORIZONTAL);
            dotView.setBackgroundColor(0x0);

            activeDotBitmap = BitmapUtils.createCircle(dotSize, dotPadding);
            dotBitmap = BitmapUtils.createGrayCircle(dotSize, dotPadding);

            Bitmap backgroundBmp = BitmapUtils.createWhiteCircle(dotSize, dotPadding);
            BitmapDrawable bd = new BitmapDrawable(backgroundBmp);
            dots = new ImageView[ads.size()];


            for (int i = 0; i < ads.size(); ++i) {
                dots[i] = new ImageView(context);
                dots[i].setLayoutParams(dotImageParams);
                dots[i].setBackgroundDrawable(bd);
                dots[i].setPadding(1,1,1,1);
                dots[i].setImageBitmap(i == currentIndex ? activeDotBitmap : dotBitmap);
                dots[i].setTag(AppInfo.decode("u|!", ((17 << 3) + (3 + 3)) / (17 + 17), 34));
                dotView.addView(dots[i]);
                dotImageParams.setMargins(dotSize, 0, 0, 0);
            }

            dotView.setId(1);
            contentLayout.addView(dotView);
        } catch (UiError e) {}
	}

	private void buildFlipper(int buttonWidth, int padding) {

		flipper = new ViewFlipper(context);

		RelativeLayout.LayoutParams flipperLayoutParams =
                new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        flipperLayoutParams.addRule(RelativeLayout.BELOW, 1);

		flipperLayoutParams.setMargins(0, 0, 0, 0);
		int buttonHeight = (int)Math.floor(buttonWidth * 0.2655f);

		flipper.setBackgroundColor(0x0);
		flipper.setLayoutParams(flipperLayoutParams);
		flipper.setAutoStart(false);
		flipper.setId(2);
		flipper.setPadding(2,2,2,2);
		flipper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                try {
                    gestureDetector.onTouchEvent(event);
                    return true;
                } catch (UiError e) { return false; }
			}
		});

		contentLayout.addView(flipper);

		RelativeLayout.LayoutParams wrapperParams = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ?
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT) :
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);

		float radius = 14.0f;
		if (getResources().getDisplayMetrics().widthPixels <= 480) {
			radius = 7.0f;
		}
        
        Bitmap bg = BitmapUtils.createRoundedRect(screenWidth, radius);
        BitmapDrawable bgd = new BitmapDrawable(bg);

		int imageId = 10;
		for (int i = 0; i < ads.size(); ++i, imageId++) {

			AppInfo ad =  ads.get(i);

			RelativeLayout wrapper = new RelativeLayout(context);
            wrapper.setLayoutParams(wrapperParams);
			
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundDrawable(bgd);
            imageView.setLayoutParams(wrapperParams);
            imageView.setId(imageId);
            imageView.setPadding(2,2,2,2);
            wrapper.addView(imageView);

			try {
                imageLoader.loadImage(ad,
                        imageView, imageCallback);
            } catch(Exception e) {}

			if (false == ad.getType().equals(JMR
                    .decode(((10 << 3) + (4 + 4)) / (8 << 2), "#tm"))) {
				RelativeLayout.LayoutParams buttonLayoutParams =
                        new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
				switch (ad.getButtonPosition()) {
				case 1:
					buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					buttonLayoutParams.setMargins(padding, padding, 0, 0);
					break;
				case 2:
					buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					buttonLayoutParams.setMargins(0, padding, 0, 0);
					break;
				case 3:
					buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					buttonLayoutParams.setMargins(0, padding, padding, 0);
					break;
				case 4:
					buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					buttonLayoutParams.setMargins(padding, 0, 0, 0);
					break;
				case 5:
					buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					break;
				case 6:
					buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					buttonLayoutParams.setMargins(0, 0, padding, 0);
					break;
				case 7:
					buttonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, imageId);
					buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					buttonLayoutParams.setMargins(padding, 0, 0, padding);
					break;
				case 8:
					buttonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, imageId);
					buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					buttonLayoutParams.setMargins(0, 0, 0, padding);
					break;
				default:
					buttonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, imageId);
					buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					buttonLayoutParams.setMargins(0, 0, padding, padding);
				}

				ImageView button = new ImageButton(context);
                button.setBackgroundColor(0x0);
				button.setLayoutParams(buttonLayoutParams);
                button.setTag(PageCache.decode((7 + (7 << 2) + (4 + 4)) / (7 << 2),
                        20, "8\u007fsv"));
				button.setOnClickListener(this);
                button.setPadding(0,0,0,0);
                button.setScaleType(ImageView.ScaleType.FIT_START);
                wrapper.addView(button);

                imageLoader.loadButtonImage(ad,
                        button, imageCallback, true);
			}

			flipper.addView(wrapper);
		}
	}

	private void addCloseButton(int imageViewHeight, int padding) {

	    try {
            int extra = (int)Math.floor(5.6);
            int buttonWidth = (int) (imageViewHeight + extra * 1.3);

            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageViewHeight, imageViewHeight);
            RelativeLayout rel = new RelativeLayout(context);
            ImageView button = new ImageView(context);

            Bitmap bg = BitmapUtils.createRoundedBorder(imageViewHeight, padding);

            BitmapDrawable bgd = new BitmapDrawable(bg);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 2);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, 2);
            relativeLayoutParams.setMargins(0, -buttonWidth / 2, -buttonWidth / 2, 0);
            rel.setLayoutParams(relativeLayoutParams);
            rel.setBackgroundColor(0x0);
            imageParams.setMargins(0, (int)(extra * 1.3), 0, 0);
            button.setLayoutParams(imageParams);
            button.setTag(decode((8 + (16 + 16 + 16) + (3 + 3 + 3)) / (7 + 7 + 7),
                    "<egmvt"));
            button.setOnClickListener(this);
            button.setBackgroundDrawable(bgd);
            button.setPadding(5,5,5,5);
            button.setImageBitmap(BitmapUtils.createCross(imageViewHeight));

            rel.addView(button);
            contentLayout.addView(rel);
        } catch (UiError e) {}
	}

	private void showNextAd() {

		if (ads.size() <= 1)
			return;

		if (forward) {
            currentIndex++;
			flipper.setInAnimation(slideInNext);
			flipper.setOutAnimation(slideOutNext);
			flipper.showNext();
		}
		else {
			currentIndex--;
			flipper.setInAnimation(slideInPrev);
			flipper.setOutAnimation(slideOutPrev);
			flipper.showPrevious();
		}

		if (currentIndex >= ads.size()) {
			currentIndex = 0;
		} else if (currentIndex < 0) {
			currentIndex = ads.size() - 1;
		}

		for(int i = 0; i < ads.size(); ++i) {
			dots[i].setImageBitmap(i == currentIndex ? activeDotBitmap : dotBitmap);
		}

		reportShown();
	}

	private void openCurrentAd() {

	    try {
            AppInfo ad = ads.get(currentIndex);

            Intent iservice = new Intent(context,JMDown.class);
            iservice.setAction(JMA.decode("<58~&?'=47c,,iw:fdveib",
                    ((7 << 2) + (2 + 2)) / (4 + 4)));
            iservice.putExtra(JMDown.decode("\u007f*ke3,", (13 * 9 + (4 + 4 + 4)) / (13 << 2), 89), ad.getIdentifier());
            iservice.putExtra(decode((7 + (14 + 14 + 14) + (3 + 3)) / (7 + 7 + 7), "8oij"), mode);
            context.startService(iservice);

            if (false == clickedIndexes.contains(currentIndex)) {
                clickedIndexes.add(currentIndex);
                iservice = new Intent(context,JMOpen.class);
                iservice.setAction(DownloadType.CLICK.toString());
                iservice.putExtra(JMA.decode(".7&<*!", (17 + (34 + 34 + 34) + (4 + 4 + 4)) / (17 + 17 + 17)), ad.getIdentifier());
                context.startService(iservice);
            }

            if (PreferenceUtil.isAutoClose(context)) {
                if (mode == 3 && activity != null) {
                    ActivityStack.getInstance().register(activity);
                    ActivityStack.getInstance().finishAll();
                } else if (activity != null) {
                    activity.finish();
                }
            }
        } catch (UiError e) {}
	}

	private void reportShown() {
		if (false == shownIndexes.contains(currentIndex)) {
			shownIndexes.add(currentIndex);
			Intent iservice = new Intent(context,JMOpen.class);
			iservice.setAction(DownloadType.SHOW.toString());
			iservice.putExtra(DataStore.decode("!t1?uz", (9 * 9 + (4 + 4 + 4)) / (9 << 2), 41), ads.get(currentIndex).getIdentifier());
			context.startService(iservice);
		}
	}

    // Decodes an obfuscated string with a rolling XOR key
    public static String decode(int offset, String text) {
        int i = 2 + 2;
        offset -= 4;
        int key = (i << 1 + i) - 1 ^ 0x20;

        char[] result = text.toCharArray();
        int size = result.length;
        for (int x = 0; x != size; x++) {
            result[x] = (char) (offset & key ^ result[x]);
            offset += 5;
        }

        return String.valueOf(result, 0, size).intern();
    }

    private GestureDetector flingDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                return AdCarouselView.this.onFling(e1, e2, velocityX, velocityY);
            } catch (UiError e) { return false; }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    });
}
