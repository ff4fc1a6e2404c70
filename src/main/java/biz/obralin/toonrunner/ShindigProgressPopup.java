/*
 * Shows the player's progress in the current shindig event: a title, the time left, the collected
 * count, a progress bar that animates into place, and three prize tiers, each with a chest.
 * Tapping a chest does one of three things: it starts a reward grant through ToonInGameJNI, it
 * opens an "earn" panel for a tier not yet reached, or it hides that panel. A grant either
 * finishes at once, which plays the chest-open particle and burst animation, or stays pending.
 * While pending, a spinner runs and a timeout waits until a ShindigGrantRewardComplete event
 * arrives over EventBus. The pendingTier and chestOpening fields together keep to one grant or
 * opening at a time, and onDetach undoes the EventBus registration and timers that onCreateView
 * and the grant paths set up.
 */
package biz.obralin.toonrunner;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.obralin.ethanolaudio.AudioWrapperJNI;
import biz.obralin.toonrunner.Game.ShindigTracker;

import com.dalretec.runner.catrun.aventuregame.R;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.EconomyFullSyncEvent;
import com.meldelix.alravan.events.ShindigCollectedEvent;
import com.meldelix.alravan.events.ShindigEventOverCloseEvent;
import com.meldelix.alravan.events.ShindigGrantRewardComplete;
import com.meldelix.alravan.events.ShindigLevelsRefreshed;
import com.meldelix.alravan.events.ShindigRewardGrantedEvent;
import com.meldelix.alravan.managers.ConnectionManager;
import com.meldelix.alravan.managers.AlravanConfigManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Random;

public class ShindigProgressPopup extends ShindigPopup
{
	ImageView loadingArrows;
	TextView loadingText;

	View closeButton;
	/**
	 * Main-looper handler that carries the 15-second loading timeout; onDetach clears its
	 * callbacks and sets it to null.
	 */
	Handler handler;
	/**
	 * Read from the arguments in onCreate and used only to tag the analytics count as "autopop" or
	 * "click".
	 */
	private boolean autoPopped;
	TextView timeRemaining;

	LinearLayout earnLinearLayout;

	/**
	 * True from the start of playChestOpen until its delayed runnable grants the reward. Meanwhile
	 * onChestClicked will not start a grant and onGrantRewardComplete does nothing.
	 */
	boolean chestOpening = false;

	// tier last examined in the earn panel, and tier whose reward grant is pending (-1 when none)
	private int examinedTier = -1;
	/**
	 * While this is not -1, onChestClicked ignores taps and refreshState leaves the layout alone.
	 * It is cleared by onGrantRewardComplete, by the timeout runnable, or when grantNextReward
	 * finds nothing to grant.
	 */
	private int pendingTier = -1;
	/**
	 * Armed only when a grant is left pending. The runnable clears pendingTier, hides the spinner
	 * and shows a TimeoutPopup, unless onGrantRewardComplete or onDetach cancels it first.
	 */
	private Handler timeoutHandler = null;
	private Runnable timeoutRunnable = null;

	/**
	 * Null until the first showEventOver inflates the stub; after that the same layout is reused.
	 */
	ShindigEventOverLayout eventOverLayout;
	ViewStub eventOverViewStub;

	ImageView rewardLoadingIcon;

	/**
	 * Index 0 is the subtitle icon and indexes 1 to 3 are the prize icons, so tier i uses entry i
	 * + 1.
	 */
	ArrayList<ImageView> subtitleIcons = new ArrayList<ImageView>(4);
	/**
	 * These per-tier lists are indexed 0 to 2 by tier, in the order bindViews adds them.
	 */
	ArrayList<TextView> chestCollectTexts = new ArrayList<TextView>(3);
	ArrayList<ImageView> chestCollectBacks = new ArrayList<ImageView>(3);
	ArrayList<ImageView> tapCollectBacks = new ArrayList<ImageView>(3);
	ArrayList<TextView> prizeCounts = new ArrayList<TextView>(3);
	ArrayList<ImageView> prizeChecks = new ArrayList<ImageView>(3);
	ArrayList<ImageView> prizeCountBoxes = new ArrayList<ImageView>(3);
	ArrayList<ImageView> chestBacks = new ArrayList<ImageView>(3);
	ArrayList<ImageView> collectBursts = new ArrayList<ImageView>(3);

