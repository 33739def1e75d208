/*
 * Lazily creates one process-wide Retrofit client for FileService, with RxJava call adaptation.
 * getIns is synchronized, so concurrent first calls still build only one instance, and FILE hands
 * out that same service every time.
 */
package net.teldator.webcore.net;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class RetrofitHelper {

    private static RetrofitHelper sIns;

    private final FileService mFileService;

    private RetrofitHelper() {
        // FileService takes full URLs (@Url), so the base URL is only a required placeholder.
        mFileService = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(FileService.class);
    }

    public static synchronized RetrofitHelper getIns() {
        if (sIns == null) {
            sIns = new RetrofitHelper();
        }
        return sIns;
    }

    public FileService FILE() {
        return mFileService;
    }
}
