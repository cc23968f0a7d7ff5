/*
 * Runs an interval cardio workout page. It takes an exercise's circuits from the fragment
 * arguments, or from the cardioExercises database table when the exercise has none, lists them,
 * draws a bar chart with an arrow under the current circuit, and drives a CardioTimerWidget
 * through them. The widget calls back onTick to refresh the overall countdown and onCompleted to
 * advance, and updateCardioWidget then refreshes the widget, labels, arrow, remaining total and
 * interval counter. Progress is written to the CardioTimer shared preferences in onPause and read
 * back in onCreate and onResume. That progress is cleared when another exercise is opened or the
 * page is reset.
 */
package com.sollador.noffs2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollador.noffs2.builder.CardioCircuitBuilder;
import com.sollador.noffs2.domain.Circuit;
import com.sollador.noffs2.domain.DisplayRow;
import com.sollador.noffs2.domain.Exercise;
import com.sollador.noffs2.listener.OnSwipeTouchListener;
import com.sollador.noffs2.type.CircuitType;
import com.sollador.noffs2.util.DatabaseHelper;
import com.sollador.noffs2.widget.CardioTimerListener;
import com.sollador.noffs2.widget.CardioTimerWidget;
import com.sollador.noffs2.widget.CardioTimerWidget.TimerMode;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class ExercisePageCardioFragment extends BasePageFragment implements CardioTimerListener, OnClickListener {

    /**
     * Argument keys the caller uses to pass the page number and the Parcelable exercise.
     */
    public static final String PARAM_PAGE_NUMBER = "pageNumber";
    public static final String PARAM_EXERCISE = "exercise";

    /**
     * Name of the shared preferences file holding the saved timer state; reset() clears the whole
     * file.
     */
    protected static final String CARDIO_TIMER_PREFERENCES = "CardioTimer";
    private static final String PREF_SELECTED_CIRCUIT_INDEX = "selectedCircuitIndex";
    private static final String PREF_TOTAL_REMAINING_TIME = "totalTime";
    private static final String PREF_REMAINING_TIME = "remainingTime";
    private static final String PREF_CIRCUIT_COUNT = "circuitCount";
	/**
	 * Saved value is one less than the in-memory counter, because updateCardioWidget has already
	 * moved the counter past the interval on screen.
	 */
	private static final String PREF_CIRCUIT_COUNTER = "CIRCUIT_COUNTER";
    /**
     * Label of the exercise that saved the state, compared in onCreate to decide whether the saved
     * state applies.
     */
    private static final String PREF_EXERCISE = "exercise";

    private Exercise exercise;

    private CardioTimerWidget cardio;
    private ScrollView scrollView;
    private SharedPreferences prefs;

    private View cardioLine;
    private TextView countdownTimeLabel;
    private TextView intervalCounterLabel;
    private TextView nextExerciseLabel;
    private LinearLayout linearChart;
    /**
     * Index into the exercise's circuit list of the circuit now loaded in the timer.
     */
    private int selectedCircuitIndex = 0;

    /**
     * One arrow per chart bar, in bar order, so list position k matches circuit index k.
     */
    private final List<ImageView> selectedExerciseIndicators = new LinkedList<ImageView>();

    private Typeface robotoThinFont;

    /**
     * Number of times the middle circuits (all but the first and the last) repeat;
     * configureCardioMultiplier sets it to 1.
     */
    private Integer cardioMultiplier = 1;

    private DatabaseHelper dbHelper;

    private TextView exerciseListing;
    private TextView settings;
    private LinearLayout dropDownMenu;
	/**
	 * Total intervals in the workout, shown as the denominator of the interval counter; 0 until
	 * updateCardioWidget computes it.
	 */
	private int circuitCount;
	/**
	 * Number shown for the interval that updateCardioWidget displays next; it is incremented after
	 * each display.
	 */
	private int circuitCounter = 1;

    /**
     * Seconds for the whole workout, counting the middle circuits once per repetition.
     */
    private Long totalCircuitDuration = 0L;
    /**
     * Seconds of the circuits after the current one; adding the time left in the current interval
     * gives the overall countdown.
     */
    private Long remainingTotalCircuitDuration = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getActivity().getSharedPreferences(CARDIO_TIMER_PREFERENCES,
                Context.MODE_PRIVATE);

        robotoThinFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");

        getArguments().getInt(PARAM_PAGE_NUMBER);
        exercise = getArguments().getParcelable(PARAM_EXERCISE);
        // The saved state belongs to the exercise that saved it; another one starts afresh.
        if (!exercise.getLabel().equals(prefs.getString(PREF_EXERCISE, exercise.getLabel()))) {
            prefs.edit().clear().apply();
        }

        dbHelper = new DatabaseHelper(getSherlockActivity(), getString(R.string.fitness_database));

		// With no saved state the counter starts at 1 and the count stays 0, so onCreateView does
		// not show a counter until updateCardioWidget runs.
		circuitCounter = prefs.getInt(PREF_CIRCUIT_COUNTER, 1);
		circuitCount = prefs.getInt(PREF_CIRCUIT_COUNT, 0);

		configureCardioMultiplier();

        selectedCircuitIndex = prefs.getInt(PREF_SELECTED_CIRCUIT_INDEX, 0);

        // Circuits passed in the arguments win; only an exercise without any is filled from the
        // database.
        if(exercise.getCardioCircuits().size() == 0) {
            setExerciseValues();
		}
        // Must run after the circuits are loaded, because it reads them by index.
        calculateTotalCircuitDuration();
	}

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Ensures the multiplier is set before the rows and chart are built, since defineCircuits
        // loops on it.
        configureCardioMultiplier();
        final View rootView = inflater.inflate(R.layout.exercise_detail_cardio, container, false);

        WebView detailContent = (WebView)rootView.findViewById(R.id.html_content);
        detailContent.loadUrl(getString(R.string.cardio_info_webpage));

        nextExerciseLabel = (TextView)rootView.findViewById(R.id.nextExercise);
        intervalCounterLabel = (TextView)rootView.findViewById(R.id.intervalCounter);
        intervalCounterLabel.setTypeface(robotoThinFont);
        if(circuitCount > 0)
        	intervalCounterLabel.setText(circuitCounter + "/" + circuitCount);

        linearChart = (LinearLayout)rootView.findViewById(R.id.linearChart);
        cardioLine = rootView.findViewById(R.id.cardioLine);

        // Builds the interval rows and the bar chart before restore(), which needs the arrow list
        // to mark the current bar.
        defineCircuits(inflater, rootView);

        ImageView resetButton = (ImageView)rootView.findViewById(R.id.resetButton);
        resetButton.setOnClickListener(this);

        cardio = (CardioTimerWidget)rootView.findViewById(R.id.cardioTimer);
        cardio.setCardioTimerListener(this);

        final ViewGroup contentView = (ViewGroup)rootView.findViewById(R.id.scrollContent);

        scrollView = (ScrollView)rootView.findViewById(R.id.scroller);
        // Swipes on the scroll view go to OnSwipeTouchListener, while plain taps on the scroll
        // view or its content are passed on as a click on the timer widget.
        scrollView.setOnTouchListener(new OnSwipeTouchListener(this, scrollView, contentView));
        scrollView.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                cardio.performClick();
            }           
        });
        contentView.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                cardio.performClick();
            }           
        });

        countdownTimeLabel = (TextView)rootView.findViewById(R.id.timer);
        countdownTimeLabel.setTypeface(robotoThinFont);

        TextView title = (TextView)rootView.findViewById(R.id.actionbarTitle);
        title.setText(exercise.getLabel());

        LinearLayout leftSide = (LinearLayout)rootView.findViewById(R.id.leftSide);
        // Runs after layout, when heights are known. The top padding pushes the content down until
        // only a 160dp band shows above the bottom. Example: grandparent height 1200px at density
        // 2 gives fullSize 320 and a top padding of 880, plus a 40px bottom padding.
        leftSide.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
			@Override
            public void onGlobalLayout() {
                // If the fragment is not attached, nothing is done and the listener stays
                // registered, so it tries again on a later layout pass.
                if(isAdded()) {
                    int mainContentHeight = ((View)scrollView.getParent().getParent()).getHeight();
                    float density = Resources.getSystem().getDisplayMetrics().density;
                    int fullSize = (int)(160 * density);
                    contentView.setPadding(contentView.getPaddingLeft(), 
                        Math.round(mainContentHeight - fullSize), 
                        contentView.getPaddingRight(), 
                        Math.round(20 * density));
                    scrollView.fullScroll(ScrollView.FOCUS_UP);

                    // removeOnGlobalLayoutListener exists only from Jelly Bean; older releases use
                    // the deprecated removeGlobalOnLayoutListener. Removing itself makes the
                    // padding apply once.
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });

        dropDownMenu = (LinearLayout)rootView.findViewById(R.id.dropdownMenu);
        // The menu starts hidden; the settings button toggles it, and reset and restore hide it
        // again.
        dropDownMenu.setVisibility(View.GONE);

        // Must follow the lookups of the timer, labels, countdown label and drop-down menu, which
        // restore() and updateCardioWidget use.
        restore();

        exerciseListing = (TextView)rootView.findViewById(R.id.exerciseList);
        settings = (TextView)rootView.findViewById(R.id.exerciseSettings);
        
        exerciseListing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving for the exercise list discards the saved progress and stops the timer.
                // The list replaces this page in content_frame and is put on the back stack, so
                // Back returns here.
                reset();
                dropDownMenu.setVisibility(View.GONE);

                Fragment exerciseFrag = Fragment.instantiate(getSherlockActivity(), ExerciseListFragment.class.getCanonicalName());
                FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, exerciseFrag);
                ft.addToBackStack("");
                ft.commit();
            }
        });

        ImageView btnSettings = (ImageView)rootView.findViewById(R.id.btnSettings);
        btnSettings.setVisibility(View.VISIBLE);
        btnSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dropDownMenu.getVisibility() == View.GONE) {
                    dropDownMenu.setVisibility(View.VISIBLE);
                } else {
                    dropDownMenu.setVisibility(View.GONE);
                }
            }
        });

        settings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer state is cleared before the wizard activity opens, so coming back
                // starts from the first interval.
                reset();
                dropDownMenu.setVisibility(View.GONE);

                Intent myIntent = new Intent(getSherlockActivity(), ExerciseWizardActivity.class);
                getSherlockActivity().startActivity(myIntent);
            }
        });

        ImageView btnHome = (ImageView)rootView.findViewById(R.id.btnHome);

        // Requires the host activity to be a MainActivity. On phones the button stops the timer
        // and opens the sliding menu; on tablets it is hidden but keeps its space.
        if (!((MainActivity)getActivity()).isTablet()) {
            btnHome.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cardio.stop();
                    ((SlidingFragmentActivity)getSherlockActivity()).getSlidingMenu().showMenu(true);
                }
            });
        } else {
            btnHome.setVisibility(View.INVISIBLE);
        }

        // Posted so it runs after the pending layout: it shows the timer views and scrolls back to
        // the top.
        scrollView.post(new Runnable() {
            public void run() {
                setImageMode(ImageMode.IMAGE_MODE_CLEAR);
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        selectBarGraphIndicator();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The widget is stopped before its remaining time is read, so the stored value is where
        // the interval stopped.
        cardio.stop();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREF_REMAINING_TIME, cardio.getRemainingTime());
        editor.putLong(PREF_TOTAL_REMAINING_TIME, remainingTotalCircuitDuration);
        editor.putInt(PREF_SELECTED_CIRCUIT_INDEX, selectedCircuitIndex);
        // Stores counter - 1 so that restore's call to updateCardioWidget shows the same number
        // again. Example: on screen 2/4 with circuitCounter at 3, 2 is stored; on return restore
        // shows 2/4 and the counter becomes 3.
        editor.putInt(PREF_CIRCUIT_COUNTER, circuitCounter - 1);
        editor.putInt(PREF_CIRCUIT_COUNT, circuitCount);
        editor.putString(PREF_EXERCISE, exercise.getLabel());
        editor.apply();
	}

    @Override
    public void onResume() {
        configureCardioMultiplier();
        // Read before anything indexes the circuit list, since onResume uses the saved position.
        selectedCircuitIndex = prefs.getInt(PREF_SELECTED_CIRCUIT_INDEX, 0);
        super.onResume();

        // This index comes from preferences, saved by this same exercise.
        long time = exercise.getCardioCircuits().get(selectedCircuitIndex).getTime();
        // Without saved state, the full length of the current circuit is used as its remaining
        // time.
        Long remainingCircuitTime = prefs.getLong(PREF_REMAINING_TIME, time);

        cardio.setRemainingTime(prefs.getLong(PREF_REMAINING_TIME, remainingCircuitTime));

        // A saved remaining time of 0 skips this block, leaving the totals and label as restore()
        // set them.
        if(remainingCircuitTime != 0) {
            remainingTotalCircuitDuration = prefs.getLong(PREF_TOTAL_REMAINING_TIME, remainingTotalCircuitDuration);
            // Overall countdown is the saved time after the current circuit plus the time left in
            // it. Example: 300 + 45 seconds shows 5:45.
            updateCountdownTimeLabel(
                    prefs.getLong(PREF_TOTAL_REMAINING_TIME, remainingTotalCircuitDuration) + remainingCircuitTime);

            scrollView.post(new Runnable() {
                public void run() {
                    setImageMode(ImageMode.IMAGE_MODE_CLEAR);
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });
        }
    }

    private void setExerciseValues() {
        // Each database row gives a circuit: its label becomes the title and its extra column,
        // parsed as whole seconds, the time. A non-numeric extra makes Integer.parseInt throw
        // NumberFormatException.
        for(DisplayRow row : retrieveCircuits()) {
            Circuit circuit = new Circuit();
            circuit.setTitle(row.getLabel());
            circuit.setTime(Integer.parseInt(row.getExtra()));
            exercise.addCircuit(circuit);
        }
    }

    /**
     * Counts the first and last circuits once and the middle ones once per multiplier. Example:
     * times 120, 60, 30 and 180 with multiplier 1 give 120 + 180 + 60 + 30 = 390 seconds. An empty
     * circuit list makes get(0) throw IndexOutOfBoundsException.
     */
    public void calculateTotalCircuitDuration() {
        totalCircuitDuration = 0L;

        totalCircuitDuration += exercise.getCardioCircuits().get(0).getTime();
        totalCircuitDuration += exercise.getCardioCircuits().get(exercise.getCardioCircuits().size() - 1).getTime();

        for(int i=1; i<=cardioMultiplier; i++) {
            for(int j=1; j<(exercise.getCardioCircuits().size() - 1); j++) {
                totalCircuitDuration += exercise.getCardioCircuits().get(j).getTime();
            }
        }
    }

    public void configureCardioMultiplier() {
        cardioMultiplier = 1;
    }

    private List<DisplayRow> retrieveCircuits() {
        List<DisplayRow> circuits = null;
        try {
            // Looks up the rows for this exercise's EXERCISE_ID extra, built by
            // CardioCircuitBuilder. Any Throwable is logged, and null is returned in its place.
            String [] params = {exercise.getExtras().getString("EXERCISE_ID")};
            circuits = dbHelper.query("cardioExercises", CardioCircuitBuilder.class.getCanonicalName(), params);
        } catch(Throwable t) {
            Log.e("","",t);
        }

        return circuits;
    }

    /**
     * The list gets one row per interval as it will run: first, the middle circuits repeated
     * multiplier times, then the last. The chart gets one bar per circuit, so the middle bars are
     * added only on the first pass. Only the first bar starts with its arrow shown.
     */
    private void defineCircuits(LayoutInflater inflater, View view) {
        LinearLayout circuitList = (LinearLayout)view.findViewById(R.id.circuit_list);
        List<Bar> bars = new LinkedList<Bar>();

        addCardioIntervalRow(inflater, circuitList, 0);
        CircuitType type = CircuitType.forTitle(exercise.getCardioCircuits().get(0).getTitle());
        bars.add(new Bar(Color.parseColor(type.getColorLight()), type.getBarHeight(), true));

        for(int i=1; i<=cardioMultiplier; i++) {
            for(int j=1; j<(exercise.getCardioCircuits().size() - 1); j++) {
                addCardioIntervalRow(inflater, circuitList, j);
                if(i == 1) {
					type = CircuitType.forTitle(exercise.getCardioCircuits().get(j).getTitle());
					bars.add(new Bar(Color.parseColor(type.getColorLight()), type.getBarHeight(), false));
				}
            }
        }

        addCardioIntervalRow(inflater, circuitList, exercise.getCardioCircuits().size() - 1);
        type = CircuitType.forTitle(exercise.getCardioCircuits().get(exercise.getCardioCircuits().size() - 1).getTitle());
        bars.add(new Bar(Color.parseColor(type.getColorLight()), type.getBarHeight(), false));


        drawChart(bars);
    }

    public void addCardioIntervalRow(LayoutInflater inflater, LinearLayout circuitList, int circuitIndex) {
        View cardioIntervalView = inflater.inflate(R.layout.cardio_chart_row, circuitList, false);
        Circuit row = exercise.getCardioCircuits().get(circuitIndex);

        createCardioIntervalRow(cardioIntervalView, row);

        circuitList.addView(cardioIntervalView);
    }

    /**
     * Example: a 90 second circuit gives the detail text "(01:30) " followed by the type's detail.
     */
    public void createCardioIntervalRow(View cardioIntervalView, Circuit row) {
        TextView category = (TextView)cardioIntervalView.findViewById(R.id.category);

        CircuitType circuitType = CircuitType.forTitle(row.getTitle());

        category.setText(circuitType.getShortTitle());

        // Gradient runs top to bottom from the type's light colour to its dark colour.
        int[] colors = {Color.parseColor(circuitType.getColorLight()), Color.parseColor(circuitType.getColorDark())};

        // setBackground is only available from Jelly Bean on
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            category.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors));
        }
        else {
            category.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors));
        }

        int circuitTime = row.getTime();

        TextView detail = (TextView)cardioIntervalView.findViewById(R.id.detail);
        detail.setText("(" + String.format("%02d:%02d", circuitTime/60, circuitTime%60) + ") " + circuitType.getDetail());
    }

    public void drawChart(List<Bar> barsToInsert) {
        // Uses the chart's declared layout height in pixels, so the layout must give it a fixed
        // size for the bar heights to come out positive.
        int height = linearChart.getLayoutParams().height;
        selectedExerciseIndicators.clear();

        for(int i=0; i<barsToInsert.size(); i++) {
            boolean hasSpace = false;
            // Adds a half-width spacer after the first bar and after the second-to-last bar,
            // setting the first and last circuits apart from the middle ones. With two bars both
            // tests hit index 0 and only one spacer is added.
            if ((i == 0) || ((i == barsToInsert.size() - 2))) {
                hasSpace = true;
            }

            LinearLayout barLayout = new LinearLayout(getActivity());
            barLayout.setOrientation(LinearLayout.VERTICAL);
            barLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));
            LinearLayout.LayoutParams barLayoutParams = (LinearLayout.LayoutParams)barLayout.getLayoutParams();

            barLayoutParams.gravity = Gravity.BOTTOM;
            barLayout.setGravity(Gravity.BOTTOM);
            barLayoutParams.weight = 1;
            barLayout.setLayoutParams(barLayoutParams);

            View bar = new View(getActivity());
            bar.setBackgroundColor(barsToInsert.get(i).getColor());
            // Each size unit is a fifth of the chart height. Example: height 200px and size 3 give
            // a 120px bar; size 5 fills the height.
            int barHeight = (int)(barsToInsert.get(i).getSize() * 0.20f * height);

            bar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)bar.getLayoutParams();

            params.gravity = Gravity.BOTTOM;
            bar.setLayoutParams(params);

            barLayout.addView(bar);

            ImageView selectedExerciseIndicator = new ImageView(getActivity());
            selectedExerciseIndicator.setBackgroundResource(R.drawable.chart_progress_arrow);
            // Arrow is a square one fifth of the chart height, 5px below its bar.
            selectedExerciseIndicator.setLayoutParams(new LinearLayout.LayoutParams((int)(height * 0.20f), (int)(height * 0.20f)));
            LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams)selectedExerciseIndicator.getLayoutParams();

            imageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            imageLayoutParams.setMargins(0, 5, 0, 0);

            selectedExerciseIndicator.setVisibility(barsToInsert.get(i).isSelected()? View.VISIBLE: View.INVISIBLE);
            // Added in bar order, so selectBarGraphIndicator can match list position to circuit
            // index.
            selectedExerciseIndicators.add(selectedExerciseIndicator);

            barLayout.addView(selectedExerciseIndicator);

            linearChart.addView(barLayout);

            if(hasSpace) {
                LinearLayout spaceLayout = new LinearLayout(getActivity());

                spaceLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));
                LinearLayout.LayoutParams spaceParams = (LinearLayout.LayoutParams)spaceLayout.getLayoutParams();

                spaceParams.weight = 0.5f;

                spaceLayout.setLayoutParams(spaceParams);

                linearChart.addView(spaceLayout);
            }
        }
    }

    public void onTick(long time) {
        // Example: 120 seconds after the current circuit and a tick of 45 show 2:45.
        if(selectedCircuitIndex < exercise.getCardioCircuits().size()) {
            updateCountdownTimeLabel(remainingTotalCircuitDuration + time);
        }
    }

    public void onCompleted() {
        // Does nothing after the last circuit, so the timer stays finished. Otherwise it loads the
        // next circuit and clicks the widget, leaving what that click does to the widget.
        if(selectedCircuitIndex < exercise.getCardioCircuits().size() - 1) {
            selectedCircuitIndex++;
            updateCardioWidget();
            cardio.performClick();
        }
    }

    private void updateCardioWidget() {
        // When middle circuits still have repetitions left, reaching the last index uses up one
        // repetition and jumps back to the second circuit.
        if(((cardioMultiplier != null) && (cardioMultiplier > 1)) && (selectedCircuitIndex == exercise.getCardioCircuits().size() - 1)) {
            cardioMultiplier--;
            selectedCircuitIndex = 1;
        }

        boolean isLoopToSecondCircuit = false;
        // On the second-to-last circuit with repetitions left, the next-up label names the second
        // circuit, where the loop will return.
        if((cardioMultiplier > 1) && (selectedCircuitIndex == exercise.getCardioCircuits().size() - 2)) {
            isLoopToSecondCircuit = true;
        }

        if(selectedCircuitIndex < exercise.getCardioCircuits().size()) {
            Circuit row = exercise.getCardioCircuits().get(selectedCircuitIndex);

            cardio.setColors(row.getType().getColorDark(), row.getType().getColorLight());
            cardio.setTimer(row.getTime());
            cardio.setTitle(row.getTitle());
            
            // Example: four circuits with multiplier 1 give (4 - 2) * 1 + 2 = 4 intervals.
            circuitCount = ((exercise.getCardioCircuits().size() - 2)*cardioMultiplier)+2; // first and last circuit run once
            intervalCounterLabel.setText(circuitCounter + "/" + circuitCount);
            
            // On the final circuit the next-up label is emptied.
            if((selectedCircuitIndex + 1) < exercise.getCardioCircuits().size()) {
                nextExerciseLabel.setText("NEXT UP: " + exercise.getCardioCircuits().get(isLoopToSecondCircuit? 1: selectedCircuitIndex+1).getTitle());
            } else {
                nextExerciseLabel.setText("");
            }

            selectBarGraphIndicator();

            // Removing the newly loaded circuit's time keeps this total as the time after the
            // current interval.
            remainingTotalCircuitDuration -= exercise.getCardioCircuits().get(selectedCircuitIndex).getTime();
            
			circuitCounter++;
        }
    }

    /**
     * Shows the arrow whose position equals selectedCircuitIndex and hides the rest; an index past
     * the last bar hides all of them.
     */
    public void selectBarGraphIndicator() {
        int counter = 0;
        for(ImageView selectedImageIndicator: selectedExerciseIndicators) {
            if(counter == selectedCircuitIndex) {
                selectedImageIndicator.setVisibility(View.VISIBLE);
            } else {
                selectedImageIndicator.setVisibility(View.INVISIBLE);
            }

            counter++;
        }
    }

    /**
     * Converts whole seconds to minutes:seconds with minutes uncapped. Example: 390 gives 6:30 and
     * 3725 gives 62:05. Values outside the int range make safeLongToInt throw.
     */
    private void updateCountdownTimeLabel(long remainingTime) {
        int seconds = safeLongToInt(remainingTime);
        long minutes = remainingTime / 60;
        seconds = seconds % 60;
        
        countdownTimeLabel.setText(String.format("%d:%02d", minutes, seconds));
    }

    @Override
    public void opaqueExerciseImage(int progress) {
    }

    @Override
    public void setImageMode(ImageMode mode) {
        // IMAGE_MODE_BLURRED uses INVISIBLE, so the hidden views keep their place in the layout;
        // other modes change nothing.
        switch(mode) {
            case IMAGE_MODE_CLEAR:
                cardio.setVisibility(View.VISIBLE);
                nextExerciseLabel.setVisibility(View.VISIBLE);
                linearChart.setVisibility(View.VISIBLE);
                cardioLine.setVisibility(View.VISIBLE);
                break;
            case IMAGE_MODE_BLURRED:
                cardio.setVisibility(View.INVISIBLE);
                linearChart.setVisibility(View.INVISIBLE);
                nextExerciseLabel.setVisibility(View.INVISIBLE);
                cardioLine.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Throws IllegalArgumentException instead of truncating a value outside the int range.
     */
    private int safeLongToInt(long number) {
        if(number < Integer.MIN_VALUE || number > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                (number + " cannot be cast to int without changing its value.");
        } else {
            return (int)number;
        }
    }

    @Override
    public void onClick(View v) {
        reset();
        cardio.setMode(TimerMode.STOPPED);
    }

    @Override
    public void reset() {
        // Clears every key in the file, so the next onResume finds no saved state and falls back
        // to defaults.
        getActivity().getSharedPreferences(CARDIO_TIMER_PREFERENCES,
                Context.MODE_PRIVATE).edit().clear().apply();
        cardio.stop();
        selectedCircuitIndex = 0;
        circuitCounter = 1;
        remainingTotalCircuitDuration = totalCircuitDuration;
        // Read before updateCardioWidget runs, so the timer is given the first circuit's full
        // length.
        Circuit row = exercise.getCardioCircuits().get(selectedCircuitIndex);
        // updateCardioWidget shows interval 1 and counts on, so the next interval counts as 2.
        updateCardioWidget();
        cardio.setRemainingTime(row.getTime());
        // Shows the whole workout length. The running sum of the remaining circuits is handled
        // separately, and onTick adds the time left in the current interval to it.
        updateCountdownTimeLabel(totalCircuitDuration);
        dropDownMenu.setVisibility(View.GONE);
    }

    /**
     * Like reset(), but keeps the index and counter loaded from the preferences and leaves them
     * saved. The remaining total here subtracts only the current circuit's time; onResume replaces
     * it with the saved value when one exists.
     */
    private void restore() {
        cardio.stop();
        remainingTotalCircuitDuration = totalCircuitDuration;
        Circuit row = exercise.getCardioCircuits().get(selectedCircuitIndex);
        updateCardioWidget();
        cardio.setRemainingTime(row.getTime());
        updateCountdownTimeLabel(totalCircuitDuration);
        dropDownMenu.setVisibility(View.GONE);
        setImageMode(ImageMode.IMAGE_MODE_CLEAR);
    }


    /**
     * One chart column: its colour, its height in fifths of the chart, and whether its arrow
     * starts out visible.
     */
    private class Bar {
        private final int size;
        private final int color;
        private final boolean isSelected;

        public Bar(int color, int size, boolean selectedIndicator) {
            this.color = color;
            this.size = size;
            isSelected = selectedIndicator;
        }

        public int getColor() { return color; }

        public int getSize() { return size; }

        public boolean isSelected() { return isSelected; }
    }
}
