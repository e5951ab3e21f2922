package b30;

import android.app.Activity;
import android.location.Geocoder;
import android.text.TextUtils;
import android.widget.TimePicker;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.safetyandsecurity.geofence.VmGeoFenceResponse;
import com.ralvivia.common.app.datamanager.model.safetyandsecurity.speedalert.VmSchedule;
import com.ralvivia.common.model.mappoi.mapsearch.Result;
import com.ralvivia.common.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import session.AppSession;

/**
 * Times, days, radii and addresses of the geofence screens. Times travel in three forms: the
 * backend's date-time ("2024-05-01T08:30:00"), the screens' time ("08:30 AM") and the form that
 * the checks compare ("2024-05-01 08:30", today's date with a 24-hour time).
 */
public final class ScheduleUtils {
    private static final String SERVER = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DISPLAY = "hh:mm a";
    private static final String HOUR = "HH:mm";
    private static final String DAY = "yyyy-MM-dd";
    private static final String COMPARE = "yyyy-MM-dd HH:mm";
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
    private static final double KM_PER_MILE = 1.60934;

    private ScheduleUtils() {
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        return format;
    }

    private static Date parse(String pattern, String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return format(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Puts the picker at the time, given as the screens show it or as the backend sends it. */
    public static void setPickerTime(String time, TimePicker picker) {
        Date date = parse(DISPLAY, time);
        if (date == null) {
            date = parse(SERVER, time);
        }
        if (date == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        picker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(calendar.get(Calendar.MINUTE));
    }

    /** Now, as the screens show a time. */
    public static String getCurrentDisplayTime() {
        return format(DISPLAY).format(new Date());
    }

    /** Now, in the form that the checks compare. */
    public static String getCurrentDateTime() {
        return format(COMPARE).format(new Date());
    }

    private static VmSchedule scheduleAt(int position) {
        List<VmGeoFenceResponse> list = AppSession.getInstance().getGeofenceData().getVmGeoFenceResponseList();
        if (list == null || position < 0 || position >= list.size() || list.get(position).getSchedules() == null
                || list.get(position).getSchedules().isEmpty()) {
            return null;
        }
        return list.get(position).getSchedules().get(0);
    }

    /** The saved geofence at the position has a start time. */
    public static boolean hasStartTime(int position) {
        VmSchedule schedule = scheduleAt(position);
        return schedule != null && !TextUtils.isEmpty(schedule.getStartDateTime());
    }

    /** The saved geofence at the position has an end time. */
    public static boolean hasEndTime(int position) {
        VmSchedule schedule = scheduleAt(position);
        return schedule != null && !TextUtils.isEmpty(schedule.getEndDateTime());
    }

    /** The saved geofence at the position repeats on week days. */
    public static boolean hasRepeatDays(int position) {
        VmSchedule schedule = scheduleAt(position);
        return schedule != null && schedule.getRrules() != null && !schedule.getRrules().isEmpty()
                && schedule.getRrules().get(0).getByday() != null && !schedule.getRrules().get(0).getByday().isEmpty();
    }

    /** The backend's date-time as the screens show its time; "" when there is none. */
    public static String toDisplayTime(String serverDateTime) {
        Date date = parse(SERVER, serverDateTime);
        return date == null ? "" : format(DISPLAY).format(date);
    }

    /** The backend's date-time a day later. */
    public static String addOneDay(String serverDateTime) {
        return toServerDateTime(toMillis(serverDateTime) + DAY_MILLIS);
    }

    public static long toMillis(String serverDateTime) {
        Date date = parse(SERVER, serverDateTime);
        return date == null ? 0 : date.getTime();
    }

    /** An ISO 8601 duration ("PT1H30M") in milliseconds; 0 when there is none. */
    public static long durationMillis(String duration) {
        return TextUtils.isEmpty(duration) ? 0 : Duration.parse(duration).toMillis();
    }

    public static String toServerDateTime(long millis) {
        return format(SERVER).format(new Date(millis));
    }

    /** A date in the form that the checks compare; null when it is empty or not one. */
    public static Date parseDateTime(String text) {
        return parse(COMPARE, text);
    }

    /** A 24-hour time ("14:05") on today's date, in the form that the checks compare; "" for none. */
    public static String onToday(String hour) {
        return TextUtils.isEmpty(hour) ? "" : format(DAY).format(new Date()) + " " + hour;
    }

    /** A time as the screens show it ("02:05 PM") as a 24-hour time ("14:05"); "" for none. */
    public static String to24Hour(String displayTime) {
        Date date = parse(DISPLAY, displayTime);
        return date == null ? "" : format(HOUR).format(date);
    }

    /** The week days ("MO" ... "SU") by their names in the device's language. */
    public static List<String> getDayNames(ArrayList days, Activity activity) {
        List<String> names = new ArrayList<>();
        for (Object day : days) {
            names.add(dayOf((String) day).getDisplayName(TextStyle.FULL, Locale.getDefault()));
        }
        return names;
    }

    private static DayOfWeek dayOf(String code) {
        for (DayOfWeek day : DayOfWeek.values()) {
            if (day.name().substring(0, 2).equalsIgnoreCase(code)) {
                return day;
            }
        }
        throw new IllegalArgumentException("not a week day: " + code);
    }

    /** The time picked on a TimePicker (hour of day, minute) as the screens show it. */
    public static String formatTime(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        return format(DISPLAY).format(calendar.getTime());
    }

    /**
     * The schedule to send, from today: all day, or from the start to the end time (an end before
     * the start is on the next day). Without both times it has no start.
     */
    public static VmSchedule buildSchedule(String startTime, String endTime, boolean daily, Activity activity) {
        if (daily) {
            String start = format(DAY).format(new Date()) + "T00:00:00";
            return new VmSchedule(start, addOneDay(start), "PT24H", null);
        }
        Date start = parseDateTime(onToday(to24Hour(startTime)));
        Date end = parseDateTime(onToday(to24Hour(endTime)));
        if (start == null || end == null) {
            return new VmSchedule(null, null, null, null);
        }
        long endMillis = end.getTime() <= start.getTime() ? end.getTime() + DAY_MILLIS : end.getTime();
        return new VmSchedule(toServerDateTime(start.getTime()), toServerDateTime(endMillis),
                Duration.ofMillis(endMillis - start.getTime()).toString(), null);
    }

    /**
     * The address at the point: the device's geocoder, else the backend's address search (the
     * geocoder has no service here); "" when neither knows one.
     */
    public static String getAddress(double latitude, double longitude, Activity activity) {
        try {
            List<android.location.Address> found = new Geocoder(activity, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
                return found.get(0).getAddressLine(0);
            }
            List<Result> results = HondaApplication.getInstance().getApiService().reverseGeocode(latitude, longitude).blockingFirst();
            return results.isEmpty() ? "" : results.get(0).getFormattedAddress();
        } catch (Exception e) {
            AppUtils.logException(e);
            return "";
        }
    }

    /** A saved radius in the unit of the owner's country: kilometres in Canada, else miles. */
    public static int convertRadius(double value, String unit) {
        boolean km = "CA".equalsIgnoreCase(AppUtils.getCountryCode());
        boolean savedInKm = "KM".equalsIgnoreCase(unit);
        if (km == savedInKm) {
            return (int) Math.round(value);
        }
        return (int) Math.round(km ? value * KM_PER_MILE : value / KM_PER_MILE);
    }
}
