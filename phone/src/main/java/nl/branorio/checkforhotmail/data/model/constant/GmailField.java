/*
 * Collects the Gmail-side constants: list-request query strings, label ids, header and MIME type
 * names, search fragments and a thread id prefix. Beyond plain constants it has two behaviours.
 * shouldHide tests a label against a fixed hidden set. labelCondition narrows a Realm query over
 * MessageEntity to one label by substring tests on folderId, adding INBOX for category labels and
 * excluding draft, trash, spam and outbox messages unless the requested default folder is that
 * one.
 */
package nl.branorio.checkforhotmail.data.model.constant;

import io.realm.RealmQuery;

import java.util.Arrays;
import java.util.List;

import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.data.model.vo.gmail.LabelVO;

public class GmailField {

    public static class AllMessage {
        public static final String DEFAULT_SYNC_FULL = "?includeSpamTrash=true&maxResults=100";
        public static final String DEFAULT_SYNC_50 = "?includeSpamTrash=true&maxResults=50";
        /**
         * Positional placeholders take the start history id first and then the label id, so
         * formatting with "1234" and "INBOX" gives
         * ?startHistoryId=1234&labelId=INBOX&maxResults=100.
         */
        public static final String DEFAULT_SYNC_PARTIAL = "?startHistoryId=%1$s&labelId=%2$s&maxResults=100";
        public static final int PAGE_SIZE = 100;
    }

    public static class Label {
        public static final String INBOX = "INBOX";

        public static final String SENT = "SENT";

        public static final String TRASH = "TRASH";

        public static final String DRAFT = "DRAFT";

        public static final String SPAM = "SPAM";

        public static final String ALL_MAIL = "ALL_MAIL";

        public static final String CHAT = "CHAT";

        public static final String IMPORTANT = "IMPORTANT";

        public static final String UNREAD = "UNREAD";

        /**
         * The flagged state is stored under the STARRED label id, not a FLAGGED one.
         */
        public static final String FLAGGED = "STARRED";

        public static final String LABEL_ID_INFIX = "_";

        public static final String LABEL_ID_SUFFIX = "_#";

        public static final String CATEGORY_PREFIX = "CATEGORY_";
        public static final String CATEGORY_SOCIAL = "CATEGORY_SOCIAL";

        public static final String ARCHIVE = "ARCHIVE";

        public static final String OUTBOX = "OUTBOX";

        public static final String CATEGORY = "CATEGORY";

        public static final String CATEGORY_PERSONAL = "CATEGORY_PERSONAL";

        public static final String CATEGORY_PROMOTIONS = "CATEGORY_PROMOTIONS";

        public static final String CATEGORY_UPDATES = "CATEGORY_UPDATES";

        public static final String CATEGORY_FORUMS = "CATEGORY_FORUMS";

        /**
         * FOCUSED is an alias, so it equals CATEGORY_PERSONAL in any comparison.
         */
        public static final String FOCUSED = CATEGORY_PERSONAL;

        public static final String ALL_MAIL_NAME = "All Mail";

        private static final List<String> HIDE_LABELS = Arrays.asList(IMPORTANT, UNREAD, FLAGGED, CHAT);

        /**
         * Matches the id exactly against IMPORTANT, UNREAD, STARRED and CHAT; a null labelVO
         * throws NullPointerException.
         */
        public static boolean shouldHide(LabelVO labelVO) {
            return HIDE_LABELS.contains(labelVO.id);
        }

        /**
         * Mutates and returns the same query, and each condition is ANDed; defaultFolderType is an
         * OutlookFolder ordinal. Example: labelId CATEGORY_SOCIAL with Trash's ordinal 2 keeps
         * messages whose folderId contains CATEGORY_SOCIAL and INBOX but none of DRAFT, SPAM or
         * OUTBOX, while TRASH stays allowed.
         */
        public static RealmQuery<MessageEntity> labelCondition(RealmQuery<MessageEntity> query, String labelId, int defaultFolderType) {
           query.contains("folderId", labelId);
            // Any id containing CATEGORY_ counts as a category; the bare CATEGORY constant does
            // not, since it lacks the underscore.
            if (labelId.contains(CATEGORY_PREFIX)) {
                query.contains("folderId", INBOX);
            }
            // An ordinal of -1 maps to Custom, which equals none of the four folders, so all four
            // exclusions apply; other out-of-range ordinals throw ArrayIndexOutOfBoundsException.
            OutlookFolder folder = OutlookFolder.getType(defaultFolderType);
            labelCondition(query, folder, OutlookFolder.Draft, DRAFT);
            labelCondition(query, folder, OutlookFolder.Trash, TRASH);
            labelCondition(query, folder, OutlookFolder.Spam, SPAM);
            labelCondition(query, folder, OutlookFolder.Outbox, OUTBOX);
            return query;
        }

        // Excludes messages in the given label unless the requested folder is that folder
        private static void labelCondition(RealmQuery<MessageEntity> query, OutlookFolder folderType, OutlookFolder defaultFolderType, String labelId) {
            if (folderType != defaultFolderType) {
               // The group wraps the negation so that only this one substring test is inverted.
               query
                        .beginGroup()
                        .not()
                        .contains("folderId", labelId)
                        .endGroup();
            }
        }
    }

    public static class Message {
        public static class Header {

            public static final String FROM = "From";

            public static final String TO = "To";

            public static final String CC = "Cc";

            public static final String BCC = "Bcc";

            public static final String SUBJECT = "Subject";

            public static final String DATE = "Date";

            public static final String CONTENT_ID = "Content-ID";
        }
        public static class Body {
            public static final String MIME_TYPE_TEXT = "text/plain";
            public static final String MIME_TYPE_HTML = "text/html";
            public static final String MIME_TYPE_MULTI_RELATED = "multipart/related";
            public static final String MIME_TYPE_MULTI_ALTER = "multipart/alternative";
            public static final String MIME_TYPE_MULTI_MIXED = "multipart/mixed";
        }
    }

    public static class Search {
        /**
         * FILTER_ALL opens the query with q= and a quoted term; the others are Gmail search
         * operators, some with a leading space for appending.
         */
        public static final String FILTER_ALL = "?q=\"%1$s\"";
        public static final String FILTER_ATTACHMENT = " has:attachment";
        public static final String FILTER_ANY_WHERE = " in:anywhere";
        public static final String FILTER_FOLDER = " in:%1$s";
        public static final String FILTER_FROM = "from:%1$s";
        public static final String FILTER_TO = "to:%1$s";
        public static final String FILTER_SUBJECT = "subject:%1$s";
    }

    public static class Thread {
        public static final String THREAD_ID_PREFIX = "thread_";

    }

}
