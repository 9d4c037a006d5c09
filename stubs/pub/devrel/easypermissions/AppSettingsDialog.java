// Stand-in for easypermissions' AppSettingsDialog: asks the user to open this app's system settings page.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

public class AppSettingsDialog {

    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Activity mActivity;
    private final Fragment mFragment;
    private final Builder mBuilder;

    private AppSettingsDialog(Builder builder) {
        mBuilder = builder;
        mActivity = builder.mActivity;
        mFragment = builder.mFragment;
    }

    public void show() {
        Activity activity = mFragment != null ? mFragment.getActivity() : mActivity;
        // Any title, rationale or button text left unset stays null here and that part of the
        // dialog is left out, whereas the library's builder fills in default texts.
        new AlertDialog.Builder(activity)
                .setTitle(mBuilder.mTitle)
                .setMessage(mBuilder.mRationale)
                .setNegativeButton(mBuilder.mNegative, null)
                .setPositiveButton(mBuilder.mPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity host = mFragment != null ? mFragment.getActivity() : mActivity;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", host.getPackageName(), null));
                        if (mFragment != null) {
                            mFragment.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                        } else {
                            mActivity.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                        }
                    }
                })
                .show();
    }

    public static class Builder {
        private Activity mActivity;
        private Fragment mFragment;
        private String mTitle, mRationale, mNegative, mPositive;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder(Fragment fragment) {
            mFragment = fragment;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setRationale(String rationale) {
            mRationale = rationale;
            return this;
        }

        public Builder setNegativeButton(String text) {
            mNegative = text;
            return this;
        }

        public Builder setPositiveButton(String text) {
            mPositive = text;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
