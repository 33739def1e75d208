/*
 * Mutable holder for one offered upgrade. It is filled through its setters and read through its
 * getters, with no checks or defaults of its own, so every String field is null until it is set.
 */
package net.teldator.shuilian.data;

/**
 * Upgrade offered by /app/pub/checkapp (code 930): size in bytes, content as HTML, url of the APK.
 */
public class AppUpdateInfo {
    private String name;
    private String version;
    /**
     * A long, so sizes of 2 GiB and above still fit; it is 0 until set.
     */
    private long size;
    private String content;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
