/*
 * Shows an animated hint for one suggested step: a pulsing glow around the affected cards, an
 * optional bouncing arrow below them and optional highlighted text describing the step. init binds
 * the four views from an activity and release drops them, and the released flag turns later calls
 * into no-ops until init runs again. playEffect cancels any running hint, creates a fresh
 * AnimatorSet that showGlow and showArrow add their animators to, then starts it or jumps to its
 * end. The set's end listener hides all four views.
 */
package com.alvolor.solitaireandroid.effect;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Constraints;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.AnimatorTool;
import com.alvolor.solitaireandroid.tools.FeatureAvailabilityHelper;
import com.alvolor.solitaireandroid.tools.UiScaler;

import java.util.List;
import java.util.Locale;

public final class AutoHintEffect {
	/**
	 * Padding added around the glow before density scaling; playEffect raises it to 280 when the
	 * blue glow config is on, and that value then stays for every later hint.
	 */
	private static float glowPadding = 60;
	/**
	 * The one set for the current hint, shared by showGlow and showArrow; playEffect replaces it
	 * on each call and stopEffect nulls it.
	 */
	private static AnimatorSet hintAnimator;

	private static ImageView glowView;
	private static ImageView arrowView;
	private static ImageView hintImageView;
	private static TextView hintTextView;
	/**
	 * Set by release and cleared by init; the show methods and playEffect return at once while it
	 * is true.
	 */
	private static boolean released;

	/**
	 * Package-visible accessors; the end listener in playEffect reads the views through these.
	 */
	static ImageView getArrowView () { return arrowView; }

	static ImageView getHintImageView () { return hintImageView; }

	static TextView getHintTextView () { return hintTextView; }

	static ImageView getGlowView () { return glowView; }

	/**
	 * Puts the arrow at the first card's x and one card height below the last card's top, at scale
	 * 0; after 2200 ms it pops in over 200 ms, then moves up by 0.3 card heights and back three
	 * times at 600 ms per leg, so the whole arrow track ends about 6000 ms after start.
	 */
	private static void showArrow(float width, float height, float[] firstCardPos, float[] lastCardPos) {
		if(released){
			return;
		}

		// The arrow is given the size of one card view.
		Constraints.LayoutParams lp = new Constraints.LayoutParams((int)(width),(int)(height));
		arrowView.setVisibility(View.VISIBLE);
		arrowView.setLayoutParams(lp);

		//x is the same
		float originX = firstCardPos[0];
		float originY = lastCardPos[1]+height*1;
		arrowView.setTranslationX(originX);
		arrowView.setTranslationY(originY);
		arrowView.setAlpha(1);
		arrowView.setScaleX(0);
		arrowView.setScaleY(0);

		AnimatorSet popAnimation = AnimatorTool.createPopAnimation(arrowView, 200);
		popAnimation.setStartDelay(2200);
		hintAnimator.play(popAnimation);

		// Each move is chained after the previous one, so the six moves run one after another
		// rather than all at once.
		AnimatorSet preAnimation = popAnimation;
		float offset = height*0.3f;
		float offsetStartY = originY - offset;
		for(int i=0 ;i<3; i++){
			AnimatorSet t = AnimatorTool.createMoveAnimation(arrowView, originX, originY, originX, offsetStartY, 600);
			hintAnimator.play(t).after(preAnimation);
			preAnimation = t;

			t = AnimatorTool.createMoveAnimation(arrowView, originX, offsetStartY, originX, originY, 600);
			hintAnimator.play(t).after(preAnimation);

			// the fade starts together with the last downward move
			if(i==2){
				ValueAnimator fade = AnimatorTool.createFadeOutAnimation(arrowView, 200);
				hintAnimator.play(fade).after(preAnimation);
			}
			preAnimation = t;
		}
	}

	/**
	 * Sizes the glow to cover the first card's top through the last card's bottom plus padding,
	 * divided by the physical scale, then sets that scale on the view so it displays at full size.
	 * Example: width 100, scale 2, padding 60 and a span of 300 give a 110 by 210 layout shown as
	 * 220 by 420. Translation subtracts half the unscaled size, and the default centre pivot keeps
	 * the glow centred on the cards.
	 */
	private static void showGlow(float width, float height, float[] firstCardPos, float[] lastCardPos){
		if(released){
			return;
		}

		glowView.setVisibility(View.VISIBLE);

		float scale = UiScaler.getScalePhyW();//we use w to make sure the image is r@, then 1x scale is use for displaying
		float paddingScaled = glowPadding * UiScaler.getDensityScale();
		ImageView iv = glowView;
		float fromGlowWidth = width/scale + paddingScaled;
		float fromGlowHeight = (lastCardPos[1]-firstCardPos[1]+height)/scale + paddingScaled;

		Constraints.LayoutParams lp = new Constraints.LayoutParams((int)(fromGlowWidth),(int)(fromGlowHeight));
		iv.setLayoutParams(lp);

		float beginX = firstCardPos[0] + width/2;
		float beginY = (firstCardPos[1]+lastCardPos[1]+height)/2;

		float tW = beginX-fromGlowWidth/2;
		float tH = beginY-fromGlowHeight/2;

		iv.setTranslationX(tW);
		iv.setTranslationY(tH);
		iv.setScaleX(scale);
		iv.setScaleY(scale);


		// Starts fully transparent so the glow only appears as the blink animator raises its
		// alpha.
		iv.setImageAlpha(0);

		//init pulse animation
		AnimatorSet blink = AnimatorTool.createBlinkAnimation(iv, 0, 180, 1200, 5);
		hintAnimator.play(blink);
	}


