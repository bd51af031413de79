package com.brareno;

import androidx.core.content.FileProvider;

/**
 * Shares the SDK's temporary files (camera output, under the app's external files "pp_temp") with
 * other apps through content Uris. Its own class so it can be declared next to an app's own
 * FileProvider; the authority is the app's package + ".PPFileProvider" (see PPMediaFragment).
 */
public class PPFileProvider extends FileProvider {
}
