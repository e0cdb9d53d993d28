package net.veltalio.watch.lib.download;

/**
 * Abstract base for {@link DownloadListener.Stub}.
 *
 */
public abstract class DownloadBaseStub extends DownloadListener.Stub {}
