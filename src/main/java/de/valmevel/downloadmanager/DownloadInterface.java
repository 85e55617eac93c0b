package de.valmevel.downloadmanager;

/**
 * Receives the file that a download has finished.
 */
public interface DownloadInterface {

	public void startDownload(String filename);
}
