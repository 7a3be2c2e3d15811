/*
 * Gathers Outlook REST constants: OData query fragments for message listing and search, and
 * integer codes for list filters, sort orders, detail-view modes and swipe actions. It also holds
 * string values for body types, inference classification, event sync and types, attachment types
 * and extended properties. The int groups use disjoint ranges (700s, 800s, 900s, 31000s), and
 * Importance ties priority levels to drawable resources. Query fragments are built to be
 * concatenated or formatted, so their leading ? or & marks where each may go.
 */
package nl.branorio.checkforhotmail.data.model.constant;

import com.alphamailapps.connectmailforoutlook.R;

public class OutlookField {

    public static class Api {
        /**
         * Starts with ?&, so it is a complete query on its own. The expand pulls in the event of
         * event messages, attachment metadata limited to the five selected fields, and the single
         * extended property whose id equals SingleExtendedProperty.FLAG_ID.
         */
        public static final String FILTER_NONE = "?&$expand=Microsoft.OutlookServices.EventMessage/Event," +
                "Attachments($select=Id,Name,ContentType,IsInline,Size)," +
                "SingleValueExtendedProperties($filter=PropertyId eq 'Integer 0x1090')";
        /**
         * Same expansion as FILTER_NONE, capped at 200 items per response by $top.
         */
        public static final String FILTER_NONE_TOP_200 = "?$top=200&$expand=Microsoft.OutlookServices.EventMessage/Event," +
                "Attachments($select=Id,Name,ContentType,IsInline,Size)," +
                "SingleValueExtendedProperties($filter=PropertyId eq 'Integer 0x1090')";
        public static final String FILTER_NONE_TOP_50 = "?$top=50&$expand=Microsoft.OutlookServices.EventMessage/Event," +
                "Attachments($select=Id,Name,ContentType,IsInline,Size)," +
                "SingleValueExtendedProperties($filter=PropertyId eq 'Integer 0x1090')";
        /**
         * The leading & means these are appended to a query that already has a ? part.
         */
        public static final String FILTER_TOP_200 = "&$top=200";
        public static final String FILTER_TOP_50 = "&$top=50";
        /**
         * The filter values match the Focused and Other strings in Message.Classification; the
         * expand part repeats EXPAND_FIELDS.
         */
        public static final String FILTER_FOCUSED = "?$filter=InferenceClassification eq 'Focused'" +
                "&$orderby=InferenceClassification desc" +
                "&$expand=Microsoft.OutlookServices.EventMessage/Event," +
                "Attachments($select=Id,Name,ContentType,IsInline,Size)," +
                "SingleValueExtendedProperties($filter=PropertyId eq 'Integer 0x1090')";
        public static final String FILTER_OTHER = "?$filter=InferenceClassification eq 'Other'" +
                "&$orderby=InferenceClassification desc" +
                "&$expand=Microsoft.OutlookServices.EventMessage/Event," +
                "Attachments($select=Id,Name,ContentType,IsInline,Size)," +
                "SingleValueExtendedProperties($filter=PropertyId eq 'Integer 0x1090')";
        /**
         * Begins with &, so it must follow a fragment that already opened the query with ?.
         */
        public static final String EXPAND_FIELDS =
                "&$expand=Microsoft.OutlookServices.EventMessage/Event," +
                        "Attachments($select=Id,Name,ContentType,IsInline,Size)," +
                        "SingleValueExtendedProperties($filter=PropertyId eq 'Integer 0x1090')";
        public static final int SYNC_PAGE_SIZE = 100;
    }

    public static class Filter {
        public static final int FILTER_ALL = 700;
        /**
         * FILTER_DEFAULT aliases FILTER_ALL, so both are 700 and compare equal.
         */
        public static final int FILTER_DEFAULT = FILTER_ALL;
        public static final int FILTER_TO_ME = 701;
        public static final int FILTER_READ = 702;
        public static final int FILTER_UNREAD = 703;
        public static final int FILTER_ATTACHMENT = 704;
        public static final int FILTER_FLAGGED = 705;
        public static final int FILTER_IMPORTANCE = 706;
        public static final int FILTER_INBOX_ALL = 707;
        public static final int FILTER_INBOX_FOCUSED = 708;
        public static final int FILTER_INBOX_OTHERS = 709;
    }

    public static class Sort {
        public static final int SORT_DEFAULT = 800;
        /**
         * SORT_DATE aliases SORT_DEFAULT, so both are 800.
         */
        public static final int SORT_DATE = SORT_DEFAULT;
        public static final int SORT_SENDER = 801;
        public static final int SORT_SIZE = 802;
        public static final int SORT_SUBJECT = 803;
    }

    public static class ViewDetailMode {
        public static final int SPECIFIC_ACCOUNT = 900;
        /**
         * Chaining +1 gives 900 to 904; inserting a constant mid-chain shifts every later value.
         */
        public static final int ALL_ACCOUNT = SPECIFIC_ACCOUNT + 1;
        public static final int SEARCH = ALL_ACCOUNT + 1;
        public static final int NOTIF = SEARCH + 1;
        public static final int WEAR = NOTIF + 1;
    }

