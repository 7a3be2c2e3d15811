/*
 * Declares Retrofit calls to the OneDrive API on its v1.0 paths: root and folder listing, recent
 * files, profile, deletion, download, delta sync and chunked upload through an upload session.
 * Each call returns an RxJava Observable, and all but uploadPartFile take the Authorization header
 * from the caller.
 */
package nl.branorio.checkforhotmail.data.api;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Url;
import retrofit2.Response;

import rx.Observable;

import nl.branorio.checkforhotmail.data.model.vo.OutlookProfileVO;
import nl.branorio.checkforhotmail.data.model.vo.drive.OneDriveRecentFileVO;
import nl.branorio.checkforhotmail.data.model.vo.drive.OneDriveStorageVO;
import nl.branorio.checkforhotmail.data.model.vo.drive.StorageVO;
import nl.branorio.checkforhotmail.data.model.vo.drive.UploadSessionVO;

public interface OneDriveApiService {

    @GET("v1.0/me/drive/root")
    Observable<StorageVO> getOneDriveRoot(@Header("Authorization") String authHeader);

    @GET("v1.0/me/drive/items/{id}/children")
    Observable<OneDriveStorageVO> getOneDriveItems(@Header("Authorization") String authHeader,
                                                   @Path("id") String id);

    @DELETE("v1.0/me/drive/items/{id}")
    Observable<Object> deleteFile(@Header("Authorization") String authHeader,
                                  @Path("id") String id);

    @GET("v1.0/me/drive/recent")
    Observable<OneDriveRecentFileVO> getRecentFiles(@Header("Authorization") String authHeader);

    @GET("v1.0/me")
    Observable<OutlookProfileVO> getOneDriveProfile(@Header("Authorization") String authHeader);

    /**
     * Wrapped in Response so the caller sees the status and headers, not only a parsed body.
     */
    @GET("v1.0/me/drive/items/{id}/content")
    Observable<Response<Object>> getDownloadUrl(@Header("Authorization") String authHeader,
                                                @Path("id") String id);

    /**
     * property follows delta with no separator and is inserted unescaped, so the caller supplies
     * the full query text.
     */
    @GET("v1.0/me/drive/root/delta{property}")
    Observable<OneDriveStorageVO> syncDataOneDrive(@Header("Authorization") String authHeader,
                                                   @Path(value = "property", encoded = true) String property);

    @PUT
    Observable<Object> uploadPartFile(@Url String uploadUrl, @Header("Content-Length") long length,
                                      @Header("Content-Range") String range,
                                      @Body RequestBody file);
    /**
     * folder_id and file_name are escaped as ordinary path values, so a name with spaces or
     * slashes arrives percent-encoded between the literal colons.
     */
    @POST("v1.0/me/drive/items/{folder_id}:/{file_name}:/createUploadSession")
    Observable<UploadSessionVO> createUploadSession(@Header("Authorization") String authHeader,
                                                    @Path("folder_id") String folderId,
                                                    @Path("file_name") String fileName);
}
