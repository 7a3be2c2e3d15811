/*
 * Declares the Retrofit calls made to the Outlook REST API for the profile, contacts, messages,
 * mail folders, calendars, events and attachments. Every method takes the caller's full
 * Authorization header and returns an RxJava Observable. Most paths use v2.0; one of the two
 * calendar-list calls, event forwarding, and the mail-folder list and sync use beta. Several pairs
 * hit the same path and differ only in headers: the sync variants add two Prefer headers that ask
 * the service to track changes and cap pages at 100, which the plain variants leave out.
 */
package nl.branorio.checkforhotmail.data.api;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

import nl.branorio.checkforhotmail.data.model.vo.AttachmentItemVO;
import nl.branorio.checkforhotmail.data.model.vo.AttachmentVO;
import nl.branorio.checkforhotmail.data.model.vo.CreateFolderVO;
import nl.branorio.checkforhotmail.data.model.vo.EventVO;
import nl.branorio.checkforhotmail.data.model.vo.FolderContactVO;
import nl.branorio.checkforhotmail.data.model.vo.FolderMessageVO;
import nl.branorio.checkforhotmail.data.model.vo.FolderVO;
import nl.branorio.checkforhotmail.data.model.vo.ForwardEventVO;
import nl.branorio.checkforhotmail.data.model.vo.ListCalendarVO;
import nl.branorio.checkforhotmail.data.model.vo.ListEventVO;
import nl.branorio.checkforhotmail.data.model.vo.MailFolderVO;
import nl.branorio.checkforhotmail.data.model.vo.MarkReadVO;
import nl.branorio.checkforhotmail.data.model.vo.MessageAttachmentVO;
import nl.branorio.checkforhotmail.data.model.vo.MessageVO;
import nl.branorio.checkforhotmail.data.model.vo.MoveMessageVO;
import nl.branorio.checkforhotmail.data.model.vo.NewEventVO;
import nl.branorio.checkforhotmail.data.model.vo.OutlookProfileVO;
import nl.branorio.checkforhotmail.data.model.vo.ResponseVO;
import nl.branorio.checkforhotmail.data.model.vo.SingleValueExtendedPropertyVO;
import nl.branorio.checkforhotmail.data.model.vo.SyncUpdateVO;

public interface OutlookApiService {
    @GET("api/v2.0/me/")
    Observable<OutlookProfileVO> getOutlookProfile(@Header("Authorization") String authHeader);

    /**
     * property is inserted unescaped right after contacts, so the caller supplies the separator
     * and the query; the same holds for every encoded property below.
     */
    @GET("api/v2.0/me/contacts{property}")
    Observable<FolderContactVO> getAllContacts(@Header("Authorization") String authHeader,
                                               @Path(value = "property", encoded = true) String property);

    /**
     * Retrofit sends both Prefer entries as separate headers; these headers are the only thing
     * that sets this call apart from getAllContacts.
     */
    @GET("api/v2.0/me/contacts{property}")
    @Headers({"Prefer: odata.track-changes", "Prefer: odata.maxpagesize=100"})
    Observable<FolderContactVO> syncContacts(@Header("Authorization") String authHeader,
                                             @Path(value = "property", encoded = true) String property);

    @GET("api/v2.0/me/messages{property}")
    Observable<FolderMessageVO> getAllMessages(@Header("Authorization") String authHeader,
                                               @Path(value = "property", encoded = true) String property);

    /**
     * Same request as getAllMessages plus a fixed client-request-id header, sent unchanged on
     * every call.
     */
    @GET("api/v2.0/me/messages{property}")
    @Headers("client-request-id: 885d8aa0-d180-4a92-8cda-21957b2dbf9d")
    Observable<FolderMessageVO> getNewMessages(@Header("Authorization") String authHeader,
                                               @Path(value = "property", encoded = true) String property);

    /**
     * The query is fixed in the annotation: it expands the event of event messages, attachment
     * metadata limited to the selected fields with no content bytes, and one single-value extended
     * property picked by its fixed id, so one call returns the message with all of those parts.
     */
    @GET("api/v2.0/me/messages/{message_id}?&$expand=Microsoft.OutlookServices.EventMessage/Event,Attachments($select=Id,Name,ContentType,IsInline,Size),SingleValueExtendedProperties($filter=PropertyId eq 'Integer 0x1090')")
    Observable<MessageVO> getMessage(@Header("Authorization") String authHeader,
                                     @Path("message_id") String messageId);

