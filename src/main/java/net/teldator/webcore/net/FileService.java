/*
 * Retrofit GET of a caller-given URL, emitting the raw response body.
 */
package net.teldator.webcore.net;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Url;

import rx.Observable;

public interface FileService {

    @GET
    Observable<ResponseBody> downloadFile(@Url String url);
}
