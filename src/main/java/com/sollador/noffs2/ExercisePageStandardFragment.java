/*
 * Shows one exercise as a page in a ViewPager: a flipping set of exercise images with a blurred
 * copy, the rep, set, time and hold figures, an HTML description, and a countdown timer that steps
 * through sets. onCreateView reads the page number and exercise from the arguments, binds the
 * views, builds the pager listener, pushes the content down below the images after the first
 * layout, and wires the buttons. onResume loads the bitmaps from the database and assets each time
 * the page returns, and onPause releases them. The timer state (currentSet, isRunning,
 * countDownCounter) is shared by the tick listener, the timer click handler and the reset button.
 */
package com.sollador.noffs2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sollador.noffs2.activity.VideoActivity;
import com.sollador.noffs2.builder.ExerciseImageBuilder;
import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.domain.Exercise;
import com.sollador.noffs2.finder.ImageFinder;
import com.sollador.noffs2.listener.OnSwipeTouchListener;
import com.sollador.noffs2.util.CountDownCounter;
import com.sollador.noffs2.util.DatabaseHelper;
import com.sollador.noffs2.util.ImageEffectHelper;
import com.sollador.noffs2.widget.WebViewWithHeight;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExercisePageStandardFragment extends BasePageFragment {

	public static final String PARAM_PAGE_NUMBER = "pageNumber";

	public static final String PARAM_EXERCISE = "exercise";

	/**
	 * Clear bitmaps in the same order as the flipper's children; blurredImages below holds one
	 * blurred copy at each matching index, so setImageMode can pick the blurred frame for the
	 * displayed child.
	 */
	private final List<Bitmap> images = new ArrayList<Bitmap>();

	private final List<Bitmap> blurredImages = new ArrayList<Bitmap>();

	private ViewFlipper viewFlipper;

	private ImageView blurredImageView;

	/**
	 * This page's position in the ViewPager, compared with the scroll position in onPageScrolled
	 * to decide which side strip widens.
	 */
	private int pageNumber;

	private LinearLayout leftSide;

	private LinearLayout rightSide;

	private ViewPager.OnPageChangeListener listener;

	private Typeface robotoThinFont;

	private Exercise exercise;

	private DatabaseHelper dbHelper;

	private CountDownCounter countDownCounter;

	private CountDownCounter.OnTickEventListener tickEventListener;

	private TextView timerValue;

	private ImageView timerButton;

	private LinearLayout timerView;

	private ImageView resetButton;

	private boolean isRunning = false;

	private TextView currentSetView;

	private LinearLayout libraryCountView;

	private TextView libraryCount;

	private TextView libraryTotalCount;

	/**
	 * 1-based set number. onFinish raises it, the reset button sets it back to 1, and once it
	 * exceeds the total sets the timer click does nothing.
	 */
	private int currentSet = 1;

	/**
	 * Resting width in pixels of each side strip, read from leftSide after the first layout; it
	 * stays zero until then.
	 */
	private int borderWidth;

	private LinearLayout dropDownMenu;

	private TextView exerciseListing;

	private TextView settings;

	private ScrollView scrollView;

	private LinearLayout pageSection;

	private View actionBar;

	private ViewGroup contentView;

	private View contentPadding;

	private BasePageFragment.ImageMode currentImageMode = BasePageFragment.ImageMode.IMAGE_MODE_CLEAR;

	/**
	 * The eight page indicators, one per possible image, indexed like the flipper's children.
	 */
	private List<View> pageSelectors = new ArrayList<View>(8);

	private Button btnPlayVideo;

	/**
	 * Height of the content before the top padding was added, kept so the description height
	 * listener can recompute the filler below the content.
	 */
	private int prePaddingContentHeight = 0;

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void addImages() {
		for (final Bitmap image : exercise.getImages()) {
			images.add(image);
			this.blurredImages.add(ImageEffectHelper.blurImage(image));
			final Drawable drawable = new BitmapDrawable(getResources(), image);
      ImageView exerciseImageView = new ImageView(getActivity());
      // setBackground only exists from API 16, so older devices use setBackgroundDrawable.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        exerciseImageView.setBackgroundDrawable(drawable);
      } else {
        exerciseImageView.setBackground(drawable);
      }
      exerciseImageView.setAdjustViewBounds(true);
			viewFlipper.addView(exerciseImageView);
		}


	}


	@Override
	public ViewPager.OnPageChangeListener getListener() {
		return listener;
	}


  @Override @SuppressLint("NewApi")
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.robotoThinFont = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Thin.ttf");

		listener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(final int position, final float positionOffset,
					final int positionOffsetPixels) {
				int offsetAmount;

				// The offset grows to borderWidth at halfway and shrinks back, then doubles. With
				// borderWidth 10, an offset of 0.3 gives round(3)*2 = 6, 0.8 gives round(2)*2 = 4,
				// and 0.5 gives 20, so one strip can reach 20 px while the other drops to 0.
				if (positionOffset <= 0.5) {
					offsetAmount = Math.round(ExercisePageStandardFragment.this.borderWidth
							* positionOffset)
							* 2;
				} else {
					offsetAmount = Math.round(ExercisePageStandardFragment.this.borderWidth
							* (1 - positionOffset)) * 2;
				}

				// Before the first layout the width is unknown, so there is nothing to resize.
				if ((ExercisePageStandardFragment.this.borderWidth == 0) && (offsetAmount == 0)) {
					return;
				}

				// A position below pageNumber means the page on the left is scrolling and this
				// page is coming in from the right, so the left strip widens; at pageNumber this
				// page is moving off to the left and the strips swap roles. Any other position
				// leaves the strips alone.
				if (position < ExercisePageStandardFragment.this.pageNumber) {
					ExercisePageStandardFragment.this.leftSide
							.setLayoutParams(new LinearLayout.LayoutParams(
									ExercisePageStandardFragment.this.borderWidth + offsetAmount,
									ExercisePageStandardFragment.this.leftSide.getHeight()));

					ExercisePageStandardFragment.this.rightSide
							.setLayoutParams(new LinearLayout.LayoutParams(
									ExercisePageStandardFragment.this.borderWidth - offsetAmount,
									ExercisePageStandardFragment.this.rightSide.getHeight()));
				} else if (position == ExercisePageStandardFragment.this.pageNumber) {
					ExercisePageStandardFragment.this.leftSide
							.setLayoutParams(new LinearLayout.LayoutParams(
									ExercisePageStandardFragment.this.borderWidth - offsetAmount,
									ExercisePageStandardFragment.this.leftSide.getHeight()));

					ExercisePageStandardFragment.this.rightSide
							.setLayoutParams(new LinearLayout.LayoutParams(
									ExercisePageStandardFragment.this.borderWidth + offsetAmount,
									ExercisePageStandardFragment.this.rightSide.getHeight()));
				}
			}

			@Override
			public void onPageSelected(final int position) {

			}

			@Override
			public void onPageScrollStateChanged(final int state) {
				// Images flip only once the pager lets go and is settling, and stop while the
				// user drags.
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					startFlipping();
				} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					ExercisePageStandardFragment.this.viewFlipper.stopFlipping();
				}
			}
		};

		this.dbHelper = new DatabaseHelper(getSherlockActivity(), getString(R.string.fitness_database));
		pageNumber = getArguments().getInt(PARAM_PAGE_NUMBER);
		exercise = getArguments().getParcelable(PARAM_EXERCISE);

		final View view = inflater.inflate(R.layout.exercise_detail_standard, container, false);
		btnPlayVideo = (Button) view.findViewById(R.id.playVideo);
		blurredImageView = (ImageView) view.findViewById(R.id.exerciseBlurredImage);
		viewFlipper = (ViewFlipper) view.findViewById(R.id.exerciseImage);
		scrollView = (ScrollView) view.findViewById(R.id.scroller);
		contentView = (ViewGroup) view.findViewById(R.id.scrollContent);
		leftSide = (LinearLayout) view.findViewById(R.id.leftSide);
		rightSide = (LinearLayout) view.findViewById(R.id.rightSide);
		timerView = (LinearLayout) view.findViewById(R.id.timerSection);
		resetButton = (ImageView) view.findViewById(R.id.resetButton);
		timerValue = (TextView) view.findViewById(R.id.timerValue);
		timerButton = (ImageView) view.findViewById(R.id.timerPlay);
		currentSetView = (TextView) view.findViewById(R.id.currentSet);
		libraryCountView = (LinearLayout) view.findViewById(R.id.libraryCountSection);
		libraryCount = (TextView) view.findViewById(R.id.libraryCurrentCount);
		libraryTotalCount = (TextView) view.findViewById(R.id.libraryTotalCount);
		// Each image stays on screen for 2000 ms while flipping.
		viewFlipper.setFlipInterval(2000);

		dropDownMenu = (LinearLayout) view.findViewById(R.id.dropdownMenu);
		dropDownMenu.setVisibility(View.GONE);

		exerciseListing = (TextView) view.findViewById(R.id.exerciseList);

		settings = (TextView) view.findViewById(R.id.exerciseSettings);

		View page1 = view.findViewById(R.id.page1);
		View page2 = view.findViewById(R.id.page2);
		View page3 = view.findViewById(R.id.page3);
		View page4 = view.findViewById(R.id.page4);
		View page5 = view.findViewById(R.id.page5);
		View page6 = view.findViewById(R.id.page6);
		View page7 = view.findViewById(R.id.page7);
		View page8 = view.findViewById(R.id.page8);

		pageSelectors.clear();

		// The first indicator is highlighted to match child 0, which onResume displays.
		pageSelectors.addAll(Arrays.asList(page1, page2, page3, page4, page5, page6, page7, page8));

		for (View selector : pageSelectors) {
			selector.setBackgroundResource(R.color.step_pager_next_tab_color);
		}


		pageSelectors.get(0).setBackgroundResource(R.color.step_pager_selected_tab_color);

		// The layout must give the flipper an out animation, because getOutAnimation is
		// dereferenced here. By the time the outgoing child starts animating, getDisplayedChild
		// already returns the incoming index, so that indicator is highlighted.
		viewFlipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				int index = viewFlipper.getDisplayedChild();

				for (View selector : pageSelectors) {
					selector.setBackgroundResource(R.color.step_pager_next_tab_color);
				}

				pageSelectors.get(index).setBackgroundResource(R.color.step_pager_selected_tab_color);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		pageSection = (LinearLayout) view.findViewById(R.id.pageSection);

		actionBar = view.findViewById(R.id.actionbar);

		contentPadding = view.findViewById(R.id.contentPadding);

		// Runs once, after the first layout when sizes are known. The content gets top padding so
		// it starts 103 dp above the bottom of the main area, and the filler view takes up the
		// rest. Example: main 1000 px at density 2 gives paddingHeight 206 and top padding 794;
		// with action bar 100, pages 40 and content 300, the filler is 560 - 206 = 354.
		view.getViewTreeObserver().addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				// The callback can arrive after the fragment is detached, when resources and the
				// activity are gone.
				if (isAdded()) {
					borderWidth = leftSide.getWidth();
					// The scroll view's grandparent is measured as the main content area.
					View mainContentView = (View) scrollView.getParent().getParent();
					int mainContentHeight = mainContentView.getHeight();

					float density = Resources.getSystem().getDisplayMetrics().density;
					int paddingHeight = (int) (103 * density);
					int actualContentHeight = mainContentHeight - actionBar.getHeight() - pageSection.getHeight() - contentView.getHeight();

					// Recorded here because the padding set below changes the content height on
					// the next layout.
					prePaddingContentHeight = contentView.getHeight();

					contentView.setPadding(
							contentView.getPaddingLeft(),
							Math.round(mainContentHeight - paddingHeight),
							contentView.getPaddingRight(),
							0);

					contentPadding.getLayoutParams().height = actualContentHeight - paddingHeight;

					scrollView.fullScroll(ScrollView.FOCUS_DOWN);

					// Removing the listener keeps the padding from being reapplied on every layout
					// pass; the method was renamed in API 16.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                  		view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                	} else {
                  		view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                	}
				}
			}

		});

		// setupListeners creates the counter from exercise.getTime(), and setExerciseLayout shows
		// the initial time, so both run only after the views and exercise above are set.
		setButtonListeners(view);
		setupListeners();
		setExerciseLayout(view);

		this.btnPlayVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), VideoActivity.class);
				// VideoActivity reads the file name from the "videoFile" extra.
				i.putExtra("videoFile", exercise.getVideoFileName());
				getActivity().startActivity(i);
			}
		});

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();

		blurredImageView.setImageResource(android.R.color.transparent);

		viewFlipper.stopFlipping();
		viewFlipper.removeAllViews();

		exercise.getImages().clear();
		images.clear();
		blurredImages.clear();

		for (final Bitmap image : images) {
			image.recycle();
		}

		for (final Bitmap image : blurredImages) {
			image.recycle();
		}
	}

	@Override
	public void onResume() {
		// Order matters: setExerciseValues loads the bitmaps into the exercise, and addImages
		// builds the views and blurred copies. setImageMode then restores the previous mode, which
		// in blurred mode indexes blurredImages, and the flipper restarts at the first image.
		super.onResume();
		setExerciseValues();
		addImages();
		setImageMode(this.currentImageMode);
		viewFlipper.setDisplayedChild(0);

	}

	@Override
	public void opaqueExerciseImage(final int opacityLevel) {
		blurredImageView.setAlpha(opacityLevel);
	}

	@Override
	public void resetImagePosition(boolean startFlipping) {
		viewFlipper.stopFlipping();
		viewFlipper.setDisplayedChild(0);

		if (startFlipping) {
			viewFlipper.startFlipping();
		}
	}

	@Override
	public void reset() {
		// countDownCounter exists only for timed exercises, so the timer is stopped only then.
		if ((exercise != null) && (exercise.getTime() != null)) {
			stopTimer();
		}

		dropDownMenu.setVisibility(View.GONE);
	}

	/**
	 * Looks up the exercise's regular-media image rows; on any failure it logs the error and
	 * returns null.
	 */
	private List<DisplayRow> retrieveImages(final String exerciseCode) {
		List<DisplayRow> currentExerciseImages = null;

		try {
			final String[] args = new String[] { exerciseCode,
					getString(R.string.media_type_regular) };
			currentExerciseImages = dbHelper.query("exerciseImage", ExerciseImageBuilder.class.getCanonicalName(),
					args);
		} catch (Throwable e) {
			Log.e("","",e);
		}

		return currentExerciseImages;
	}

	private void setButtonListeners(View view) {
		this.exerciseListing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				dropDownMenu.setVisibility(View.GONE);
				Fragment fragment = Fragment.instantiate(getSherlockActivity(),
						ExerciseListFragment.class.getCanonicalName());
				FragmentTransaction ft = getSherlockActivity()
						.getSupportFragmentManager().beginTransaction();
				// Swaps in the exercise list in place of the content frame and adds it to the back
				// stack so Back returns here.
				ft.replace(R.id.content_frame, fragment);
				ft.addToBackStack("");
				ft.commit();
			}
		});

		final ImageView btnSettings = (ImageView) view.findViewById(R.id.btnSettings);
		btnSettings.setVisibility(View.VISIBLE);

		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dropDownMenu.getVisibility() == View.GONE) {
					dropDownMenu.setVisibility(View.VISIBLE);
				} else {
					dropDownMenu.setVisibility(View.GONE);
				}
			}
		});

		this.settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dropDownMenu.setVisibility(View.GONE);
				final Intent myIntent = new Intent(ExercisePageStandardFragment.this
						.getSherlockActivity(), ExerciseWizardActivity.class);
				ExercisePageStandardFragment.this.getSherlockActivity().startActivity(myIntent);
			}
		});

		// Library lists, which carry TOTAL_COUNT, get no settings button.
		if(exercise.getExtras().containsKey("TOTAL_COUNT")) {
			btnSettings.setVisibility(View.GONE);
		}

		ImageView btnHome = (ImageView) view.findViewById(R.id.btnHome);
		// On tablets the home button is hidden, though it still takes up space; on phones it opens
		// the sliding menu.
		if (!((MainActivity) getActivity()).isTablet()){
			btnHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SlidingFragmentActivity activity = (SlidingFragmentActivity) getSherlockActivity();
					activity.getSlidingMenu().showMenu(true);
				}
			});
		} else {
			btnHome.setVisibility(View.INVISIBLE);
		}
	}

	@SuppressLint("NewApi")
	private void setExerciseLayout(View view) {
		TextView title = (TextView) view.findViewById(R.id.actionbarTitle);
		title.setText(exercise.getLabel());

		TextView sectionTitle = (TextView) view.findViewById(R.id.sectionTitle);
		sectionTitle.setText(exercise.getExtras().getString("SECTION_TITLE"));

		LinearLayout repView = (LinearLayout) view.findViewById(R.id.repSection);
		TextView repText = (TextView) view.findViewById(R.id.repCount);
		TextView repType = (TextView) view.findViewById(R.id.repType);

		LinearLayout setView = (LinearLayout) view.findViewById(R.id.setSection);
		View setSpacer = view.findViewById(R.id.setSpacer);

		LinearLayout timeView = (LinearLayout) view.findViewById(R.id.timeSection);
		TextView timeValue = (TextView) view.findViewById(R.id.timeValue);
		View timeSpacer = view.findViewById(R.id.timeSpacer);

		TextView totalSetView = (TextView) view.findViewById(R.id.totalSets);
		TextView ofSetView = (TextView) view.findViewById(R.id.setOf);

		LinearLayout holdView = (LinearLayout) view.findViewById(R.id.holdSection);
		TextView holdValue = (TextView) view.findViewById(R.id.holdValue);
		TextView repsLabel = (TextView) view.findViewById(R.id.repsLabel);

		// If its a library exercise list, don't show anything for rep count.
		if ("Library".equalsIgnoreCase(exercise.getExtras().getString("EXERCISE_LIST_TYPE"))) {
			repsLabel.setVisibility(View.GONE);
		}

		timeSpacer.setVisibility(View.GONE);
		setSpacer.setVisibility(View.GONE);

		// handle rep section
		if (exercise.getTime() == null) {
			repView.setVisibility(View.VISIBLE);
			String reps = exercise.getReps();

			if (exercise.getReps() != null && exercise.getReps().endsWith("ea")) {
				repType.setText("EA");
				reps = reps.substring(0, reps.length() - 2);
			} else {
				repType.setVisibility(View.GONE);
			}

			repText.setTypeface(robotoThinFont);
			repText.setText(reps);
		} else {
			repView.setVisibility(View.GONE);
		}

		// handle current set stuff
		if ((exercise.getCurrentSet() != null) && (exercise.getTotalSets() != null) && (exercise.getTotalSets() > 1)) {
			currentSetView.setTypeface(robotoThinFont);
			currentSetView.setText(exercise.getCurrentSet() + "");
		}

		if ((exercise.getTotalSets() != null) && (exercise.getTotalSets() > 1)) {
			ofSetView.setTypeface(robotoThinFont);

			totalSetView.setTypeface(robotoThinFont);
			totalSetView.setText(exercise.getTotalSets() + "");
			setView.setVisibility(View.VISIBLE);

			// The set spacer is only needed beside the rep section.
			if (exercise.getTime() == null) {
				setSpacer.setVisibility(View.VISIBLE);
			}

		} else {
			setView.setVisibility(View.GONE);
			setSpacer.setVisibility(View.GONE);
		}

		// handle time section
		if (exercise.getTime() != null) {
			timerView.setVisibility(View.VISIBLE);
			timeView.setVisibility(View.VISIBLE);
			resetButton.setVisibility(View.VISIBLE);

			timeValue.setTypeface(robotoThinFont);
			this.timerValue.setTypeface(robotoThinFont);

			// The timer starts at the full time, so 5 shows as ":05".
			setTimerValue(exercise.getTime());
			timeValue.setText(exercise.getTime() + "");

			if ((exercise.getTotalSets() != null) && (exercise.getTotalSets() > 1)) {
				timeSpacer.setVisibility(View.VISIBLE);
			}

		} else {
			timerView.setVisibility(View.GONE);
			timeView.setVisibility(View.GONE);
			resetButton.setVisibility(View.GONE);
		}

		// handle hold times
		if ((exercise.getTime() != null) && (exercise.getTime() != 0) || (exercise.getHoldLength() == null)) {
			holdView.setVisibility(View.GONE);
		} else {
			holdView.setVisibility(View.VISIBLE);

			String holdLength = exercise.getHoldLength().trim();

			// Strips the suffixes to leave the number: "30s ea." gives "30", and "10s" gives "10".
			holdValue.setText(holdLength.replace("s ea.", "").replace("s", "").replace("ea.", ""));
			holdValue.setTypeface(robotoThinFont);

			if (holdLength.endsWith("s ea.") || holdLength.endsWith("s") || holdLength.endsWith("ea.")) {
				TextView holdType = (TextView) view.findViewById(R.id.holdType);
				holdType.setVisibility(View.VISIBLE);

				// "s ea." is tested first because it also ends in "ea." and would otherwise be
				// labelled "EA".
				if (holdLength.endsWith("s ea.")) {
					holdType.setText("S EA");
				} else if (holdLength.endsWith("s")) {
					holdType.setText("S");
				} else if (holdLength.endsWith("ea.")) {
					holdType.setText("EA");
				}
			}

			if ((exercise.getTime() != null) && (exercise.getTime() != 0)) {
				timeSpacer.setVisibility(View.VISIBLE);
			} else {
				timeSpacer.setVisibility(View.GONE);
			}

			// Without a time the hold sits beside the set section, which needs its spacer.
			if (exercise.getTime() == null) {
				setSpacer.setVisibility(View.VISIBLE);
			} else {
				setSpacer.setVisibility(View.GONE);
			}
		}

		if (exercise.getRowDescription() != null) {
			final WebViewWithHeight webview = (WebViewWithHeight) view.findViewById(R.id.description);
			webview.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			final String mimeType = "text/html";
			final String encoding = "utf-8";
			// Wraps the description in a page that uses the bundled Roboto Light font, over a
			// transparent background.
			String rowDescription = "<html>" + "<head>"
					+ "<style>"
					+ "@font-face {"
					+ "font-family: 'roboto';"
					+ "src: url('file:///android_asset/fonts/Roboto-Light.ttf');"
					+ "}"
					+ "body {font-family: 'roboto'; margin: 0; padding: 0;}"
					+ " ul { margin-left: 20px; padding: 0; font-family: 'roboto'; font-size: 14px;}"
					+ "</style>" + "</head>" + "<body width='100%'>"
					+ exercise.getRowDescription() + "</body></html>";

			String baseURL = "file:///android_asset/Introduction/introduction1.htm";
			webview.loadDataWithBaseURL(baseURL, rowDescription, mimeType, encoding, "about:blank");

			// When the web view first reports its height, scaled by density, the filler is resized
			// so the description fits above it, and the listener removes itself. Example: main
			// 1000, action bar 100, pages 40, content 300, and height 150 at density 2 (300 px)
			// give a filler of 260.
			webview.addHeightListener(new WebViewWithHeight.HeightListener() {
				@Override
				public void onHeightChanged(final int height) {
					float density = Resources.getSystem().getDisplayMetrics().density;
					View mainContentView = (View) scrollView.getParent().getParent();
					int mainContentHeight = mainContentView.getHeight();
					int actualContentHeight = mainContentHeight - actionBar.getHeight() - pageSection.getHeight() -
							(prePaddingContentHeight + Math.round(height * density));

					contentPadding.getLayoutParams().height = actualContentHeight;

					webview.removeHeightListener(this);
				}
			});
		} else {
			view.findViewById(R.id.descriptionLayout).setVisibility(View.GONE);
		}

		// Library lists show "current of total" from the extras; getInt gives 0 when CURRENT_COUNT
		// is absent.
		if (exercise.getExtras().containsKey("TOTAL_COUNT")) {
			libraryCountView.setVisibility(View.VISIBLE);

			TextView libraryOfCountView = (TextView) view.findViewById(R.id.ofLibraryCount);

			libraryOfCountView.setTypeface(robotoThinFont);
			libraryCount.setTypeface(robotoThinFont);
			libraryTotalCount.setTypeface(robotoThinFont);

			libraryCount.setText(new StringBuilder(String.valueOf(exercise.getExtras().getInt("CURRENT_COUNT"))).toString());
			libraryTotalCount.setText(new StringBuilder(String.valueOf(exercise.getExtras().getInt("TOTAL_COUNT"))).toString());
		} else {
			libraryCountView.setVisibility(View.GONE);
		}
	}

	private void setExerciseValues() {
		// Loads each image row for EXERCISE_ID from exercises/images/ in the assets and skips any
		// that do not load. The exercise's images are replaced only if at least one loaded.
		final List<Bitmap> images = new ArrayList<Bitmap>(2);
		final Bundle extras = exercise.getExtras();

		final List<DisplayRow> currentExerciseImages = retrieveImages(extras.getString("EXERCISE_ID"));

		for (final DisplayRow displayRow : currentExerciseImages) {
			final Bitmap image = ImageFinder.getBitmapFromAsset(getSherlockActivity(),
					"exercises/images/" + displayRow.getImageName());
			if (image != null) {
				images.add(image);
			}
		}

		if (images.size() != 0) {
			exercise.setImages(images);

			// hide the page indicators that have no image
			for (int i = images.size(); i < pageSelectors.size(); i++) {

				View pageIndicator = pageSelectors.get(i);
				pageIndicator.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void setImageMode(final BasePageFragment.ImageMode imageMode) {
		switch (imageMode) {
			case IMAGE_MODE_CLEAR:
				blurredImageView.setVisibility(View.GONE);
				viewFlipper.setVisibility(View.VISIBLE);
				startFlipping();
				break;
			case IMAGE_MODE_BLURRED:
				viewFlipper.stopFlipping();
				blurredImageView.setImageBitmap(blurredImages.get(viewFlipper.getDisplayedChild()));
				blurredImageView.setVisibility(View.VISIBLE);
				viewFlipper.setVisibility(View.GONE);
				break;
			default:
		}
		currentImageMode = imageMode;
	}

	// Sets the value of the timer
	private void setTimerValue(final long remainingTimeInSeconds) {
		// Shows seconds only, after a colon and zero-padded below ten: 7 gives ":07", 45 gives
		// ":45", and 75 gives ":75", so values over a minute are not split.
		if (remainingTimeInSeconds < 10) {
			this.timerValue.setText(":0" + remainingTimeInSeconds);
		} else {
			this.timerValue.setText(":" + remainingTimeInSeconds);
		}
	}

	private void setupListeners() {
		scrollView.setOnTouchListener(new OnSwipeTouchListener(this, scrollView, contentView));

		// setup the ontick event listener
		this.tickEventListener = new CountDownCounter.OnTickEventListener() {
			@Override
			public void onTick(final long remainingTimeInSeconds) {
				setTimerValue(remainingTimeInSeconds);
			}

			@Override
			public void onFinish() {
				// increment the set
				currentSet = currentSet + 1;

				if ((exercise.getTotalSets() == null) || (currentSet > exercise.getTotalSets())) {
					// if there are no more sets, stop everything
					timerValue.setText(":00");
					stopTimer();
				} else {
					// there are still more sets to be done
					countDownCounter = new CountDownCounter(tickEventListener, exercise.getTime());
					setTimerValue(exercise.getTime());
					currentSetView.setText(currentSet + "");

					stopTimer();
				}
			}
		};

		// setup touch listener for pausing the timer
		timerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (isRunning) {
					stopTimer();
				} else {
					// if there are no more sets, don't do anything
					if ((exercise.getTotalSets() != null) && (currentSet > exercise.getTotalSets())) {
						// do nothing
					} else {
						countDownCounter.start();
						isRunning = true;
						timerButton.setImageResource(R.drawable.btn_hud_pause_2);
					}
				}
			}
		});

		if (exercise.getTime() != null) {
			this.countDownCounter = new CountDownCounter(this.tickEventListener,
					exercise.getTime());
		}

		// setup touch listener for resetting the timer
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentSetView.setText("1");
				currentSet = 1;
				stopTimer();

				countDownCounter = new CountDownCounter(tickEventListener, exercise.getTime());
				setTimerValue(exercise.getTime());
			}
		});
	}

	private void startFlipping() {
		// Flipping starts only with two or more images.
		if (viewFlipper.getChildCount() > 1) {
			viewFlipper.startFlipping();
		}
	}

	private void stopTimer() {
		// countDownCounter must exist, which holds only for timed exercises.
		this.countDownCounter.stop();
		isRunning = false;
		timerButton.setImageResource(R.drawable.btn_hud_play_2);
	}

}
