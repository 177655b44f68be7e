/*
 * Shows one photo of a browser: a thumbnail first, then the full image in a SmoothImageView that
 * zooms in from a given screen rectangle, with a long-press menu to share or save. newInstance
 * puts the URL, position, size and two flags into the arguments, and onCreate reads them back when
 * the fragment is rebuilt without newInstance. With transitionEnabled the whole load runs in
 * onCreateView; without it, loadImage runs from the second lazyLoad call on, which comes from
 * onActivityCreated or the first visible setUserVisibleHint. Both paths get the thumbnail and full
 * URLs by swapping "_big" and "_thumb", and tapping the image finishes the host activity.
 */
package com.telvivia.eask.control;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.telvivia.eask.R;
import com.telvivia.eask.activity.PhotoBrowserActivity;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.util.ImageUtils;
import com.telvivia.eask.util.ShareHelper;
import com.telvivia.eask.util.ToastUtil;
import com.telvivia.eask.util.WindowUtils;
import com.telvivia.eask.util.DeviceUtil;
import com.telvivia.eask.util.Logger;

import java.io.File;

public class PhotoBrowserFragment extends Fragment{

    /**
     * Full-size view; it is made visible only when the full bitmap arrives, and its attacher gets
     * the long-press listener at that point.
     */
    public SmoothImageView smoothImageView=null;
    /**
     * Inflated in onCreateView; loadImage looks up its views here and showMenu anchors the popup
     * to it, so both must run after onCreateView.
     */
    private View rootView;
    private ImageView thumbnailView =null;

    /**
     * Set by newInstance or, on recreation, by onCreate; the tap listeners read its initialIndex
     * and currentIndex, and the thumbnail Glide request is bound to it.
     */
    private PhotoBrowserActivity photoActivity;
    private String imageUrl;
    /**
     * Source position and size handed to setOriginalInfo before transformIn; each is 0 when
     * missing from the arguments.
     */
    private int locationX;
    private int locationY;
    private int imageWidth;
    private int imageHeight;
    /**
     * Spinner started before both loads and stopped only by the full-image callbacks, on success
     * or failure, never by the thumbnail ones.
     */
    AnimationDrawable loadingAnimation;

    /**
     * Replaced by each showMenu call; the button listeners dismiss whichever popup was created
     * last.
     */
    PopupWindow menuPopup;
    /**
     * Created on the first share and reused after that, keeping the activity it was built with.
     */
    ShareHelper shareHelper =null;

    /**
     * Chooses the load path: true loads in onCreateView, false in loadImage through lazyLoad.
     */
    private boolean transitionEnabled=false;
    /**
     * When false, a long press still calls showMenu, but it shows nothing.
     */
    private boolean menuEnabled=true;

    Handler handler = new Handler();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // One of the two callers of lazyLoad; whichever of this and the first visible hint comes
        // second starts the load.
        super.onActivityCreated(savedInstanceState);
        lazyLoad();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The first resume is swallowed, so onVisible is forwarded only on later resumes while
        // this fragment holds the visible hint.
        if (this.skipNextResume) {
            this.skipNextResume = false;
            return;
        }

