/*
 * Inherits all of FileProvider's behavior unchanged under its own class name.
 */
package com.mivorio.dev803141.app1030636;

import androidx.core.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
