package com.google.firebase.crashlytics.internal.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Utility class to save a set of {@link l} to a folder by gzipping each payload and
 * writing it to a file named after the payload's name.
 */
class m {

  /**
   * Copy the contents of the inputStream to a gzip file.
   *
   * @param inputStream Open stream to read uncompressed bytes from
   * @param outputFile Output file to write GZIP compressed bytes to
   * @throws IOException if gzipping contents fails
   */
  private static void a(@Nullable InputStream inputStream, @NonNull File outputFile)
      throws IOException {
    // A null stream creates no output file at all.
    if (inputStream == null) {
      return;
    }

    byte[] buffer = new byte[8192];
    GZIPOutputStream outputStream = null;
    try {
      outputStream = new GZIPOutputStream(new FileOutputStream(outputFile));
      int read;

      while ((read = inputStream.read(buffer)) > 0) {
        outputStream.write(buffer, 0, read);
      }
      // An IOException from finish() reaches the caller, which skips only this payload.
      outputStream.finish();
    } finally {
      CommonUtils.closeQuietly(outputStream);
    }
  }

  /**
   * Writes a list of payloads to files in gzip. Eats all IOExceptions.
   *
   * @param outputFolder Folder to save files to; must exist
   * @param payloads Payloads to save to the folder
   */
  static void b(File outputFolder, List<l> payloads) {
    // Payloads are handled one at a time. An IOException skips only the current one, and its input
    // stream is closed either way. Payloads with the same a() write to the same file, so the later
    // one replaces the earlier.
    for (l payload : payloads) {
      InputStream inputStream = null;
      try {
        inputStream = payload.b();
        if (inputStream != null) {
          a(inputStream, new File(outputFolder, payload.a()));
        }
      } catch (IOException ignored) {
        // A payload that cannot be written is skipped
      } finally {
        CommonUtils.closeQuietly(inputStream);
      }
    }
  }
}
