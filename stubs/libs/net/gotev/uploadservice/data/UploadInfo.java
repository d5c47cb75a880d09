// Stand-in for upload service 4.x UploadInfo.
package net.gotev.uploadservice.data;

public class UploadInfo {
    public final String uploadId;
    public volatile long uploadedBytes, totalBytes;

    public UploadInfo(String uploadId) { this.uploadId = uploadId; }

    public int getProgressPercent() { return totalBytes > 0 ? (int) (uploadedBytes * 100 / totalBytes) : 0; }
}
