/*
 * Shows one page of launcher tiles: it copies the page's entries from HomeActivity.appsList into a
 * local list and draws each as a single bitmap, with icon and label, inside a DraggableGridView.
 * onCreateView loads the font, background, cross bitmap and wobble animation before the first
 * setData call, because getThumb and setData read them. A long press rebuilds the tiles in edit
 * mode with wobble and cross badges. A tap then either launches the app or asks to uninstall it. A
 * failed launch opens a dialog that can replace the tile through ActivityAppsList and
 * onActivityResult, and a downward fling on the page toggles the activity's menu.
 */
package com.dranelio.i10.oslauncher.os10;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.animoto.android.views.OnRearrangeListener;

import java.util.ArrayList;
import java.util.Random;

public class HomeFragmentNew extends Fragment {

    /**
     * Arguments key for the page index. The fragment manager restores arguments when it recreates
     * the fragment, so onCreate can read the index again.
     */
    public static final String ARG_PAGE = "page";
    /**
     * Index into HomeActivity.appsList. Pages 0 and 1 also get the larger tile style without a
     * background in setData.
     */
    private int mPageNumber;
    /**
     * Static, so every page instance reads the same flag: once a long press sets it, taps on any
     * page request uninstall instead of launching.
     */
    public static boolean isEditableMode = false;
    static Random random = new Random();
    Animation anim;
    DraggableGridView dgv;
    ArrayList<AppDetail> apps;
    Typeface typefaceBold;
    private Bitmap bitmapCross, bitmapBg;
    ImageView gridItem;
    /**
     * Counts the system packages on this page. When it equals apps.size(), which includes an empty
     * page at 0 == 0, a long press does nothing, since no tile on the page could be removed.
     */
    int systemAppCounter = 0;
    public ViewGroup rootView;
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    /**
     * Swipe limits are in pixels and pixels per second, the units MotionEvent and onFling supply,
     * so their effect varies with screen density.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MAX_OFF_PATH = 600;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Request code that onActivityResult matches to pick out the result from ActivityAppsList.
     */
    private int ActRequestCode = 5478;
    /**
     * Set just before ActivityAppsList is started and read when its result arrives, so the result
     * updates the tile whose launch failed.
     */
    private AppDetail changedApp;