    /**
     * Three calls PATCH the same message path and differ only by body and result: this one sends a
     * SyncUpdateVO and parses the reply as a MessageVO, while markReadOrUnread and setFlag discard
     * the reply as Object.
     */
    @PATCH("api/v2.0/me/messages/{message_id}")
    Observable<MessageVO> updateSyncMessage(@Header("Authorization") String authHeader,
                                            @Path("message_id") String messageId,
                                            @Body SyncUpdateVO syncMessage);

    @PATCH("api/v2.0/me/messages/{message_id}")
    Observable<Object> markReadOrUnread(@Header("Authorization") String authHeader,
                                        @Path("message_id") String messageId,
                                        @Body MarkReadVO markFlag);

    @PATCH("api/v2.0/me/messages/{message_id}")
    Observable<Object> setFlag(@Header("Authorization") String authHeader,
                               @Path("message_id") String messageId,
                               @Body SingleValueExtendedPropertyVO singleValue);

    /**
     * The path is lowercase mailfolders here and MailFolders in syncFolder. property goes in as
     * it is (encoded = true), like syncFolder's.
     */
    @GET("api/v2.0/me/mailfolders/{folder_id}/messages{property}")
    Observable<FolderMessageVO> getFolderMessage(@Header("Authorization") String authHeader,
                                                 @Path("folder_id") String id,
                                                 @Path(value = "property", encoded = true) String property);

    /**
     * Adds the two Prefer headers to the same request shape as getFolderMessage.
     */
    @GET("api/v2.0/me/MailFolders/{folder_id}/messages{property}")
    @Headers({"Prefer: odata.track-changes", "Prefer: odata.maxpagesize=100"})
    Observable<FolderMessageVO> syncFolder(@Header("Authorization") String authHeader,
                                           @Path("folder_id") String id,
                                           @Path(value = "property", encoded = true) String property);

    /**
     * Both parameters are inserted unescaped, so the caller supplies every separator; id "/" with
     * property "?$search=x" yields api/v2.0/me/messages?$search=x&$top=200, while an id of the
     * form "/mailfolders/abc/" places a folder in the path. Because the fixed &$top=200 follows
     * property directly, property is expected to open the query.
     */
    @GET("api/v2.0/me{folder_id}messages{property}&$top=200")
    Observable<FolderMessageVO> searchMessages(@Header("Authorization") String authHeader,
                                               @Path(value = "folder_id", encoded = true) String id,
                                               @Path(value = "property", encoded = true) String property);

    /**
     * Both calendar-list calls return the same ListCalendarVO type, one from beta and one from
     * v2.0.
     */
    @GET("api/beta/me/calendars")
    Observable<ListCalendarVO> getAllCalendarsBeta(@Header("Authorization") String authHeader);

    @GET("api/v2.0/me/calendars")
    Observable<ListCalendarVO> getAllCalendars(@Header("Authorization") String authHeader);

    /**
     * The sync variant below differs only by the two Prefer headers.
     */
    @GET("api/v2.0/me/calendars/{id}/calendarview{property}")
    Observable<ListEventVO> getCalendarEvents(@Header("Authorization") String authHeader,
                                              @Path("id") String calendarId,
                                              @Path(value = "property", encoded = true) String property);

    @GET("api/v2.0/me/calendars/{id}/calendarview{property}")
    @Headers({"Prefer: odata.track-changes", "Prefer: odata.maxpagesize=100"})
    Observable<ListEventVO> syncCalendarEvents(@Header("Authorization") String authHeader,
                                               @Path("id") String calendarId,
                                               @Path(value = "property", encoded = true) String property);

    @GET("api/v2.0/me/events/{id}")
    Observable<EventVO> getEventById(@Header("Authorization") String authHeader,
                                     @Path("id") String id);

    /**
     * Updates are PATCHed to /me/events by id, but creation is POSTed under a specific calendar,
     * so a new event needs a calendar id.
     */
    @PATCH("api/v2.0/me/events/{id}")
    Observable<EventVO> updateEvent(@Header("Authorization") String authHeader,
                                    @Path("id") String eventId,
                                    @Body NewEventVO updateEvent);

    @POST("api/v2.0/me/calendars/{id}/events")
    Observable<EventVO> createEvent(@Header("Authorization") String authHeader,
                                    @Path("id") String calendarId,
                                    @Body NewEventVO newEvent);

