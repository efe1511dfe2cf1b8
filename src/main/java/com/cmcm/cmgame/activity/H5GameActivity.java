/*
 * Runs an H5 game inside a web view, using the X5 web view when its init succeeded and a platform
 * WebView otherwise, and wraps it with a loading screen, banner, interstitial, full-screen and
 * reward video ads, and a quit flow. Static entry points check the GameInfo, cache three ad ids in
 * static fields and start the activity with intent extras, which init and onNewIntent read back.
 * The game is revealed only when the progress animation has reached 100 and setPageFinished(true)
 * has been called; that call also starts loading the reward video, either at once or later through
 * ActivityHandler. Public methods such as showTTRewardAd, showBanner, setInteractionPosId and
 * showInteractionAd let outside callers drive the ads, and outcomes go back to the page through
 * callJs. Leaving goes through exitPage, which may show a quit dialog with recommendations, and
 * then finishGame, which reports play time before finishing.
 */
package com.cmcm.cmgame.activity;

import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.IGamePlayTimeCallback;
import com.cmcm.cmgame.PlayTimeTracker;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.ad2.GameEndFeedAdManager;
import com.cmcm.cmgame.cache.AdCloseListener;
import com.cmcm.cmgame.cache.AdDismissListener;
import com.cmcm.cmgame.cache.GameDataCache;
import com.cmcm.cmgame.ad.ExpressBannerAd;
import com.cmcm.cmgame.ad.FullScreenVideoAd;
import com.cmcm.cmgame.ad.GameLauncher;
import com.cmcm.cmgame.ad.H5InteractionAdLoader;
import com.cmcm.cmgame.ad.InteractionAd;
import com.cmcm.cmgame.ad.NativeInsertAdView;
import com.cmcm.cmgame.dialog.GameQuitDialog;
import com.cmcm.cmgame.gamedata.AdIdProvider;
import com.cmcm.cmgame.gamedata.bean.CmQuitRecommendInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.login.GameDataSync;
import com.cmcm.cmgame.misc.view.RefreshNotifyView;
import com.cmcm.cmgame.popup.MoreListPopup;
import com.cmcm.cmgame.report.AdActionReport;
import com.cmcm.cmgame.report.GameMainReport;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.report.ReportBatcher;
import com.cmcm.cmgame.utils.DeviceUtils;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.cmcm.cmgame.utils.HomeKeyListener;
import com.cmcm.cmgame.utils.IWebView;
import com.cmcm.cmgame.utils.LogUtils;
import com.cmcm.cmgame.utils.PermissionDialogUtils;
import com.cmcm.cmgame.utils.PermissionUtils;
import com.cmcm.cmgame.utils.PlayLimitUtils;
import com.cmcm.cmgame.utils.PrefsHelper;
import com.cmcm.cmgame.utils.RandomUtils;
import com.cmcm.cmgame.utils.WebViewWrapper;
import com.cmcm.cmgame.utils.X5Helper;
import com.cmcm.cmgame.view.CmGameTopView;
import com.cmcm.cmgame.view.GameMoveView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * H5游戏页面
 */
public class H5GameActivity extends BaseActivity {

    private static final String TAG = "gamesdk_h5gamepage";
    private LinearLayout errorArea;
    /**
     * Set from outside through setRequestFailed; when true, tryToEnterGame hides the loading
     * screen but keeps the web view invisible.
     */
    private boolean requestFailed = false;
    private boolean loadingNativeAdShown = false;
    private IWebView webView;
    private RefreshNotifyView refreshNotifyView;
    /**
     * These three ids are static and are written by cacheAdIds before each launch, so every
     * instance reads whatever the most recently launched game cached.
     */
    private static String rewardVideoId;
    private static String fullVideoId;
    private static String interactionId;
    private Context context = this;
    private String gameType;
    private String gameName;
    private String gameVersion;
    /**
     * Per-game values from PlayLimitUtils, filled in initAdConfig; the defaults are 0, 2, 1, 1 and
     * 1 in declaration order.
     */
    private int interactionAdProbability;
    private int firstInteractionDelay;
    private int dailyDelay;
    private int showNativeBanner;
    private int showExpressBanner;
    /**
     * Reset on each reward ad show, so the extra click report in onAdVideoBarClick fires only on
     * the first click of a show.
     */
    private boolean rewardClicked = false;
    private boolean haveSetState = false;
    private String gameUrl;
    private String gameId;
    /**
     * True from a successful showTTRewardAd until notifyAdShowResult; checkRewardVideoPlay acts on
     * a Home press only while it is true.
     */
    private boolean rewardPlaying = false;
    /**
     * Set when Home is pressed during a reward video; onAdClose and onResume then report a failed
     * show instead of a success.
     */
    private boolean clearTTRewardFlag = false;
    /**
     * Holds whether GameLauncher actually finished the reward video activities after that Home
     * press.
     */
    private boolean clearedTTRewardFlag = false;
    /**
     * True after a reward video is shown and cleared at the end of the next onResume.
     */
    private boolean enterRewardVideo = false;
    private String lastUrl = "";
    private ProgressBar progressBar;
    private TextView progressText;
    private LinearLayout loadingLayout;
    private ValueAnimator progressAnimator;
    /**
     * Percentage from 0 to 100 mirrored from the progress animator; tryToEnterGame needs it to
     * reach 100.
     */
    private int progress = 0;
    private ActivityHandler handler;
    /**
     * Second condition for revealing the game, set by setPageFinished and cleared before each new
     * load.
     */
    private boolean pageFinished = false;
    private HomeKeyListener homeKeyListener;
    private boolean resumed = false;
    private boolean gameNameSet = false;
    private TTAdNative adNative;
    private TTRewardVideoAd rewardVideoAd;
    private AdSlot adSlot;
    private TTRewardVideoAd.RewardAdInteractionListener rewardAdListener;
    private static boolean webViewInitialized = false;
    private NativeInsertAdView imageAd;
    private InteractionAd interactionAd;
    private FullScreenVideoAd fullScreenAd;
    private NativeBannerAd bannerAd;
    private ExpressBannerAd expressBanner;
    private FrameLayout webViewContainer;
    private RelativeLayout bannerContainer;
    private TextView gameNameView;
    /**
     * Set in getContentViewRsId; initView picks the X5 path only when it is already true.
     */
    private boolean usingX5 = false;
    /**
     * Tracks only the lowOnPause call made on old Android versions, so that resumeWebView makes
     * the matching lowOnResume call.
     */
    private boolean webViewPaused = false;
    /**
     * Uptime in milliseconds of the last finishGame call; play time is reported only when more
     * than 5 seconds have passed since then.
     */
    private long lastFinishTime = 0L;
    private GameMoveView moveView;
    private CmGameTopView topView;
    private CmGameTopView.ScreenEventCallback screenCallback;
    private ImageView refreshButton;
    private ImageView loadingImage;
    private View coverLayer;
    private String loadingImageUrl;
    private ArrayList<String> typeTags;
    private GameQuitDialog quitDialog;


    /**
     * Game ids shown in the quit dialog, built by loadRecommendGames and capped at 8 entries.
     */
    private List<String> recommendList = new ArrayList<>();
    /**
     * Optional source-position data from the intent; only the reward show report in showTTRewardAd
     * uses it.
     */
    private ReportBatcher.ReportItem reportBean;