	// "%n" in baseString is replaced by keys[n], upper-cased and highlighted
	private static SpannableStringBuilder buildHintSpans(String baseString, String[] keys){
		SpannableStringBuilder hintContent = new SpannableStringBuilder();
		for(int i=0;i<baseString.length(); i++){
			char c = baseString.charAt(i);
			// Only the single character after % is read as the index, so keys 0 to 9 can be
			// addressed; a trailing %, a non-digit or an index past keys throws, which playEffect
			// catches and logs. Example: "%0 to %1" with {"ace","tableau"} becomes "ACE to
			// TABLEAU" with both words styled.
			if(c=='%'){
				i++;
				c = baseString.charAt(i);
				int index = Integer.parseInt(String.valueOf(c));
				int old = hintContent.length();
				hintContent.append(keys[index].toUpperCase());
				// EXCLUSIVE_EXCLUSIVE keeps the bold and colour spans from spreading to text
				// appended after the key.
				hintContent.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), old, hintContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				hintContent.setSpan(new ForegroundColorSpan(Application.getInstance().getResources().getColor(R.color.hintHighlightColor)), old, hintContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				hintContent.append(baseString.charAt(i));
			}
		}
		return hintContent;
	}

	/**
	 * Resolves the id against the current game table's cards before naming it.
	 */
	private static String cardNameById(int id){
		Card c = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable().getCardByCardId(id);
		return AutoHintEffect.cardName(c);
	}

	/**
	 * Builds a localized name, optionally prefixed by the suit word and a space when
	 * autoHintTextWithSuit is on; ranks 1, 11, 12 and 13 map to the ace, jack, queen and king
	 * strings and any other rank is written as its number, so a heart 7 becomes the heart word, a
	 * space and 7.
	 */
	private static String cardName(Card card){

		int n = card.getNumber();
		Card.Suit s = card.getSuit();
		StringBuilder sb = new StringBuilder();

		if(ConfigManager.getInstance().getBooleanConfig("enableFeatures", "autoHintTextWithSuit", "value")){
			switch(s){
				case Spades:
					sb.append(Application.getInstance().getResources().getString(R.string.common_spade));
					break;
				case Heart:
					sb.append(Application.getInstance().getResources().getString(R.string.common_heart));
					break;
				case Diamond:
					sb.append(Application.getInstance().getResources().getString(R.string.common_diamond));
					break;
				case Clubs:
					sb.append(Application.getInstance().getResources().getString(R.string.common_club));
					break;
			}
			sb.append(" ");
		}

		switch(n){
			case 1:
				sb.append(Application.getInstance().getResources().getString(R.string.common_ace));
				break;
			case 11:
				sb.append(Application.getInstance().getResources().getString(R.string.common_jack));
				break;
			case 12:
				sb.append(Application.getInstance().getResources().getString(R.string.common_queen));
				break;
			case 13:
				sb.append(Application.getInstance().getResources().getString(R.string.common_king));
				break;
			default:
				sb.append(n);
		}
		return sb.toString();
	}

	/**
	 * Binds the four hint views from the activity layout and re-enables the effect after a
	 * release.
	 */
	public static void init( Activity activity ) {
		glowView = activity.findViewById(R.id.autoHintGlow);
		arrowView = activity.findViewById(R.id.autoHintArrow);
		hintImageView = activity.findViewById(R.id.autoHintImageView);
		hintTextView = activity.findViewById(R.id.autoHintTextView);
		released = false;
	}

	/**
	 * Names a pile by its top card, or by the empty-pile string when it has no cards.
	 */
	private static String pileName (SlotType type, int pileIndex) {
		CardPile pile = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable().getPile( type, pileIndex );
		if (pile.size() == 0) {
			return Application.getInstance().getResources().getString(R.string.common_empty_pile);
		} else {
			Card topCard = pile.lastElement();
			return cardName( topCard );
		}
	}

	/**
	 * Asks the game table whether moving this card carries other cards with it.
	 */
	private static boolean isMultiCardMove (MoveStep step) {
		boolean isMultiCard = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable().isMultiCards( step.getCardId() );
		return isMultiCard;
	}

