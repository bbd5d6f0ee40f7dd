/*
 * Explains to the user why a permission is needed and lets them request it or back out. onCreate
 * inflates the layout, fills in the icons, title and descriptions, and wires the two buttons. Each
 * of those steps switches on the static permissionType, and only SAVE_PHOTO has content. Continue
 * hands off to PermissionHelper.requestPermission. The answer comes back through
 * onRequestPermissionsResult. On a grant it returns RESULT_OK with the type as an extra and
 * finishes; on a denial it shows a toast and counts the denial.
 */
package com.alvolor.helpchatter.permission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alvolor.helpchatter.HcEnum;
import com.alvolor.helpchatter.HelpchatterManager;
import com.alvolor.helpchatter.PermissionHelper;
import com.alvolor.helpchatter.R;

public class PermissionDescriptionActivity extends AppCompatActivity {

    /**
     * Static and read by every setup method, so it must be set before the activity is created;
     * switching on a null enum throws NullPointerException.
     */
    public static HcEnum.PermissionType permissionType;
    /**
     * Counts denials for this activity instance; its parity picks the toast text, and reaching two
     * reports a permanent denial.
     */
    public int deniedCount = 0;

    public final void loadIcons() {
        ImageView leftIcon = findViewById(R.id.icon_source);
        ImageView rightIcon = findViewById(R.id.icon_target);
        // Only SAVE_PHOTO sets icons; any other type keeps whatever the layout defines.
        switch (permissionType) {
            case SAVE_PHOTO: {
                leftIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_white_image));
                rightIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_phone));
                break;
            }
        }
    }

    public final void bindButtons() {

        Button buttonCancel   = (Button)findViewById(R.id.button_cancel);
        Button buttonContinue = (Button)findViewById(R.id.button_continue);

        buttonCancel    .setOnClickListener((View v) -> onCancelClicked(v)   );
        buttonContinue  .setOnClickListener((View v) -> onContinueClicked(v) );
    }

    private void onCancelClicked(View v) {
        onBackPressed();
    }

    private void onContinueClicked(View v) {
        PermissionHelper.requestPermission(this, permissionType);
    }

    public final void setDescriptions() {

        ImageView descIcon1 = (ImageView)findViewById(R.id.description_icon_1);
        ImageView descIcon2 = (ImageView)findViewById(R.id.description_icon_2);
        TextView descText1  = (TextView)findViewById(R.id.permission_description_1);
        TextView descText2  = (TextView)findViewById(R.id.permission_description_2);

        switch (permissionType) {
            case SAVE_PHOTO: {
                descText1.setText(HelpchatterManager.getInstance().getString(R.string.hc_permission_description_save_photo_1));
                descIcon1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_save));
                // SAVE_PHOTO has a single description, so the second row is hidden rather than
                // left empty.
                descText2.setVisibility(View.GONE);
                descIcon2.setVisibility(View.GONE);
                break;
            }
        }
    }

    public final void setPermissionTitle() {

        TextView titleText = (TextView)findViewById(R.id.permission_title);

        switch (permissionType) {
            case SAVE_PHOTO: {
                titleText.setText(HelpchatterManager.getInstance().getString(R.string.hc_permission_description_save_photo_tile));
                break;
            }
            default:
                // Clears the title for types that have no text of their own.
                titleText.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        HelpchatterManager.getInstance().onActivityCreated(this);
        super.onCreate(savedInstanceState);

        // Must run before the setup calls below, because their findViewById lookups read views
        // from this layout.
        setContentView(R.layout.activity_permission_description);

        loadIcons();
        setPermissionTitle();
        setDescriptions();
        bindButtons();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for any other request code go only to the superclass.
        if (requestCode == PermissionHelper.PERMISSION_REQUEST_CODE) {

            Intent intent = new Intent();

            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Puts the type in the result, so whoever receives RESULT_OK can read which
                // permission was granted.
                intent.putExtra("PermissionType", permissionType);
                setResult(RESULT_OK, intent);
                finish();
            } else {

                // Trace: on the first denial the count is 0, which is even, so the regular
                // notification shows. On the second the count is 1, which is odd, so the settings
                // hint shows and the count then reaches 2. A third denial shows the regular
                // message again.
                boolean regularMsg = (deniedCount % 2) == 0;

                int msgId   = regularMsg ? R.string.hc_permission_notification_message : R.string.hc_permission_hint_permission_setting;
                Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();

                ++deniedCount;

                // The check is exact equality, so onPermanentlyDenied fires only on the second
                // denial and not on any later one.
                if (deniedCount == 2) {
                    PermissionHelper.onPermanentlyDenied(permissionType);
                }
            }
        }
    }
}
