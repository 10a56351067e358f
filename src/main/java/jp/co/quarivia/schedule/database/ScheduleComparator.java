/*
 * Sorts schedule entries by calendar day first. Within a day, holiday, legacyHoliday, vacation and
 * birthday entries go after the other types. The remaining entries are ordered all-day first, then
 * by start time, end time, type priority and numeric key.
 */
package jp.co.quarivia.schedule.database;

import java.util.Comparator;

public class ScheduleComparator implements Comparator<SC_ScheduleData> {
  /**
   * When two same-day entries have equal times but different types, the type listed earlier sorts
   * first; two different unlisted types compare as 0.
   */
  private static final String[] DATATYPE_PRIORITY = new String[] {
          "schedule", "reserve", "action", "todo", "business", "task", "telework", "workflow"};

  @Override
  public int compare(SC_ScheduleData a, SC_ScheduleData b) {
    if (a.calSdate.isSameDay(b.calSdate)) { // 同日
      // This is checked before any time field, so a holiday sorts after every other type that day,
      // even an all-day entry; two holidays compare equal.
      if (!(a.datatype.equals("holiday") || b.datatype.equals("holiday"))) { // 祝日以外
        if (!(a.datatype.equals("legacyHoliday") || b.datatype.equals("legacyHoliday"))) {
          if (!(a.datatype.equals("vacation") || b.datatype.equals("vacation"))) {
            if (!(a.datatype.equals("birthday") || b.datatype.equals("birthday"))) {
              // The entry whose day is "1" (all-day) goes first.
              if (!a.day.equals(b.day)) // 終日
                return a.day.equals("1") ? -1 : 1;
              else if (a.day.equals(b.day)) {
                if (!a.sdate.equals(b.sdate)) // 開始時間
                  return (a.sdate >= b.sdate) ? 1 : -1;
                else if (!a.edate.equals(b.edate)) // 終了時間
                  return (a.edate <= b.edate) ? 1 : -1;
                else {
                  if (!a.datatype.equals(b.datatype)) {
                    for (String str : DATATYPE_PRIORITY) {
                      if (a.datatype.equals(str) || b.datatype.equals(str)) {
                        return a.datatype.equals(str) ? -1 : 1;
                      }
                    }
                  } else {
                    if (!a.datakey.equals(b.datakey)) {
                      // Stripping underscores makes "12_3" compare as 123; any other non-digit
                      // makes parseLong throw NumberFormatException.
                      String aKey = a.datakey.replace("_", "");
                      String bKey = b.datakey.replace("_", "");
                      return (Long.parseLong(aKey) >= Long.parseLong(bKey)) ? 1 : -1;
                    }
                  }
                }
              }
            } else {
              if (!a.datatype.equals(b.datatype))
                return a.datatype.equals("birthday") ? 1 : -1;

            }
          } else {
            if (!a.datatype.equals(b.datatype))
              return a.datatype.equals("vacation") ? 1 : -1;
          }
        } else {
          if (!a.datatype.equals(b.datatype))
            return a.datatype.equals("legacyHoliday") ? 1 : -1;
        }
      } else {
        if (!a.datatype.equals(b.datatype))
          return a.datatype.equals("holiday") ? 1 : -1;
      }
    } else {
      return a.calSdate.before(b.calSdate) ? -1 : 1;
    }
    return 0;
  }
}
