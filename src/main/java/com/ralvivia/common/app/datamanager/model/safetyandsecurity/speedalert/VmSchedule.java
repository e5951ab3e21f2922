package com.ralvivia.common.app.datamanager.model.safetyandsecurity.speedalert;

import java.util.List;

/**
 * When an alert watches: from its start date-time ("yyyy-MM-dd'T'HH:mm:ss") for its duration
 * (ISO 8601, e.g. "PT24H" all day), on the week days of its rule (e.g. "MO") or once.
 */
public class VmSchedule {
    private String name;
    private String startDateTime;
    private String endDateTime;
    private String duration;
    private List<Rrule> rrules;

    public VmSchedule() {
    }

    public VmSchedule(String startDateTime, String endDateTime, String duration, List<Rrule> rrules) {
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.duration = duration;
        this.rrules = rrules;
    }

    public String getName() {
        return name;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public String getDuration() {
        return duration;
    }

    public List<Rrule> getRrules() {
        return rrules;
    }

    /** A weekly repeat on the days given ("MO" ... "SU"). */
    public static class Rrule {
        private List<String> byday;

        public Rrule(List<String> byday) {
            this.byday = byday;
        }

        public List<String> getByday() {
            return byday;
        }
    }
}
