/*
 * Lets the user choose Arabic or English and applies a changed choice by saving it under
 * "CurrentLocale" in the shared settings file and relaunching the app. That key is read with "ar"
 * as its default in three places: to set the layout direction, to pre-check a radio button, and to
 * decide whether the choice differs from what is stored. A save is held in localeLanguage until
 * the confirmation dialog's OK runs. The remaining click handlers show an exit dialog, open a
 * website, or start one of two popup activities.
 */
package calralia.HomeActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Locale;

import calralia.Globals.Globals;
import calralia.Globals.GlobalsFounctions;
import calralia.android.R;

public class SettingsActivity extends Activity {

    Button saveBtn;
    RadioGroup options;
    /**
     * Set by the save click and read later by the dialog's OK listener, so it carries the choice
     * across the confirmation step.
     */
    String localeLanguage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is restyled before setContentView, so it shows only the header drawable
        // and a transparent icon, with no title.
        Drawable d = getResources().getDrawable(R.drawable.header_setting);
        getActionBar().setBackgroundDrawable(d);
        getActionBar().setTitle("");
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setIcon(getResources().getDrawable(R.drawable.transperant));

        getActionBar().setDisplayHomeAsUpEnabled(true);

        GlobalsFounctions.fixBackArrowFlipping(this);

        setContentView(R.layout.fragment_settings);

        // Mirrors the content view to match the stored locale, which is "ar" when nothing is
        // stored.
        GlobalsFounctions.setSpecialLayoutDirection(new Locale(Globals.settingsFile.getString("CurrentLocale", "ar")), getWindow().getDecorView().findViewById(android.R.id.content));

        initViews();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow closes this screen and returns to whatever is under it.
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {

        options = (RadioGroup) findViewById(R.id.languageRG);
        // Only "ar" and "en" pre-check a button; any other stored value leaves the group
        // unchecked, and a save then falls to the "ar" branch.
        String currentLocale = Globals.settingsFile.getString("CurrentLocale", "ar");
        if (currentLocale.equalsIgnoreCase("ar")) {
            RadioButton btn = (RadioButton) options.findViewById(R.id.arabic);
            btn.setChecked(true);

        } else if (currentLocale.equalsIgnoreCase("en")) {
            RadioButton btn = (RadioButton) options.findViewById(R.id.english);
            btn.setChecked(true);
        }

        saveBtn = (Button) findViewById(R.id.save);
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // getCheckedRadioButtonId gives -1 when nothing is checked, so that case ends in
                // the last else and becomes "ar".
                int selectedId = options.getCheckedRadioButtonId();

                if (selectedId == R.id.english) {
                    localeLanguage = "en";
                } else if (selectedId == R.id.arabic) {
                    localeLanguage = "ar";
                } else {
                    localeLanguage = "ar";
                }

                // An unchanged choice closes the screen with no dialog. For example, stored "ar"
                // and Arabic checked gives "ar", which equals the stored value, so finish() runs.
                if (localeLanguage.equalsIgnoreCase(Globals.settingsFile.getString("CurrentLocale", "ar"))) {
                    finish();
                } else {
                    new AlertDialog.Builder(SettingsActivity.this).setIcon(R.drawable.warning)
                            .setTitle(getString(R.string.change_language))
                            .setMessage(getString(R.string.change_language_alert_msg))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The new language is applied first, then saved with commit(),
                                    // which writes synchronously, so the value is stored before
                                    // the relaunched app reads it.
                                    GlobalsFounctions.updateLanguage(localeLanguage, getApplicationContext());

                                    SharedPreferences.Editor sharedPrefEditor = Globals.settingsFile.edit();
                                    sharedPrefEditor.putString("CurrentLocale", localeLanguage);
                                    sharedPrefEditor.commit();

                                    GlobalsFounctions.setSpecialLayoutDirection(new Locale(Globals.settingsFile.getString("CurrentLocale", "ar")), getWindow().getDecorView().findViewById(android.R.id.content));

                                    // Restart application
                                    Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                                    // These flags ask for the existing activities to be cleared
                                    // when the launch activity starts, so no screen keeps the old
                                    // language.
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);

                                    finish();
                                }

                            }).setNegativeButton(getString(R.string.cancel), null).show();

                }
            }

        });
    }

    /**
     * Asks for confirmation; on yes this screen closes and the task moves to the background. No
     * stored setting or user data is changed here.
     */
    public void LogoutClick(View view) {
        new AlertDialog.Builder(SettingsActivity.this).setIcon(R.drawable.warning)
                .setTitle(getString(R.string.exit_dialog_title)).setMessage(getString(R.string.exit_dialog_msg))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        SettingsActivity.this.finish();
                        SettingsActivity.this.moveTaskToBack(true);
                    }

                }).setNegativeButton(getString(R.string.no), null).show();

    }

    public void OpenBrowsertClick(View view) {
        // The URL comes from a string resource and opens in whichever app handles ACTION_VIEW for
        // it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.suadi_engineers_website)));
        startActivity(browserIntent);
    }

    /**
     * Starts MainMenuPopupActivity on top of this screen and leaves this screen running.
     */
    public void OpenDrawerClick(View view) {
        Intent intent = new Intent(this, MainMenuPopupActivity.class);
        startActivity(intent);
    }

    /**
     * Starts ProfileMenuPopupActivity on top of this screen in the same way.
     */
    public void profileClick(View view) {
        Intent intent = new Intent(this, ProfileMenuPopupActivity.class);
        startActivity(intent);
    }
}
