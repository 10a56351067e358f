/*
 * Allows group and share use only when the parameter parses to at least 11002045; null or empty
 * gives false.
 */
package jp.co.quarivia.schedule.utils;

public class UtilVersionManager {

    /**
     * グループおよび共有の使用可否
     */
    public static boolean isAvailableShareGroupAndJoin(String paramStr){

        return paramStr != null && !paramStr.equals("") &&
                (Integer.parseInt(paramStr) >= 11002045);

    }

}
