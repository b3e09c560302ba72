/*
 * Content provider that serves files from the app's assets, mapping a URI's path, minus its
 * leading slash, to an asset path. Both open methods return the AssetManager's descriptor and turn
 * any IOException into a FileNotFoundException with a localized message. Query reports a name, an
 * optional size, a fixed JPEG type and a data column. Insert, update, delete and openFile change
 * nothing and return null or zero.
 */
package com.mivorio.dev803141.app1030636;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
  private AssetManager assetManager;

  private static String buildErrorMessage(Uri uri) {
    return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public String getType(Uri uri) {
    // Every URI is reported as JPEG whatever the asset actually holds.
    return "image/jpeg";
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public boolean onCreate() {
    // The asset manager is cached here, so the open and query methods rely on onCreate having run.
    assetManager = getContext().getAssets();
    return true;
  }

  @Override
  public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
    // E.g. a URI path /img/photo.jpg maps to the asset img/photo.jpg.
    String assetPath = uri.getPath().substring(1);
    if (assetPath != null) {
      try {
        // openFd fails for assets stored compressed in the package, which ends in the catch below.
        return assetManager.openFd(assetPath);
      } catch (IOException e) {
        throw new FileNotFoundException(FileAssetProvider.buildErrorMessage(uri));
      }
    } else {
      throw new FileNotFoundException(FileAssetProvider.buildErrorMessage(uri));
    }
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) {
    return null;
  }

  @Override
  public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
    String assetPath = uri.getPath().substring(1);
    if (assetPath != null) {
      try {
        return assetManager.openFd(assetPath);
      } catch (IOException e) {
        throw new FileNotFoundException(FileAssetProvider.buildErrorMessage(uri));
      }
    } else {
      throw new FileNotFoundException(FileAssetProvider.buildErrorMessage(uri));
    }
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // Length stays 0 when the asset cannot be opened; the failures are swallowed so query still
    // returns a row.
    long length = 0;
    String assetPath = uri.getPath().substring(1);
    if (assetPath != null) {
      try {
        AssetFileDescriptor afd = assetManager.openFd(assetPath);
        if (afd != null) {
          length = afd.getLength();
          try {
            // The descriptor is opened only to read its length, so it is closed at once.
            afd.close();
          } catch (IOException e) {
          }
        }
      } catch (IOException e) {
      }
    }

    // the size column is only reported when the asset length is known
    String[] columns = (length == 0) ? new String[] {"_display_name", "mime_type", "_data"}
                                     : new String[] {"_display_name", "_size", "mime_type", "_data"};
    MatrixCursor cursor = new MatrixCursor(columns);
    // The last path segment is used both as the display name and as the _data value.
    cursor.addRow((length == 0) ? new Object[] {uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()}
                                : new Object[] {uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment()});
    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
