/*
 * Plain model for SC_LoadedMonth rows with three public string fields and no key field.
 */
package jp.co.quarivia.schedule.database;

public class SC_LoadedMonth {

    public String month;

    public String sid;

    public String execDate;
}
