/*
 * Builds a themed splash screen and then hands off to a subclass. onCreate inflates the layout and
 * reads the theme's splash_style attributes into mTypedArray, which stays open until onDestroy
 * recycles it. It then applies the background, icon, fonts, colors and texts, and starts the
 * animations. When the text animation ends, onFinishSplash runs and the activity finishes with a
 * fade transition. The protected getters read mTypedArray, so overrides or calls must happen
 * between its creation in onCreate and its recycling in onDestroy.
 */
package com.zensatix.cytenor_splash_activity.controller.activity;

import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zensatix.cytenor_splash_activity.R;
import com.zensatix.cytenor_splash_activity.model.util.CommonUtil;

import java.util.Calendar;

public abstract class BaseSplashActivity extends AppCompatActivity {
  /**
   * Shared by onCreate and the protected getters; it is recycled only in onDestroy, so the getters
   * must not be used after that.
   */
  private TypedArray mTypedArray;

  private AppCompatImageView mAppIconImageView;
  private View               mTextAreaView;

  /**
   * @inheritDoc
   **/
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // ---------------------------------------------------------------------------------------------
    // setup display
    // ---------------------------------------------------------------------------------------------
    setContentView(R.layout.activity_base_splash);

    // Must run before any getter is called, because getAppIconDrawable and the name and
    // catchphrase getters read this array.
    mTypedArray = obtainStyledAttributes(R.styleable.splash_style);

    Typeface typeFaceProximaNovaSemibold = Typeface.createFromAsset(getAssets(), "fonts/Proxima Nova Semibold.otf");
    Typeface typeFaceProximaNovaRegular  = Typeface.createFromAsset(getAssets(), "fonts/Proxima Nova Regular.otf");
    Typeface typeFaceProximaNovaLight    = Typeface.createFromAsset(getAssets(), "fonts/Proxima Nova Light.ttf");

    View view = findViewById(R.id.view_splash_root);

    Drawable bgDrawable = mTypedArray.getDrawable(R.styleable.splash_style_splash_background);
    // The background is replaced only when the theme defines one; otherwise the layout's own
    // background stays.
    if (bgDrawable != null) {
      view.setBackgroundDrawable(bgDrawable);
    }

    // icon image
    mAppIconImageView = (AppCompatImageView) findViewById(R.id.image_splash_icon);
    // Goes through the overridable getter, so a subclass can supply its icon without defining the
    // theme attribute.
    mAppIconImageView.setImageDrawable(getAppIconDrawable());

    // text area
    mTextAreaView = findViewById(R.id.view_text);

    // app name front
    int textColorAppName = mTypedArray.getColor(R.styleable.splash_style_splash_color_text_app_name, Integer.MIN_VALUE);

    AppCompatTextView textNameFront = (AppCompatTextView) findViewById(R.id.text_name_front);
    textNameFront.setTypeface(typeFaceProximaNovaSemibold);
    if (textColorAppName != Integer.MIN_VALUE) {
      textNameFront.setTextColor(textColorAppName);
    }
    // The front and behind parts get different weights, semibold and light, while sharing one
    // color.
    textNameFront.setText(getAppNameFront());

    // app name behind
    AppCompatTextView textNameBehind = (AppCompatTextView) findViewById(R.id.text_name_behind);
    textNameBehind.setTypeface(typeFaceProximaNovaLight);
    if (textColorAppName != Integer.MIN_VALUE) {
      textNameBehind.setTextColor(textColorAppName);
    }
    textNameBehind.setText(getAppNameBehind());

    // app catchphrase
    AppCompatTextView textCatchphrase = (AppCompatTextView) findViewById(R.id.text_catchphrase);
    textCatchphrase.setTypeface(typeFaceProximaNovaLight);

    int textColorCatchphrase = mTypedArray.getColor(R.styleable.splash_style_splash_color_text_catchphrase, Integer.MIN_VALUE);

    if (textColorCatchphrase != Integer.MIN_VALUE) {
      textCatchphrase.setTextColor(textColorCatchphrase);
    }
    textCatchphrase.setText(getCatchphrase());

