/*
 * Runs the app's settings screen: the activity loads its header list from a resource, shows
 * headers and content side by side only on extra-large screens, and opens one of three nested
 * fragments (timer, schedule, notifications) for the chosen header. Each fragment inflates its own
 * preference resource and passes selected preferences to bindPreferenceSummary, which attaches the
 * shared static listener and fills in a first summary. After that, every user change goes through
 * updateSummary before it is saved. The up button returns to the declared parent activity from the
 * activity, while inside a fragment it starts this activity again.
 */
package software.telroza.android.eyekeeper.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.view.MenuItem;

import c.b.k.a;
import c.b.k.m;

import software.telroza.android.eyekeeper.base.AppCompatPreferenceActivity;

import java.util.List;

import software.telroza.android.eyekeeper.R;

public class Properties extends AppCompatPreferenceActivity {
    /**
     * One listener instance is shared by every bound preference; it forwards to updateSummary,
     * whose true result lets each change be stored.
     */
    public static Preference.OnPreferenceChangeListener preferenceChangeListener = Properties::updateSummary;

    /**
     * The listener only fires on later changes, so the summary is filled in once here from the
     * current value. The preference must be non-null and have a key.
     */
    public static void bindPreferenceSummary(Preference preference) {
        preference.setOnPreferenceChangeListener(preferenceChangeListener);

        SharedPreferences prefs;
        String key;
        String summary;

        // The ringtone key is compared before any type check and read as a string with an empty
        // default, so an unset ringtone reaches updateSummary as "" and a RingtonePreference then
        // shows the silent label.
        if (preference.getKey().equals("notifications_ringtone")) {
            prefs = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
            key = preference.getKey();
            summary = prefs.getString(key, "");
        } else if (preference instanceof ListPreference) {
            // A list preference passes its raw stored value here; updateSummary maps it to the
            // visible entry text.
            summary = ((ListPreference) preference).getValue();
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
            key = preference.getKey();
            // "Defaults" is shown when nothing is stored under the key; a stored value of any type
            // shows as its text.
            Object stored = prefs.getAll().get(key);
            summary = stored == null ? "Defaults" : stored.toString();
        }

        // Calls the listener's logic directly so the first summary uses the same formatting as
        // later changes; the boolean result is ignored because nothing is being saved here.
        updateSummary(preference, summary);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that views created during creation already use
        // it.
        setTheme(R.style.AppTheme_Properties);
        super.onCreate(savedInstanceState);
        m appCompatDelegate = (m) getDelegate();
        appCompatDelegate.I();
        a actionBar = appCompatDelegate.i_2;
        if (actionBar != null) {
            actionBar.h(true);
        }
    }

    @Override
    public boolean onIsMultiPane() {
        // Only the size bits of screenLayout are compared, so only an extra-large screen gets the
        // two-pane layout; a large screen, for example, gets a single pane.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        // The base handling runs for every item first; for the home item its result only decides
        // whether the fallback below is needed.
        boolean result = super.onMenuItemSelected(featureId, item);
        if (id == android.R.id.home) {
            if (!result) {
                // When nothing above handled home, the parent intent is looked up, and a null
                // result is reported as a missing parent declaration.
                Intent intent = b.a.b.b.a.P(this);
                if (intent == null) {
                    throw new IllegalArgumentException("Activity " + Properties.class.getSimpleName() + " does not have a parent activity name specified. (Did you forget to add the android.support.PARENT_ACTIVITY <meta-data>  element in your manifest?)");
                } else {
                    navigateUpTo(intent);
                }
            }
            // Home is reported as handled whether the base class or the fallback dealt with it.
            return true;
        }
        return result;
    }

    private static boolean updateSummary(Preference preference, Object value) {
        // value must be non-null; a non-string value such as a Boolean is shown through its
        // toString text.
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            // Example: if the entry values are {"15", "30", "60"} and the new value is "30", the
            // index is 1 and the summary becomes entries[1]; a value not in the list gives -1 and
            // the summary is cleared.
            int prefIndex = listPreference.findIndexOfValue(stringValue);
            CharSequence newValue = null;
            if (prefIndex >= 0) {
                newValue = listPreference.getEntries()[prefIndex];
            }
            preference.setSummary(newValue);
        } else if (preference instanceof RingtonePreference) {
            // An empty string stands for no ringtone, so it gets the silent label instead of being
            // parsed as a URI.
            if (TextUtils.isEmpty(stringValue)) {
                preference.setSummary(R.string.pref_ringtone_silent);
            } else {
                Context context = preference.getContext();
                Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(stringValue));
                // A URI that cannot be resolved, or whose title cannot be read, clears the summary
                // but still lets the change through.
                if (ringtone == null) {
                    preference.setSummary(null);
                } else {
                    try {
                        String name = ringtone.getTitle(context);
                        preference.setSummary(name);
                    } catch (Exception ignored) {
                        preference.setSummary(null);
                    }
                }
            }
        } else {
            preference.setSummary(stringValue);
        }
        // Always true, so this listener never blocks a change from being persisted.
        return true;
    }

    @Override
    public boolean isValidFragment(String fragmentName) {
        // PreferenceActivity checks fragment names against this method before it creates them, so
        // any fragment class not named here is refused; a new settings fragment must be added to
        // this list.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || TimerSettingsPreferenceFragment.class.getName().equals(fragmentName)
                || SchedulePreferenceFragment.class.getName().equals(fragmentName)
                || NotificationPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        // The style is applied with force set, so its attributes replace values already in the
        // theme before the base handling runs.
        theme.applyStyle(resid, true);
        super.onApplyThemeResource(theme, resid, first);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        // Each header in this resource names one of the fragments allowed by isValidFragment.
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class TimerSettingsPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The resource must be inflated before findPreference, and every key looked up below
            // must exist in it because bindPreferenceSummary dereferences the preference and its
            // key.
            addPreferencesFromResource(R.xml.pref_timer);
            // Without this the fragment would not receive the home item in onOptionsItemSelected.
            setHasOptionsMenu(true);

            ListPreference listPreference = (ListPreference) findPreference("timer_period");
            CharSequence timerEntry = listPreference.getEntry();
            String timerValue = listPreference.getValue();
            listPreference.setSummary(timerEntry + timerValue);

            // Binding sets the list summary to the entry text chosen by updateSummary.
            bindPreferenceSummary(findPreference("timer_period"));
            bindPreferenceSummary(findPreference("timer_duration"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // Home starts Properties with a plain intent so the header list is shown again.
                startActivity(new Intent(getActivity(), Properties.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SchedulePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Four schedule keys are bound; each must be present in this resource.
            addPreferencesFromResource(R.xml.pref_schedule);
            setHasOptionsMenu(true);

            bindPreferenceSummary(findPreference("pref_week_days"));
            bindPreferenceSummary(findPreference("working_time"));
            bindPreferenceSummary(findPreference("lunch_time"));
            bindPreferenceSummary(findPreference("use_lunch_time"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), Properties.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class NotificationPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_notification);
            // Needed so the home item reaches this fragment.
            setHasOptionsMenu(true);

            // This key takes the ringtone branch of bindPreferenceSummary.
            bindPreferenceSummary(findPreference("notifications_ringtone"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), Properties.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }
}
