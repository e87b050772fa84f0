/*
 * Shows a fixed-size banner image ad inside a FrameLayout and reports its views and clicks.
 * Construction hides the view, picks the size and starts load(), which asks BaseRepo for an ad. On
 * success the callback stores the target link, the cover image and an ActionRequest, then sets
 * isAdReady. It then calls onAdReady, since the view is its own AdResponseCallback, which runs
 * show(), and finally makes the view visible. show() puts the cover into the ImageView with
 * Picasso and wires taps to open the target. Views and clicks are reported through the same repo,
 * and both are dropped while isAdReady is false.
 */
package agency.ratin.ratinads;

import agency.ratin.ratinads.controller.AdRepoCallback;
import agency.ratin.ratinads.controller.BaseRepo;
import agency.ratin.ratinads.network.AdActionsListener;
import agency.ratin.ratinads.network.models.ActionRequest;
import agency.ratin.ratinads.network.models.AdRequest;
import agency.ratin.ratinads.network.models.AdResponse;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;

public class BannerAdView extends FrameLayout implements Ad, AdResponseCallback<BannerAdView> , AdActionsListener {
    public static final int BANNER_SMALL = 0;
    public static final int BANNER_LARGE = 1;
    /**
     * Defaults to the small size; the size constructor sets it before init, where an XML
     * banner_size attribute, if present, replaces it.
     */
    Integer type = BANNER_SMALL;
    ImageView cover;
    FrameLayout.LayoutParams coverParams;
    /**
     * Screen density from the system resources, used to turn the 320x50 and 320x100 dp banner
     * sizes into pixels.
     */
    float dp;
    BaseRepo repo;
    /**
     * Set only in the fetch callback; until then onViewed and onClicked report nothing.
     */
    boolean isAdReady = false;
    String targetPath;
    ViewTreeObserver.OnGlobalLayoutListener vtoListner;
    ActionRequest request;
    String coverPath;
    public enum BannerSize {
        SMALL, LARGE
    }

    public BannerAdView(Context context, BannerSize size) {
        super(context);
        dp = Resources.getSystem().getDisplayMetrics().density;
        if(size == BannerSize.SMALL)
            type = BANNER_SMALL;
        else
            type = BANNER_LARGE;
        init(null);
    }
    public BannerAdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        dp = Resources.getSystem().getDisplayMetrics().density;
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        // Stays hidden until an ad has been fetched; the success callback in load() makes it
        // visible.
        setVisibility(GONE);
        repo = new BaseRepo(getContext());
        TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.BannerAdView,
                0, 0
        );
        cover = new ImageView(getContext());
        try {
            // getInteger falls back to the current type when the attribute is absent, so the size
            // constructor's choice is kept when attrs is null.
            type = styledAttributes.getInteger(R.styleable.BannerAdView_banner_size , type);
        } finally {
            // Released in finally so the TypedArray is recycled even if reading the attribute
            // throws.
            styledAttributes.recycle();
        }
        // Example: at density 2.0 the large banner is 640x200 px and the small one 640x100 px.
        if(type == BANNER_LARGE)
            coverParams = new FrameLayout.LayoutParams((int) (320 * dp), (int) (100 * dp));
        else
            coverParams = new FrameLayout.LayoutParams((int) (320 * dp), (int) (50 * dp));
        cover.setLayoutParams(coverParams);

        load();

        addView(cover);
        // One-shot listener: after the first layout pass it reports a view if the banner is fully
        // on screen, then removes itself.
        vtoListner = () -> {
            if (isVisible()){
                onViewed(request);
            }
            getViewTreeObserver().removeOnGlobalLayoutListener(vtoListner);
        };
        getViewTreeObserver().addOnGlobalLayoutListener(vtoListner);
        if(isVisible()){
            onViewed(request);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        onViewed(request);

    }

    @Override
    public void show() {
        // Uses coverPath, so it must run after the fetch callback has stored it; the click
        // listener is attached only here, so taps before the ad loads do nothing.
        Picasso.get().load(coverPath).into(cover);
        cover.setOnClickListener(v -> {
            goToTarget();
        });
    }

    @Override
    public void error(String error) {
        onError(error);
    }

    @Override
    public void load() {
        // BANNER_SMALL maps to 320x50; every other type maps to 320x100.
        String size = (type == BANNER_SMALL)? "BANNER_320X50" : "BANNER_320X100";
        AdRequest adRequest = new AdRequest(size, 222L, 222L);
        repo.load(adRequest, new AdRepoCallback() {
            @Override
            public void onAdFetched(AdResponse body) {
                // Fields are stored before isAdReady is set and onAdReady runs, because show() and
                // the action reports read them.
                targetPath = body.getUrl();
                coverPath = body.getCover();
                request = new ActionRequest(body.getId(), body.getCampaignId());
                isAdReady = true;
                onAdReady(BannerAdView.this);
                setVisibility(VISIBLE);
            }

            @Override
            public void onError(String message) {
                // Failures only reach the log through onError, and the view stays hidden.
                error(message);
            }
        });
    }

    @Override
    public void onAdReady(BannerAdView ad) {
        show();
    }

    @Override
    public void onError(String error) {
        Log.e("RATIN_ADS", "onError: "+error);
    }

    @Override
    public void onViewed(ActionRequest actionRequest) {
        if(!isAdReady)
            return;
        repo.view(actionRequest);
    }

    @Override
    public void onClicked(ActionRequest actionRequest) {
        if(!isAdReady)
            return;
        repo.click(actionRequest);
    }

    private void goToTarget(){
        // ACTION_VIEW on the ad's URL lets the system pick an app to open it; the click is
        // reported only if startActivity returns, and an exception, such as no app able to handle
        // the link, leaves it unreported.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(targetPath));
        try {
            getContext().startActivity(intent);
            onClicked(request);
        }catch (Exception e){ }
    }

    /**
     * True only when the view is shown and its visible rectangle lies wholly within the screen;
     * e.g. on a 1080x1920 screen a rect from 0,1800 to 640,2000 is not contained, so the result is
     * false.
     */
    public boolean isVisible(){
        if (!this.isShown())
            return false;
        final Rect actualPosition = new Rect();
        this.getGlobalVisibleRect(actualPosition);
        final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        final Rect screen = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        return screen.contains(actualPosition);
    }

}
