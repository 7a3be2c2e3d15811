package nl.branorio.checkforhotmail.service;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GMailVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GMessageVO;
import nl.branorio.checkforhotmail.data.model.vo.inteface.AllMessageDAO;

/**
 * Gmail's batch call: one multipart/mixed request asks for many messages, and the reply holds one
 * HTTP response per part, each with one message's JSON. The request boundary is the one that
 * GmailApiService.batchRequest declares in its Content-Type.
 */
public class GmailBatchHelper {

    private static final String BOUNDARY = "batch_nl.branorio.checkforhotmail";

    /**
     * One GET part per listed message, in list order. full asks for the whole message with its
     * body; otherwise only headers and labels (format=metadata), as the search list needs.
     */
    public static String buildBatchRequest(List<GMessageVO> messages, boolean full) {
        StringBuilder body = new StringBuilder();
        for (GMessageVO message : messages) {
            body.append("--").append(BOUNDARY).append("\r\n")
                    .append("Content-Type: application/http\r\n")
                    .append("Content-ID: <").append(message.id).append(">\r\n")
                    .append("\r\n")
                    .append("GET /gmail/v1/users/me/messages/").append(message.id)
                    .append("?format=").append(full ? "full" : "metadata").append("\r\n")
                    .append("\r\n");
        }
        body.append("--").append(BOUNDARY).append("--\r\n");
        return body.toString();
    }

    /**
     * Reads the batch reply into one page of messages. The reply's own boundary is its first line.
     * A part whose status is not 2xx, or whose JSON is not a message, is left out. No message
     * gives an empty list.
     */
    public static List<AllMessageDAO> toMessageDAOs(AccountItem account, String response) {
        List<AllMessageDAO> pages = new ArrayList<>();
        List<GMessageVO> messages = new ArrayList<>();
        if (response != null) {
            String trimmed = response.trim();
            int lineEnd = trimmed.indexOf('\n');
            String boundary = (lineEnd < 0 ? trimmed : trimmed.substring(0, lineEnd)).trim();
            Gson gson = new Gson();
            for (String part : trimmed.split(java.util.regex.Pattern.quote(boundary))) {
                GMessageVO message = parsePart(gson, part);
                if (message != null) {
                    messages.add(message);
                }
            }
        }
        if (!messages.isEmpty()) {
            GMailVO page = new GMailVO();
            page.values = messages;
            pages.add(page);
        }
        return pages;
    }

    private static GMessageVO parsePart(Gson gson, String part) {
        int status = part.indexOf("HTTP/1.1 ");
        int start = part.indexOf('{');
        int end = part.lastIndexOf('}');
        if (status < 0 || start < status || end < start || part.charAt(status + 9) != '2') {
            return null;
        }
        try {
            GMessageVO message = gson.fromJson(part.substring(start, end + 1), GMessageVO.class);
            return message == null || message.id == null ? null : message;
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static List<MessageItem> toMessageItems(AccountItem account, List<AllMessageDAO> pages) {
        List<MessageItem> items = new ArrayList<>();
        for (AllMessageDAO page : pages) {
            items.addAll(MessageItem.from(account.getId(), page));
        }
        return items;
    }
}