	View earnTransparent;
	ImageView earnBack;
	ImageView earnCellBackground;
	TextView earnTitle1, earnTitle2;
	/**
	 * The six views that setEarnPanelVisible shows and hides together. The EconomyFullSyncEvent
	 * handler reads the visibility of entry 0 to tell whether the panel is showing.
	 */
	ArrayList<View> earnViews = new ArrayList<View>(6);

	/**
	 * Filled once by createParticles and reused for every chest opening.
	 */
	private ArrayList<View> particleViews = new ArrayList<View>(20);
	/**
	 * Particle i uses entry i % 3, so the three images repeat in turn across the 20 particles.
	 */
	private static final int[] particleDrawables = new int[]{
			R.drawable.coin,
			R.drawable.life_small,
			R.drawable.buck
	};

	/**
	 * The flag goes into the arguments bundle under "autopopped" so it comes back in onCreate if
	 * the fragment is recreated.
	 */
	static public ShindigProgressPopup newInstance(boolean autoPop)
	{
		ShindigProgressPopup f = new ShindigProgressPopup();

		Bundle args = new Bundle();
		args.putBoolean("autopopped", autoPop);
		f.setArguments(args);

		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Read before super.onCreate. Without arguments, autoPopped stays false and the view
		// counts as a click.
		if (getArguments() != null)
			autoPopped = getArguments().getBoolean("autopopped");
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.shindig_progress_popup, container);
		if (rootView != null)
		{
			closeButton = rootView.findViewById(R.id.shindig_progress_close_button);

			loadingArrows = rootView.findViewById(R.id.shindig_progress_loading_arrows);
			loadingText = rootView.findViewById(R.id.shindig_progress_loading_text);

			rewardLoadingIcon = rootView.findViewById(R.id.shindig_reward_loading_icon);
			// The reward spinner stays hidden until a grant is left pending.
			rewardLoadingIcon.setVisibility(View.INVISIBLE);

			// show the loading initially
			setLoadingState(1, loadingArrows, loadingText);
			
			setupCloseButton();
			bindViews();
			setTopBarVisible(true);

			dimAmount = 0.7f;
			dimBackground = true;
			handler = new Handler(Looper.getMainLooper());
			// After 15000 ms the loading indicator switches to the timed-out state. onDetach
			// removes this callback, so it cannot fire on a detached popup.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					setLoadingState(Constants.LOADING_STATE_TIMEDOUT, loadingArrows, loadingText);
				}
			}, 15000);

			// Particles must exist before any chest opens, because playChestOpen posts its grant
			// runnable on particleViews.get(0).
			createParticles();

			float percent = ToonInGameJNI.getShindigPercentComplete();

			// A percent of 1.0 or more is reported as "complete", and anything lower as
			// "incomplete".
			AlravanTrackConstants.ztCount(221, "", "",
					autoPopped ? "autopop" : "click",
					(percent >= 1.0) ? "complete" : "incomplete",
					String.valueOf(ToonInGameJNI.getShindigCollectedCount()), ToonInGameJNI.getShindigId(), 1);

			// go straight to the event-over layout if needed
			eventOverViewStub = rootView.findViewById(R.id.shindig_event_over_view_stub);
			// May swap straight to the event-over layout, or to the no-event state, before the
			// user does anything.
			refreshState();

			setTitleHeader(rootView.findViewById(R.id.shindig_progress_title_header));

			// Registered only after every view is bound, so the event handlers always find their
			// views.
			EventBus.getDefault().register(this);
		}
		
		return rootView;
	}
	
	private void setupCloseButton()
	{
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dismiss();
			}
		});
		
		UIUtils.setupButton(closeButton);
	}
	
	/**
	 * Hiding the panel also hides every chest back and resets the loading indicator to state 1,
	 * which undoes what the examine branch of onChestClicked shows.
	 */
	final void setEarnPanelVisible(boolean visible)
	{
		int vis = visible ? View.VISIBLE : View.INVISIBLE;
		for (View v : earnViews)
			v.setVisibility(vis);
		
		if (!visible)
		{
			for (View v : chestBacks)
				v.setVisibility(View.INVISIBLE);

			// re-display the loading state
			setLoadingState(1, loadingArrows, loadingText);
		}
	}
	
	/**
	 * Handles a tap on the chest for tier index; taps are ignored entirely while a grant is
	 * pending. An available tier with no opening in progress starts a grant. A tier whose goal is
	 * not reached opens the earn panel. Any other case, such as a tier that is reached and already
	 * claimed, hides the panel.
	 */
	private void onChestClicked(int index)
	{
		if (pendingTier == -1)
		{
			if (ToonInGameJNI.isShindigRewardAvailableForTier(index) && !chestOpening)
			{
				// With no network, only the NoNetworkPopup appears and no grant is attempted.
				if (ConnectionManager.isConnected(getActivity()))
				{
					AlravanTrackConstants.ztCount(222, "", "",
							"collect_bonus", "", String.valueOf(index),
							ToonInGameJNI.getShindigId(), 1);

					// Clicked on an available reward
					if (ToonInGameJNI.grantShindigRewardForTier(index))
					{
						// A pending grant waits for ShindigGrantRewardComplete; otherwise the
						// reward is already known and the chest opens at once.
						if (ToonInGameJNI.isGrantRewardPending())
						{
							timeoutHandler = new Handler(Looper.getMainLooper());
							timeoutRunnable = new Runnable()
							{
								@Override
								public void run()
								{
									// set the pending tier to -1 so it won't block anything
									pendingTier = -1;
									hideRewardLoading();

									// pop up a timeout warning
									Popup.showPopup(TimeoutPopup.newInstance(), "fragment_timeout", getActivity());
								}
							};
							// The configured timeout is in seconds, so 30 seconds posts the
							// runnable after 30000 ms.
							timeoutHandler.postDelayed(timeoutRunnable, 1000 * AlravanConfigManager.getEconomyTimeoutInSeconds());

							// Set after the timeout is armed. From here on, taps and refreshState
							// are blocked until the grant completes or times out.
							pendingTier = index;
							startRotationAnimation();
						}
						else
						{
							String pendingGrantedRewardId = ToonInGameJNI.getShindigRewardForTier(index);
							// A null or empty reward id leaves the popup unchanged: no animation
							// and no grant.
							if (pendingGrantedRewardId != null && !pendingGrantedRewardId.isEmpty())
							{
								hideRewardLoading();
								playChestOpen(index);
							}
						}
					}
				}
				else
				{
					Popup.showPopup(NoNetworkPopup.newInstance(), "fragment_no_network", getActivity());
				}
			}
			else if (ToonInGameJNI.getShindigCollectedCount() < ToonInGameJNI.getShindigGoalAtIndex(index))
			{
				AlravanTrackConstants.ztCount(222, "", "",
						"examine_award", "", String.valueOf(index),
						ToonInGameJNI.getShindigId(), 1);

				// Remembered so the panel can be refreshed for this tier when an economy sync
				// arrives.
				examinedTier = index;
				setLoadingState(getLoadingState(index, earnLinearLayout, false), loadingArrows, loadingText);

				// hide all of the chest shells and show only the clicked reward
				for (int i = 0; i < chestBacks.size(); i++)
					chestBacks.get(i).setVisibility((i == index) ? View.VISIBLE : View.INVISIBLE);

				setEarnPanelVisible(true);
			}
			else
			{
				setEarnPanelVisible(false);
			}
		}
	}
	
	/**
	 * Looks up every view into the per-tier lists in tier order, fills in the texts, sets the tier
	 * visuals and wires the chest and earn listeners. It also starts the progress animation. It
	 * must run after rootView is inflated and before refreshState.
	 */
	private void bindViews()
	{
		ArrayList<ImageView> chests = new ArrayList<ImageView>(3);
		
		TextView title = rootView.findViewById(R.id.shindig_progress_title);
		subtitleIcons.add(rootView.findViewById(R.id.shindig_progress_subtitle_icon));
		subtitleIcons.add(rootView.findViewById(R.id.shindig_progress_prize_icon1));
		subtitleIcons.add(rootView.findViewById(R.id.shindig_progress_prize_icon2));
		subtitleIcons.add(rootView.findViewById(R.id.shindig_progress_prize_icon3));
		timeRemaining = rootView.findViewById(R.id.shindig_progress_time_remaining2);
		prizeCounts.add(rootView.findViewById(R.id.shindig_progress_prize_count1));
		prizeCounts.add(rootView.findViewById(R.id.shindig_progress_prize_count2));
		prizeCounts.add(rootView.findViewById(R.id.shindig_progress_prize_count3));
		prizeChecks.add(rootView.findViewById(R.id.shindig_progress_prize_check1));
		prizeChecks.add(rootView.findViewById(R.id.shindig_progress_prize_check2));
		prizeChecks.add(rootView.findViewById(R.id.shindig_progress_prize_check3));
		TextView myScore = rootView.findViewById(R.id.shindig_progress_my_score);
		ProgressBar prizeBar = rootView.findViewById(R.id.shindig_progress_prize_bar);
		chests.add(rootView.findViewById(R.id.shindig_progress_chest1));
		chests.add(rootView.findViewById(R.id.shindig_progress_chest2));
		chests.add(rootView.findViewById(R.id.shindig_progress_chest3));

		chestBacks.add(rootView.findViewById(R.id.shindig_progress_chest_back1));
		chestBacks.add(rootView.findViewById(R.id.shindig_progress_chest_back2));
		chestBacks.add(rootView.findViewById(R.id.shindig_progress_chest_back3));

		collectBursts.add(rootView.findViewById(R.id.shindig_progress_collect_burst1));
		collectBursts.add(rootView.findViewById(R.id.shindig_progress_collect_burst2));
		collectBursts.add(rootView.findViewById(R.id.shindig_progress_collect_burst3));

		prizeCountBoxes.add(rootView.findViewById(R.id.shindig_progress_prize_count_box1));
		prizeCountBoxes.add(rootView.findViewById(R.id.shindig_progress_prize_count_box2));
		prizeCountBoxes.add(rootView.findViewById(R.id.shindig_progress_prize_count_box3));

		chestCollectTexts.add(rootView.findViewById(R.id.shindig_progress_chest_collect_text1));
		chestCollectTexts.add(rootView.findViewById(R.id.shindig_progress_chest_collect_text2));
		chestCollectTexts.add(rootView.findViewById(R.id.shindig_progress_chest_collect_text3));

		chestCollectBacks.add(rootView.findViewById(R.id.shindig_progress_chest_collect_back1));
		chestCollectBacks.add(rootView.findViewById(R.id.shindig_progress_chest_collect_back2));
		chestCollectBacks.add(rootView.findViewById(R.id.shindig_progress_chest_collect_back3));

		tapCollectBacks.add(rootView.findViewById(R.id.shindig_progress_tap_collect_back1));
		tapCollectBacks.add(rootView.findViewById(R.id.shindig_progress_tap_collect_back2));
		tapCollectBacks.add(rootView.findViewById(R.id.shindig_progress_tap_collect_back3));

		earnBack = rootView.findViewById(R.id.shindig_progress_earn_back);
		earnCellBackground = rootView.findViewById(R.id.shindig_progress_earn_cell_background);
		earnTitle1 = rootView.findViewById(R.id.shindig_progress_earn_title1);
		earnTitle2 = rootView.findViewById(R.id.shindig_progress_earn_title2);
		earnLinearLayout = rootView.findViewById(R.id.shindig_progress_earn_linearlayout);
		earnTransparent = rootView.findViewById(R.id.shindig_progress_earn_transparent);

		earnViews.add(earnBack);
		earnViews.add(earnCellBackground);
		earnViews.add(earnTitle1);
		earnViews.add(earnTitle2);
		earnViews.add(earnLinearLayout);
		earnViews.add(earnTransparent);

		title.setText(ToonInGameJNI.getShindigTitle());

		for (ImageView iconView : subtitleIcons)
			PatchingUtils.populateWithImage(getActivity(), ToonInGameJNI.getShindigIcon() + ".png", iconView);

		timeRemaining.setText(ShindigTracker.getShindigExpiresDateStr());

		myScore.setText("" + ToonInGameJNI.getShindigCollectedCount());

		for (ImageView b : collectBursts)
			b.setVisibility(View.INVISIBLE);

		// the earn panel starts hidden
		setEarnPanelVisible(false);
		updatePrizeTiers();
		
		for (int i = 0; i < chests.size(); i++)
		{
			// A final copy of the loop counter, so each listener passes its own tier.
			final int index = i;
			chests.get(i).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onChestClicked(index);
				}
			});
			
			UIUtils.setupButton(chests.get(i));
		}

		earnTransparent.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the earn overlay also grants the next reward when the event is complete;
				// the panel closes in either case.
				if (ToonInGameJNI.isActiveShindigComplete())
					grantNextReward();

				// once the user clicks on 'earn', dismiss the panel
				setEarnPanelVisible(false);
			}
		});

		
		// The fraction is scaled to the bar's 0 to 1000 range; for example, 0.375 complete gives
		// 375. The bar clamps anything above its max.
		int targetProgress = (int) (ToonInGameJNI.getShindigPercentComplete() * 1000);
		prizeBar.setProgress(0);
		prizeBar.setMax(1000);

		ObjectAnimator progressAnimator = ObjectAnimator.ofInt(prizeBar, "progress", targetProgress);
		progressAnimator.setDuration(500);
		progressAnimator.setInterpolator(new DecelerateInterpolator());
		progressAnimator.start();

		// repeats over the next few posted frames
		if (targetProgress > 0)
		{
			// A one-element array gives the anonymous Runnable a counter it can change. Starting
			// at 5, the runnable sets states 4, 3, 2, 1, 0 and -1 on six frames in a row, and
			// stops reposting once the counter drops below 0.
			final int[] timesCalled = new int[1];
			timesCalled[0] = 5;
			rootView.post(new Runnable()
			{
				@Override
				public void run()
				{
					setLoadingState(--(timesCalled[0]), loadingArrows, loadingText);
					if (timesCalled[0] >= 0)
						rootView.post(this);
				}
			});
		}
	}

	/**
	 * Puts each tier in one of three visual states. An available reward shows the collect texts
	 * and backs. A reached goal with no reward left shows the check. Anything else shows the goal
	 * count. The availability test comes first, so a reached tier that has not been claimed still
	 * shows "collect".
	 */
	private void updatePrizeTiers()
	{
		int collectedCount = ToonInGameJNI.getShindigCollectedCount();
		ArrayList<Integer> goals = new ArrayList<Integer>();

		for (int i = 0; i < 3; i++)
		{
			int thisGoal = ToonInGameJNI.getShindigGoalAtIndex(i);

			goals.add(thisGoal);

			// set the score text as regular informational text
			prizeCounts.get(i).setText("" + thisGoal);

			// handle the reward available clickable chest icons
			if (ToonInGameJNI.isShindigRewardAvailableForTier(i))
			{
				chestCollectTexts.get(i).setVisibility(View.VISIBLE);
				chestCollectBacks.get(i).setVisibility(View.VISIBLE);
				tapCollectBacks.get(i).setVisibility(View.VISIBLE);

				prizeCounts.get(i).setVisibility(View.INVISIBLE);
				prizeChecks.get(i).setVisibility(View.INVISIBLE);
				prizeCountBoxes.get(i).setVisibility(View.INVISIBLE);

				subtitleIcons.get(i + 1).setVisibility(View.INVISIBLE);
			}
			// handle the reward already earned clickable chest icons
			else if (collectedCount >= thisGoal)
			{
				chestCollectTexts.get(i).setVisibility(View.INVISIBLE);
				chestCollectBacks.get(i).setVisibility(View.INVISIBLE);
				tapCollectBacks.get(i).setVisibility(View.INVISIBLE);

				prizeCounts.get(i).setVisibility(View.INVISIBLE);
				prizeChecks.get(i).setVisibility(View.VISIBLE);
				prizeCountBoxes.get(i).setVisibility(View.VISIBLE);

				subtitleIcons.get(i + 1).setVisibility(View.VISIBLE);
			}
			// handle the reward not yet available clickable chest icons
			else
			{
				chestCollectTexts.get(i).setVisibility(View.INVISIBLE);
				chestCollectBacks.get(i).setVisibility(View.INVISIBLE);
				tapCollectBacks.get(i).setVisibility(View.INVISIBLE);

				prizeCounts.get(i).setVisibility(View.VISIBLE);
				prizeChecks.get(i).setVisibility(View.INVISIBLE);
				prizeCountBoxes.get(i).setVisibility(View.VISIBLE);

				subtitleIcons.get(i + 1).setVisibility(View.VISIBLE);
			}

			// Every refresh hides the chest backs; only the examine branch of onChestClicked shows
			// one again.
			chestBacks.get(i).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds 20 hidden image views in the particle parent, each sized from the particle dimension
	 * and given a random rotation of 0 to 359 degrees.
	 */
	private void createParticles()
	{
		RelativeLayout parent = rootView.findViewById(R.id.shindig_progress_collect_animation_particles_parent);
		
		Random random = new Random();
		for (int i = 0; i < 20; i++)
		{
			ImageView v = new ImageView(getActivity());
			v.setImageResource(particleDrawables[i % particleDrawables.length]);
			parent.addView(v);
			particleViews.add(v);
			
			// The cast holds because addView without params gives the child the parent
			// RelativeLayout's own layout params type.
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
			p.width = p.height = (int) getActivity().getResources().getDimension(R.dimen.shindig_progress_collect_item_particle_size);
			v.setLayoutParams(p);
			
			v.setVisibility(View.INVISIBLE);
			
			v.setRotation(random.nextInt(360));
		}
	}

	/**
	 * Plays the opening for a tier: a sound, 20 particles flying out from the chest centre, and a
	 * burst. After that it finishes the grant on a timer.
	 */
	private void playChestOpen(int index)
	{
		// Set before any animation, so further taps and grant-complete events do not start a
		// second opening. Cleared once this opening's reward is granted.
		chestOpening = true;

		AudioWrapperJNI.PlaySoundGroupEvent("SocialEvents", "TreasureChest_01", -1);
		
		// figure out center point of chest we're testing
		View chestIcon;
		// Any index other than 0 or 1 falls through to the third chest.
		switch(index)
		{
			case 0: chestIcon = rootView.findViewById(R.id.shindig_progress_chest1); break;
			case 1: chestIcon = rootView.findViewById(R.id.shindig_progress_chest2); break;
			case 2:
			default: chestIcon = rootView.findViewById(R.id.shindig_progress_chest3); break;
		}
		int[] xy = new int[2];
		chestIcon.getLocationOnScreen(xy);
		// Half the width and height are added to the on-screen top-left corner, which gives the
		// chest centre as the particles' start point.
		xy[0] += chestIcon.getWidth() / 2;
		xy[1] += chestIcon.getHeight() / 2;
		
		Random random = new Random();
		int delay = 0;
		for (View v : particleViews)
		{
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
			p.leftMargin = xy[0];
			p.topMargin = xy[1];
			v.setLayoutParams(p);
			
			// The angle is uniform over a full turn and the distance is 15% of the parent's size.
			// For example, an angle of 0 gives dx 0 and dy 0.15, so the particle moves straight
			// down by 15% of the parent's height while it fades.
			double angle = 2 * Math.PI * random.nextDouble();
			double speed = 0.15;
			double dx = speed * Math.sin(angle);
			double dy = speed * Math.cos(angle);
			
			AnimationSet moveSet = new AnimationSet(false);
			TranslateAnimation move = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 0,
					TranslateAnimation.RELATIVE_TO_PARENT, (float) dx,
					TranslateAnimation.RELATIVE_TO_PARENT, 0,
					TranslateAnimation.RELATIVE_TO_PARENT, (float) dy);
			move.setDuration(500);
			move.setStartOffset(delay);
			move.setInterpolator(new LinearInterpolator());
			moveSet.addAnimation(move);
			
			Animation fade = new AlphaAnimation(1, 0);
			fade.setDuration(500);
			fade.setStartOffset(delay);
			fade.setInterpolator(new AccelerateInterpolator());
			moveSet.addAnimation(fade);
			
			v.clearAnimation();
			v.startAnimation(moveSet);
			
			// Starts are staggered 50 ms apart. The 20th particle starts at 950 ms, ends at 1450
			// ms, and the loop leaves delay at 1000.
			delay += 50;
		}

		// Runs at delay + 1000, that is 2000 ms, after every particle has faded. It clears
		// chestOpening, grants the reward through ToonInGameJNI and saves local state.
		particleViews.get(0).postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				hideRewardLoading();
				chestOpening = false;
				ToonInGameJNI.grantPendingShindigReward();
				ToonInGameJNI.saveLocalState(true);
			}
		}, delay + 1000);

		// The burst gets the 1000 ms total delay, so its grow-and-fade-in phase lasts 500 ms.
		playBurstAnimation(index, delay);
	}

	/**
	 * Grows the tier's burst image from 1x to 2x about its centre while it fades in over duration
	 * / 2, then hides it duration / 2 after the animation starts. With 1000 this means 500 ms.
	 */
	private void playBurstAnimation(final int index, final int duration)
	{
		final ImageView v = collectBursts.get(index);
		v.setVisibility(View.VISIBLE);

		// true makes both child animations share one interpolator.
		AnimationSet burstSet = new AnimationSet(true);

		ScaleAnimation biggify = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		biggify.setDuration(duration / 2);

		AlphaAnimation showUp = new AlphaAnimation(0.0f, 1.0f);
		showUp.setDuration(duration / 2);

		burstSet.addAnimation(biggify);
		burstSet.addAnimation(showUp);

		burstSet.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				v.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						v.setVisibility(View.INVISIBLE);
					}
				}, duration / 2);
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});

		v.startAnimation(burstSet);
	}

	@Override
	public void onDetach()
	{
		// drop pending callbacks and release the Handler
		handler.removeCallbacksAndMessages(null);
		handler = null;

		EventBus.getDefault().unregister(this);

		// Cancels any grant timeout, so no TimeoutPopup appears after the popup has gone.
		if (timeoutHandler != null)
		{
			timeoutHandler.removeCallbacks(timeoutRunnable);
			timeoutHandler = null;
			timeoutRunnable = null;
		}

		hideRewardLoading();

		// When the event is over and no reward is left to claim, the event is marked fully shown
		// and cleared. ShindigLevelsRefreshed is posted after unregistering, so this popup does
		// not receive it.
		if (ToonInGameJNI.isActiveShindigOver() && !ToonInGameJNI.isShindigRewardAvailable())
		{
			ToonInGameJNI.setShindigAllRewardsGrantedAndShown();
			ToonInGameJNI.clearActiveEvent();
			EventBus.getDefault().post(new ShindigLevelsRefreshed());
		}

		super.onDetach();
	}
	
	/**
	 * A reward carrying a costume id opens the costume screen and switches to the no-event state.
	 * Any other reward moves on to grant the next available tier.
	 */
	public void onEventMainThread(ShindigCollectedEvent arg)
	{
		// a costume reward opens the costume screen
		if (arg.costumeId != null && !arg.costumeId.isEmpty())
		{
			// If no usable code is found, no unlocked costume is set, but the costume screen still
			// opens.
			String costumeId = EconomyHelper.getFirstGoodCodeInItem(arg.costumeId);
			if(costumeId != null)
			{
				ToonInGameJNI.setUnlockedCostumeId("lt." + costumeId);
			}

			Intent intent = new Intent(getActivity(), CostumeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().startActivity(intent);

			showNoEvent();

			AlravanTrackConstants.ztCount(251, 1);
		}
		else
		{
			grantNextReward();
		}
	}

	/**
	 * Refreshes the earn panel only while it is visible and a tier has been examined; otherwise
	 * the sync is ignored.
	 */
	public void onEventMainThread(EconomyFullSyncEvent economyFullSyncEvent)
	{
		// refresh the earn panel if it is showing
		if (earnViews != null && earnViews.size() > 0 && earnViews.get(0).getVisibility() == View.VISIBLE)
		{
			if (examinedTier >= 0)
			{
				setLoadingState(getLoadingState(examinedTier, earnLinearLayout, false), loadingArrows, loadingText);
			}
		}
	}

	public void onEventMainThread(ShindigLevelsRefreshed arg)
	{
		refreshState();
	}

	public void onEventMainThread(ShindigEventOverCloseEvent arg)
	{
		hideEventOver();
	}

	public void onEventMainThread(ShindigGrantRewardComplete arg)
	{
		onGrantRewardComplete();
	}

	/**
	 * Shows the collect popup for the granted reward and tier, then redraws the tiers so the
	 * claimed chest loses its collect state.
	 */
	public void onEventMainThread(ShindigRewardGrantedEvent arg)
	{
		// pop up the reward collected screen
		Popup rewardCollectedPopup = ShindigCollectPopup.newInstance(arg.reward, arg.tier);
		Popup.showPopup(rewardCollectedPopup, "fragment_shindig_collect_popup", getActivity());

		updatePrizeTiers();
	}

	/**
	 * Does nothing while a grant is pending. A complete event, or an expired one that still has
	 * rewards, shows the event-over layout. An expired event with nothing to claim, or no active
	 * event at all, shows the no-event state. An active, incomplete event keeps the progress view.
	 */
	private void refreshState()
	{
		if (pendingTier == -1)
		{
			if (ToonInGameJNI.isActiveShindigComplete() || (ToonInGameJNI.isActiveShindigExpired() && ToonInGameJNI.isShindigRewardAvailable()))
			{
				showEventOver();
			}
			else if (ToonInGameJNI.isActiveShindigExpired() || !ToonInGameJNI.isThereAnActiveShindig())
			{
				showNoEvent();
			}
		}
	}

	/**
	 * Hides the top bar and close button, so the event-over layout is the only way out. The stub
	 * is inflated once, since a ViewStub leaves the hierarchy when inflated; later calls only make
	 * the layout visible again.
	 */
	private void showEventOver()
	{
		setTopBarVisible(false);
		closeButton.setVisibility(View.INVISIBLE);
		
		if (eventOverLayout == null)
			eventOverLayout = (ShindigEventOverLayout) eventOverViewStub.inflate();
		else
			eventOverLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Used only once the event is expired or complete. It grants the first available tier along
	 * the same pending-or-immediate path as onChestClicked, but without the network check. With
	 * nothing to grant, it hides the event-over layout, which must already be inflated, and shows
	 * the no-event state.
	 */
	private void grantNextReward()
	{
		boolean granted = false;

		if (ToonInGameJNI.isActiveShindigExpired() || ToonInGameJNI.isActiveShindigComplete())
		{
			for (int i = 0; i < 3; i++)
			{
				if (ToonInGameJNI.isShindigRewardAvailableForTier(i))
				{
					if (ToonInGameJNI.grantShindigRewardForTier(i))
					{
						if (ToonInGameJNI.isGrantRewardPending())
						{
							timeoutHandler = new Handler(Looper.getMainLooper());
							timeoutRunnable = new Runnable()
							{
								@Override
								public void run()
								{
									// set the pending tier to -1 so that it won't block any future code
									pendingTier = -1;
									hideRewardLoading();

									// pop up a timeout warning
									Popup.showPopup(TimeoutPopup.newInstance(), "fragment_timeout", getActivity());
								}
							};
							timeoutHandler.postDelayed(timeoutRunnable, 1000 * AlravanConfigManager.getEconomyTimeoutInSeconds());

							pendingTier = i;
							startRotationAnimation();
						}
						else
						{
							String pendingGrantedRewardId = ToonInGameJNI.getShindigRewardForTier(i);
							if (pendingGrantedRewardId != null && !pendingGrantedRewardId.isEmpty())
							{
								hideRewardLoading();
								playChestOpen(i);
							}
						}
					}
					// Set for any available tier even when the grant call returns false, so a
					// failed grant does not close the event-over layout.
					granted = true;

					// only handle the first available tier
					break;
				}
			}

			// Redraws the tiers so the tier being granted no longer shows as collectable.
			updatePrizeTiers();
		}

		if (!granted)
		{
			pendingTier = -1;
			eventOverLayout.setVisibility(View.INVISIBLE);
			showNoEvent();
		}
	}

	/**
	 * Restores the top bar and close button; it leaves the event-over layout's own visibility
	 * unchanged.
	 */
	private void hideEventOver()
	{
		setTopBarVisible(true);
		closeButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Loads the counter-clockwise rotation and starts it on the reward spinner on the UI thread.
	 */
	private void startRotationAnimation()
	{
		final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation_counterclockwise);
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				rewardLoadingIcon.setVisibility(View.VISIBLE);
				rewardLoadingIcon.setAnimation(anim);
				anim.start();
			}
		});
	}

	private void hideRewardLoading()
	{
		// Skipped when the fragment is not added, because it needs getActivity() to reach the UI
		// thread.
		if (isAdded())
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					rewardLoadingIcon.setAnimation(null);
					rewardLoadingIcon.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	/**
	 * Finishes a pending grant. It acts only when pendingTier is a valid tier (0 to 2), no chest
	 * is opening and the reward id is already known. If the id is still empty, the tier stays
	 * pending until the timeout fires.
	 */
	final void onGrantRewardComplete()
	{
		if (pendingTier >= 0 && pendingTier < 3 && !chestOpening)
		{
			String pendingGrantedRewardId = ToonInGameJNI.getShindigRewardForTier(pendingTier);
			if (pendingGrantedRewardId != null && !pendingGrantedRewardId.isEmpty())
			{
				// clear out the timeout once we're done
				if (timeoutHandler != null)
				{
					timeoutHandler.removeCallbacks(timeoutRunnable);
					timeoutHandler = null;
					timeoutRunnable = null;
				}

				hideRewardLoading();
				playChestOpen(pendingTier);
				// Cleared only after playChestOpen has used it as the tier index. Clearing it lets
				// taps and refreshState work again.
				pendingTier = -1;
			}
		}
	}
}
