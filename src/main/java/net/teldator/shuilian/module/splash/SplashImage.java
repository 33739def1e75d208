package net.teldator.shuilian.module.splash;

/**
 * Splash ad config (fastjson, kept in splash.config): file is the image address, then its local
 * path once downloaded; url the link a tap opens when openType is 1; showTime in seconds;
 * startTime/endTime as "yyyy-MM-dd HH:mm:ss"; flag tells one image from another.
 */
public class SplashImage {
    private String file;
    private String url;
    private int openType;
    private int showTime;
    private String startTime;
    private String endTime;
    private String flag;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
