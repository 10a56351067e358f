// Stand-in of the app's server (the "mobile API") for this project: date helpers and the expansion
// of a schedule's repeat rule into occurrences, in the form ScheduleFormRegLoopActivity sends it.
package stubserver;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;

/** Dates travel as GMT yyyyMMddHHmmss (14 digits) or as yyyyMMdd in the schedule's zone. */
final class Repeat {
    static final DateTimeFormatter GMT14 = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    /** Hard limit on occurrences of one series, so an endless rule stays cheap. */
    static final int MAX = 1000;

    private Repeat() {}

    static String gmt(Instant i) { return GMT14.format(i); }

    /** Parses 14 digits as GMT, 8 or fewer as a date at midnight in zone. */
    static Instant parse(String s, ZoneOffset zone) {
        if (s.length() <= 8) return LocalDate.parse(s, YMD).atStartOfDay(zone).toInstant();
        return ZonedDateTime.parse(s, GMT14).toInstant();
    }

    /** One occurrence: start and end instants. */
    static final class Occ {
        private final Instant start, end;
        Occ(Instant start, Instant end) { this.start = start; this.end = end; }
        Instant start() { return start; }
        Instant end() { return end; }
    }

    /**
     * Occurrences of a schedule record (fields as the client posts them: sc_sdate, sc_edate,
     * sc_loop, sc_interval, sc_intervalvalue, sc_intervalcond, sc_term, sc_lastdate, sc_termcond)
     * that overlap [from, to), leaving out the starts listed in "exdates".
     */
    static List<Occ> expand(JSONObject r, ZoneOffset zone, Instant from, Instant to) {
        Instant s = parse(r.optString("sc_sdate"), zone), e = parse(r.optString("sc_edate"), zone);
        List<Occ> out = new ArrayList<>();
        if (!"1".equals(r.optString("sc_loop"))) {
            if (overlaps(s, e, from, to)) out.add(new Occ(s, e));
            return out;
        }
        ZonedDateTime first = s.atZone(zone);
        LocalDate until = to.atZone(zone).toLocalDate();
        if ("1".equals(r.optString("sc_term")) && !r.optString("sc_lastdate").isEmpty()) {
            LocalDate last = parse(r.optString("sc_lastdate"), zone).atZone(zone).toLocalDate();
            if (last.isBefore(until)) until = last;
        }
        java.time.Duration len = java.time.Duration.between(s, e);
        String ex = r.optJSONArray("exdates") == null ? "" : r.optJSONArray("exdates").toString();
        String[] hol = r.optString("sc_termcond").split("::");
        String holiday = hol.length == 3 ? hol[2] : "0";
        for (LocalDate d : dates(first.toLocalDate(), r.optString("sc_interval"),
                Math.max(1, toInt(r.optString("sc_intervalvalue"), 1)), r.optString("sc_intervalcond"), until)) {
            if (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
                if ("1".equals(holiday)) continue;  // holidays (here: weekends) are skipped
                if ("2".equals(holiday)) d = d.with(TemporalAdjusters.previous(DayOfWeek.FRIDAY));
                if ("3".equals(holiday)) d = d.with(TemporalAdjusters.next(DayOfWeek.MONDAY));
            }
            Instant os = first.with(d).toInstant();
            if (ex.contains("\"" + gmt(os) + "\"")) continue;
            if (overlaps(os, os.plus(len), from, to)) out.add(new Occ(os, os.plus(len)));
        }
        return out;
    }

    static boolean overlaps(Instant s, Instant e, Instant from, Instant to) {
        return s.isBefore(to) && (e.isAfter(from) || (!s.isBefore(from) && !e.isAfter(s)));
    }

    /**
     * Dates of a rule from first to until, both inclusive. interval "1" every n days, "2" every n
     * weeks on the day ids in cond ("1::3", 0 = Sunday), "3" every n months on the week::day in cond
     * ("2::4", week 5 = last), "5" every n months on the day in cond ("32" = end of month), "4"
     * every n years.
     */
    static List<LocalDate> dates(LocalDate first, String interval, int n, String cond, LocalDate until) {
        TreeSet<LocalDate> out = new TreeSet<>();
        String[] c = cond.split("::");
        for (int k = 0; out.size() < MAX && k < MAX * 7; k++) {
            List<LocalDate> cand = new ArrayList<>();
            LocalDate base;
            switch (interval) {
                case "2": {
                    base = first.minusDays(first.getDayOfWeek().getValue() % 7).plusWeeks((long) k * n);
                    if (cond.isEmpty()) cand.add(base.plusDays(first.getDayOfWeek().getValue() % 7));
                    for (String d : c) if (!d.isEmpty()) cand.add(base.plusDays(toInt(d, 0)));
                    break;
                }
                case "3": {
                    base = first.withDayOfMonth(1).plusMonths((long) k * n);
                    int w = c.length == 2 ? toInt(c[0], 1) : (first.getDayOfMonth() + 6) / 7;
                    DayOfWeek dow = c.length == 2 ? DayOfWeek.of((toInt(c[1], 0) + 6) % 7 + 1) : first.getDayOfWeek();
                    cand.add(w >= 5 ? base.with(TemporalAdjusters.lastInMonth(dow))
                            : base.with(TemporalAdjusters.dayOfWeekInMonth(w, dow)));
                    break;
                }
                case "5": {
                    base = first.withDayOfMonth(1).plusMonths((long) k * n);
                    int d = cond.isEmpty() ? first.getDayOfMonth() : toInt(cond, 1);
                    if (d >= 32) cand.add(base.withDayOfMonth(base.lengthOfMonth()));
                    else if (d <= base.lengthOfMonth()) cand.add(base.withDayOfMonth(d));
                    break;
                }
                case "4": {
                    base = first.plusYears((long) k * n);
                    if (base.getDayOfMonth() == first.getDayOfMonth()) cand.add(base);
                    break;
                }
                default:
                    base = first.plusDays((long) k * n);
                    cand.add(base);
            }
            if (base.isAfter(until)) break;
            for (LocalDate d : cand) if (!d.isBefore(first) && !d.isAfter(until)) out.add(d);
        }
        return new ArrayList<>(out);
    }

    static int toInt(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return def; }
    }
}