        if (getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Forwards to onHidden only when this fragment holds the visible hint.
        if (getUserVisibleHint()) {
            this.onHidden();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The first true hint goes to lazyLoad instead of onVisible, and the first false hint to
        // onFirstHidden instead of onHidden; each flag flips once, so later hints reach onVisible
        // or onHidden.
        if (isVisibleToUser) {
            if (firstVisible) {
                firstVisible = false;
                lazyLoad();
            } else {
                onVisible();
            }
        } else {
            if (firstHidden) {
                firstHidden = false;
                onFirstHidden();
            } else {
                onHidden();
            }
        }
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
        Bundle args = getArguments();
        // Fields are filled only while photoActivity is still null, that is, when the fragment was
        // not made by newInstance, such as after the system recreates it, so the arguments must
        // carry every value.
        if (photoActivity == null && args != null) {
            // With any other host activity, photoActivity stays null.
            if (getActivity() instanceof PhotoBrowserActivity) {
                photoActivity = (PhotoBrowserActivity) getActivity();
            }
            // The key is spelled "imges", as in newInstance and onCreateView; renaming it in one
            // place only gives a null URL.
            imageUrl = args.getString("imges");
            locationX = args.getInt("locationX", 0);
            locationY = args.getInt("locationY", 0);
            imageWidth = args.getInt("width", 0);
            imageHeight = args.getInt("height", 0);
            transitionEnabled = args.getBoolean("transitionEnabled", false);
            menuEnabled = args.getBoolean("menuEnabled", true);
        }
    }

    /**
     * Set by the first lazyLoad call; from then on, lazyLoad loads.
     */
    private boolean initialized;
    /**
     * These visibility hooks have empty bodies here; onResume, onPause and setUserVisibleHint call
     * them.
     */
    public void onVisible() {

    }

    public void onFirstHidden() {

    }

    public void onHidden() {

    }


    /**
     * Starts true so the first onResume, which follows creation, does not count as becoming
     * visible.
     */
    private boolean skipNextResume = true;
    private boolean firstVisible = true;
    private boolean firstHidden = true;

    /**
     * 首次可见，进行数据加载
     */
    public synchronized void lazyLoad()  {
        // The first call only sets initialized; every later call runs loadImage. Example:
        // onActivityCreated calls first and sets the flag, then setUserVisibleHint(true) calls
        // again and the image loads with the views and the visible hint both in place.
        // synchronized keeps two calls from both reading false.
        if (initialized) {

            loadImage();
        } else {
            initialized = true;
        }
    }

    public void loadImage()
    {
        // Does nothing when transitionEnabled is true, because onCreateView has already done the
        // same work.
        if(!transitionEnabled) {

            // The thumbnail shows first and the zoomable view stays hidden until the full bitmap
            // is ready.
            thumbnailView = (ImageView) rootView.findViewById(R.id.image);
            smoothImageView = (SmoothImageView) rootView.findViewById(R.id.smoothImageView);
            smoothImageView.setVisibility(View.GONE);
            thumbnailView.setVisibility(View.VISIBLE);

            // Final so that the full-image callbacks can hide it.
            final ImageView loadingView = (ImageView) rootView.findViewById(R.id.iv_loading);
            loadingView.setBackgroundResource(R.drawable.load_cycler);
            loadingAnimation = (AnimationDrawable) loadingView.getBackground();
            loadingAnimation.start();

            try {
                // Thumbnail request: "_big" becomes "_thumb", e.g. "p_big.jpg" gives
                // "p_thumb.jpg". It is bound to the activity, and a null bitmap or a failure shows
                // default_img.
                Glide.with(photoActivity)
                        .load(imageUrl.replace("_big","_thumb"))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                // resource is your loaded Bitmap
                                if (resource != null) {
                                    thumbnailView.setImageBitmap(resource);
                                } else {
                                    thumbnailView.setImageResource(R.drawable.default_img);
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // handle exception or replace image with error image
                                thumbnailView.setImageResource(R.drawable.default_img);
                            }
                        });

                // Full request: "_thumb" becomes "_big", so "p_thumb.jpg" and "p_big.jpg" both
                // give "p_big.jpg". A URL with neither part is loaded unchanged by both requests.
                // It is bound to the application, not to the activity's lifecycle.
                Glide.with(BLYApplication.getInstance())
                        .load(imageUrl.replace("_thumb","_big"))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                // Hides the thumbnail and spinner, then shows the full bitmap and
                                // zooms it in.
                                thumbnailView.setVisibility(View.GONE);
                                if (loadingAnimation != null) {
                                    loadingAnimation.stop();
                                }

                                loadingView.setVisibility(View.GONE);
                                smoothImageView.setVisibility(View.VISIBLE);
                                smoothImageView.setImageBitmap(resource);

                                smoothImageView.setOriginalInfo(imageWidth, imageHeight, locationX, locationY);
                                smoothImageView.transformIn();
                                // The listener goes on the attacher rather than on the view, and
                                // it returns false, so the long press is not reported as consumed.
                                smoothImageView.attacher.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {

                                        showMenu();

                                        return false;
                                    }

                                });
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // handle exception or replace image with error image
                                if (loadingAnimation != null) {
                                    loadingAnimation.stop();
                                }