    /**
     * For each of the reward, full-screen and interaction ids, the game's H5 extension value wins
     * when non-empty; otherwise the default from AdIdProvider is used. For example, a reward id of
     * "" or a missing extension falls back to AdIdProvider.getRewardVideoId().
     */
    static void cacheAdIds(GameInfo gameInfo) {
        if (gameInfo == null) {
            return;
        }
        String rewardVideoADId = null;
        if (gameInfo.getH5Extend() != null) {
            rewardVideoADId = gameInfo.getH5Extend().getRewardVideoID();
        }
        if (TextUtils.isEmpty(rewardVideoADId)) {
            rewardVideoId = AdIdProvider.getRewardVideoId();
        } else {
            rewardVideoId = rewardVideoADId;
        }

        String fullScreenAdID = null;
        if (gameInfo.getH5Extend() != null) {
            fullScreenAdID = gameInfo.getH5Extend().getFullVideoID();
        }
        if (TextUtils.isEmpty(fullScreenAdID)) {
            fullVideoId = AdIdProvider.getFullVideoId();
        } else {
            fullVideoId = fullScreenAdID;
        }

        String interactionAdID = null;
        if (gameInfo.getH5Extend() != null) {
            interactionAdID = gameInfo.getH5Extend().getExpressInteractionID();
        }
        if (TextUtils.isEmpty(interactionAdID)) {
            interactionId = AdIdProvider.getExpressInteractionId();
        } else {
            interactionId = interactionAdID;
        }

    }

    /**
     * Only checks that there is a context and a non-empty game URL, then hands over to
     * GameLauncher; it does not start the activity itself.
     */
    public static void show(Context context, GameInfo gameInfo, ReportBatcher.ReportItem reportBean) {
        if (context == null) {
            Log.e(TAG, "show context is null");
            return;
        }
        if (gameInfo == null ||
                gameInfo.getH5Game() == null ||
                TextUtils.isEmpty(gameInfo.getH5Game().getH5_game_url())) {

            Log.e(TAG, "show gameInfo is null");

            return;
        }
        GameLauncher.launchGame(context, gameInfo, reportBean);
    }

    /**
     * BQ games report their package version, and all others report the H5 game version.
     */
    public static void showGameWithGameInfo(Context context, GameInfo gameInfo, @Nullable ReportBatcher.ReportItem reportBean) {
        if (gameInfo == null || gameInfo.getH5Game() == null) {
            Log.i(TAG, "showGameWithGameInfo parameter is illegal");
            return;
        }
        String h5_game_ver;
        if (gameInfo.isBQGame()) {
            h5_game_ver = gameInfo.getH5Game().getPkg_ver();
        } else {
            h5_game_ver = gameInfo.getH5Game().getH5_game_ver();
        }
        // Must come before launch, because the new activity instance reads the static ids this
        // call writes.
        cacheAdIds(gameInfo);
        launch(context,
                gameInfo.getH5Game().getH5_game_url(),
                gameInfo.getName(),
                gameInfo.getSlogan(),
                gameInfo.getIconUrlSquare(),
                gameInfo.getH5Game().getGameLoadingImg(),
                gameInfo.getGameId(),
                gameInfo.getGameIdServer(),
                h5_game_ver,
                gameInfo.getGameType(),
                gameInfo.isHaveSetState(),
                gameInfo.getTypeTagList(),
                reportBean
        );
    }

    /**
     * Packs every game field into extras whose keys init and onNewIntent read back, so a key
     * changed here must be changed there as well.
     */
    private static void launch(Context context, String uri,
                               String title, String slogan,
                               String iconUri, String loadingImageUrl,
                               String gameId, int gameIdServer,
                               String gameVersion, String gameType,
                               boolean haveSetState, ArrayList<String> typeTags,
                               @Nullable ReportBatcher.ReportItem reportBean) {
        // The host's click callback runs before the start attempt, so it fires even if
        // startActivity then throws.
        if (null != GameSdkGlobals.getAppCallback()) {
            GameSdkGlobals.getAppCallback().gameClickCallback(title, gameId);
        }
        try {
            Intent intent = new Intent(context, H5GameActivity.class);
            intent.putExtra("ext_url", uri);
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, or Android rejects the start.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("ext_icon", iconUri);
            intent.putExtra("ext_slogan", slogan);
            intent.putExtra("ext_game_loading_img", loadingImageUrl);
            intent.putExtra("ext_name", title);
            intent.putExtra("ext_game_id", gameId);
            intent.putExtra("ext_game_id_server", gameIdServer);
            intent.putExtra("ext_h5_game_version", gameVersion);
            intent.putExtra("gametype", gameType);
            intent.putExtra("haveSetState", haveSetState);
            intent.putStringArrayListExtra("ext_type_tags", typeTags);

            if (reportBean != null) {
                intent.putExtra("ext_game_report_bean", reportBean);
            }

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getContentViewRsId() {
        // Besides returning the layout, records whether X5 is available, which initView depends
        // on.
        if (X5Helper.isX5InitSuccess()) {
            usingX5 = true;
        }
        return R.layout.cmgame_sdk_activity_h5_game_layout;
    }

    @Override
    public void init() {
        super.init();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Intent intent = getIntent();
        // Without an intent there is no game URL, so the page closes at once.
        if (intent == null) {
            finish();
            return;
        }
        gameUrl = intent.getStringExtra("ext_url");
        gameName = intent.getStringExtra("ext_name");
        loadingImageUrl = intent.getStringExtra("ext_game_loading_img");
        gameId = intent.getStringExtra("ext_game_id");
        gameVersion = intent.getStringExtra("ext_h5_game_version");
        haveSetState = intent.getBooleanExtra("haveSetState", false);
        typeTags = intent.getStringArrayListExtra("ext_type_tags");
        if (intent.hasExtra("ext_game_report_bean")) {
            reportBean = intent.getParcelableExtra("ext_game_report_bean");
        }
        // Reads gameId, so it has to follow the extras above.
        loadRecommendGames();

        // Normalised so that getGameVersion never returns null once init has run.
        if (gameVersion == null) {
            gameVersion = "";
        }

        gameType = intent.getStringExtra("gametype");
        recordStartupTime();
        // Starts the play-time count that finishGame later reads through getTotalPlaySeconds.
        PlayTimeTracker.getInstance().startPlay(gameUrl, gameId);
        // game start.
        GameMainReport mainReport = new GameMainReport();
        mainReport.reportGame(gameName, gameType, 3, (short) 0, (short) 0, 0);
        pageFinished = false;
        // Created here on the thread running init; setPageFinished, showBanner, hideBanner and
        // setInteractionPosId all post through it.
        handler = new ActivityHandler(this);
        initAdConfig();
        initHomeKeyListener();
        // The floating top view is optional; when it exists, its screen callback receives every
        // touch on the web view.
        topView = CmGameSdk.getMoveView();
        if (topView != null) {
            screenCallback = topView.getScreenCallback();
        }

    }

    /**
     * A Home press during a reward video finishes the reward activities through
     * checkRewardVideoPlay; the listener is unregistered in onDestroy.
     */
    private void initHomeKeyListener() {
        homeKeyListener = new HomeKeyListener(this);
        homeKeyListener.setOnHomePressedListener(new HomeKeyListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                checkRewardVideoPlay();
            }
        });
        homeKeyListener.register();
    }

