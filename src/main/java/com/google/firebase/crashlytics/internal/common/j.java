/*
 * Wraps one file on disk as a report source. a() returns the identifier, b() opens the file for
 * reading, and c() calls d() to gzip the whole file in memory and labels the result with the
 * payload filename. A missing, non-regular or unreadable file makes b(), d() and c() all return
 * null, so callers check for null instead of catching exceptions.
 */
package com.google.firebase.crashlytics.internal.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

/** A {@link l} that collects data from a {@link File} on disk. */
class j implements l {
  // File name used in the report payload
  @NonNull private final String b;
  // Identifier returned by a()
  @NonNull private final String c;
  @NonNull private final File a;

  j(@NonNull String payloadFilename, @NonNull String name, @NonNull File file) {
    this.b = payloadFilename;
    this.c = name;
    this.a = file;
  }

  /** Reads the whole file and returns its gzipped bytes, or null if it cannot be read. */
  @Nullable
  private byte[] d() {
    byte[] buffer = new byte[8192];
    int read;

    // When b() returns null, the two output streams are still opened and then closed before the
    // null is returned.
    try (InputStream inputStream = b();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream)) {
      if (inputStream == null) {
        return null;
      }

      // read() returns -1 at end of stream, and with an 8192-byte buffer it never returns 0, so
      // the loop stops only at end of stream.
      while ((read = inputStream.read(buffer)) > 0) {
        gzipOutputStream.write(buffer, 0, read);
      }
      // finish() writes the gzip trailer before the bytes are copied out. Without it,
      // toByteArray() would return an incomplete gzip stream.
      gzipOutputStream.finish();

      return byteArrayOutputStream.toByteArray();
    } catch (IOException io) {
      return null;
    }
  }

  @NonNull
  @Override
  public String a() {
    return c;
  }

  @Nullable
  @Override
  public InputStream b() {
    try {
      // A missing path or a directory yields null here without any exception being raised.
      if (a.exists() && a.isFile()) {
        return new FileInputStream(a);
      }
    } catch (FileNotFoundException fnfe) {
      // Opening can still fail after the checks pass, for example when the file is deleted in
      // between or cannot be read.
      return null;
    }
    return null;
  }

  @Nullable
  @Override
  public CrashlyticsReport.FilesPayload.File c() {
    byte[] gzippedBytes = d();
    // A file that cannot be read produces no payload entry at all, rather than an empty one.
    return (gzippedBytes != null)
        ? CrashlyticsReport.FilesPayload.File.builder()
            .setContents(gzippedBytes)
            .setFilename(b)
            .build()
        : null;
  }
}