                                loadingView.setVisibility(View.GONE);
                                thumbnailView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        PhotoBrowserFragment.this.getActivity().finish();
                                    }

                                });
                            }

                        });
            } catch (Exception ex) {
                // Catches errors thrown while the requests are built, e.g. a NullPointerException
                // from replace when the arguments had no URL; the tap listeners below are still
                // set.
                ex.printStackTrace();
            }

            // A tap on the photo or outside it closes the browser. While the current page is the
            // one the browser opened at (initialIndex equals currentIndex), it runs transformOut
            // and finishes only when the transform listener reports mode 2; on any other page it
            // finishes at once.
            smoothImageView.setOnPhotoTapListener(new SmoothImageView.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (photoActivity.initialIndex == photoActivity.currentIndex) {
                        smoothImageView.setOnTransformListener(new SmoothImageView.OnTransformListener() {
                            @Override
                            public void onTransformComplete(int mode) {
                                // The completion callback runs apart from the tap, so the activity
                                // is checked for null before finishing.
                                if (mode == 2) {
                                    if (getActivity() != null)
                                        getActivity().finish();
                                }
                            }
                        });
                        smoothImageView.transformOut();
                    } else {
                        getActivity().finish();
                    }
                }

                @Override
                public void onOutsidePhotoTap() {
                    // Same rule as a tap on the photo.
                    if (photoActivity.initialIndex == photoActivity.currentIndex) {
                        smoothImageView.setOnTransformListener(new SmoothImageView.OnTransformListener() {
                            @Override
                            public void onTransformComplete(int mode) {
                                if (mode == 2) {
                                    if (getActivity() != null)
                                        getActivity().finish();
                                }
                            }
                        });
                        smoothImageView.transformOut();
                    } else {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * The URL, position, size and both flags go into the arguments and into the fields.
     * photoActivity is kept only in a field and is taken from the host on recreation. When transitionEnabled is true,
     * a(...) reads the bundle values again.
     */
    public static PhotoBrowserFragment newInstance(PhotoBrowserActivity photoActivity, String imges, int locationX, int locationY, int width, int height, boolean transitionEnabled, boolean menuEnabled) {
        Bundle args = new Bundle();
        args.putString("imges", imges);
        args.putInt("locationX", locationX);
        args.putInt("locationY", locationY);
        args.putInt("width", width);
        args.putInt("height", height);
        args.putBoolean("transitionEnabled", transitionEnabled);
        args.putBoolean("menuEnabled", menuEnabled);
        Logger.logDebug("PhotoBrowserFragment",imges+","+locationX+","+locationY+","+width+","+height);
        PhotoBrowserFragment fragment = new PhotoBrowserFragment();
        fragment.setArguments(args);
        // Set directly so that onCreate finds photoActivity non-null and keeps these values
        // instead of rereading the arguments.
        fragment.photoActivity = photoActivity;
        fragment.imageUrl = imges;
        fragment.locationX = locationX;
        fragment.locationY = locationY;
        fragment.imageWidth = width;
        fragment.imageHeight = height;
        fragment.transitionEnabled = transitionEnabled;
        fragment.menuEnabled = menuEnabled;
        return fragment;
    }

    private void showMenu() {
        if (menuEnabled) {
            // Inflated without a parent; the popup is full width and as tall as its content.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.pop_imagebrowser_menu, null, false);
            menuPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            layout.findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuPopup.dismiss();
                }

            });

            // Share and save both act before the dismiss; the dismiss listener then makes the 1f
            // call.
            layout.findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareImage();
                    menuPopup.dismiss();
                }

            });

            layout.findViewById(R.id.ll_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveImage();
                    menuPopup.dismiss();
                }

            });


            // An empty background together with focusable and outside-touchable lets an outside
            // tap or the back key dismiss the popup.
            menuPopup.setBackgroundDrawable(new BitmapDrawable());
            menuPopup.setFocusable(true);
            menuPopup.setOutsideTouchable(true);

            // WindowUtils.a gets 0.7f before the popup shows and 1f in the dismiss listener, so
            // every way of closing it, whether a button, an outside tap or back, ends with the 1f
            // call.
            WindowUtils.a(getActivity(), 0.7f);
            // Anchored to rootView at the bottom edge.
            menuPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowUtils.a(getActivity(), 1f);
                }
            });
        }
    }

    private  void saveImage( ) {

        // Fetches the full-size bitmap again and writes it under DCIM/Camera; no failure handler
        // is overridden, so a failed load shows no toast.
        Glide.with(BLYApplication.getInstance())
                .load(imageUrl.replace("_thumb","_big"))
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        // save your resource here

                        String savePath;
                        savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";

                        File dirs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

                        // When DeviceUtil.isZte() is true and DCIM does not exist, "/sdcard/" in
                        // the path becomes "/sdcard-ext/", e.g. "/sdcard/DCIM" gives
                        // "/sdcard-ext/DCIM/Camera/"; a path without "/sdcard/" stays unchanged.
                        if (DeviceUtil.isZte() && !dirs.exists())
                            savePath = dirs.getPath().replace("/sdcard/","/sdcard-ext/")+ "/Camera/";
                        File dir = new File(savePath);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        final File file = dir;

                        // The file name is the current time in milliseconds, giving
                        // "<savePath><millis>.jpg".
                        String saveName = file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";

                        ImageUtils.saveBitmapAsWebp(saveName,resource);

                        // The toast, in Chinese, says the image was saved and names the folder,
                        // not the file.
                        ToastUtil.showToast("图片已经保存至 "+savePath+" 文件夹");
                    }

                });
    }

    private  void shareImage( ) {

        if (shareHelper == null) {
            shareHelper = new ShareHelper(getActivity());
        }
        // Shares the "_big" form of the URL, the same one that save and the full load use.
        shareHelper.shareImage(imageUrl.replace("_thumb","_big"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // rootView is inflated in both modes; the non-transition path reads its views later in
        // loadImage.
        rootView = inflater.inflate(R.layout.photo_browser_fragment, container, false);

        // Only with transitionEnabled does this method reread the arguments and run the same load
        // as loadImage.
        if(transitionEnabled) {

            // transitionEnabled and menuEnabled are not reread here; they come from newInstance or
            // onCreate.
            imageUrl = bundle.getString("imges");
            locationX = bundle.getInt("locationX", 0);
            locationY = bundle.getInt("locationY", 0);
            imageWidth = bundle.getInt("width", 0);
            imageHeight = bundle.getInt("height", 0);
            thumbnailView = (ImageView) rootView.findViewById(R.id.image);
            smoothImageView = (SmoothImageView) rootView.findViewById(R.id.smoothImageView);
            smoothImageView.setVisibility(View.GONE);
            thumbnailView.setVisibility(View.VISIBLE);

            final ImageView loadingView = (ImageView) rootView.findViewById(R.id.iv_loading);
            loadingView.setBackgroundResource(R.drawable.load_cycler);
            loadingAnimation = (AnimationDrawable) loadingView.getBackground();
            loadingAnimation.start();

            try {
                Glide.with(photoActivity)
                        .load(imageUrl.replace("_big","_thumb"))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        // resource is your loaded Bitmap
                        if (resource != null) {
                            thumbnailView.setImageBitmap(resource);
                        } else {
                            thumbnailView.setImageResource(R.drawable.default_img);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // handle exception or replace image with error image
                        thumbnailView.setImageResource(R.drawable.default_img);
                    }
                });


                Glide.with(BLYApplication.getInstance())
                        .load(imageUrl.replace("_thumb","_big"))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                thumbnailView.setVisibility(View.GONE);
                                if (loadingAnimation != null) {
                                    loadingAnimation.stop();
                                }

                                loadingView.setVisibility(View.GONE);
                                smoothImageView.setVisibility(View.VISIBLE);
                                smoothImageView.setImageBitmap(resource);

                                smoothImageView.setOriginalInfo(imageWidth, imageHeight, locationX, locationY);
                                // Unlike loadImage, this path calls prepareTransform before
                                // transformIn.
                                smoothImageView.prepareTransform();
                                smoothImageView.transformIn();
                                smoothImageView.attacher.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {

                                        showMenu();

                                        return false;
                                    }

                                });
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // handle exception or replace image with error image
                                if (loadingAnimation != null) {
                                    loadingAnimation.stop();
                                }

                                loadingView.setVisibility(View.GONE);
                                // As in loadImage, after a failed full load the thumbnail is the
                                // only tappable view, and tapping it closes the activity.
                                thumbnailView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        PhotoBrowserFragment.this.getActivity().finish();
                                    }

                                });
                            }

                        });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            smoothImageView.setOnPhotoTapListener(new SmoothImageView.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (photoActivity.initialIndex == photoActivity.currentIndex) {
                        smoothImageView.setOnTransformListener(new SmoothImageView.OnTransformListener() {
                            @Override
                            public void onTransformComplete(int mode) {
                                if (mode == 2) {
                                    if (getActivity() != null)
                                        getActivity().finish();
                                }
                            }
                        });
                        smoothImageView.transformOut();
                    } else {
                        // On pages other than the initial one this path checks getActivity() for
                        // null before finishing.
                        if (getActivity() != null)
                            getActivity().finish();
                    }
                }

                @Override
                public void onOutsidePhotoTap() {
                    if (photoActivity.initialIndex == photoActivity.currentIndex) {
                        smoothImageView.setOnTransformListener(new SmoothImageView.OnTransformListener() {
                            @Override
                            public void onTransformComplete(int mode) {
                                if (mode == 2) {
                                    if (getActivity() != null)
                                        getActivity().finish();
                                }
                            }
                        });
                        smoothImageView.transformOut();
                    } else {
                        if (getActivity() != null)
                            getActivity().finish();
                    }
                }
            });
        }

        return rootView;
    }

}
