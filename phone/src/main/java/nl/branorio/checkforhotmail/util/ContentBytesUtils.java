package nl.branorio.checkforhotmail.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import nl.branorio.checkforhotmail.data.model.vo.ComposingBodyVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GComposingRequest;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GDraftRequest;
import retrofit2.Response;
import rx.Observable;

/**
 * Gmail helpers: base64url texts, the app's ids for Gmail labels and threads, and the two-step
 * (resumable) message upload.
 * <p>
 * A Gmail label becomes a folder of the account with the id {@code accountId + "_" + labelId};
 * a message's folder id is the comma-joined list of the folders of its labels. A thread becomes
 * a conversation with the id {@code "thread_" + threadId}.
 */
public class ContentBytesUtils {

    static final String LABEL_SEPARATOR = "_";
    static final String FOLDER_SEPARATOR = ",";
    static final String THREAD_PREFIX = "thread_";

    private ContentBytesUtils() {
    }

    // ----- base64 -----

    /** base64url (Gmail) to standard base64 with padding, ready for Base64.DEFAULT. */
    public static String decode(String base64Url) {
        if (base64Url == null) {
            return null;
        }
        String text = base64Url.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        int rest = text.length() % 4;
        if (rest == 2) {
            text += "==";
        } else if (rest == 3) {
            text += "=";
        }
        return text;
    }

    /** Standard base64 to base64url without padding (the inverse of decode). */
    public static String encode(String base64) {
        if (base64 == null) {
            return null;
        }
        String text = base64.replace('+', '-').replace('/', '_');
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '=') {
            end--;
        }
        return text.substring(0, end);
    }

    /** An attachment's contentBytes as standard base64, whichever alphabet the server used. */
    public static String convert(String contentBytes) {
        return decode(contentBytes);
    }

    public static String normalize(String contentBytes) {
        return convert(contentBytes);
    }

    // ----- label and folder ids -----

    /** The folder id of a label of an account. */
    public static String withPrefix(String accountId, String labelId) {
        return accountId + LABEL_SEPARATOR + labelId;
    }

    public static String buildFolderId(String accountId, String labelId) {
        return withPrefix(accountId, labelId);
    }

    public static String toParentId(String accountId, String labelId) {
        return withPrefix(accountId, labelId);
    }

    /** The Gmail label id of a folder id of the account (an id without the prefix stays as is). */
    public static String toLabelId(String accountId, String folderId) {
        String prefix = accountId + LABEL_SEPARATOR;
        if (folderId != null && folderId.startsWith(prefix)) {
            return folderId.substring(prefix.length());
        }
        return folderId;
    }

    public static String getLabelId(String accountId, String folderId) {
        return toLabelId(accountId, folderId);
    }

    public static List<String> mapLabelIds(String accountId, List<String> folderIds) {
        List<String> labelIds = new ArrayList<>();
        for (String folderId : folderIds) {
            labelIds.add(toLabelId(accountId, folderId));
        }
        return labelIds;
    }

    private static Set<String> split(String folderIds) {
        Set<String> ids = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(folderIds)) {
            for (String id : folderIds.split(FOLDER_SEPARATOR)) {
                if (!id.isEmpty()) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /**
     * A message's folder id after a move from one folder to another: in a list of Gmail
     * folders the source is replaced by the destination; a single Outlook folder becomes the
     * destination.
     */
    public static String replaceFolderId(String folderIds, String accountId, String fromFolderId, String toFolderId) {
        Set<String> ids = split(folderIds);
        if (!ids.contains(fromFolderId)) {
            if (ids.size() <= 1) {
                return toFolderId;
            }
            ids.add(toFolderId);
            return TextUtils.join(FOLDER_SEPARATOR, ids);
        }
        Set<String> result = new LinkedHashSet<>();
        for (String id : ids) {
            result.add(id.equals(fromFolderId) ? toFolderId : id);
        }
        return TextUtils.join(FOLDER_SEPARATOR, result);
    }

    public static String buildMoveRequest(String folderIds, String accountId, String fromFolderId, String toFolderId) {
        return replaceFolderId(folderIds, accountId, fromFolderId, toFolderId);
    }

    /** Gmail archives by dropping the INBOX label: the folder list without the inbox folder. */
    public static String buildArchiveRequest(String folderIds, String inboxFolderId) {
        Set<String> ids = split(folderIds);
        ids.remove(inboxFolderId);
        return TextUtils.join(FOLDER_SEPARATOR, ids);
    }

    // ----- thread ids -----

    public static String toConversationId(String threadId) {
        return threadId == null ? null : THREAD_PREFIX + threadId;
    }

    public static String toThreadId(String conversationId) {
        if (conversationId != null && conversationId.startsWith(THREAD_PREFIX)) {
            return conversationId.substring(THREAD_PREFIX.length());
        }
        return conversationId;
    }

    // ----- sending -----

    /** Writes the message as MIME to out; the request names its thread. */
    public static GComposingRequest toComposingRequest(ComposingBodyVO.Message message, OutputStream out) throws IOException {
        MailRequestUtils.writeMime(message, out);
        return new GComposingRequest(toThreadId(message.threadId));
    }

    public static GDraftRequest toDraftRequest(ComposingBodyVO.Message message, OutputStream out) throws IOException {
        MailRequestUtils.writeMime(message, out);
        return new GDraftRequest(toThreadId(message.threadId));
    }

    /**
     * The first call opened a resumable upload; its Location header is where the MIME file goes.
     * The answer of that upload is read as the given class. The file is deleted in the end.
     */
    public static <T> Observable<T> handleGmailResponse(Context app, File file, Observable<Response<Object>> result, Class<? extends T> type) {
        return result.flatMap(response -> {
            String location = response.headers().get("Location");
            if (!response.isSuccessful() || TextUtils.isEmpty(location)) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
                return Observable.error(new IOException("Gmail upload not opened: HTTP " + response.code()));
            }
            return MailRequestUtils.uploadFile(app, null, location, "PUT", file, type);
        });
    }
}