    /**
     * Forwarding uses the beta path, while every other single-event call here uses v2.0.
     */
    @POST("api/beta/me/events/{id}/forward")
    Observable<Object> forwardEvent(@Header("Authorization") String authHeader,
                                    @Path("id") String eventId,
                                    @Body ForwardEventVO forwardEventVO);

    /**
     * type becomes the last path segment and picks the action posted for the event; the same
     * ResponseVO body is sent whichever action it is.
     */
    @POST("api/v2.0/me/events/{id}/{type}")
    Observable<Object> sendEventResponse(@Header("Authorization") String authHeader,
                                         @Path("id") String eventId,
                                         @Path("type") String type,
                                         @Body ResponseVO responseVO);

    @DELETE("api/v2.0/me/events/{id}")
    Observable<Object> deleteEvent(@Header("Authorization") String authHeader,
                                   @Path("id") String eventId);

    /**
     * The page size of 200 is fixed in the path, while syncFolders takes its whole query from
     * property.
     */
    @GET("api/beta/me/mailfolders?$top=200")
    Observable<MailFolderVO> getMailFolder(@Header("Authorization") String authHeader);

    @GET("api/beta/me/mailfolders{property}")
    @Headers({"Prefer: odata.track-changes", "Prefer: odata.maxpagesize=100"})
    Observable<MailFolderVO> syncFolders(@Header("Authorization") String authHeader,
                                       @Path(value = "property", encoded = true) String property);

    /**
     * createFolder parses the reply as the new FolderVO; renameFolder sends a whole FolderVO as
     * its PATCH body.
     */
    @POST("api/v2.0/me/mailfolders")
    Observable<FolderVO> createFolder(@Header("Authorization") String authHeader,
                                      @Body CreateFolderVO folder);

    @PATCH("api/v2.0/me/MailFolders/{folder_id}")
    Observable<Object> renameFolder(@Header("Authorization") String authHeader,
                                    @Path("folder_id") String folderId,
                                    @Body FolderVO renameFolder);

    @DELETE("api/v2.0/me/MailFolders/{folder_id}")
    Observable<Object> deleteFolder(@Header("Authorization") String authHeader,
                                    @Path("folder_id") String folderId);

    /**
     * createforward, createreply and createreplyall each post with no body and return a MessageVO.
     */
    @POST("api/v2.0/me/messages/{message_id}/createforward")
    Observable<MessageVO> createForward(@Header("Authorization") String authHeader,
                                        @Path("message_id") String id);

    @POST("api/v2.0/me/messages/{message_id}/createreply")
    Observable<MessageVO> createReply(@Header("Authorization") String authHeader,
                                      @Path("message_id") String id);

    @POST("api/v2.0/me/messages/{message_id}/createreplyall")
    Observable<MessageVO> createReplyAll(@Header("Authorization") String authHeader,
                                         @Path("message_id") String id);

    /**
     * Posts to the send action for an existing message id, with no body.
     */
    @POST("api/v2.0/me/messages/{message_id}/send")
    Observable<Object> sendDraft(@Header("Authorization") String authHeader,
                                 @Path("message_id") String id);

    /**
     * The move reply is parsed as a MessageVO rather than discarded as Object.
     */
    @POST("api/v2.0/me/messages/{message_id}/move")
    Observable<MessageVO> moveToFolder(@Header("Authorization") String authHeader,
                                       @Path("message_id") String messageId,
                                       @Body MoveMessageVO folderView);

    @DELETE("api/v2.0/me/messages/{message_id}")
    Observable<Object> deleteMessage(@Header("Authorization") String authHeader,
                                     @Path("message_id") String messageId);

    /**
     * getAttachment fetches one attachment by id; getAttachments lists those of a message, and
     * addAttachment posts a MessageAttachmentVO to the same collection.
     */
    @GET("api/v2.0/me/messages/{message_id}/attachments/{attachment_id}")
    Observable<AttachmentItemVO> getAttachment(@Header("Authorization") String authHeader,
                                               @Path("message_id") String messageId,
                                               @Path("attachment_id") String attachmentId);

    @GET("api/v2.0/me/messages/{message_id}/attachments")
    Observable<AttachmentVO> getAttachments(@Header("Authorization") String authHeader,
                                            @Path("message_id") String messageId);

    @POST("api/v2.0/me/messages/{message_id}/attachments")
    Observable<Object> addAttachment(@Header("Authorization") String authHeader,
                                     @Path("message_id") String messageId,
                                     @Body MessageAttachmentVO newAttachment);
}
