/*
 * Checks ContentBytesUtils' two jobs: converting base64 between the standard and URL-safe
 * alphabets, and building and undoing the account-scoped ids used for Gmail labels, folders and
 * threads, including the comma-separated folder lists that moves and archives rewrite.
 */
package nl.branorio.checkforhotmail.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import nl.branorio.checkforhotmail.data.model.vo.gmail.ModifyVO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentBytesUtilsTest {

    @Test
    public void base64UrlRoundTripsAndDecodesToTheBytes() {
        byte[] bytes = {(byte) 0xfb, (byte) 0xff, (byte) 0xbf, 'h', 'i'};
        String standard = Base64.encodeToString(bytes, Base64.NO_WRAP);   // "+/+/aGk="
        // encode turns standard base64 into the URL-safe form, as the next assertion shows: '+'
        // becomes '-', '/' becomes '_', and the '=' padding is dropped.
        String url = ContentBytesUtils.encode(standard);
        assertEquals("-_-_aGk", url);
        // decode restores the padding, so the round trip gives back the exact standard text.
        assertEquals(standard, ContentBytesUtils.decode(url));
        assertEquals(url, ContentBytesUtils.encode(ContentBytesUtils.decode(url)));
        assertArrayEquals(bytes, Base64.decode(ContentBytesUtils.convert(url), Base64.DEFAULT));
        // Outlook's standard base64 passes unchanged
        assertEquals(standard, ContentBytesUtils.normalize(standard));
    }

    @Test
    public void labelAndThreadIdsMapBothWays() {
        // Each builder has an inverse that needs the same account id: folder and label, parent and
        // label, conversation and thread.
        String inbox = ContentBytesUtils.buildFolderId("acc1", "INBOX");
        assertEquals("INBOX", ContentBytesUtils.toLabelId("acc1", inbox));
        assertEquals("Label_7", ContentBytesUtils.getLabelId("acc1", ContentBytesUtils.toParentId("acc1", "Label_7")));
        assertEquals("16a2b", ContentBytesUtils.toThreadId(ContentBytesUtils.toConversationId("16a2b")));

        // a label change of a mail reaches Gmail as label ids
        ModifyVO modify = new ModifyVO("acc1", new String[]{ContentBytesUtils.withPrefix("acc1", "STARRED"), inbox},
                new String[]{inbox, ContentBytesUtils.withPrefix("acc1", "UNREAD")});
        // inbox is in both the add and the remove list and drops out of both; only the prefixed
        // labels remain, without their prefix.
        assertEquals(Collections.singletonList("STARRED"), modify.addLabelIds);
        assertEquals(Collections.singletonList("UNREAD"), modify.removeLabelIds);
        // An id without the account prefix, such as "X", passes through unchanged.
        assertEquals(Arrays.asList("INBOX", "X"), ContentBytesUtils.mapLabelIds("acc1", Arrays.asList(inbox, "X")));
    }

    @Test
    public void movesAndArchivesRewriteTheFolderList() {
        String inbox = ContentBytesUtils.buildFolderId("acc1", "INBOX");
        String work = ContentBytesUtils.buildFolderId("acc1", "Label_1");
        String trash = ContentBytesUtils.buildFolderId("acc1", "TRASH");
        // The move swaps the source folder for the destination at its place, keeping the other
        // folders and their order.
        assertEquals(trash + "," + work, ContentBytesUtils.buildMoveRequest(inbox + "," + work, "acc1", inbox, trash));
        assertEquals(work, ContentBytesUtils.buildArchiveRequest(inbox + "," + work, inbox));
        // one Outlook folder id simply becomes the destination
        assertEquals("archive", ContentBytesUtils.replaceFolderId("inbox", "acc2", "inbox", "archive"));
    }
}