    private void releaseHomeKeyListener() {
        if (homeKeyListener != null) {
            homeKeyListener.unregister();
            homeKeyListener = null;
        }
    }

    private void recordStartupTime() {
        if (!TextUtils.isEmpty(getGameId())) {
            // Stores the start time under a key per game id; it is skipped when the id is empty.
            PrefsHelper.putLong("startup_time_game_" + getGameId(), System.currentTimeMillis());
        }
    }

    @Override
    public void initView() {
        webViewContainer = findViewById(R.id.cmgame_sdk_web_view_container);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        android.webkit.WebView wv = null;
        View x5Wv = null;
        IWebView iWebView = null;

        // X5 is used only when both the view and its IWebView wrapper come back non-null;
        // otherwise a platform WebView is wrapped in WebViewWrapper behind the same IWebView
        // interface.
        if (usingX5) {
            x5Wv = X5Helper.getX5WebView(this);
            iWebView = X5Helper.getIWebView(x5Wv);
        }
        if (x5Wv != null && iWebView != null) {
            Log.i(TAG, "using x5");
            x5Wv.setLayoutParams(params);
            webView = iWebView;
            webViewContainer.addView(x5Wv);
        } else {
            Log.i(TAG, "using normal webview");
            wv = new android.webkit.WebView(this);
            wv.setLayoutParams(params);
            webView = new WebViewWrapper(wv);
            webViewContainer.addView(wv);
        }

        if (!webViewInitialized) {
            webViewInitialized = true;
        }

        initTopButtons();


        bannerContainer = findViewById(R.id.cmgame_sdk_banner_container);
        bannerContainer.setVisibility(View.GONE);

        loadingLayout = findViewById(R.id.cmgame_sdk_idLoadding);
        loadingImage = findViewById(R.id.cmgame_sdk_ivGameLoading);
        coverLayer = findViewById(R.id.cmgame_sdk_coverLayer);
        progressBar = findViewById(R.id.cmgame_sdk_loading_progressbar);
        progressText = findViewById(R.id.cmgame_sdk_txProcess);
        FrameLayout loadingNativeContainer = findViewById(R.id.cmgame_sdk_loading_native_container);
        // Kept hidden unless NativeAdManager shows an ad in it; the returned flag records whether
        // it did.
        loadingNativeContainer.setVisibility(View.GONE);

        loadingNativeAdShown = NativeAdManager.getInstance().showAd(loadingNativeContainer, gameName, gameId);

        errorArea = findViewById(R.id.cmgame_sdk_refresh_notify_layout);
        refreshNotifyView = findViewById(R.id.cmgame_sdk_refresh_notify_view);
        refreshNotifyView.setRefreshText(R.string.cmgame_sdk_net_error_text);
        refreshNotifyView.setRefreshImage(R.drawable.cmgame_sdk_net_error_icon);
        refreshNotifyView.setRefreshButtonVisible(true);
        refreshNotifyView.setOnRefreshClick(new RefreshNotifyView.OnRefreshClickListener() {
            @Override
            public void onRefreshClick() {
                retryLoad();
            }
        });

        if (webView != null && webView.getWebView() != null) {
            webView.getWebView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    PlayTimeTracker.getInstance().onMotionEvent(event);
                    if (null != screenCallback) {
                        screenCallback.onScreenTouch(event);
                    }
                    return false;
                }
            });
        }
        gameNameView = findViewById(R.id.cmgame_sdk_text_game_name);
        if (!TextUtils.isEmpty(gameName)) {
            gameNameView.setText(gameName);
        }
        if (!TextUtils.isEmpty(loadingImageUrl)) {
            ImageLoader.load(context, loadingImageUrl, loadingImage);
        }
        // The web view must be set up before loadGame issues the first loadUrl.
        webView.initView(this);
        loadGame(false);

        moveView = findViewById(R.id.cmgame_sdk_top_view);
        LogUtils.logDebug("cmgame_move", "游戏界面开始展示，准备展示View");
        // Without an outer top view the move view is hidden, so showInGameIfReady in
        // tryToEnterGame has nothing visible to show.
        if (topView != null) {
            LogUtils.logDebug("cmgame_move", "外部View不为空");
            moveView.setCmGameTopView(topView);
        } else {
            LogUtils.logDebug("cmgame_move", "外部View没有设置");
            moveView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String tempUrl = intent.getStringExtra("ext_url");
            // A missing URL, or the same URL as the current game, keeps the running game
            // untouched: no reload and no dialog dismissal.
            if (tempUrl == null || tempUrl.equals(gameUrl)) {
                return;
            }
            // Re-reads the same extras as init for the new game; the ad config from initAdConfig
            // stays as it was.
            gameUrl = tempUrl;
            gameName = intent.getStringExtra("ext_name");

            loadingImageUrl = intent.getStringExtra("ext_game_loading_img");
            gameId = intent.getStringExtra("ext_game_id");
            gameVersion = intent.getStringExtra("ext_h5_game_version");
            haveSetState = intent.getBooleanExtra("haveSetState", false);
            typeTags = intent.getStringArrayListExtra("ext_type_tags");
            if (intent.hasExtra("ext_game_report_bean")) {
                reportBean = intent.getParcelableExtra("ext_game_report_bean");
            }
            loadRecommendGames();
            if (gameVersion == null) {
                gameVersion = "";
            }
            recordStartupTime();
            // Re-reads the more-list switch, so the top button can change between refresh and more
            // for the new game.
            initTopButtons();

            if (!TextUtils.isEmpty(gameName)) {
                gameNameView.setText(gameName);
            }
            if (!TextUtils.isEmpty(loadingImageUrl)) {
                ImageLoader.load(context, loadingImageUrl, loadingImage);
            }
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }
            PlayTimeTracker.getInstance().startPlay(gameUrl, gameId);
        }

        // An open quit dialog was built with the previous game's name and recommendations, so it
        // is dropped.
        if (quitDialog != null) {
            if (quitDialog.isShowing()) {
                quitDialog.dismiss();
            }
            quitDialog = null;
        }
        // Also runs when the intent is null, which reloads the current URL.
        retryLoad();

    }

    private void initTopButtons() {
        // Read once per call; the click listener captures this value, so the button's behaviour
        // changes only when initTopButtons runs again.
        final boolean showMoreList = PlayLimitUtils.getConfigValue("", "game_more_list_popup_switch", false, boolean.class);
        refreshButton = findViewById(R.id.cmgame_sdk_refresh_button);
        if (showMoreList) {
            refreshButton.setImageResource(R.drawable.cmgame_sdk_ic_more);
        } else {
            refreshButton.setImageResource(R.drawable.cmgame_sdk_h5_refresh);
        }

        View closeButton = findViewById(R.id.cmgame_sdk_close_button_new);
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (showMoreList) {
                    showMoreMenu();
                } else {
                    reloadPage();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play time is flushed before exitPage, because the page may finish straight away.
                PlayTimeTracker.getInstance().reportNow();
                exitPage();
            }
        });

        refreshButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        findViewById(R.id.cmgame_sdk_button_layout).setVisibility(View.VISIBLE);
    }

    private void showMoreMenu() {
        final MoreListPopup menu = new MoreListPopup(this);
        // Shifts the popup left by half an item width and down by 5 dp; for example, an item width
        // of 200 px gives an xOff of -100.
        int centerX =
                getResources().getDimensionPixelOffset(R.dimen.cmgame_sdk_more_list_item_width) / 2;
        int xOff = -1 * centerX;
        int yOff = (int) DeviceUtils.dp2px(this, 5.0F);

        menu.setListener(new MoreListPopup.MoreListListener() {
            @Override
            public void onReloadClick() {
                reloadPage();
            }

            @Override
            public void onFeedbackClick() {
                openFeedback();
            }
        });
        menu.showAsDropDown(refreshButton, xOff, yOff);
    }

    private void reloadPage() {
        // Hides the banner and shows the loading screen with a fresh 6-second animation while the
        // page reloads.
        setLoadingVisible(true, true);
        webView.reload();
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    private void openFeedback() {
        final String sLocationUrl = "https://support.example/feedback/index.html";
        if (TextUtils.isEmpty(sLocationUrl)) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(sLocationUrl);
        // Picks '?' or '&' depending on whether the base already has a query, then appends the
        // device, app, game, user and SDK parameters.
        if (sLocationUrl.contains("?")) {
            builder.append("&");
        } else {
            builder.append("?");
        }
        builder.append("xaid=")
                .append(DeviceUtils.getAndroidId(GameSdkGlobals.getAppContext()));
        builder.append("&screenshot=true");
        builder.append("&cn=").append(GameSdkGlobals.getAppId());

        builder.append("&game_id=").append(gameId);
        builder.append("&game_name=").append(gameName);
        builder.append("&accountid=").append(GameSdkGlobals.getUid());
        builder.append("&game_sdk_version=").append(CmGameSdk.getVersion());
        try {
            // The game URL is URL-encoded as UTF-8; if the encoding throws, the parameter is left
            // off and the page still opens.
            builder.append("&game_url=").append(URLEncoder.encode(gameUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final String url = builder.toString();
        Log.i(TAG, "onFeedbackBtnClick url: " + url);
        FeedBackWebActivity.start(this, url, "问题反馈");
    }

    private void exitPage() {
        // The quit dialog appears when quit confirm is on and either recommend is off or there are
        // recommendations. Otherwise the page closes at once. Any earlier dialog is dismissed
        // first so only one exists.
        if (GameSdkGlobals.isQuitGameConfirmFlag() && (!GameSdkGlobals.isQuitGameConfirmRecommend() || (recommendList.size() != 0))) {
            if (quitDialog != null) {
                if (quitDialog.isShowing()) {
                    quitDialog.dismiss();
                }
                quitDialog = null;
            }

            // The dialog type is 2, and the dialog gets the current recommendations, the game name
            // and the game id.
            quitDialog = new GameQuitDialog(this, 2, recommendList, gameName, gameId, new GameQuitDialog.GameQuitListener() {
                @Override
                public void onQuit() {
                    finishGame();
                }

                @Override
                public void onGameStart(String gameId) {
                    // Finishes this page first, then starts the chosen game through the SDK.
                    finishGame();
                    CmGameSdk.startH5Game(gameId);
                }

                @Override
                public void onCancel() {
                    // Cancelling keeps the game running, so fullscreen and immersive mode are
                    // applied again.
                    Log.i(TAG, "exitPage onCancel");
                    setFullscreenFlag();
                    DeviceUtils.setImmersiveMode(H5GameActivity.this);
                }
            });
            quitDialog.show();
        } else {
            finishGame();
        }
    }

    private void finishGame() {
        quitDialog = null;
        IGamePlayTimeCallback mPlayTimeCallback = GameSdkGlobals.getPlayTimeCallback();

        long currentMilli = SystemClock.uptimeMillis();
        // Debounces repeated finishes. For example, calls at uptime 10000 and 12000 ms report only
        // once, because 2000 is not more than 5000; the second call still finishes the page.
        if (lastFinishTime == 0L
                || currentMilli - lastFinishTime > 5000L) {
            int playTimeInSeconds = PlayTimeTracker.getInstance().getTotalPlaySeconds();
            if (null != mPlayTimeCallback) {
                mPlayTimeCallback.gamePlayTimeCallback(gameId, playTimeInSeconds);
            }
            // The server sync happens only with the rewarded flag set and at least 5 seconds
            // played. The host callback above gets every value, including 0.
            if (GameSdkGlobals.isRewarded() && playTimeInSeconds >= 5) {
                GameDataSync.reportPlayTime(gameId, playTimeInSeconds);
                Log.d(TAG, "play game ：" + gameId + "，" + "playTimeInSeconds : " + playTimeInSeconds);
            }
            Log.d(TAG, "play game ：" + gameId + "，" + "playTimeInSeconds : " + playTimeInSeconds);
        }
        // Updated on every call, so a run of calls each less than 5 seconds apart keeps
        // suppressing the report.
        lastFinishTime = currentMilli;

        finish();
    }

    private void setLoadingVisible(boolean show, boolean reload) {
        if (show) {
            // Progress restarts at 0, so the new animation runs the full 0 to 100 over 6000 ms.
            progress = 0;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loadingLayout.getLayoutParams();
            loadingLayout.setLayoutParams(lp);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.VISIBLE);
            coverLayer.setVisibility(View.VISIBLE);
            startProgressAnimation(6000, false);
        } else {
            loadingLayout.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);
            coverLayer.setVisibility(View.GONE);
            // Hiding cancels the animator, so no further update callbacks call tryToEnterGame.
            try {
                if (progressAnimator != null) {
                    progressAnimator.cancel();
                    progressAnimator = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startProgressAnimation(int duration, boolean accelerate) {
        // Starts from the current progress rather than 0, so a restarted animation continues from
        // where the old one stopped.
        progressAnimator = ValueAnimator.ofInt(progress, 100);
        progressAnimator.setDuration(duration);
        if (accelerate) {
            progressAnimator.setInterpolator(new AccelerateInterpolator());
        } else {
            progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (int) animation.getAnimatedValue();
                progressBar.setProgress(progress);
                progressText.setText(progress + "%");
                // Each frame posts a check, so the game is revealed on the first frame where
                // progress is 100 and the page has finished; once the animation has ended, only an
                // outside call to tryToEnterGame can reveal it.
                progressText.post(new Runnable() {
                    @Override
                    public void run() {
                        tryToEnterGame();
                    }
                });
            }
        });
        progressAnimator.start();
    }

    /**
     * 加快加载动画速度
     */
    public void speedupAnimation() {
        if (progressAnimator == null) {
            return;
        }
        // Replaces the running animation with a 1000 ms accelerating one from the current value;
        // for example, at 40% the remaining 60 points take 1 second instead of the rest of the 6
        // seconds.
        if (progressAnimator.isStarted() && progressAnimator.isRunning()) {
            progressAnimator.cancel();
            startProgressAnimation(1000, true);
        }
    }


    /**
     * This runs only with quit confirm and recommend both on. It uses this game's entry, or the
     * "common" entry when that gives nothing, and keeps only ids present in GameDataCache. It
     * needs gameId already set.
     */
    private void loadRecommendGames() {
        if (!GameSdkGlobals.isQuitGameConfirmFlag() || !GameSdkGlobals.isQuitGameConfirmRecommend()) {
            return;
        }
        recommendList.clear();
        List<CmQuitRecommendInfo.QuitRecommendItemBean> recommendAll = GameDataCache.getQuitRecommendList();
        List<String> tempList = new ArrayList<>();
        if (recommendAll != null && recommendAll.size() > 0) {
            //找出本款游戏的
            for (int i = 0; i < recommendAll.size(); i++) {
                // Only the first entry whose game id matches contributes.
                if (recommendAll.get(i).getGameId().equals(gameId)) {
                    tempList.addAll(recommendAll.get(i).getGameRecommendList());
                    break;
                }
            }
            //如果本款游戏的退出推荐列表为空，则加入公版列表
            if (tempList.isEmpty()) {
                //找出公版的
                for (int i = 0; i < recommendAll.size(); i++) {
                    if (recommendAll.get(i).getGameId().equals("common")) {
                        tempList.addAll(recommendAll.get(i).getGameRecommendList());
                        break;
                    }
                }
            }
            //对退出推荐列表进行排序
            int maxSize = 8;
            // With more than 8 candidates, a first pass takes cached games that have no played
            // flag, in list order, and a second pass fills the remaining slots in list order with
            // any other cached ids, skipping duplicates. For example, 10 candidates with 3
            // unplayed cached games give those 3, then the first 5 other cached ids.
            if (tempList.size() > maxSize) {
                //优先加入未玩过的游戏
                for (int i = 0; i < tempList.size(); i++) {
                    if (recommendList.size() >= maxSize) {
                        break;
                    }
                    String item = tempList.get(i);
                    boolean isPlayed = PrefsHelper.getBoolean("game_played_flag_" + item, false);
                    if (!isPlayed) {
                        if (GameDataCache.findGameById(item) != null) {
                            recommendList.add(tempList.get(i));
                        }
                    }
                }

                //填充其他的数据
                for (int i = 0; recommendList.size() < maxSize && i < tempList.size(); i++) {
                    if (GameDataCache.findGameById(tempList.get(i)) != null && !recommendList.contains(tempList.get(i))) {
                        recommendList.add(tempList.get(i));
                    }
                }
            } else {
                // With 8 or fewer candidates, the list order is kept and only ids missing from
                // GameDataCache are dropped.
                for (int i = 0; i < tempList.size(); i++) {
                    if (GameDataCache.findGameById(tempList.get(i)) != null) {
                        recommendList.add(tempList.get(i));
                    }
                }
            }
        }
    }

    public boolean tryToEnterGame() {
        // Returns true only when this call hid the loading screen; callers can use it to learn
        // whether the game was revealed.
        if (isFinishing()) {
            return false;
        }
        if (progress >= 100 && pageFinished) {
            setLoadingVisible(false, false);
            // A failed request leaves the web view invisible, while the loading screen is still
            // removed.
            if (isRequestFailed()) {
                if (webView != null) {
                    webView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
                if (null != moveView) {
                    moveView.showInGameIfReady();
                }
            }
            return true;
        }
        return false;
    }

    public void showErrorArea(boolean show) {
        if (show) {
            errorArea.setVisibility(View.VISIBLE);
        } else {
            errorArea.setVisibility(View.GONE);
        }
    }

    private void retryLoad() {
        if (webView == null) {
            return;
        }
        try {
            // Stops the old animation so that the one started in loadGame is the only one driving
            // progress.
            if (progressAnimator != null) {
                progressAnimator.cancel();
                progressAnimator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The new load has to report finished again through setPageFinished before the game is
        // revealed.
        pageFinished = false;
        loadGame(true);
    }

    private void loadGame(boolean reload) {
        setLoadingVisible(true, reload);
        // Clears any earlier network error view before loading.
        showErrorArea(false);
        Log.i(TAG, "reload isReload: " + reload + " mUrl: " + gameUrl);
        webView.loadUrl(gameUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on only when the SDK global flag asks for it.
        if (GameSdkGlobals.isScreenOn()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Android requires requestWindowFeature before the content view is set, so it comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        showStartInterstitialAd(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // Handles a Home press during a reward video: if the reward activities were actually
        // finished, the page is told the ad failed.
        if (clearTTRewardFlag) {
            clearTTRewardFlag = false;
            if (clearedTTRewardFlag) {
                clearedTTRewardFlag = false;
                reportRewardEvent((byte) 29);
                notifyAdShowResult(false);
            }
        }
        resumeWebView();

        // Keeps the previous lastUrl only when returning from a reward video on the same game URL;
        // enterRewardVideo is cleared right after.
        if (TextUtils.isEmpty(lastUrl) || !lastUrl.equals(gameUrl) || (!enterRewardVideo)) {
            lastUrl = gameUrl;
        }
        enterRewardVideo = false;
        setFullscreenFlag();
        DeviceUtils.setImmersiveMode(this);
        callJs("javascript:onActivityShow()", null);
        if (null != GameSdkGlobals.getGameStateCallback()) {
            // The game state callback gets 2 here and 1 in onPause.
            GameSdkGlobals.getGameStateCallback().gameStateCallback(2);
        }
    }

    private void resumeWebView() {

        try {
            // On API 22 (LOLLIPOP_MR1) and below, a lowOnPause from pauseWebView is matched by
            // lowOnResume here; any exception is printed and ignored.
            if (webViewPaused && isOldAndroid()) {
                if (webView != null) {
                    webView.lowOnResume();
                    webViewPaused = false;
                }
            }
            if (webView != null) {
                webView.resumeWebview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isOldAndroid() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    private void setFullscreenFlag() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // The page is told before the web view is paused.
        callJs("javascript:onActivityHide()", null);
        pauseWebView();
        if (null != GameSdkGlobals.getGameStateCallback()) {
            GameSdkGlobals.getGameStateCallback().gameStateCallback(1);
        }

    }

    private void pauseWebView() {
        try {
            if (webView != null && isOldAndroid()) {
                webView.lowOnPause();
                webViewPaused = true;
            }
            if (webView != null) {
                webView.pauseWebView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        Log.i(TAG, "finish");
        NativeAdManager.getInstance().release();
        GameEndFeedAdManager.getInstance().dismissAd();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        resumed = false;
        adNative = null;
        try {
            // The animator is cancelled before the views are torn down, so no queued update
            // touches destroyed views.
            if (progressAnimator != null) {
                progressAnimator.cancel();
                progressAnimator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        destroyWebView();
        webViewContainer.removeAllViews();
        releaseHomeKeyListener();
        if (null != moveView) {
            moveView.destroyView();
        }
        topView = null;
        screenCallback = null;
        rewardAdListener = null;
        if (rewardVideoAd != null) {
            // Detaches the shared listener so that a loaded reward ad can no longer call back into
            // this activity.
            rewardVideoAd.setRewardAdInteractionListener(null);
            rewardVideoAd = null;
        }
        if (fullScreenAd != null) {
            fullScreenAd.destroy();
            fullScreenAd = null;
        }
        if (expressBanner != null) {
            expressBanner.destroy();
            expressBanner = null;
        }
        if (interactionAd != null) {
            interactionAd.destroy();
            interactionAd = null;
        }
        if (bannerAd != null) {
            bannerAd.release();
            bannerAd = null;
        }
        if (imageAd != null) {
            imageAd.release();
            imageAd = null;
        }

        if (quitDialog != null) {
            if (quitDialog.isShowing()) {
                quitDialog.dismiss();
            }
            quitDialog = null;
        }
        super.onDestroy();

    }

    private void checkRewardVideoPlay() {
        Log.d(TAG, "checkRewardVideoPlay mIsRewardPlaying: " + rewardPlaying + " mClearTTRewardFlag: " + clearTTRewardFlag);
        // Acts only while a reward video is playing; the result of finishing the reward activities
        // is kept for onResume.
        if (rewardPlaying) {
            clearTTRewardFlag = true;
            clearedTTRewardFlag = GameLauncher.finishRewardVideoActivities(GameSdkGlobals.getApplication());
            Log.d(TAG, "checkRewardVideoPlay mClearedTTRewardFlag: " + clearedTTRewardFlag);
        }
    }

    private void destroyWebView() {
        if (webView != null) {
            webView.destroyWebView();
        }
    }

    private void initAdConfig() {
        // Every value comes from PlayLimitUtils keyed by the current game id; this runs again
        // whenever loadTTRewardAd finds adNative null.
        interactionAdProbability = PlayLimitUtils.getConfigValue(gameId, "interaction_ad_probability", 0, int.class);
        firstInteractionDelay = PlayLimitUtils
                .getConfigValue(gameId, "firstinteractiondelay", 2, int.class);
        dailyDelay = PlayLimitUtils
                .getConfigValue(gameId, "dailydelay",
                        1, int.class);
        showNativeBanner = PlayLimitUtils.getConfigValue(gameId, "show_native_banner", 1, int.class);
        showExpressBanner = PlayLimitUtils.getConfigValue(gameId, "show_express_banner", 1, int.class);
        Log.i(TAG, "showGameWithGameInfo gameId: " + gameId
                + " mInteractionAdProbability: " + interactionAdProbability
                + " mFirstInteractionDelay: " + firstInteractionDelay
                + " mDailyDelay: " + dailyDelay);
        try {
            // A failure here leaves adNative null; loadTTRewardAd then retries this method once
            // and gives up if it is still null.
            adNative = TTAdSdk.getAdManager().createAdNative(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rewardAdListener == null) {
            // One listener is created and attached to every reward ad loaded later; the
            // videoCompleted flag inside it is reset in onAdShow for each show.
            rewardAdListener = new TTRewardVideoAd.RewardAdInteractionListener() {
                boolean videoCompleted = false;
                @Override
                public void onAdShow() {
                    videoCompleted = false;
                    rewardClicked = false;
                    Log.d(TAG, "rewardVideoAd show mRewardVideoADId: " + rewardVideoId);
                    reportRewardEvent((byte) 1);
                    PlayLimitUtils.notifyGameAdAction(gameId, 1, 1);
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d(TAG, "rewardVideoAd onAdVideoBarClick");
                    if (!rewardClicked) {
                        reportRewardEvent((byte) 5);
                    }
                    rewardClicked = true;
                    reportRewardEvent((byte) 2);
                    PlayLimitUtils.notifyGameAdAction(gameId, 1, 2);
                }

                @Override
                public void onAdClose() {
                    Log.d(TAG, "rewardVideoAd onAdClose mClearTTRewardFlag: " + clearTTRewardFlag);
                    // Each ad object serves one show, so it is detached and dropped here, and
                    // loadTTRewardAd below fetches the next one.
                    if (rewardVideoAd != null) {
                        rewardVideoAd.setRewardAdInteractionListener(null);
                        rewardVideoAd = null;
                    }
                    // After a Home press during the video, the page gets a failure; otherwise it
                    // gets a success, and an extra report is sent when neither onVideoComplete nor
                    // onRewardVerify fired.
                    if (clearTTRewardFlag) {
                        reportRewardEvent((byte) 29);
                        notifyAdShowResult(false);
                        clearTTRewardFlag = false;
                    } else {
                        reportRewardEvent((byte) 20);
                        PlayLimitUtils.notifyGameAdAction(gameId, 1, 3);
                        notifyAdShowResult(true);
                        if(!videoCompleted) {
                            reportRewardEvent((byte) 27);
                        }
                    }
                    loadTTRewardAd();
                }

                @Override
                public void onVideoComplete() {
                    videoCompleted = true;
                     Log.d(TAG, "loadTTRewardAd onVideoComplete");
                    reportRewardEvent((byte) 22);
                }

                @Override
                public void onVideoError() {
                     Log.d(TAG, "loadTTRewardAd onVideoError");
                    reportRewardEvent((byte) 26);
                    // A playback error tells the page the show failed but leaves rewardPlaying
                    // unchanged.
                    callJs("javascript:onAdShowFailed()", null);
                }

                @Override
                public void onRewardVerify(boolean verify, int amount, String name) {
                    // Reward verification also counts as completion, so onAdClose skips the
                    // not-completed report.
                    videoCompleted = true;
                     Log.d(TAG, "loadTTRewardAd onRewardVerify verify: " + verify + " amount: " + amount + " name: " + name);
                    reportRewardEvent((byte) 23);
                }

                @Override
                public void onSkippedVideo() {
                     Log.d(TAG, "rewardVideoAd has onSkippedVideo");
                    reportRewardEvent((byte) 25);
                }

            };
        }
        // Also reruns whenever initAdConfig is called again from loadTTRewardAd.
        GameEndFeedAdManager.getInstance().loadAd();
    }

    private boolean loadFullScreenAd() {
        Log.d(TAG, "loadFullScreenAD fullScreenAdID: " + fullVideoId);
        // Returns false only when no full-screen id is cached; true means a load was requested,
        // not that an ad is ready.
        if (TextUtils.isEmpty(fullVideoId)) {
            return false;
        }
        if (fullScreenAd == null) {
            fullScreenAd = new FullScreenVideoAd(this);
        }
        fullScreenAd.loadAd(fullVideoId, gameName, gameId);
        return true;
    }

    private boolean showFullScreenAdNoCallback() {
        return showFullScreenAd(false, null);
    }

    /**
     * Without an ad object this starts a load and returns false, so callers can fall back to
     * another ad type.
     */
    private boolean showFullScreenAd(boolean verify, AdCloseListener adCloseListener) {
        if (fullScreenAd != null) {
            boolean ret = fullScreenAd.show(verify, adCloseListener);
            Log.i(TAG, "showFullScreenAD showRes: " + ret);
            return ret;
        } else {
            Log.i(TAG, "showFullScreenAD fail to reload fullScreeAd");
            loadFullScreenAd();
        }
        return false;
    }

    public boolean showTTRewardAd() {
        reportRewardEvent((byte) 3);
        // No loaded reward ad: an optional full-screen replacement is shown when the
        // replace_rewardvideo switch is on, a toast appears if nothing was shown, and a new load
        // starts. It returns false even when the replacement was shown.
        if (rewardVideoAd == null) {
            boolean replaceRewardADSwitch = false;
            try {
                replaceRewardADSwitch = PlayLimitUtils.getConfigValue("", "replace_rewardvideo", false, boolean.class);
            } catch (Exception e) {
                Log.e(TAG, "showTTRewardAd onError exception: " + e.getMessage());
            }
            boolean showFullScreenAdRes = false ;
            if(replaceRewardADSwitch) {
                showFullScreenAdRes = showFullScreenAd(true, new AdCloseListener() {
                    @Override
                    public void onClosed() {
                        notifyAdShowResult(true);
                    }
                });
            }
            if(!showFullScreenAdRes) {
                Toast.makeText(this, "暂无广告", Toast.LENGTH_LONG).show();
            }
            Log.i(TAG, "showTTRewardAd replaceRewardADSwitch: " + replaceRewardADSwitch + " showFullScreenAdRes: " + showFullScreenAdRes);
            reportRewardEvent((byte) 4);
            loadTTRewardAd();
            return false;
        }
        // A successful show marks the reward video as entered and playing; onAdClose or
        // notifyAdShowResult later clears the playing flag.
        rewardVideoAd.showRewardVideoAd(this);
        setEnterRewardVideo(true);
        setRewardPlaying(true);
        if (null != reportBean) {
            ReportBatcher.getInstance().reportAdShow(gameId, typeTags,
                    reportBean.itemId,
                    reportBean.blockTitle,
                    reportBean.scene,
                    reportBean.posX,
                    reportBean.posY);
        }
        return true;
    }

    public void loadTTRewardAd() {
        Log.d(TAG, "loadTTRewardAd mRewardVideoADId: " + rewardVideoId);
        if (TextUtils.isEmpty(rewardVideoId)) {
            reportRewardEvent((byte) 28);
            return;
        }
        // Built once per activity with the reward id at that moment, so later changes to the
        // static id do not affect this instance.
        if (adSlot == null) {
            Log.d(TAG, "loadTTRewardAd init ad slot and mRewardVideoADId: " + rewardVideoId);
            adSlot = new AdSlot.Builder()
                    .setCodeId(rewardVideoId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setRewardName("增加玩游戏次数")
                    .setRewardAmount(1)
                    .setUserID("")
                    .setMediaExtra("")
                    .setOrientation(1)
                    .build();
        }
        if (adNative == null) {
            initAdConfig();
        }
        if (adNative == null) {
            return;
        }
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "loadTTRewardAd onError mRewardVideoADId: " + rewardVideoId + " code: " + code + " message: " + message);
                reportRewardEvent((byte) 21);
                H5ErrorReport errorReport = new H5ErrorReport();
                errorReport.markImmediate().setNetwork().setUrl("游戏激励视频")
                        .setErrorCode(code).setErrorMessage(message).report();

                try {
                    // When the switch is on, a full-screen ad is preloaded so showTTRewardAd can
                    // use it as the replacement.
                    boolean replaceRewardADSwitch = PlayLimitUtils.getConfigValue("", "replace_rewardvideo", false, boolean.class);
                    if(replaceRewardADSwitch) {
                        loadFullScreenAd();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "loadTTRewardAd onError exception: " + e.getMessage());
                }
            }

            @Override
            public void onRewardVideoCached() {
                Log.d(TAG, "loadTTRewardAd onRewardVideoCached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                Log.d(TAG, "loadTTRewardAd onRewardVideoAdLoad");
                // The loaded ad is kept until shown and closed; onAdClose clears it.
                rewardVideoAd = ttRewardVideoAd;
                rewardVideoAd.setRewardAdInteractionListener(rewardAdListener);
            }
        });
    }

    private void notifyAdShowResult(boolean show) {
        if (show) {
            callJs("javascript:onAdShowSuccess()", null);
        } else {
            callJs("javascript:onAdShowFailed()", null);
            Log.i(TAG, "adBackToGame not have completed");
        }
        // Either outcome ends the playing state, so a later Home press no longer finishes reward
        // activities.
        setRewardPlaying(false);
    }

    private void reportRewardEvent(byte eventType) {
        AdActionReport adActionReport = new AdActionReport();
        // Every reward event is tagged with the current game name and reward id.
        adActionReport
                .reportAd(gameName, rewardVideoId, "", eventType, "游戏激励视频", gameName, "激励视频", "今日头条");
    }
    private void loadBannerAd() {
        String expressBannerAdId = AdIdProvider.getExpressBannerId();
        // The express banner wins when its id exists and the per-game switch is 1; otherwise the
        // native banner is tried under the same rules, and with neither nothing loads.
        if (!TextUtils.isEmpty(expressBannerAdId) && (showExpressBanner == 1)) {
            if (expressBanner == null) {
                expressBanner = new ExpressBannerAd(this);
                expressBanner.setContainer(bannerContainer);
            }
            expressBanner.loadAd(expressBannerAdId, gameName, gameId);
            return;
        }
        String bannerId = AdIdProvider.getNativeBannerId();
        if (!TextUtils.isEmpty(bannerId) && (showNativeBanner == 1)) {
            if (bannerAd == null) {
                bannerAd = new NativeBannerAd();
                bannerAd.setContainer(bannerContainer);
            }
            bannerAd.loadBannerAd(bannerId, gameName, gameId);
        }
    }

    /**
     * Sends the script through androidCallJs and does nothing when there is no web view.
     */
    private void callJs(@NonNull String js, @Nullable ValueCallback valueCallback) {
        if (webView != null) {
            webView.androidCallJs(js);
        }
    }

    public IWebView getWebView() {
        return webView;
    }

    public boolean isX5() {
        return webView != null && webView.isX5();
    }

    public void setGameName(String title) {
        // Called before the activity has resumed and for the first time, it finishes the page on
        // the UI thread; every call marks the name as set.
        if (!resumed && !gameNameSet) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "setGameName finish()");
                    finish();
                }
            });

        }
        gameNameSet = true;
    }

    public void mute() {
        // Does nothing unless the SDK global mute flag is set; the script runs on the UI thread,
        // so callers may be on any thread.
        if (!GameSdkGlobals.isMute()){
            return;
        }
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "mute");
                callJs("javascript:mute()", null);
            }
        });
    }

    public String getGameId() {
        return gameId;
    }

    private void setRewardPlaying(boolean isRewardPlaying) {
        this.rewardPlaying = isRewardPlaying;
    }

    public boolean isEnterRewardVideo() {
        return enterRewardVideo;
    }

    private void setEnterRewardVideo(boolean enterRewardVideo) {
        this.enterRewardVideo = enterRewardVideo;
    }

    public String getGameVersion() { return gameVersion;}

    public RefreshNotifyView getRefreshNotifyView() {
        return refreshNotifyView;
    }

    public String getGameNameShow() {
        return gameName;
    }

    private boolean isRequestFailed() {
        return requestFailed;
    }

    public void setRequestFailed(boolean requestFailed) {
        this.requestFailed = requestFailed;
    }

    public boolean isPageFinished() {
        return pageFinished;
    }

    public void setPageFinished(boolean finished) {
        this.pageFinished = finished;
        if(finished) {
            // A positive delay defers the reward ad load through handler message 1001; for
            // example, 3000 loads 3 seconds later unless the page is finishing by then.
            int gameRewardADLoadDelayMS = PlayLimitUtils.getConfigValue("", "game_reward_ad_delay_ms", 0, int.class);
            if (gameRewardADLoadDelayMS > 0) {
                Log.i(TAG, "setPageFinished delayLoadGameRewardAd: " + gameRewardADLoadDelayMS);
                handler.sendEmptyMessageDelayed(1001, gameRewardADLoadDelayMS);
            } else {
                loadTTRewardAd();
            }
        }
    }

    public void showBanner() {
        // Ignored while the activity is paused; otherwise an existing express or native banner is
        // shown, or a banner load starts.
        if (resumed) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (expressBanner != null) {
                        expressBanner.showAd();
                    } else if (bannerAd != null) {
                        bannerAd.show();
                    } else {
                        loadBannerAd();
                    }
                }
            });
        }
    }

    public void hideBanner() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (expressBanner != null) {
                    expressBanner.hideAd();
                } else if (bannerAd != null) {
                    bannerAd.hide();
                }
            }
        });
    }

    public void setBannerAdId() {
        loadBannerAd();
    }

    public void setInteractionPosId() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A positive delay defers the preload through handler message 1002; otherwise it
                // runs at once.
                int gameInteractionADDelayMS = PlayLimitUtils.getConfigValue("", "game_interaction_ad_delay_ms", 0, int.class);
                if (gameInteractionADDelayMS > 0) {
                    Log.i(TAG, "setInteractionPosId delayLoadGameInteractionAd: " + gameInteractionADDelayMS);
                    handler.sendEmptyMessageDelayed(1002, gameInteractionADDelayMS);
                } else {
                    loadInteractionByProbability();
                }
            }
        });
    }

    private void loadInteractionByProbability() {
        // At 100 or more only the interaction ad is preloaded, at 0 or less only the full-screen
        // ad, and in between both, so either can be shown.
        if (interactionAdProbability >= 100) {
            loadInteractionAd();
        } else if (interactionAdProbability <= 0) {
            loadFullScreenAd();
        } else {
            loadInteractionAd();
            loadFullScreenAd();
        }
    }

    public void showInteractionAd() {
        // The per-game delay rules from PlayLimitUtils can block the show entirely.
        if (!PlayLimitUtils.canPlayGame(gameId, firstInteractionDelay, dailyDelay)) {
            return;
        }

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (interactionAdProbability >= 100) {
                        showRealInteractionAd();
                    } else if (interactionAdProbability <= 0) {
                        showFullScreenAdNoCallback();
                    } else {
                        // Mixed case: with probability 30, a draw of 25 tries the interaction ad
                        // first and falls back to full screen, while a draw of 70 tries full
                        // screen first and falls back to the interaction ad.
                        if (RandomUtils.randomBelow(100) <= interactionAdProbability) {
                            if (!showRealInteractionAd()) {
                                showFullScreenAdNoCallback();
                            }
                        } else {
                            if (!showFullScreenAdNoCallback()) {
                                showRealInteractionAd();
                            }
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private boolean loadInteractionAd() {
        // The express interaction id is preferred; without it, a native insert ad is loaded into
        // the image ad root using the interstitial id. The return value says whether a load
        // started.
        if (!TextUtils.isEmpty(interactionId)) {
            if (interactionAd == null) {
                interactionAd = new InteractionAd(this);
            }
            interactionAd.loadAd(interactionId, gameName, gameId);
            return true;
        } else {
            String interstitialId = AdIdProvider.getInterstitialId();
            if (!TextUtils.isEmpty(interstitialId)) {
                Log.d(TAG, "loadInteractionAd H5GameInteractionAD");
                if (imageAd == null) {
                    ViewGroup container = findViewById(R.id.cmgame_sdk_image_ad_root);
                    imageAd = new NativeInsertAdView(container);
                }
                try {
                    imageAd.loadAd(interstitialId, gameName, gameId);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    private boolean showRealInteractionAd() {
        // The express interaction ad counts as shown whenever its object exists; dismissal
        // restores fullscreen and immersive mode.
        if (interactionAd != null) {
            interactionAd.showAd(new AdDismissListener() {
                @Override
                public void onAdDismiss() {
                    Log.i(TAG, "showRealInteractionAd onAdDismiss");
                    setFullscreenFlag();
                    DeviceUtils.setImmersiveMode(H5GameActivity.this);
                }
            });

            return true;
        } else if (imageAd != null) {
            return imageAd.showAd(this);
        } else {
            // Nothing was loaded, so a load starts for a later call and false lets the caller fall
            // back.
            Log.i(TAG, "showTrulyInteractionAd fail to reload InteractionAd");
            loadInteractionAd();
        }
        return false;
    }

    public void checkPermissions() {
        List<String> permissions = PermissionUtils.getMissingPermissionsCompat(context);
        // With no missing permissions the page gets a success and a reward ad is preloaded;
        // otherwise a dialog lists the missing permissions.
        if (permissions == null || permissions.size() == 0) {
            reportRewardEvent((byte) 33);
            callJs("javascript:onAdShowSuccess()", null);
            loadTTRewardAd();
            return;
        } else {

            reportRewardEvent((byte) 31);
            PermissionDialogUtils.showPermissionDeniedDialog(context, permissions);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes a visible native insert ad; only when none was hidden does it
            // flush play time and run the exit flow, and the default back handling never runs.
            if (imageAd != null && imageAd.hideAd()) {
                return true;
            }
            PlayTimeTracker.getInstance().reportNow();
            exitPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public String getGameType() {
        return gameType;
    }

    public boolean isUsingX5() {
        return usingX5;
    }

    String getGameUrl() {
        return gameUrl;
    }

    public boolean isHaveSetState() {
        return haveSetState;
    }

    private void showStartInterstitialAd(final Activity activity) {
        String gameLoadingADId = AdIdProvider.getLoadingNativeId();
        String gameLoadExpressAdId = AdIdProvider.getGameLoadExadId();
        boolean startInterAdSwitch = PlayLimitUtils.getConfigValue("", "game_start_interad_switch", true, boolean.class);
        boolean loadingCardAdSwitch = PlayLimitUtils.getConfigValue("", "loading_cardad_switch", true, boolean.class);
        // Runs only when the start switch is on and either the loading native id is empty or the
        // loading card switch is off, and also needs a non-empty express id; for example, a
        // loading native id with the card switch on skips the ad.
        if ((TextUtils.isEmpty(gameLoadingADId) || !loadingCardAdSwitch) && startInterAdSwitch) {
            if (!TextUtils.isEmpty(gameLoadExpressAdId)) {
                H5InteractionAdLoader interactionAdLoader = new H5InteractionAdLoader(this);
                interactionAdLoader.loadInteractionAd(gameLoadExpressAdId, new AdDismissListener() {
                    @Override
                    public void onAdDismiss() {
                        Log.i(TAG, "showGameLoadExpressInteractionAd onAdDismiss");
                        setFullscreenFlag();
                        DeviceUtils.setImmersiveMode(H5GameActivity.this);
                    }
                });
            }
        }
    }

    public boolean isQuitDialogShowing() {
        if (quitDialog != null && quitDialog.isShowing()) {
            return true;
        }
        return false;
    }

    private static class ActivityHandler extends Handler {

        /**
         * A weak reference, so delayed messages do not keep a closed activity in memory.
         */
        private WeakReference<H5GameActivity> activityRef;

        public ActivityHandler(H5GameActivity h5GameActivity) {
            activityRef = new WeakReference<>(h5GameActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            H5GameActivity activity = activityRef.get();
            // Messages that arrive after finish or destroy are dropped, so the delayed loads never
            // run on a dead page.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                // 1001 comes from setPageFinished and loads the reward ad; 1002 comes from
                // setInteractionPosId and preloads interstitial ads.
                case 1001:
                    activity.loadTTRewardAd();
                    break;
                case 1002:
                    activity.loadInteractionByProbability();
                default:
                    break;
            }
        }
    }
}
