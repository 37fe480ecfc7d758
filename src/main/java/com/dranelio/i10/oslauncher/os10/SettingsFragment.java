/*
 * Builds the settings screen: it inflates a layout, applies a bold asset font to its labels, and
 * binds four toggles to flags read and written through Settings, so each toggle starts from the
 * stored value and writes back when changed. The lock-screen toggle also starts or stops MyService
 * and shows or hides the passcode rows. The passcode toggle and the ChangePasswordActivity result
 * (request code 2222) together decide whether the change-password row is visible. changeImage
 * draws a blurred copy of the chosen background behind the screen using a RenderScript intrinsic
 * blur. Other rows open the background picker or the store listing, share a link, or ask
 * HomeActivity to switch its pager style.
 */
package com.dranelio.i10.oslauncher.os10;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dranelio.i10.oslauncher.os10.background.BackgroundSelection;

public class SettingsFragment extends Fragment {

    ToggleButton toggle_enable, toggle_sound, toggle_vibrate, toggle_passcode;
    /**
     * Inflated layout root; it is null until onCreateView runs.
     */
    public ViewGroup rootView;
    /**
     * Set to the host activity in onCreateView. onActivityResult, the passcode click handler and
     * createBitmapBlur read it, so they depend on onCreateView having run first.
     */
    Context context;
    TextView title,lockScreen,passcode,sound,vibration,animation,background,feedback,password;
    /**
     * seprator is shown and hidden together with layoutPasscode, and seprator1 together with the
     * password row.
     */
    ImageView seprator , seprator1;
    RelativeLayout layoutPasscode;
    Typeface typefaceBold;
    /**
     * Filled by changeImage, which can be called again to re-read the stored background path.
     */
    public ImageView img_background;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        rootView = (ViewGroup) inflater.inflate(
                com.nokia.theme.windows.launcher.R.layout.fragment_settings, container, false);
        context = getActivity();
        // The font is loaded from assets each time the view is created, and createFromAsset throws
        // if the asset file is missing.
        typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "bold-font.ttf");
        // initialize reads typefaceBold and context, so it must follow the two assignments above.
        initialize(rootView);
        return rootView;
    }

    @SuppressLint("NewApi")
    private void initialize(ViewGroup rootView) {

        // Every view is looked up in rootView, and each cast assumes the layout declares that
        // widget type.
        layoutPasscode = (RelativeLayout)rootView.findViewById(com.nokia.theme.windows.launcher.R.id.layoutPasscode);
        password = (TextView) rootView.findViewById(com.nokia.theme.windows.launcher.R.id.textViewChangePasswordActivity);
        title = (TextView)rootView.findViewById(com.nokia.theme.windows.launcher.R.id.textViewTitle);
        lockScreen = (TextView)rootView.findViewById(com.nokia.theme.windows.launcher.R.id.textViewLockscreen);
        passcode = (TextView)rootView.findViewById(com.nokia.theme.windows.launcher.R.id.textViewPasscode);
        sound = (TextView)rootView.findViewById(com.nokia.theme.windows.launcher.R.id.textViewSound);
        vibration = (TextView)rootView.findViewById(com.nokia.theme.windows.launcher.R.id.textViewVibration);
        animation = (TextView)rootView.findViewById(com.nokia.theme.windows.launcher.R.id.textViewAnimation);
        background = (TextView)rootView.findViewById(com.nokia.theme.windows.launcher.R.id.textViewChangeBackground);
        feedback = (TextView)rootView.findViewById(com.nokia.theme.windows.launcher.R.id.textViewFeedback);
        password.setTypeface(typefaceBold);
        title.setTypeface(typefaceBold);
        lockScreen.setTypeface(typefaceBold);
        passcode.setTypeface(typefaceBold);
        sound.setTypeface(typefaceBold);
        vibration.setTypeface(typefaceBold);
        animation.setTypeface(typefaceBold);
        background.setTypeface(typefaceBold);
        feedback.setTypeface(typefaceBold);
        toggle_enable = (ToggleButton) rootView.findViewById(com.nokia.theme.windows.launcher.R.id.toggle_enable);
        toggle_sound = (ToggleButton) rootView.findViewById(com.nokia.theme.windows.launcher.R.id.toggle_sound);
        toggle_vibrate = (ToggleButton) rootView.findViewById(com.nokia.theme.windows.launcher.R.id.toggle_vibrate);
        toggle_passcode = (ToggleButton) rootView.findViewById(com.nokia.theme.windows.launcher.R.id.toggle_passcode);

        seprator = (ImageView) rootView.findViewById(com.nokia.theme.windows.launcher.R.id.seprator);
        seprator1 = (ImageView) rootView.findViewById(com.nokia.theme.windows.launcher.R.id.seprator1);
        img_background = (ImageView) rootView.findViewById(com.nokia.theme.windows.launcher.R.id.img_background);
        // img_background must already be found, or changeImage would dereference null.
        changeImage();

         /*-------------- enable disbable lockscreen set toggle---------------------------*/

        if (Settings.getLockscreen(getActivity())) {
            // Stored state is applied before any listener is registered, so restoring it does not
            // write back or start or stop the service. This branch shows the change-password row
            // whatever the passcode flag is; the passcode block further down runs later and hides
            // it again when that flag is off.
            toggle_enable.setChecked(true);
            layoutPasscode.setVisibility(View.VISIBLE);
            password.setVisibility(View.VISIBLE);
            seprator.setVisibility(View.VISIBLE);
            seprator1.setVisibility(View.VISIBLE);

        } else {
            toggle_enable.setChecked(false);
            seprator.setVisibility(View.GONE);
            seprator1.setVisibility(View.GONE);
            layoutPasscode.setVisibility(View.GONE);
            password.setVisibility(View.GONE);

        }

        // Checking stores the flag and shows the passcode row, and shows the change-password row
        // only if the passcode flag is already set. Unchecking hides all four views. Either path
        // then starts or stops MyService, and starting a service that is already running just
        // delivers another start.
        toggle_enable.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    Settings.setLockscreen(isChecked, getActivity());

                    layoutPasscode.setVisibility(View.VISIBLE);
                    seprator.setVisibility(View.VISIBLE);

                    if(Settings.getPasscode(getActivity())){
                        password.setVisibility(View.VISIBLE);
                        seprator1.setVisibility(View.VISIBLE);
                    }

                    getActivity().startService(new Intent(getActivity(), MyService.class));
                } else {

                    layoutPasscode.setVisibility(View.GONE);
                    password.setVisibility(View.GONE);

                    seprator.setVisibility(View.GONE);
                    seprator1.setVisibility(View.GONE);


                    Settings.setLockscreen(isChecked, getActivity());
                    getActivity().stopService(new Intent(getActivity(), MyService.class));
                }
            }
        });

        /*-------------- enable disbable sound set toggle---------------------------*/

        if (Settings.getSound(getActivity())) {
            toggle_sound.setChecked(true);
        } else {
            toggle_sound.setChecked(false);
        }

        // Both branches store isChecked, so the stored sound flag follows the toggle state.
        toggle_sound.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    Settings.setSound(isChecked, getActivity());
                } else {
                    Settings.setSound(isChecked, getActivity());
                }

            }
        });

        /*-------------- enable disbable vibrate set toggle---------------------------*/

        if (Settings.getVibrate(getActivity())) {
            toggle_vibrate.setChecked(true);
        } else {
            toggle_vibrate.setChecked(false);
        }

        // As with sound, the vibrate flag is stored as the new checked state on every change.
        toggle_vibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    Settings.setVibrate(isChecked, getActivity());
                } else {
                    Settings.setVibrate(isChecked, getActivity());
                }

            }
        });


        /*-------------- enable disbable passcode set toggle---------------------------*/

        if (Settings.getPasscode(getActivity())) {
            // Because this block runs after the lock-screen block, its choice for the
            // change-password row is the one shown on first load.
            toggle_passcode.setChecked(true);
            password.setVisibility(View.VISIBLE);
            seprator1.setVisibility(View.VISIBLE);
        } else {
            toggle_passcode.setChecked(false);
            password.setVisibility(View.GONE);
            seprator1.setVisibility(View.GONE);
        }

        // This is a click listener, and it decides from the stored flag rather than from the
        // toggle's new checked state. Turning the passcode on with an empty stored password opens
        // ChangePasswordActivity for result and sets the flag at once; onActivityResult clears the
        // flag again unless the result code is 3333.
        toggle_passcode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(Settings.getPasscode(context)){
                    password.setVisibility(View.GONE);
                    seprator1.setVisibility(View.GONE);
                    Settings.setPasscode(false , getActivity());
                } else {
                    if(Settings.getPassword(getActivity()).equals("")){
                        // The fragment's own startActivityForResult is called here, so the result
                        // is delivered to this fragment's onActivityResult.
                        startActivityForResult((new Intent(getActivity() , ChangePasswordActivity.class)), 2222);
                    }
                    Settings.setPasscode(true, getActivity());
                    password.setVisibility(View.VISIBLE);
                    seprator1.setVisibility(View.VISIBLE);
                }
            }
        });

        password.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This launch asks for no result, so a change made here never reaches
                // onActivityResult.
                getActivity().startActivity(new Intent(getActivity() , ChangePasswordActivity.class));
            }
        });


        background.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity() , BackgroundSelection.class));
                // The transition is applied right after startActivity, so it replaces the default
                // animation for this launch.
                getActivity().overridePendingTransition(com.nokia.theme.windows.launcher.R.anim.activity_in,com.nokia.theme.windows.launcher.R.anim.activity_out);

            }
        });

        // This runs on every view creation, so with the lock screen enabled the service is started
        // each time the screen is built, not only when the toggle changes.
        if (Settings.getLockscreen(getActivity())) {
            getActivity().startService(new Intent(getActivity(),MyService.class));
        }

        rootView.findViewById(com.nokia.theme.windows.launcher.R.id.rateBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName =getActivity().getPackageName();
                // The market: URI opens the store app. If no activity handles it, the
                // ActivityNotFoundException leads to the web listing instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        rootView.findViewById(com.nokia.theme.windows.launcher.R.id.moreBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both the try and the catch open the same fixed web listing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dranelio.os10.i10launcher")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dranelio.os10.i10launcher")));
                }
            }
        });


        rootView.findViewById(com.nokia.theme.windows.launcher.R.id.shareBtn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The shared link is the web store listing for this app's own package name.
                shareLink("https://play.google.com/store/apps/details?id=" + getActivity().getApplicationInfo().packageName);

            }
        });

        // --------- setting for quick switch of the pager view style ------------------
        rootView.findViewById(com.nokia.theme.windows.launcher.R.id.view_pager_setting).setOnClickListener(new OnClickListener() {

            // The cast requires the host to be HomeActivity; under any other host this click
            // throws ClassCastException.
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).setViewPaggerStyle();

            }
        });
    }



    /**
     * A null stored path, and a stored path whose load returns null, both call
     * loadImageFromStorage with true and the same drawable id. Only a bitmap loaded from a
     * non-null path is blurred, and only on API 17 or later. Whatever results, including null, is
     * set on img_background.
     */
    public void changeImage(){
        com.dranelio.i10.oslauncher.os10.background.Utils util =  new com.dranelio.i10.oslauncher.os10.background.Utils(getActivity());
        String str_backgorund = Settings.getBackgroundImagePath(getActivity());
        Bitmap bitmap = null;
        if(str_backgorund == null){
            bitmap = util.loadImageFromStorage(str_backgorund,true, com.nokia.theme.windows.launcher.R.drawable.wallpapar_blur);
        }else{
            bitmap = util.loadImageFromStorage(str_backgorund,false, com.nokia.theme.windows.launcher.R.drawable.wallpapar_blur);
            if(bitmap!=null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // ScriptIntrinsicBlur exists from API 17, and it accepts radii above 0 up to
                    // 25, so 24 is near its strongest blur.
                    bitmap = createBitmapBlur(bitmap, 24);
                }
            }else{
                bitmap = util.loadImageFromStorage(str_backgorund,true, com.nokia.theme.windows.launcher.R.drawable.wallpapar_blur);
            }
        }
        img_background.setImageBitmap(bitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 3333 keeps the passcode on, and it re-checks the toggle only when a
        // non-empty password is stored. setChecked does not fire the click listener, so nothing is
        // written back. Any other result for 2222, such as a cancel from the back key, clears the
        // flag that the click handler set and hides the row.
        if (requestCode == 2222 && resultCode == 3333) {
            // This local shadows the password TextView field only inside this branch; the else
            // branch below still uses the field.
            String password = Settings.getPassword(context);
            if(!password.isEmpty()){
                toggle_passcode.setChecked(true);
            }
        }else if (requestCode == 2222){
            toggle_passcode.setChecked(false);
            Settings.setPasscode(false, getActivity());
            password.setVisibility(View.GONE);
            seprator1.setVisibility(View.GONE);
        }
        // super is called after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the link as plain text to one specific installed app package when getPackageInfo finds
     * it. If that package is absent, getPackageInfo throws NameNotFoundException, the empty catch
     * leaves the flag false, and the intent is replaced by an ACTION_VIEW of a web sharer URL.
     */
    public void shareLink(String urlToShare) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
        boolean facebookAppFound = false;
        try {
            getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent.setPackage("com.facebook.katana");
            facebookAppFound = true;
        } catch (Exception e) {
        }

        if (!facebookAppFound) {
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }
        try {
            // No branch of onActivityResult handles request code 6565. If the launch fails, a
            // toast is shown instead of the exception escaping.
            startActivityForResult(intent, 6565);
        }catch (Exception e){
            Toast.makeText(getActivity(),"Error: Unable to share",Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("NewApi")
    private Bitmap createBitmapBlur(Bitmap src,float r) {
        try{
            Bitmap bitmap = Bitmap.createBitmap(src.getWidth(),src.getHeight(), Bitmap.Config.ARGB_8888);
            RenderScript rs = null;
            Allocation input = null;
            Allocation output = null;
            ScriptIntrinsicBlur blur = null;
            try {
                // This needs context, which onCreateView sets.
                rs = RenderScript.create(context);
                input = Allocation.createFromBitmap(rs, src);
                output = Allocation.createFromBitmap(rs, bitmap);
            }
            catch (NoClassDefFoundError e){
                e.printStackTrace();
                return src;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                try {
                    // U8_4 is four unsigned bytes per pixel, which matches the ARGB_8888 bitmaps
                    // behind both allocations.
                    blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                    blur.setInput(input);
                    blur.setRadius(r);
                    blur.forEach(output);
                }
                catch (NoClassDefFoundError e){
                    e.printStackTrace();
                    return src;
                }
            }else {
                bitmap = src;
            }
            // copyTo moves the blurred pixels from the output allocation into bitmap, and destroy
            // then releases the RenderScript context.
            output.copyTo(bitmap);
            rs.destroy();
            return bitmap;
        }catch (Exception e){
            e.printStackTrace();
            return src;
        }

    }


    /**
     * Malformed Base64 throws IllegalArgumentException, and bytes that are not a decodable image
     * give null.
     */
    public static Bitmap decodeBase64(String input)
    {
        // Base64.DEFAULT decodes the standard alphabet and ignores line breaks, and the whole
        // decoded array is passed to decodeByteArray.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

}
