/*
 * Receives a schedule load's loading flag, its loaded events with a month flag, or an error code
 * and message.
 */
package jp.co.quarivia.schedule.database;

import java.util.List;

public interface ScheduleLoadCallback {
  void isServerLoading(boolean isLoading);
  void getScheduleCallback(List<SC_ScheduleData> events, Boolean isMonth);
  void onErrorCallback(int reason, String message);
}
