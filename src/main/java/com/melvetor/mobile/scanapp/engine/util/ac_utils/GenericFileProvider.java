/*
 * Subclass of FileProvider that adds no behavior of its own.
 */
package com.melvetor.mobile.scanapp.engine.util.ac_utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
    // Intentionally empty.
}
