/*
 * Shows the membership tier popup. Once its view exists, onViewCreated clears the pending-popup
 * flag, binds the views and reads the current tier from MembershipManager. It then styles the
 * layout, fills the bolded description texts and reveals one reward slot per membership reward id.
 * setLayout and setText both branch on the cached currentTier, so setMembershipTier has to run
 * before them. Closing plays the popup sound, re-shows any LevelCompleteFragment attached through
 * setLevelComplete, and passes the close to the activity's back handling.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.membership.MembershipManager;
import com.alvolor.solitaireandroid.system.membership.MembershipTier;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class MembershipPopupFragment extends SolitaireBaseFragment {

    /*
    Member Variables
     */
    private ImageView crownImageView;
    private ImageView lightingRayImageView;
    private TextView crownTextView;
    private TextView placementText;
    private TextView gamePlayText;
    private TextView expBonus;
    private Button closeButton;
    private ConstraintLayout rewardConstraint;

    /**
     * Cached by setMembershipTier from MembershipManager and null until onViewCreated runs; the
     * switches in setLayout need it set.
     */
    private MembershipTier currentTier;
    /**
     * Optional fragment set through setLevelComplete; when it is null, closing only plays the
     * sound and goes back.
     */
    private LevelCompleteFragment levelCompleteFragment = null;

    /**
     * Builds styled text from a template in which "%" plus one digit marks a slot. The digit
     * indexes arguments, that argument is appended in upper case, and a bold span covers exactly
     * the appended characters; every other character is copied unchanged. For example, "Reach %0
     * tier" with {"gold"} gives "Reach GOLD tier" with GOLD in bold. Only one digit is read, so
     * only arguments 0 to 9 can be addressed, and each "%" must be followed by a digit or parseInt
     * throws.
     */
    private SpannableStringBuilder changeStringFormat(String source, String[] arguments){
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        for (int i=0; i<source.length(); ++i){

            if (source.charAt(i) == '%'){
                int number = Integer.parseInt(String.valueOf(source.charAt(i+1)));
                // The span start is taken before appending, so the bold span matches only the
                // inserted argument.
                int location = ssb.length();
                String toBold = arguments[number];
                ssb.append(toBold.toUpperCase());
                ssb.setSpan(new StyleSpan(Typeface.BOLD), location, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Skips the index digit so it is not also copied as literal text.
                i++;
            }else{
                ssb.append(source.charAt(i));
            }
        }

        return ssb;
    }

    /**
     * Plays the sound and re-shows the level-complete UI, then hands removal to the activity's
     * back press instead of running a fragment transaction here.
     */
    private void closeAndRemoveFragment() {

        SoundManager.playPopup();

        /*
        Show the LevelCompleteFragment UI
         */
        if(levelCompleteFragment != null){
            levelCompleteFragment.showAllUi();
        }

        // getActivity() is null once the fragment is detached, so a late click only plays the
        // sound and restores the UI.
        if(getActivity() != null){
            getActivity().onBackPressed();
        }

    }

    /*
    Object Initialization
     */
    private void findTextView(View view){
        crownImageView = view.findViewById(R.id.topCrownImage);
        lightingRayImageView = view.findViewById(R.id.lightingRayImageView);
        crownTextView = view.findViewById(R.id.title);
        placementText = view.findViewById(R.id.placementDescription);
        gamePlayText = view.findViewById(R.id.playGameDescription);
        expBonus = view.findViewById(R.id.rewardDescription);
        rewardConstraint = view.findViewById(R.id.rewardConstraintLayout);
        closeButton = view.findViewById(R.id.closeButton);
    }

    /*
    Layout Setup
     */
    private void setLayout(){
        // Crown image and title come from names supplied by MembershipManager. The title name is
        // resolved as a string resource at runtime, so it must match a string resource in this
        // package; getIdentifier returns 0 when nothing matches.
        String imageName = MembershipManager.getInstance().getCurrentTierCrownDrawableName();
        crownImageView.setImageDrawable(ResourceManager.getInstance().getDrawable(ResourceManager.Category.Others, imageName));

        String tierText = MembershipManager.getInstance().getCurrentTierTextName();
        Resources resource = Application.getInstance().getResources();
        String packageName = Application.getInstance().getPackageName();
        int stringResourceID = resource.getIdentifier(tierText, "string", packageName);
        crownTextView.setText(stringResourceID);

        /*
        Reward Constraint Layout
         */
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            switch (currentTier){
                case Diamond: case Gold:
                    lightingRayImageView.setAlpha(1);
                    gamePlayText.setVisibility(View.GONE);
                    break;
                case Wood:
                    ViewGroup.LayoutParams constraintLayoutParams = rewardConstraint.getLayoutParams();
                    constraintLayoutParams.width = 1;
                    rewardConstraint.setLayoutParams(constraintLayoutParams);
                    break;
                default:
                    break;
            }
        }else{
            switch (currentTier){
                case Diamond: case Gold:
                    lightingRayImageView.setAlpha(1);
                    gamePlayText.setVisibility(View.GONE);
                    break;
                case Wood:
                    // In portrait the params are replaced by LinearLayout params one pixel tall
                    // with weight 0, so the reward block takes no share of the parent's leftover
                    // space; this relies on the parent being a LinearLayout.
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    linearLayoutParams.weight = 0;
                    rewardConstraint.setLayoutParams(linearLayoutParams);
                    break;
                default:
                    break;
            }
        }

    }

    private void setMembershipTier(){
        currentTier = MembershipManager.getInstance().getCurrentTier();
    }

    /**
     * Fills the three description texts in order. Any exception, such as a missing string
     * resource, is logged to Crashlytics and stops the remaining steps, leaving those views with
     * their inflated text.
     */
    private void setText(){
        try{
            /*
            Text Setup
             */
            /*
            Placement Text
             */
            String currentTierString = String.format("membership_%s", currentTier.toString().toLowerCase(Locale.ENGLISH));
            int currentTierValue = Application.getInstance().getResources().getIdentifier(currentTierString, "string", Application.getInstance().getPackageName());
            String currentTierName = getString(currentTierValue);
            String[] placementText = {currentTierName};
            String rawPlacementString = getString(R.string.membership_placement);
            SpannableStringBuilder placementFormat = changeStringFormat(rawPlacementString,placementText);
            this.placementText.setText(placementFormat, TextView.BufferType.SPANNABLE);

            /*
            Play Game Description
            */
            MembershipManager.MembershipData data = MembershipManager.getInstance().getCurrentTierData();
            // The next tier is the one whose ordinal is one higher than the current tier's.
            MembershipTier nextTier = MembershipTier.enumValue(currentTier.ordinal() + 1);
            String nextTierString = String.format("membership_%s", nextTier.name().toLowerCase(Locale.ENGLISH));
            int nextTierValue = Application.getInstance().getResources().getIdentifier(nextTierString, "string", Application.getInstance().getPackageName());
            // Games still needed are the current tier data's required games minus the user's
            // membership points; for example, 10 required and 4 points gives "6".
            String numberOfGames = String.valueOf(data.getNumberOfGames() - UserDataManager.getInstance().getMembershipPoint());
            String nextTierName = getString(nextTierValue);
            String[] gamePlayText = {numberOfGames, nextTierName};
            String rawGamePlayString = getString(R.string.membership_play_game);
            SpannableStringBuilder gamePlayFormat = changeStringFormat(rawGamePlayString,gamePlayText);
            this.gamePlayText.setText(gamePlayFormat, TextView.BufferType.SPANNABLE);

            /*
            Exp Bonus Text
             */
            String[] expBonusText = {"+" + data.getExpBonus() * 100.0F + "%"};
            String rawExpBonusString = getString(R.string.membership_reward_exp);
            SpannableStringBuilder expBonusFormat = changeStringFormat(rawExpBonusString,expBonusText);
            expBonus.setText(expBonusFormat, TextView.BufferType.SPANNABLE);
        }catch (Exception e){
            CrashlyticsHelper.logException(e);}
    }

    /**
     * Reveals one reward slot for each reward id returned for the current tier's ordinal. Each
     * slot's text view gets the string resource "reward_features_bonus_" plus that id.
     */
    private void setReward(){
        List otherIdList = ItemManager.getInstance().getRewardIdByMembership(ItemManager.ItemUnlockType.Membership, MembershipManager.getInstance().getCurrentTier().ordinal());

        List<TextView> textViews = new ArrayList<>();
        List<ConstraintLayout> constraintLayouts = new ArrayList<>();

        //collect the text views and constraint layouts
        List<View> views = getAllViews(rewardConstraint);
        for (View view : views){
            if (view instanceof TextView)
                textViews.add((TextView)view);

            if (view instanceof ConstraintLayout){
                constraintLayouts.add((ConstraintLayout) view);
            }
        }

        // The first ConstraintLayout and the first two TextViews under rewardConstraint are left
        // alone: reward i uses ConstraintLayout i+1 and TextView i+2. With two ids, layouts 1 and
        // 2 become visible and text views 2 and 3 get the texts. The layout must hold enough of
        // each, or get throws.
        int index = 1;
        int textViewIndex = 2;
        for (int i = 0; i < otherIdList.size(); i++) {
            constraintLayouts.get(index).setVisibility(View.VISIBLE);
            index++;

            String reward = "reward_features_bonus_" + otherIdList.get(i);
            Resources resource = Application.getInstance().getResources();
            String packageName = Application.getInstance().getPackageName();
            int resourceID = resource.getIdentifier(reward, "string", packageName);

            textViews.get(textViewIndex).setText(resourceID);
            textViewIndex++;
        }
    }

    /*
    Helper function to find all the child views in the layout
     */
    private List<View> getAllViews(View view){
        List childViews = new Vector<View>();

        if(view instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup) view;

            for (int i =0; i < viewGroup.getChildCount(); i++){
                childViews.add(viewGroup.getChildAt(i));

                //Recursive Call for each child view
                List childViewsOfThisChild = getAllViews(viewGroup.getChildAt(i));
                childViews.addAll(childViewsOfThisChild);
            }

        }
        return childViews;
    }

    /**
     * Stores the fragment whose UI is re-shown on close and returns this, so the call can be
     * chained after construction.
     */
    public MembershipPopupFragment setLevelComplete(LevelCompleteFragment levelCompleteFragment){
        this.levelCompleteFragment = levelCompleteFragment;
        return this;
    }


    /*
    Setup button listener
     */
    private void setButtonOnClickCallback(View view){
        closeButton.setOnClickListener((v)->{
            closeAndRemoveFragment();
        });

        view.findViewById(R.id.overlay).setOnClickListener((v)->{
            closeAndRemoveFragment();
        });
    }

    @Override
    public String getScreenName() {
        return "MembershipPopupFragment";
    }

    @Override
    public void onBackEventPressed() {

        SoundManager.playPopup();

        /*
        Show the LevelCompleteFragment UI
         */
        if(levelCompleteFragment != null){
            levelCompleteFragment.showAllUi();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_membership_tier_popup, container,false);


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pending-popup flag is cleared as soon as the view exists, before any setup step that
        // could fail.
        UserDataManager.getInstance().setShowMembershipPopup(false);

        // Views must be bound and currentTier set before setLayout, setText and setReward use
        // them.
        findTextView(view);
        setMembershipTier();
        setLayout();
        setText();
        setReward();
        setButtonOnClickCallback(view);

    }
}
