/*
 * Reads the user's calculation preferences from the default SharedPreferences and turns them into
 * a PrayerSettings. When the preset flag is on, the Indonesian preset is built and every other
 * calculation preference is ignored. Otherwise the chosen method is looked up by name, and stored
 * per-prayer parameters, Asr, midnight and high-latitude choices and minute offsets are layered
 * on. A stored number that fails to parse is deleted from the preferences and skipped, so the rest
 * still loads.
 */
package id.web.michsan.adhannotifier.prayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import id.web.michsan.praytimes.CalculationMethod;
import id.web.michsan.praytimes.HighLatitudeRule;
import id.web.michsan.praytimes.MidnightMethod;
import id.web.michsan.praytimes.Prayer;
import id.web.michsan.praytimes.PrayerAdjustment;

import java.util.HashMap;
import java.util.Map;

public class PrayerSettingsLoader {

    private final SharedPreferences preferences;
    /**
     * Maps the stored "calculation_method" string to a library method; only these five names
     * resolve.
     */
    private final Map<String, CalculationMethod> methodsByName;

    public PrayerSettingsLoader(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        methodsByName = new HashMap<>();
        methodsByName.put("mwl", CalculationMethod.MWL);
        methodsByName.put("isna", CalculationMethod.ISNA);
        methodsByName.put("egypt", CalculationMethod.EGYPT);
        methodsByName.put("makkah", CalculationMethod.MAKKAH);
        methodsByName.put("karachi", CalculationMethod.KARACHI);
    }

    public PrayerSettings loadSettings() {
        PrayerSettings settings;
        // The preset wins whenever the flag is on, even if parameters or offsets are stored.
        if (preferences.getBoolean("use_indonesian_preset", false)) {
            settings = buildPreset("indonesia");
        } else {
            settings = new PrayerSettings();
            settings.setMethod(getCalculationMethod());
            applyMethodOverrides(settings);
            applyOffsets(settings);
        }
        return settings;
    }

    private CalculationMethod getCalculationMethod() {
        String chosenMethod = preferences.getString("calculation_method", "mwl");
        // With no stored value the default is "mwl"; a name missing from the map returns null,
        // which becomes the settings' method.
        return methodsByName.get(chosenMethod);
    }

    private void applyMethodOverrides(PrayerSettings settings) {
        // Each stored, parseable parameter goes into the settings' time adjustments for its
        // prayer; Asr has no parameter key here and is set through asr_method below.
        applyParsedAdjustment("imsak_param", Prayer.IMSAK, settings);
        applyParsedAdjustment("fajr_angle", Prayer.FAJR, settings);
        applyParsedAdjustment("dhuhr_minutes", Prayer.DHUHR, settings);
        applyParsedAdjustment("maghrib_param", Prayer.MAGHRIB, settings);
        applyParsedAdjustment("isha_param", Prayer.ISHA, settings);
        String asrMethod = preferences.getString("asr_method", "");
        if (!isBlank(asrMethod)) {
            // "standard" gives an Asr factor of 1 and "hanafi" a factor of 2. Any other value
            // leaves the factor null, so the calculator keeps its own default.
            switch(asrMethod) {
                case "standard":
                    settings.setAsrFactor(1.0);
                    break;
                case "hanafi":
                    settings.setAsrFactor(2.0);
                    break;
                default:
                    break;
            }
        }
        String midnightMethod = preferences.getString("midnight_method", "");
        if (!isBlank(midnightMethod)) {
            // The stored string must equal a MidnightMethod constant name exactly, case included,
            // because Enum.valueOf matches names; any other string makes it throw
            // IllegalArgumentException.
            settings.setMidnightMethod(Enum.valueOf(MidnightMethod.class, midnightMethod));
        }
        String highLatMethod = preferences.getString("highlat_method", "");
        if (!isBlank(highLatMethod)) {
            // The same exact-name rule holds for HighLatitudeRule.
            settings.setHighLatitudeMethod(Enum.valueOf(HighLatitudeRule.class, highLatMethod));
        }
    }

