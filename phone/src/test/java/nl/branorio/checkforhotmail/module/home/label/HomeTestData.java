package nl.branorio.checkforhotmail.module.home.label;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.alphamailapps.connectmailforoutlook.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.data.model.item.TokenItem;
import nl.branorio.checkforhotmail.data.model.vo.FolderVO;
import nl.branorio.checkforhotmail.data.model.vo.OutlookProfileVO;
import nl.branorio.checkforhotmail.data.model.vo.TokenVO;
import nl.branorio.checkforhotmail.db.account.AccountRealm;
import nl.branorio.checkforhotmail.db.message.AttachmentEntity;
import nl.branorio.checkforhotmail.db.message.MessageEntity;
import nl.branorio.checkforhotmail.db.message.RecipientRecord;
import nl.branorio.checkforhotmail.module.home.HomeActivity;
import nl.branorio.checkforhotmail.offline.action.PendingMoveOperation;
import nl.branorio.checkforhotmail.util.AccountUtil;

import stubs.server.LocalMailServer;

/**
 * One signed-in Outlook account, as sign-in stores it, and the messages a sync stores for it.
 */
public final class HomeTestData {

    /** The Outlook account of the stand-in server's seed (stubs/data/server-seed.json). */
    public static final String ACCOUNT = "00000000-0000-0000-0000-00000000a11c@84df9e7f-e9f6-40af-b435-aaaaaaaaaaaa";
    public static final String INBOX = "AQMkFolder-inbox";
    public static final String TRASH = "AQMkFolder-deleted";
    static final String SENT = "AQMkFolder-sent";

    private HomeTestData() {
    }

    /**
     * Built and stored as the Outlook sign-in does, from the token, profile and folder answers,
     * and as its folder sync stores it.
     */
    public static AccountItem account() {
        Gson gson = new Gson();
        TokenVO token = gson.fromJson("{\"access_token\": \"outlook-access-seed\", "
                + "\"refresh_token\": \"outlook-refresh-seed\", \"token_type\": \"Bearer\"}", TokenVO.class);
        OutlookProfileVO profile = gson.fromJson("{\"Id\": \"" + ACCOUNT + "\", "
                + "\"EmailAddress\": \"alice.moreau@outlook.example\", \"DisplayName\": \"Alice Moreau\"}",
                OutlookProfileVO.class);
        List<FolderVO> folders = gson.fromJson("["
                + "{\"Id\": \"" + INBOX + "\", \"DisplayName\": \"Inbox\", \"WellKnownName\": \"inbox\"},"
                + "{\"Id\": \"" + SENT + "\", \"DisplayName\": \"Sent Items\", \"WellKnownName\": \"sentitems\"},"
                + "{\"Id\": \"" + TRASH + "\", \"DisplayName\": \"Deleted Items\", \"WellKnownName\": \"deleteditems\"}]",
                new TypeToken<List<FolderVO>>() { }.getType());
        AccountItem account = new AccountItem(new TokenItem(token, AccountType.OUTLOOK, profile.getAccountEmail()),
                profile, folders, "", new ArrayList<>());
        AccountUtil.save(account);
        AccountUtil.setCurrentAccount(ACCOUNT);
        // The sign-in stores the account with its folders.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(new AccountRealm(account));
        realm.commitTransaction();
        realm.close();
        return account;
    }

    /**
     * The stand-in server with the seed's account and folders but none of its mail, so that the
     * list shows only the mail a test stores, also after it asks the server for older mail.
     */
    public static LocalMailServer serverWithoutMail() throws IOException {
        JsonObject seed = new Gson().fromJson(new String(Files.readAllBytes(LocalMailServer.defaultSeed().toPath()),
                StandardCharsets.UTF_8), JsonObject.class);
        seed.getAsJsonObject("outlook").add("messages", new JsonArray());
        File file = File.createTempFile("server-seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        return LocalMailServer.start(file);
    }

    public static void message(String id, String conversation, String folder, int minutesAgo,
                        boolean read, boolean flagged, boolean attachments) {
        MessageEntity entity = new MessageEntity();
        entity.setId(id);
        entity.setConversationId(conversation);
        entity.setAccountId(ACCOUNT);
        entity.setSubject("Subject " + id);
        entity.setBodyPreview("Preview " + id);
        entity.setSender(new RecipientRecord(ACCOUNT, "Bob " + id, "bob@example.org"));
        entity.setFolderId(folder);
        entity.setReceivedTime((int) (System.currentTimeMillis() / 1000) - minutesAgo * 60);
        entity.setRead(read);
        entity.setFlagged(flagged);
        entity.setHasAttachments(attachments);
        if (attachments) {
            AttachmentEntity attachment = new AttachmentEntity();
            attachment.setId(id + "-a");
            attachment.setName("notes.pdf");
            attachment.setContentType("application/pdf");
            attachment.setSize(1024);
            entity.setAttachments(new RealmList<>(attachment));
        }
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(entity);
        realm.commitTransaction();
        realm.close();
    }

    /** Drops what the tests and the syncs stored, so that no other test finds it. */
    public static void clear() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(MessageEntity.class).findAll().deleteAllFromRealm();
        realm.where(PendingMoveOperation.class).findAll().deleteAllFromRealm();
        realm.where(AccountRealm.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
        // A new process has no snackbar of an earlier test still current, which would hold back the next one.
        try {
            java.lang.reflect.Field manager = Class.forName("android.support.design.widget.SnackbarManager")
                    .getDeclaredField("sSnackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A swipe of the newest row in direction (ItemTouchHelper.LEFT or RIGHT), as the list's touch
     * helper runs it: only when the list's swipe flags allow that direction. False when not.
     */
    public static boolean swipeNewest(FolderMessageFragment list, int direction) {
        RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.rv_message_folder);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder newest = rv.findViewHolderForAdapterPosition(0);
        FolderMessageSwipeCallback swipe = new FolderMessageSwipeCallback(list, 0, 0);
        if ((swipe.getMovementFlags(rv, newest) >> 8 & direction) == 0) {
            return false;
        }
        swipe.onSelectedChanged(newest, ItemTouchHelper.ACTION_STATE_SWIPE);
        swipe.onSwiped(newest, direction);
        return true;
    }

    /** Opens Home's drawer as a finger does, by the toolbar's drawer button, and gives the drawer. */
    public static View drawer(HomeActivity home) {
        android.view.ViewGroup toolbar = (android.view.ViewGroup) home.findViewById(R.id.toolbar);
        slide(home);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                nl.branorio.checkforhotmail.Tap.on(toolbar.getChildAt(i));
            }
        }
        slide(home);
        return home.findViewById(R.id.nav_view);
    }

    /** Runs the drawer's slide for a second: Robolectric draws no frames, so each frame's scroll step is run here. */
    public static void slide(HomeActivity home) {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            home.findViewById(R.id.drawer_layout).computeScroll();
        }
    }

    /** The subjects of the list Home shows, once the main looper has run. */
    public static List<String> subjects(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        FolderMessageFragment list = (FolderMessageFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        List<String> subjects = new ArrayList<>();
        for (ConversationItem item : list.messageAdapter.getItems()) {
            subjects.add(item.latest().subject);
        }
        return subjects;
    }

    public static String folderOf(String id) {
        Realm realm = Realm.getDefaultInstance();
        MessageEntity entity = realm.where(MessageEntity.class).equalTo("id", id).findFirst();
        String folder = entity == null ? null : entity.getFolderId();
        realm.close();
        return folder;
    }
}