	/**
	 * Picks a template string by the step's action, fills its %n keys, then shows the text and its
	 * background image.
	 */
	private static void showHintText(Step step){
		if(released){
			return;
		}

		SpannableStringBuilder hint = new SpannableStringBuilder();

		switch (step.getAction()){
			case Draw:
				String[] strings = new String[]{Application.getInstance().getResources().getString(R.string.common_stock)};
				hint = AutoHintEffect.buildHintSpans(Application.getInstance().getResources().getString(R.string.gameplay_draw_stock_text), strings);
				break;
			case Move: {
				MoveStep moveStep = (MoveStep) step;
				String targetPileString = "";

				// Tableau targets are named by their top card; other slot types use the string
				// resource "common_" plus the lowercase slot name, e.g. Foundation gives
				// common_foundation. getIdentifier returns 0 when no such resource exists, and
				// getString then throws into playEffect's catch.
				if(moveStep.getSlotTypeTo()==SlotType.Tableau){
					targetPileString = pileName(moveStep.getSlotTypeTo(), moveStep.getPileIndexTo());
				}else{
					String key = "common_" + moveStep.getSlotTypeTo().name().toLowerCase(Locale.ENGLISH);
					int targetPileTypeId = Application.getInstance().getResources().getIdentifier(key, "string", Application.getInstance().getPackageName());
					targetPileString = Application.getInstance().getResources().getString(targetPileTypeId);
				}

				if(isMultiCardMove(moveStep)) {
					// A multi-card hint names only the target pile, not the cards.
					strings = new String[]{targetPileString};
					hint = AutoHintEffect.buildHintSpans(Application.getInstance().getResources().getString(R.string.gameplay_auto_hint_multi_cards_text), strings);
				}else {
					strings = new String[]{cardNameById(moveStep.getCardId()), targetPileString};
					hint = buildHintSpans(Application.getInstance().getResources().getString(R.string.gameplay_auto_hint_text), strings);
				}
				break;
			}
			case Recycle:
				strings = new String[]{Application.getInstance().getResources().getString(R.string.common_stock)};
				hint = AutoHintEffect.buildHintSpans(Application.getInstance().getResources().getString(R.string.gameplay_recycle_stock_text), strings);
				break;
			case NullPile:
				// The NullPile template gets no keys, so a %n in it would throw.
				strings = new String[]{};
				hint = AutoHintEffect.buildHintSpans(Application.getInstance().getResources().getString(R.string.gameplay_null_pile_hint_text), strings);
				break;
		}


		// The colour is set on every hint so the text is black regardless of earlier state.
		hintTextView.setTextColor(Application.getInstance().getResources().getColor(R.color.black));
		hintTextView.setText(hint, TextView.BufferType.SPANNABLE);

		hintImageView.setVisibility(View.VISIBLE);
		hintTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * The card views are expected in stack order: size comes from the first, the glow and arrow
	 * span from the first view's translation to the last view's, and an empty list shows nothing.
	 */
	public static void playEffect(List<View> affectedCardViews, Step step) {
		if(released){
			return;
		}

		if (affectedCardViews.size() == 0) {
			return;
		}

		float width = affectedCardViews.get(0).getWidth();
		float height = affectedCardViews.get(0).getHeight();

		View firstCard = affectedCardViews.get(0);
		View lastCard = affectedCardViews.get(affectedCardViews.size()-1);

		float[] firstCardPos = new float[]{firstCard.getTranslationX(), firstCard.getTranslationY()};
		float[] lastCardPos = new float[]{lastCard.getTranslationX(), lastCard.getTranslationY()};

		// Cancelling the old set first keeps two hints from animating the same views at once.
		if(hintAnimator != null){
			hintAnimator.cancel();
		}
		hintAnimator = new AnimatorSet();

		if(ConfigManager.getInstance().getBooleanConfig("enableFeatures", "autoHintText", "value")){
			// A failure while building text is logged, and the glow and arrow are still shown.
			try{
				showHintText(step);
			}catch (Exception ex){
				CrashlyticsHelper.logException(ex);
			}
		}

		if(ConfigManager.getInstance().getBooleanConfig("enableFeatures", "blueAutoHintEffect", "value")){
			glowPadding = 4*70;
			glowView.setImageDrawable(ResourceManager.getInstance().getDrawable( ResourceManager.Category.Others, R.drawable.hint_glow_blue));
		}
		showGlow(width, height, firstCardPos, lastCardPos);

		boolean arrowConfig = ConfigManager.getInstance().getBooleanConfig("enableFeatures", "showAutoHintArrow", "value");
		if(arrowConfig){
			showArrow(width, height, firstCardPos, lastCardPos);
		}

		hintAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				getGlowView().setVisibility(View.INVISIBLE);
				getArrowView().setVisibility(View.INVISIBLE);
				getHintImageView().setVisibility(View.INVISIBLE);
				getHintTextView().setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		// When animation is off, end() jumps to the final state and runs the end listener, so the
		// views are hidden straight away.
		if (FeatureAvailabilityHelper.shouldAnimate()) {
			hintAnimator.start();
		} else {
			hintAnimator.end();
		}
	}

	/**
	 * Stops the current hint, drops the view references and sets released so nothing touches the
	 * views until init is called again.
	 */
	public static void release() {
		stopEffect();
		glowView = null;
		arrowView = null;
		hintImageView = null;
		hintTextView = null;
		released = true;
	}

	/**
	 * Cancels and discards the set; the next playEffect builds a new one.
	 */
	public static void stopEffect () {
		if (hintAnimator != null) {
			hintAnimator.cancel();
			hintAnimator = null;
		}
	}
}
