/*
 * Declares the Retrofit calls made to Gmail and its OAuth user-info endpoint: profile, labels,
 * message listing and history sync, single messages and threads, attachments, label and message
 * changes, sending and drafts, and batch requests. Every method takes the full Authorization
 * header value from the caller and returns an RxJava Observable, so a request is only issued once
 * something subscribes. Relative paths resolve against the base URL of whichever Retrofit instance
 * builds this interface.
 */
package nl.branorio.checkforhotmail.data.api;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.Response;

import rx.Observable;

import nl.branorio.checkforhotmail.data.model.vo.AttachmentItemVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.CreateLabelVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GComposingRequest;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GDraftRequest;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GHistoryVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GMailVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GMessageVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GmailProfileVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.LabelVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.LabelsVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.ModifyVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.ThreadVO;

public interface GmailApiService {
    @GET("oauth2/v1/userinfo")
    Observable<GmailProfileVO> getGmailProfile(@Header("Authorization") String authHeader);

    @GET("gmail/v1/users/me/labels")
    Observable<LabelsVO> getLabels(@Header("Authorization") String authHeader);

    @GET("gmail/v1/users/me/labels/{labelId}")
    Observable<LabelVO> getLabel(@Header("Authorization") String authHeader,
                                 @Path("labelId") String labelId);

    /**
     * property is joined to "messages" with no separator. With encoded = true it goes in as it
     * is; the shared client turns its leading '?' back into the query.
     */
    @GET("gmail/v1/users/me/messages{property}")
    Observable<GMailVO> getAllMessages(@Header("Authorization") String authHeader,
                                       @Path(value = "property", encoded = true) String property);

    /**
     * As with getAllMessages, property is joined directly after history and not escaped, so the
     * caller supplies the separator and the entire query text.
     */
    @GET("gmail/v1/users/me/history{property}")
    Observable<GHistoryVO> syncLabelMessages(@Header("Authorization") String authHeader,
                                             @Path(value = "property", encoded = true) String property);

    @GET("gmail/v1/users/me/messages/{id}")
    Observable<GMessageVO> getMessageMail(@Header("Authorization") String authHeader,
                                          @Path("id") String id);

    @GET("gmail/v1/users/me/threads/{threadId}")
    Observable<ThreadVO> getThreadMail(@Header("Authorization") String authHeader,
                                       @Path("threadId") String threadId);

    @GET("gmail/v1/users/me/messages/{messageId}/attachments/{attachmentId}")
    Observable<AttachmentItemVO> getMessageAttachments(@Header("Authorization") String authHeader,
                                                       @Path("messageId") String messageId,
                                                       @Path("attachmentId") String attachmentId);

    /**
     * Create and rename share CreateLabelVO as their body; rename sends it with PATCH to a single
     * label id.
     */
    @POST("gmail/v1/users/me/labels")
    Observable<LabelVO> createLabel(@Header("Authorization") String authHeader,
                                    @Body CreateLabelVO createLabel);

    @PATCH("gmail/v1/users/me/labels/{labelId}")
    Observable<LabelVO> renameLabel(@Header("Authorization") String authHeader,
                                    @Path("labelId") String labelId,
                                    @Body CreateLabelVO createLabel);

    @DELETE("gmail/v1/users/me/labels/{labelId}")
    Observable<Object> deleteLabel(@Header("Authorization") String authHeader,
                                   @Path("labelId") String labelId);

    /**
     * Label changes on a message go through a POST to its modify action, not a PATCH, and the
     * reply is parsed as a GMessageVO.
     */
    @POST("gmail/v1/users/me/messages/{messageId}/modify")
    Observable<GMessageVO> modifyMessage(@Header("Authorization") String authHeader,
                                         @Path("messageId") String messageId,
                                         @Body ModifyVO modifyMail);

    @DELETE("gmail/v1/users/me/messages/{messageId}")
    Observable<Object> deleteMessage(@Header("Authorization") String authHeader,
                                     @Path("messageId") String messageId);

    /**
     * The four upload calls share one pattern: uploadType=resumable in the query, a fixed
     * X-Upload-Content-Type of message/rfc822, and a Response<Object> result so the caller can
     * read the status and headers as well as the body.
     */
    @Headers("X-Upload-Content-Type: message/rfc822")
    @POST("upload/gmail/v1/users/me/messages/send?uploadType=resumable")
    Observable<Response<Object>> sendEmail(@Header("Authorization") String authHeader,
                                           @Body GComposingRequest email);

    @Headers("X-Upload-Content-Type: message/rfc822")
    @POST("upload/gmail/v1/users/me/drafts?uploadType=resumable")
    Observable<Response<Object>> saveDraft(@Header("Authorization") String authHeader,
                                           @Body GDraftRequest email);

    /**
     * updateDraft is the only upload call that uses PUT and the only one that names a draft by id.
     */
    @Headers("X-Upload-Content-Type: message/rfc822")
    @PUT("upload/gmail/v1/users/me/drafts/{id}?uploadType=resumable")
    Observable<Response<Object>> updateDraft(@Header("Authorization") String authHeader,
                                             @Path("id") String id,
                                             @Body GDraftRequest email);

    @Headers("X-Upload-Content-Type: message/rfc822")
    @POST("upload/gmail/v1/users/me/drafts/send?uploadType=resumable")
    Observable<Response<Object>> sendDraft(@Header("Authorization") String authHeader,
                                           @Body GDraftRequest email);

    /**
     * The body is one prebuilt String; the boundary declared in this fixed Content-Type must match
     * the delimiters the caller writes into that String, or the parts cannot be split apart. The
     * reply also comes back as a raw String for the caller to parse.
     */
    @Headers("Content-Type: multipart/mixed; boundary=\"batch_nl.branorio.checkforhotmail\"")
    @POST("batch/gmail/v1")
    Observable<String> batchRequest(@Header("Authorization") String authHeader,
                                    @Body String body);
}
