/*
 * Holds shared constants for the map database layer. The ADDBOOK_ and CALENDAR_ groups give
 * consecutive positions, 1 to 17 for address book fields and 1 to 11 for calendar fields. The
 * other constants are one-letter codes and small integer selectors. Several selector groups reuse
 * the same integers, so a value is only meaningful together with the group it was taken from.
 */
package com.garlevel.eworkstyle.mapdb;

/**
 *
 * <p>
 * This class declares constants.
 * </p>
 *
 */
public class EWConstants {
    // Attributes returned from the cabinet procedure for Addressbook
    public static final int ADDBOOK_CONTACTID           = 1;
    public static final int ADDBOOK_CABINETID           = 2;
    public static final int ADDBOOK_USERINDEX           = 3;
    public static final int ADDBOOK_FIRSTNAME           = 4;
    public static final int ADDBOOK_LASTNAME            = 5;
    public static final int ADDBOOK_NICKNAME            = 6;
    public static final int ADDBOOK_EMAIL               = 7;
    public static final int ADDBOOK_PHONE               = 8;
    public static final int ADDBOOK_PAGER               = 9;
    public static final int ADDBOOK_WEBPAGE             = 10;
    public static final int ADDBOOK_ADDRESS             = 11;
    public static final int ADDBOOK_SEX                 = 12;
    public static final int ADDBOOK_BIRTHDATE           = 13;
    public static final int ADDBOOK_ORGANIZATION        = 14;
    public static final int ADDBOOK_DESIGNATION         = 15;
    public static final int ADDBOOK_MOBILENO            = 16;
    public static final int ADDBOOK_FULLNAME            = 17;

    // Attributes returned for Calendar
    public static final int CALENDAR_CABINETID          = 1;
    public static final int CALENDAR_USERINDEX          = 2;
    public static final int CALENDAR_EVENTNAME          = 3;
    public static final int CALENDAR_STARTDATE          = 4;
    public static final int CALENDAR_ENDDATE            = 5;
    public static final int CALENDAR_TYPE               = 6;
    public static final int CALENDAR_DURATION           = 7;
    public static final int CALENDAR_DESCRIPTION        = 8;
    public static final int CALENDAR_PRIORITY           = 9;
    public static final int CALENDAR_EVENTSTATUS        = 10;
    public static final int CALENDAR_ORGANIZATIONID    = 11;

    /**
     * REM_ and the scope constants are single-letter strings, not booleans or enums, and must be
     * compared with equals.
     */
    public static final String REM_TRUE= "T";
    public static final String REM_FALSE= "F";
    public static final String PUBLIC_SCOPE  = "S";
    public static final String PRIVATE_SCOPE = "P";
    /**
     * History flag values are 0 for not in history and 1 for in history.
     */
    public static final int NOT_IN_HISTORY = 0;
    public static final int HISTORY = 1;
    /**
     * These selectors take the values 0, 1 and 2, which are the same values GET_BLOCKED,
     * GET_UNBLOCKED and GET_BOTH use. For example, 0 means public here but blocked there.
     */
    public static final int GET_PUBLIC  = 0;
    public static final int GET_PRIVATE = 1;
    public static final int GET_ALL = 2;
    public static final int GET_BLOCKED = 0;
    public static final int GET_UNBLOCKED = 1;
    public static final int GET_BOTH = 2;
    /**
     * GET_REJECTED (3) extends the blocked/unblocked group only; no GET_ constant for scope has
     * the value 3.
     */
    public static final int GET_REJECTED = 3;
    /**
     * Invitee status codes are single letters, with "D" as the default before an invitee accepts
     * or rejects.
     */
    public static final String INVITEE_DEFAULT = "D";
    public static final String INVITEE_ACCEPT = "A";
    public static final String INVITEE_REJECT = "R";
    public static final String INVITEE_ORGANIZER = "O";
}
