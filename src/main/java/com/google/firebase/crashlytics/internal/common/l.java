package com.google.firebase.crashlytics.internal.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.InputStream;

/** Interface for collecting data from a particular source for a Crashlytics report. */
interface l {
  /** Returns the string identifier for this source. */
  @NonNull
  String a();

  /**
   * Returns an {@link InputStream} for reading the contents of the source, or null
   * if the resource is not available.
   */
  @Nullable
  InputStream b();

  /**
   * Converts this source to a {@link
   * com.google.firebase.crashlytics.internal.model.CrashlyticsReport.FilesPayload.File}, or null
   * if the source is unavailable.
   */
  @Nullable
  CrashlyticsReport.FilesPayload.File c();
}