    private void applyOffsets(PrayerSettings settings) {
        // Offsets cover eight prayers, including sunrise and midnight, while the parameters above
        // cover five.
        applyIntAdjustment("imsak_offset", Prayer.IMSAK, settings);
        applyIntAdjustment("fajr_offset", Prayer.FAJR, settings);
        applyIntAdjustment("sunrise_offset", Prayer.SUNRISE, settings);
        applyIntAdjustment("dhuhr_offset", Prayer.DHUHR, settings);
        applyIntAdjustment("asr_offset", Prayer.ASR, settings);
        applyIntAdjustment("maghrib_offset", Prayer.MAGHRIB, settings);
        applyIntAdjustment("isha_offset", Prayer.ISHA, settings);
        applyIntAdjustment("midnight_offset", Prayer.MIDNIGHT, settings);
    }

    private PrayerSettings buildPreset(String preset) {
        PrayerSettings settings = new PrayerSettings();
        // The preset always starts from MWL, whatever calculation_method holds.
        settings.setMethod(methodsByName.get("mwl"));
        // Any other preset name yields MWL with no adjustments.
        if ("indonesia".equals(preset)) {
            settings.setTimeAdjustment(Prayer.FAJR, PrayerAdjustment.angle(20.0));
            settings.setTimeAdjustment(Prayer.DHUHR, PrayerAdjustment.minutes(2.0));
            settings.setTimeAdjustment(Prayer.MAGHRIB, PrayerAdjustment.angle(1.0));
            settings.setTimeAdjustment(Prayer.ISHA, PrayerAdjustment.angle(18.0));
            settings.setMinuteAdjustment(Prayer.FAJR, 2);
            settings.setMinuteAdjustment(Prayer.SUNRISE, -2);
            settings.setMinuteAdjustment(Prayer.ASR, 2);
            settings.setMinuteAdjustment(Prayer.MAGHRIB, 2);
            settings.setMinuteAdjustment(Prayer.ISHA, 2);
        }
        return settings;
    }

    private void applyIntAdjustment(String key, Prayer prayer, PrayerSettings settings) {
        // A stored "5" shifts the prayer by 5 minutes and "-3" by -3, while "0" is skipped. Text
        // that is not a whole number, such as "2.5", is removed and committed, so it is not parsed
        // again on the next load.
        String offset = preferences.getString(key, "");
        if (!isBlank(offset)) {
            try {
                int minutes = Integer.parseInt(offset);
                if (minutes != 0) {
                    settings.setMinuteAdjustment(prayer, minutes);
                }
            } catch (NumberFormatException e) {
                preferences.edit().remove(key).commit();
            }
        }
    }

    private void applyParsedAdjustment(String key, Prayer prayer, PrayerSettings settings) {
        // A value that fails to parse is removed from the preferences, and the prayer gets no
        // adjustment from it.
        String param = preferences.getString(key, "");
        if (!isBlank(param)) {
            try {
                settings.setTimeAdjustment(prayer, parseAdjustment(param));
            } catch (NumberFormatException e) {
                preferences.edit().remove(key).commit();
            }
        }
    }

    // Values ending in " min" are minutes, anything else is an angle
    private PrayerAdjustment parseAdjustment(String param) {
        // "10 min" becomes minutes(10) and "18.5" becomes angle(18.5). "1.5 min" fails
        // Integer.parseInt, and "10min" without the space goes to Double.parseDouble and fails;
        // both throw NumberFormatException for the caller to handle.
        return param.endsWith(" min") ?
                PrayerAdjustment.minutes(Integer.parseInt(param.replace(" min", ""))) :
                PrayerAdjustment.angle(Double.parseDouble(param));
    }

    private boolean isBlank(String str) {
        // Whitespace-only values count as blank, so "  " is treated like an unset key.
        return str == null || str.trim().length() == 0;
    }
}
