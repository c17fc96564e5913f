/*
 * Entry screen offering sign-in and registration buttons, each starting its own activity. onCreate
 * sets a default font, then either shows an auto-cycling slider built from every WelcomeScreen
 * value when the app flavor is FINDLOST, or a static background image for other flavors. On every
 * resume an existing Parse user skips this screen: MainActivity starts with the launch extras and
 * this activity finishes. Facebook app events are activated on resume and deactivated on pause.
 */
package com.pritaro.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.facebook.AppEventsLogger;
import com.pritaro.R;
import com.pritaro.enums.AppFlavor;
import com.pritaro.enums.WelcomeScreen;
import com.pritaro.utils.FontsOverride;
import com.parse.ParseUser;

import org.xml.sax.XMLReader;

public class LaunchActivity extends BaseActivity {

	private View loginButton;
	private View registerButton;
	private SliderLayout mSliderLayout;
	private PagerIndicator mIndicator;
	private View mBackground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Roboto-Condensed.ttf");
		setContentView(R.layout.activity_main);
		findViews();
		setListeners();
		if (AppFlavor.getCurrentAppType() == AppFlavor.FINDLOST) {
			setLayoutVisibility(true);
			setSliderLayout();
		} else {
			setLayoutVisibility(false);
		}
	}

	/**
	 * Slider and indicator are shown together only for the FINDLOST flavor; otherwise the
	 * background image replaces both.
	 */
	private void setLayoutVisibility(boolean isFindLostApp) {
		if (isFindLostApp) {
			mBackground.setVisibility(View.GONE);
			mSliderLayout.setVisibility(View.VISIBLE);
			mIndicator.setVisibility(View.VISIBLE);
		} else {
			mBackground.setVisibility(View.VISIBLE);
			mSliderLayout.setVisibility(View.GONE);
			mIndicator.setVisibility(View.GONE);
		}
	}

	private void findViews() {
		loginButton = findViewById(R.id.signinButton);
		registerButton = findViewById(R.id.registrationButton);
		mSliderLayout = (SliderLayout) findViewById(R.id.sliderLayout);
		mIndicator = (PagerIndicator) findViewById(R.id.custom_indicator);
		mBackground = findViewById(R.id.img_intro_background);
	}

	private void setListeners() {
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent loginIntent = new Intent(LaunchActivity.this, LoginActivity.class);
				startActivity(loginIntent);

			}
		});

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent registerIntent = new Intent(LaunchActivity.this, RegisterActivity.class);
				startActivity(registerIntent);
			}
		});
	}

	private boolean isInitialized;

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!isInitialized) {
			isInitialized = true;
		}
	}

	@Override
	public int getContainerId() {
		return 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on each resume rather than once in onCreate, so a user who becomes logged in
		// while another screen is on top is forwarded when this screen comes back.
		autoLogIn();
	}

	private void autoLogIn() {
		ParseUser parseUser = ParseUser.getCurrentUser();
		if (parseUser != null) {
			Intent myTreasureIntent = new Intent(this, MainActivity.class);
			// Carries over every launch extra except extra_alarm, so MainActivity receives the
			// rest of the launch data.
			myTreasureIntent.putExtras(getIntent());
			myTreasureIntent.removeExtra("extra_alarm");
			startActivity(myTreasureIntent);
			// Finishing removes the launch screen, so pressing back in MainActivity does not
			// return here.
			finish();
		}
		// Runs whether or not the user was forwarded, pairing with deactivateApp in onPause.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	private void setSliderLayout() {
		// One slide per WelcomeScreen constant, in the order values() returns them.
		for (final WelcomeScreen screen : WelcomeScreen.values()) {
			BaseSliderView sliderView = new BaseSliderView(this) {

				@Override
				public View getView() {
					// The layout is inflated once per slide and cached in handler; later calls
					// reuse the cached views.
					if (handler == null) {
						View v = LayoutInflater.from(getContext()).inflate(R.layout.slider_view_layout, null);
						ImageView target = (ImageView) v.findViewById(R.id.daimajia_slider_image);
						TextView description = (TextView) v.findViewById(R.id.description);
						setTextFonts(description);
						setTextViewParams(description);
						handler = new ViewHandler(v, target);

					}
					// Called on every getView, so the cached views are bound again each time the
					// slider asks for the slide.
					bindEventAndShow(handler.getView(), handler.getImageView());
					return handler.getView();
				}

				private ViewHandler handler;

				class ViewHandler {
					View layoutView;
					ImageView imageView;

					public ViewHandler(View layoutView, ImageView imageView) {
						this.layoutView = layoutView;
						this.imageView = imageView;
					}

					public View getView() {
						return layoutView;
					}

					public ImageView getImageView() {
						return imageView;
					}
				}

				private void setTextFonts(TextView _textView) {
					_textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, screen.getTextSize());
					// Enlarges text wrapped in a <font-large> tag
					Html.TagHandler htmlTagHandler = new Html.TagHandler() {

						// Only one start offset is kept, so a second opening tag before the
						// closing one moves the start of the span.
						int beginLarge, endLarge;

						@Override
						public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
							if ("font-large".equalsIgnoreCase(tag)) {
								if (opening) {
									beginLarge = output.length();
								} else {
									endLarge = output.length();
									output.setSpan(
											new RelativeSizeSpan(getResources().getInteger(
													screen.getBigTextScaleFactor()) / 10f), beginLarge, endLarge,
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
							}

						}
					};
					// The description set later in the loop is parsed as HTML here, with
					// font-large tags handled by the handler above.
					Spanned span = Html.fromHtml(getDescription(), null, htmlTagHandler);
					_textView.setText(span);
					_textView.setGravity(Gravity.CENTER);
				}

				private void setTextViewParams(TextView _textView) {
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					Point point = new Point();
					getWindow().getWindowManager().getDefaultDisplay().getSize(point);
					// The margin is a percentage of display height: a margin of 10 on a
					// 1920-pixel-high display gives 192 pixels above the bottom edge.
					int marginBottom = (int) (screen.getMargin() / 100.0 * point.y);
					rlp.setMargins(0, 0, 0, marginBottom);
					_textView.setLayoutParams(rlp);

				}					
			};
			sliderView.setScaleType(BaseSliderView.ScaleType.Fit);
			sliderView.image(screen.getImageRessource());
			String message = getString(screen.getTextRessource());
			sliderView.description(message);
			mSliderLayout.addSlider(sliderView);
		}
		mSliderLayout.setCustomIndicator(mIndicator);
		mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
		// Each page transition takes 300 ms with an accelerating interpolator.
		mSliderLayout.setSliderTransformDuration(300, new AccelerateInterpolator());
		// Cycling starts after 5000 ms and then moves to the next slide every 5000 ms.
		mSliderLayout.startAutoCycle(5000, 5000, true);
	}
}
