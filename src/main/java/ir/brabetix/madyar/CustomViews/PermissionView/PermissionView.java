/*
 * Shows an indefinite Snackbar over the activity's content view that carries a camera button and a
 * microphone button, each visible only while its permission is missing. The constructor casts the
 * given context to Activity and builds the Snackbar once. show records which permission types the
 * screen needs and calls updateVisibility. updateVisibility hides both buttons, reveals those
 * whose permission is not granted, and shows or dismisses the Snackbar to match. A button click
 * requests that single permission with request code 1, and onPermissionResult just reruns
 * updateVisibility so the buttons can be re-evaluated.
 */
package ir.brabetix.madyar.CustomViews.PermissionView;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import ir.brabetix.madyar.R;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionView {

    /**
     * The kinds a caller can ask for; updateVisibility checks CAMERA against the camera permission
     * and MICROPHONE against RECORD_AUDIO.
     */
    public enum Type {
        CAMERA,
        MICROPHONE
    }

    private Button audioPermissionBT;
    private Button cameraPermissionBT;
    private Activity context;
    private Snackbar snackbar;
    private Type[] requiredPermissions;

    /**
     * Passing a Context that is not an Activity throws ClassCastException here.
     */
    public PermissionView(Context context) {
        this.context = (Activity) context;
        snackbar = createPermissionSnackbar();
    }

    /**
     * Must run before updateVisibility or onPermissionResult on API 23 and up, because the loop
     * reads requiredPermissions. Calling it with no arguments leaves needShow false, so a visible
     * Snackbar is dismissed.
     */
    public void show(Type... requiredPermissions) {
        this.requiredPermissions = requiredPermissions;
        updateVisibility();
    }

    public void hide() {
        snackbar.dismiss();
    }

    public void updateVisibility() {
        // Below API 23, permissions are granted at install time, so there is nothing to ask for.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        // Both buttons are reset to hidden first, so a permission granted since the last call
        // loses its button.
        audioPermissionBT.setVisibility(View.GONE);
        cameraPermissionBT.setVisibility(View.GONE);

        boolean needShow = false;
        for (Type req :
                requiredPermissions) {
            if (req == Type.CAMERA && !EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA)) {
                cameraPermissionBT.setVisibility(View.VISIBLE);
                needShow = true;
            } else if (req == Type.MICROPHONE && !EasyPermissions.hasPermissions(context, Manifest.permission.RECORD_AUDIO)) {
                audioPermissionBT.setVisibility(View.VISIBLE);
                needShow = true;
            }
        }
        // The isShownOrQueued checks keep an already visible Snackbar from being shown again and
        // skip dismissing one that is not there.
        if (needShow && !snackbar.isShownOrQueued()) {
            snackbar.show();
        } else if (!needShow && snackbar.isShownOrQueued()) {
            snackbar.dismiss();
        }
    }

    public void onPermissionResult() {
        updateVisibility();
    }

    private Snackbar createPermissionSnackbar() {
        View view = context.findViewById(android.R.id.content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Assigns the field as well as returning it; the constructor then stores the same
        // instance.
        snackbar = Snackbar.make(view, context.getString(R.string.desc_permition), Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Padding is removed and the stock message text is hidden, so the custom view takes the
        // Snackbar's space; INVISIBLE still keeps the text's layout slot.
        snackbarLayout.setPadding(0, 0, 0, 0);
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        FrameLayout snackbar_view = (FrameLayout) snackbar.getView();
        // Takes the first child's FrameLayout params, zeroes their margins and applies them to the
        // Snackbar view itself.
        FrameLayout.LayoutParams parameter = (FrameLayout.LayoutParams) snackbar_view.getChildAt(0).getLayoutParams();
        parameter.setMargins(0, 0, 0, 0);
        snackbar_view.setLayoutParams(parameter);


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customView = context.getLayoutInflater().inflate(R.layout.my_snackbar, null);

        audioPermissionBT = (Button) customView.findViewById(R.id.btn_permition_audio);
        cameraPermissionBT = (Button) customView.findViewById(R.id.btn_permition_camera);

        audioPermissionBT.setOnClickListener(onAudioClickListener);
        cameraPermissionBT.setOnClickListener(onCameraClickListener);

        // The custom button row is appended after the stock children at full width.
        snackbarLayout.addView(customView,params);
        return snackbar;
    }

    /**
     * Both listeners use request code 1, so the result code alone does not say which button asked.
     */
    private View.OnClickListener onAudioClickListener = new View.OnClickListener() {

        String[] permission = {"android.permission.RECORD_AUDIO"};

        @Override
        public void onClick(View v) {
            // Activity.requestPermissions exists only from API 23, hence the guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.requestPermissions(permission, 1);
            }
        }
    };

    private View.OnClickListener onCameraClickListener = new View.OnClickListener() {

        String[] permission = {"android.permission.CAMERA"};

        @Override
        public void onClick(View v) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.requestPermissions(permission, 1);
            }
        }
    };

    /**
     * Builds a dialog whose positive button opens this app's system details page, where
     * permissions can be granted by hand; the negative button just closes it.
     */
    private void showSettingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.permission_grantPermissionsInSetting);
        builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A package URI naming this app selects its own details page in system settings.
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