    // app version
    AppCompatTextView textVer = (AppCompatTextView) findViewById(R.id.text_splash_ver);
    textVer.setTypeface(typeFaceProximaNovaRegular);

    int textColorVer = mTypedArray.getColor(R.styleable.splash_style_splash_color_text_ver, Integer.MIN_VALUE);

    if (textColorVer != Integer.MIN_VALUE) {
      textVer.setTextColor(textColorVer);
    }
    try {
      // If the package lookup fails, the version line is hidden instead of showing a partly filled
      // string.
      textVer.setText(getString(R.string.ver_text, CommonUtil.getVersionName(this)));
    } catch (PackageManager.NameNotFoundException ignore) {
      textVer.setVisibility(View.GONE);
    }

    // app copyright
    AppCompatTextView textCopyright      = (AppCompatTextView) findViewById(R.id.text_splash_copyright);
    textCopyright.setTypeface(typeFaceProximaNovaRegular);

    int textColorCopyright = mTypedArray.getColor(R.styleable.splash_style_splash_color_text_copyright, Integer.MIN_VALUE);

    if (textColorCopyright != Integer.MIN_VALUE) {
      textCopyright.setTextColor(textColorCopyright);
    }
    textCopyright.setText(getString(R.string.copyright, getSignatureYear()));

    splashAnimation();
  }

  /**
   * @inheritDoc
   **/
  @Override
  protected void onDestroy() {
    super.onDestroy();

    mTypedArray.recycle();
  }

  /**
   * Icon and text animations start together, but only the text animation's end moves on, so its
   * duration sets how long the splash lasts.
   */
  private void splashAnimation(){
    // splash animate
    Animation anim = AnimationUtils.loadAnimation(this, R.anim.splash_icon_anim);
    mAppIconImageView.startAnimation(anim);

    Animation animTitle = AnimationUtils.loadAnimation(this, R.anim.splash_text_anim);
    animTitle.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // nop
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Skips the hand-off if the activity is already finishing, for example after the user
        // backed out, so the next screen is not opened late.
        if(!isFinishing()) {
          onFinishSplash();

          // fade-in & fade-out animation for next activity
          overridePendingTransition(R.anim.splash_fade_in_anim, R.anim.splash_fade_out_anim);
        }

        // Checked again because onFinishSplash may already have called finish, which would make a
        // second finish redundant.
        if(!isFinishing()) {
          finish();

          // fade-in & fade-out animation for next activity
          overridePendingTransition(R.anim.splash_fade_in_anim, R.anim.splash_fade_out_anim);
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
        // nop
      }
    });
    mTextAreaView.startAnimation(animTitle);
  }

  /**
   * Get signature year
   *
   * @return signature year
   **/
  private int getSignatureYear() {
    // Converts the signature timestamp in milliseconds to a calendar year in the default time
    // zone.
    int year;

    try {
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(CommonUtil.getSignatureTimeStamp(this));
      year = cal.get(Calendar.YEAR);
    } catch (Exception e) {
      year = Calendar.getInstance().get(Calendar.YEAR);
    }

    return year;
  }
  /**
   * Get app icon image
   *
   * @return app icon image
   **/
  protected Drawable getAppIconDrawable(){
    // Returns null when the theme leaves the attribute undefined, and the image view is then left
    // empty.
    return mTypedArray.getDrawable(R.styleable.splash_style_splash_image_icon);
  }
  /**
   * Get app name front string
   *
   * @return app name front string
   **/
  protected String getAppNameFront(){
    // As with the other string getters, this yields null if the theme does not define the
    // attribute.
    return mTypedArray.getString(R.styleable.splash_style_splash_text_app_name_front);
  }
  /**
   * Get app name behind string
   *
   * @return app name behind string
   **/
  protected String getAppNameBehind(){
    return mTypedArray.getString(R.styleable.splash_style_splash_text_app_name_behind);
  }
  /**
   * Get catch phrase string
   *
   * @return catch phrase string
   **/
  protected String getCatchphrase(){
    return mTypedArray.getString(R.styleable.splash_style_splash_text_catchphrase);
  }

  /**
   * Callback, Finish splash
   **/
  protected abstract void onFinishSplash();
}