    /**
     * Stores the page number in the arguments rather than a field, so it survives recreation and
     * is read back in onCreate.
     */
    public static HomeFragmentNew create(int pageNumber) {
        HomeFragmentNew fragment = new HomeFragmentNew();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A BitmapDrawable that holds a bitmap returns that bitmap itself, not a copy. Any other
     * drawable is painted onto a new ARGB_8888 bitmap at its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        // Drawables that report no intrinsic size (zero or negative width or height) get a 1x1
        // bitmap, because createBitmap rejects sizes of zero or below.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView =
                (ViewGroup) inflater.inflate(com.nokia.theme.windows.launcher.R.layout.fragment_home_page,
                        container, false);

        dgv = (DraggableGridView) rootView.findViewById(com.nokia.theme.windows.launcher.R.id.vgv);
        typefaceBold =
                Typeface.createFromAsset(getActivity().getAssets(),
                        "bold-font.ttf");

        apps = new ArrayList<AppDetail>();
        systemAppCounter = 0;

        // A page index beyond the shared list leaves the page empty rather than throwing.
        if (mPageNumber < HomeActivity.appsList.size()) {

            // The list is new, but its elements are the same AppDetail objects as in
            // HomeActivity.appsList, so bitmaps and tile replacements written here are seen there
            // too. Reordering only changes this local list.
            for (int i = 0; i < HomeActivity.appsList.get(mPageNumber).size(); i++) {
                apps.add(HomeActivity.appsList.get(mPageNumber).get(i));
                // Recounted on each view creation; the long-press check compares it with
                // apps.size().
                if (HomeActivity.appsList.get(mPageNumber).get(i).isSystemPackage) {
                    systemAppCounter++;
                }
            }
        }

        // Both overlays are scaled once here, at 50dp and 20dp, and reused by getThumb for every
        // tile.
        bitmapBg = drawableToBitmap(getResources().getDrawable(com.nokia.theme.windows.launcher.R.drawable.blank));
        bitmapBg =
                Bitmap.createScaledBitmap(bitmapBg, (int) getPixelFromD(50), (int) getPixelFromD(50),
                        true);
        bitmapCross = drawableToBitmap(getResources().getDrawable(com.nokia.theme.windows.launcher.R.drawable.cross));
        bitmapCross =
                Bitmap.createScaledBitmap(bitmapCross, (int) getPixelFromD(20),
                        (int) getPixelFromD(20), true);

        anim = AnimationUtils.loadAnimation(getActivity(), com.nokia.theme.windows.launcher.R.anim.wobble);
        setData(false, false);
        dgv.setLongListener(new GridViewLongPress() {

            @Override
            public void OnLongPress(View v) {

                // Entering edit mode redraws every tile with setData(true, ...), which regenerates
                // all bitmaps with cross badges and starts the wobble.
                if (HomeFragmentNew.this.systemAppCounter != HomeFragmentNew.this.apps.size()) {
                    dgv.removeAllViews();
                    setData(true, false);
                    isEditableMode = true;
                }
            }
        });

        dgv.setOnRearrangeListener(new OnRearrangeListener() {
            public void onRearrange(int oldIndex, int newIndex) {

                // Keeps apps in the grid's order so a click position still maps to the right app.
                // Example: [A,B,C] moved from 0 to 2 removes A to give [B,C], then inserts it at 2
                // to give [B,C,A].
                AppDetail app = apps.remove(oldIndex);
                if (oldIndex < newIndex) {
                    apps.add(newIndex, app);
                } else {
                    apps.add(newIndex, app);
                }
            }
        });


        dgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {

                if (!isEditableMode) {

                    try {
                        // Any exception while looking up or starting the launch intent, for
                        // example when the package is gone, falls through to the
                        // replace-or-install dialog.
                        Intent i =
                                getActivity().getPackageManager().getLaunchIntentForPackage(
                                        apps.get(position).packageName.toString());
                        getActivity().startActivity(i);
                        // Each of the first 16 grid cells has its own enter and exit animation.
                        // Other positions get 0, which overridePendingTransition treats as no
                        // animation.
                        getActivity().overridePendingTransition(getAnimation(position),
                                getExitAnimation(position));
                    } catch (Exception e) {
                        AlertDialogbox(apps.get(position));
                    }

                } else {

                    if (!apps.get(position).isSystemPackage) {
                        try {
                            // ACTION_DELETE with a package: URI asks the system to uninstall that
                            // package. System packages only get a toast and keep their tile.
                            Intent intent =
                                    new Intent(Intent.ACTION_DELETE, Uri.parse("package:"
                                            + apps.get(position).packageName));
                            startActivity(intent);


                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "App not found ", Toast.LENGTH_SHORT)
                                    .show();
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "System App ",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });

        gestureDetector = new GestureDetector(getActivity(), new MyGestureDetector());
        // Attached to the page root, so flings are only detected on touches that the grid does not
        // handle.
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        rootView.setOnTouchListener(gestureListener);

        return rootView;
    }

    /**
     * Maps grid positions 0 to 15 to their exit animations. Any other position returns 0.
     */
    private int getExitAnimation(int position) {
        switch (position) {
            case 0:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_exit_4x4_0;
            case 1:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_exit_4x4_1;
            case 2:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_exit_4x4_2;
            case 3:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_exit_4x4_3;
            case 4:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_exit_4x4_4;
            case 5:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_exit_4x4_5;
            case 6:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_exit_4x4_6;
            case 7:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_exit_4x4_7;
            case 8:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_exit_4x4_8;
            case 9:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_exit_4x4_9;
            case 10:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_exit_4x4_10;
            case 11:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_exit_4x4_11;
            case 12:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_exit_4x4_12;
            case 13:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_exit_4x4_13;
            case 14:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_exit_4x4_14;
            case 15:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_exit_4x4_15;

        }
        return 0;
    }

    /**
     * Maps grid positions 0 to 15 to their enter animations, paired with getExitAnimation. Any
     * other position returns 0.
     */
    private int getAnimation(int position) {
        switch (position) {
            case 0:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_enter_4x4_0;
            case 1:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_enter_4x4_1;
            case 2:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_enter_4x4_2;
            case 3:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_enter_4x4_3;
            case 4:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_enter_4x4_4;
            case 5:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_enter_4x4_5;
            case 6:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_enter_4x4_6;
            case 7:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_enter_4x4_7;
            case 8:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_enter_4x4_8;
            case 9:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_enter_4x4_9;
            case 10:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_enter_4x4_10;
            case 11:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_enter_4x4_11;
            case 12:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_enter_4x4_12;
            case 13:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_enter_4x4_13;
            case 14:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_enter_4x4_14;
            case 15:
                return com.nokia.theme.windows.launcher.R.anim.transition_app_enter_4x4_15;

        }
        return 0;
    }


    /**
     * mode draws tiles in edit style (cross badge and wobble). reset forces every bitmap to be
     * rebuilt. Otherwise a cached appBitmap is reused, so leaving edit mode with reset false would
     * keep the cross badges drawn during edit mode.
     */
    public void setData(boolean mode, boolean reset) {

        // setData is public and may be called before onCreateView has found the grid. It then does
        // nothing.
        if (dgv != null) {
            // Every call rebuilds all child views, so the grid always mirrors the current order
            // and contents of apps.
            dgv.removeAllViews();

            for (int i = 0; i < apps.size(); i++) {
                gridItem = new ImageView(getActivity());

                // Only the isCustom argument differs between the two branches: pages 0 and 1 draw
                // a 50dp icon without a background, and later pages draw a 40dp icon on the
                // background tile.
                if (mPageNumber < 2) {

                    if (apps.get(i).appBitmap == null || mode || reset) {
                        apps.get(i).appBitmap =
                                getThumb(String.valueOf(apps.get(i).appName), apps.get(i).icon,
                                        true, mode, apps.get(i).isSystemPackage);
                    }
                    gridItem.setImageBitmap(apps.get(i).appBitmap);

                } else {

                    if (apps.get(i).appBitmap == null || mode || reset) {
                        apps.get(i).appBitmap =
                                getThumb(String.valueOf(apps.get(i).appName), apps.get(i).icon,
                                        false, mode, apps.get(i).isSystemPackage);
                    }
                    gridItem.setImageBitmap(apps.get(i).appBitmap);

                }

                if (mode) {
                    gridItem.startAnimation(anim);
                }
                dgv.addView(gridItem);
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels with the display density. Example: at density
     * 2.0, 50dp gives 100.0, which callers truncate to an int.
     */
    private float getPixelFromD(int dp) {

        Resources r = getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Composes a 70dp square tile. The new ARGB_8888 bitmap starts fully transparent, so only the
     * icon, optional background, badge and label are visible.
     */
    private Bitmap getThumb(String appName, Drawable icon, boolean isCustom, boolean isEditMode,
            boolean isSystemPackage) {

        Bitmap bitmapIcon = drawableToBitmap(icon);

        if (isCustom) {
            bitmapIcon =
                    Bitmap.createScaledBitmap(bitmapIcon, (int) getPixelFromD(50),
                            (int) getPixelFromD(50), true);
        } else {
            bitmapIcon =
                    Bitmap.createScaledBitmap(bitmapIcon, (int) getPixelFromD(40),
                            (int) getPixelFromD(40), true);
        }

        Bitmap bmp =
                Bitmap.createBitmap((int) getPixelFromD(70), (int) getPixelFromD(70),
                        Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setTextSize((int) getPixelFromD(12));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typefaceBold);

        canvas.drawRect(new Rect(0, 0, (int) getPixelFromD(70), (int) getPixelFromD(70)), paint);
        paint.setDither(true);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);

        if (isCustom) {
            canvas.drawBitmap(bitmapIcon, (int) getPixelFromD(10), (int) getPixelFromD(4), paint);
        } else {
            // The 40dp icon sits at (15,9), inside the 50dp background at (10,4), which centres it
            // with a 5dp margin on each side.
            canvas.drawBitmap(bitmapBg, (int) getPixelFromD(10), (int) getPixelFromD(4), null);

            canvas.drawBitmap(bitmapIcon, (int) getPixelFromD(15), (int) getPixelFromD(9), paint);
        }

        // The 20dp cross at x=45 reaches x=65, inside the 70dp tile. System packages never get it,
        // matching the click handler, which refuses to uninstall them.
        if (isEditMode && !isSystemPackage) {
            canvas.drawBitmap(bitmapCross, (int) getPixelFromD(45), (int) getPixelFromD(2), null);
        }

        // Labels over 11 characters keep 9 characters plus "..", giving 11 in total. Example:
        // "Calculator Pro" (14 characters) becomes "Calculato..". The label is centred at x=35dp,
        // the middle of the tile.
        appName = appName.length() > 11 ? appName.substring(0, 9) + ".." : appName;
        canvas.drawText(appName, (int) getPixelFromD(35), (int) getPixelFromD(67), paint);

        return bmp;
    }

    /**
     * Offers three choices for an app whose launch failed: cancel, choose a replacement app for
     * the tile, or open its store listing.
     */
    public void AlertDialogbox(final AppDetail app) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(com.nokia.theme.windows.launcher.R.layout.dialog_app_not_found);

        Button cancel = (Button) dialog.findViewById(com.nokia.theme.windows.launcher.R.id.dialog_cancel);
        Button ok = (Button) dialog.findViewById(com.nokia.theme.windows.launcher.R.id.dialog_ok);
        Button changApp = (Button) dialog.findViewById(com.nokia.theme.windows.launcher.R.id.change_app);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        changApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                changedApp = app;
                Intent i = new Intent(getActivity(), ActivityAppsList.class);
                startActivityForResult(i, ActRequestCode);
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Store links are only tried when Utils.isOnline reports a connection. The market:
                // URI needs a store app, and the https store page is the fallback when no activity
                // handles it.
                if (Utils.isOnline(getActivity().getApplicationContext())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=" + app.packageName)));
                    } catch (ActivityNotFoundException anfe) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("https://play.google.com/store/apps/details?id="
                                            + app.packageName)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Internet is not available", Toast.LENGTH_SHORT)
                            .show();
                }


                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The app chosen in ActivityAppsList takes the tile of the app that could not be started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, or results for other request codes, leave the tile unchanged. The
        // picker must return the chosen package name in the "package" extra.
        if (requestCode == ActRequestCode && resultCode == Activity.RESULT_OK) {
            PackageManager pm = getActivity().getPackageManager();
            try {
                ApplicationInfo info = pm.getApplicationInfo(data.getStringExtra("package"), 0);
                changedApp.packageName = info.packageName;
                changedApp.appName = pm.getApplicationLabel(info);
                changedApp.icon = pm.getApplicationIcon(info);
                // Clearing the cached bitmap makes setData(false, false) rebuild only this tile,
                // from the new icon and label.
                changedApp.appBitmap = null;
                setData(false, false);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Detects vertical flings on the page root: an upward fling does nothing, and a downward fling
     * toggles the activity's menu.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {

                // Flings that travel more than 600 pixels vertically are ignored. Example:
                // starting at y=300 and ending at y=450 (150px down) at 800px/s passes this check
                // and the checks below, so it toggles the menu.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }

                // upward swipe is ignored, downward swipe toggles the menu
                if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

                } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

                    ((HomeActivity) getActivity()).showHideMenu();
                }
            } catch (Exception e) {
            }
            // Exceptions raised while checking the fling or toggling the menu are swallowed, and
            // the fling is still reported as handled.
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false leaves the down event unconsumed by the detector, so the touch
            // listener returns whatever the rest of the detector's handling reports.
            return false;
        }
    }

}
