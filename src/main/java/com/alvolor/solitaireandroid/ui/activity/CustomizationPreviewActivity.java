/*
 * Shows a full preview of the picked card front, card back and table, using the indices passed
 * from CustomizationActivity. On every start it reads the three indices and maps each to a
 * customization prefix through CustomizationManager.getCustomPrefix. It then loads four card-front
 * faces, the back and the table background. Confirm writes the indices to SettingManager and saves
 * them; cancel leaves the settings unchanged.
 */
package com.alvolor.solitaireandroid.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.tools.CustomizationManager;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;

public class CustomizationPreviewActivity extends SolitaireBaseActivity {

    /**
     * Held between onStart and the confirm click, which saves exactly these values.
     */
    private int preViewCardFrontIndex = 0;
    private int preViewCardBackIndex = 0;
    private int preViewTableIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_customization_preview);

        findViewById(R.id.customPreviewBackButton).setOnClickListener(onClickPreviewCancelButton);
        findViewById(R.id.customPreviewButtonConfirm).setOnClickListener(onClickPreviewConfirmButton);

        closeButtonTop = findViewById(R.id.closeButtonTop);
    }

    @Override
    public ViewGroup getBaseLayout() {
        return findViewById(R.id.customPreview_frameLayout_base);
    }

    @Override
    protected String getScreenName() {
        return "CustomizationPreviewScreen";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reading extras and loading images in onStart repeats them each time the activity becomes
        // visible again. A missing extra falls back to index 0.
        Intent pre_intent = getIntent();
        preViewCardFrontIndex = pre_intent.getIntExtra(CustomizationActivity.CARD_FRONT_PREVIEW_INDEX, 0);
        preViewCardBackIndex = pre_intent.getIntExtra(CustomizationActivity.CARD_BACK_PREVIEW_INDEX, 0);
        preViewTableIndex = pre_intent.getIntExtra(CustomizationActivity.TABLE_PREVIEW_INDEX, 0);

        getResources();
        // Four card-front faces share the front prefix with different postfixes. The fourth uses
        // the same postfix as CustomizationActivity's front thumbnail but is fetched full size
        // with getDrawable instead of a resized copy.
        Drawable previewCJBitmap = ResourceManager.getInstance().getDrawable(
                ResourceManager.Category.Customization,
                CustomizationManager.getCustomPrefix(preViewCardFrontIndex) +
                        "_card_cj");
        ((ImageView)findViewById(R.id.customPreviewImageViewCardFront1)).setImageDrawable(previewCJBitmap);

        Drawable previewDQBitmap = ResourceManager.getInstance().getDrawable(
                ResourceManager.Category.Customization,
                CustomizationManager.getCustomPrefix(preViewCardFrontIndex) +
                        "_card_dq");
        ((ImageView)findViewById(R.id.customPreviewImageViewCardFront2)).setImageDrawable(previewDQBitmap);

        Drawable previewHKBitmap = ResourceManager.getInstance().getDrawable(
                ResourceManager.Category.Customization,
                CustomizationManager.getCustomPrefix(preViewCardFrontIndex) +
                        "_card_hk");
        ((ImageView)findViewById(R.id.customPreviewImageViewCardFront3)).setImageDrawable(previewHKBitmap);

        Drawable previewSABitmap = ResourceManager.getInstance().getDrawable(
                ResourceManager.Category.Customization,
                CustomizationManager.getCustomPrefix(preViewCardFrontIndex) +
                        CustomizationActivity.CARD_FRONT_POSTFIX);
        ((ImageView)findViewById(R.id.customPreviewImageViewCardFront4)).setImageDrawable(previewSABitmap);

        Drawable previewBackBitmap = ResourceManager.getInstance().getDrawable(
                ResourceManager.Category.Customization,
                CustomizationManager.getCustomPrefix(preViewCardBackIndex) +
                        CustomizationActivity.CARD_BACK_POSTFIX);
        ((ImageView)findViewById(R.id.customPreviewImageViewCardBack)).setImageDrawable(previewBackBitmap);

        // The table uses TABLE_POSTFIX, not the thumbnail prefix used in CustomizationActivity,
        // and becomes the layout background rather than an ImageView image.
        Drawable previewTableBitmap = ResourceManager.getInstance().getDrawable(
                ResourceManager.Category.Customization,
                CustomizationManager.getCustomPrefix(preViewTableIndex) +
                        CustomizationActivity.TABLE_POSTFIX);
        ((ConstraintLayout)findViewById(R.id.customPreviewConstraintLayoutBackground)).setBackground(previewTableBitmap);
    }

    /**
     * Cancel only goes back, so the indices shown here are dropped and nothing is saved.
     */
    private View.OnClickListener onClickPreviewCancelButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundManager.playPopup();
            onBackPressed();
        }
    };

    private View.OnClickListener onClickPreviewConfirmButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundManager.playPopup();
            SettingManager settingManager = SettingManager.getInstance();
            // saveToLocal follows the three setters so the new choices are stored before
            // CustomizationActivity's onResume reads them back through resetPreviewIndex and
            // replacePreviewIconImage.
            settingManager.setCustomizationCardFrontIndex(preViewCardFrontIndex);
            settingManager.setCustomizationCardBackIndex(preViewCardBackIndex);
            settingManager.setCustomizationTableIndex(preViewTableIndex);
            settingManager.saveToLocal();

            Intent next_intent = new Intent(CustomizationPreviewActivity.this, CustomizationActivity.class);
            // CLEAR_TOP clears the activities above an existing CustomizationActivity, including
            // this preview, rather than stacking another customization screen on top.
            next_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            TransitionManager.getInstance().activityTransition(CustomizationPreviewActivity.this, next_intent);
        }
    };

}
