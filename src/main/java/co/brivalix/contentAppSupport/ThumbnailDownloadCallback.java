/*
 * Receives the key of a thumbnail whose background download succeeded or failed.
 */
package co.brivalix.contentAppSupport;

public interface ThumbnailDownloadCallback
{
    void downloadFinished(String sizeKey);

    void downloadFailed(String sizeKey);
}