    public static class Search {
        /**
         * FILTER_ALL, FROM, TO and SUBJECT open a quoted $search term without closing it, and
         * FILTER_ATTACHMENT appends the operator and the closing quote. Example: FILTER_ALL with
         * invoice plus FILTER_ATTACHMENT with true yields ?$search="invoice hasattachment:true".
         */
        public static final String FILTER_ALL = "?$search=\"%1$s";
        public static final String FILTER_ATTACHMENT = " hasattachment:%1$s\"";
        /**
         * A path segment holding the folder id, not a query parameter.
         */
        public static final String FILTER_FOLDER = "/mailfolders/%1$s/";
        public static final String FILTER_FROM = "?$search=\"from:%1$s";
        public static final String FILTER_TO = "?$search=\"to:%1$s";
        public static final String FILTER_SUBJECT = "?$search=\"subject:%1$s";
    }

    public static class SwipeAction {
        /**
         * Seven distinct codes from 31001 to 31007, outside the other int groups' ranges.
         */
        public static final int NONE = 31001;
        public static final int SCHEDULE = 31002;
        public static final int ARCHIVE = 31003;
        public static final int DELETE = 31004;
        public static final int FLAG = 31005;
        public static final int READ = 31006;
        public static final int MOVE = 31007;
    }

    public static class Message {
        public static class Body {
            public static String TYPE_TEXT = "Text";
            public static String TYPE_HTML = "HTML";
        }

        public static class Classification {
            public static String TYPE_FOCUSED = "Focused";
            public static String TYPE_OTHER = "Other";
        }

        public enum Importance {
            /**
             * Normal stores -1 in place of both drawable resource ids; Low and High each give a
             * plain and a padded icon.
             */
            Normal(-1,-1),
            Low(R.drawable.ic_low_priority, R.drawable.ic_low_priority_with_padding),
            High(R.drawable.ic_high_priority, R.drawable.ic_high_priority_with_padding);

            public int icon;
            public int iconWithPadding;
            Importance(int icon, int iconWithPadding) {
                this.icon = icon;
                this.iconWithPadding = iconWithPadding;
            }
        }
    }

    public static class Event{
        public static int WIDGET_DAY_NEXT = 14;
        public static int WEAR_DAY_NEXT = 14;

        public static class Sync {
            /**
             * Two sequential %s placeholders, filled in order with the start and then the end
             * date-time.
             */
            public static String SYNC_EVENT_PROPERTY = "?startdatetime=%s&enddatetime=%s";
            public static int MONTH_SYNC_PREVIOUS = -3;
            public static int MONTH_SYNC_NEXT = 24;
        }

        public static class Type {
            public static String SERIES_MASTER = "SeriesMaster";
            public static String SERIES_OCCURRENCE = "Occurrence";
            public static String SERIES_EXCEPTION = "Exception";
        }

        public static String ATTENDEE_DEFAULT_INVITATION_TYPE = "Required";

        public enum ResponseType {

            /**
             * The None value indicates that the user hasn't responded to the meeting request.
             */
            None,

            /**
             * Organizer means that the user is the meeting organizer.
             */
            Organizer,

            /**
             * TentativelyAccepted means that the user has tentatively accepted the meeting request.
             */
            TentativelyAccepted,

            /**
             * Accepted means that the user has accepted the meeting request.
             */
            Accepted,

            /**
             * Declined means that the user has declined the meeting request.
             */
            Declined,

            /**
             * NotResponded means that the user hasn't responded to the meeting request.
             */
            NotResponded
        }
    }

    public static class Attachment {
        /**
         * Both strings are written with the leading #, so any comparison must include it.
         */
        public static String TYPE_FILE = "#Microsoft.OutlookServices.FileAttachment";
        public static String TYPE_ITEM = "#Microsoft.OutlookServices.ItemAttachment";
    }

    public static class SingleExtendedProperty {
        /**
         * This is the same property id used in every Api expand filter; FLAG_VALUE and
         * UN_FLAG_VALUE are strings, not ints.
         */
        public static String FLAG_ID = "Integer 0x1090";
        public static String FLAG_VALUE = "2";
        public static String UN_FLAG_VALUE = "0";
        /**
         * A named string property, given as the type, then a GUID property set, then the name
         * after Name.
         */
        public static String AMOS_ID = "String {A06AF757-CE44-4356-AE77-A3D1F9E9BC06} Name Amos_Id";
    }

    public static class Mapping {
        public static String FOLDER_ARCHIVE = "folder_archive";
        public static String FOLDER_SCHEDULE = "folder_schedule";
    }

    public static class Calendar {
        public static final String PRIMARY_CALENDAR = "calendar";
    }
}
